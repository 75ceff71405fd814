// Stand-in for the framework's StringParameter: a metadata parameter holding a String.
package alvolio.ia.dataset;

public class StringParameter extends Parameter {

    private static final long serialVersionUID = 1L;

    public StringParameter(String value) {
        this(value, null);
    }

    public StringParameter(String value, String description) {
        super(value, description);
    }

    public String getString() {
        return (String) getValue();
    }
}
