// Stand-in for the framework's SIAM exception: a SIAM file that cannot be understood.
package alvolio.ia.obs.auxiliary.siam;

public class SiamException extends Exception {

    private static final long serialVersionUID = 1L;

    public SiamException(String message) {
        super(message);
    }
}
