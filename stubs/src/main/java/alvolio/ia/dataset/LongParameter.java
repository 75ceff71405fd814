// Stand-in for the framework's LongParameter: a metadata parameter holding a long.
package alvolio.ia.dataset;

public class LongParameter extends Parameter {

    private static final long serialVersionUID = 1L;

    public LongParameter(long value) {
        this(value, null);
    }

    public LongParameter(long value, String description) {
        super(value, description);
    }

    public long getLong() {
        return (long) getValue();
    }
}
