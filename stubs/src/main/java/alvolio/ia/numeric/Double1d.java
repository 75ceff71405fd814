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

    public Double1d(Double1d values) {
        this(values.toArray());
    }

    public Double1d(Long1d values) {
        this(values.getSize());
        for (int i = 0; i < values.getSize(); i++) {
            set(i, values.get(i));
        }
    }

    public Double1d get(Range range) {
        return new Double1d(java.util.Arrays.copyOfRange(toArray(), range.getStart(), range.getEnd()));
    }

    /** The used elements, as a new Java array. */
    public double[] getArray() {
        return toArray();
    }

    /** Subtracts the value from every element, in place. */
    public Double1d subtract(double value) {
        for (int i = 0; i < getSize(); i++) {
            set(i, get(i) - value);
        }
        return this;
    }

    /** Subtracts the other array element by element, in place. */
    public Double1d subtract(Double1d other) {
        for (int i = 0; i < getSize(); i++) {
            set(i, get(i) - other.get(i));
        }
        return this;
    }

    /** Multiplies every element by the value, in place. */
    public Double1d multiply(double value) {
        for (int i = 0; i < getSize(); i++) {
            set(i, get(i) * value);
        }
        return this;
    }

    public Double1d get(Selection selection) {
        int[] indices = selection.toInt1d().toArray();
        Double1d result = new Double1d(indices.length);
        for (int i = 0; i < indices.length; i++) {
            result.set(i, get(indices[i]));
        }
        return result;
    }

    /** A copy converted to the given array type (Long1d truncates). */
    public ArrayData asType(Class<? extends ArrayData> type) {
        if (type == Long1d.class) {
            Long1d result = new Long1d(getSize());
            for (int i = 0; i < getSize(); i++) {
                result.set(i, (long) get(i));
            }
            return result;
        }
        if (type == Double1d.class) {
            return copy();
        }
        throw new IllegalArgumentException("Cannot convert to " + type.getSimpleName());
    }
}
