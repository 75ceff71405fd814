// Stand-in for the framework's Double1d: a growable 1d array of double.
package alvolio.ia.numeric;

public class Double1d extends AbstractArray1d {

    private static final long serialVersionUID = 1L;

    public Double1d() {
        super(new double[0]);
    }

    public Double1d(int size) {
        super(new double[size]);
    }

    public Double1d(double[] values) {
        super(values.clone());
    }

    public double get(int i) {
        return ((double[]) data)[check(i)];
    }

    public void set(int i, double value) {
        ((double[]) data)[check(i)] = value;
    }

    public Double1d append(double value) {
        int i = slot();
        ((double[]) data)[i] = value;
        return this;
    }

    public double[] toArray() {
        return (double[]) trimmed();
    }

    @Override
    public Double1d copy() {
        return new Double1d(toArray());
    }
}
