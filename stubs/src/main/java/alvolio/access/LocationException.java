// Stand-in for the framework's error of a telemetry archive that cannot be read.
package alvolio.access;

public class LocationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LocationException(String message, Throwable cause) {
        super(message, cause);
    }
}
