// Stand-in for the framework's BooleanParameter: a metadata parameter holding a boolean.
package alvolio.ia.dataset;

public class BooleanParameter extends Parameter {

    private static final long serialVersionUID = 1L;

    public BooleanParameter(boolean value) {
        this(value, null);
    }

    public BooleanParameter(boolean value, String description) {
        super(value, description);
    }

    public boolean getBoolean() {
        return (boolean) getValue();
    }
}
