// Stand-in for the framework's DoubleParameter: a metadata parameter holding a double.
package alvolio.ia.dataset;

public class DoubleParameter extends Parameter {

    private static final long serialVersionUID = 1L;

    public DoubleParameter(double value) {
        this(value, null);
    }

    public DoubleParameter(double value, String description) {
        super(value, description);
    }

    public double getDouble() {
        return (double) getValue();
    }
}
