// Stand-in for the framework's Double2d: a 2d array of double, indexed [row][column].
package alvolio.ia.numeric;

public class Double2d extends AbstractArray2d {

    private static final long serialVersionUID = 1L;

    public Double2d(int rows, int columns) {
        super(double.class, rows, columns);
    }

    public double get(int row, int column) {
        return ((double[]) rows.get(row))[column];
    }

    public void set(int row, int column, double value) {
        ((double[]) rows.get(row))[column] = value;
    }

    public double[][] getArray() {
        return (double[][]) rowArray();
    }

    @Override
    protected Double1d wrap(Object row) {
        return new Double1d((double[]) row);
    }

    @Override
    public Double2d copy() {
        int[] dims = getDimensions();
        Double2d copy = new Double2d(0, dims[1]);
        for (int i = 0; i < dims[0]; i++) {
            copy.appendObject(getObjectAt(i));
        }
        return copy;
    }

    public Double2d(int rows, int columns, double fill) {
        this(rows, columns);
        for (int i = 0; i < rows; i++) {
            java.util.Arrays.fill((double[]) this.rows.get(i), fill);
        }
    }

    public Double2d(double[][] values) {
        this(0, values.length == 0 ? 0 : values[0].length);
        for (double[] row : values) {
            appendObject(new Double1d(row));
        }
    }

    /** A copy of the row. */
    public Double1d get(int row) {
        return (Double1d) getObjectAt(row);
    }

    public void set(int row, Double1d values) {
        setObjectAt(row, values);
    }

    /** The elements at the selected indices, counted row by row. */
    public Double1d get(Selection selection) {
        int columns = getDimensions()[1];
        int[] indices = selection.toInt1d().toArray();
        Double1d result = new Double1d(indices.length);
        for (int i = 0; i < indices.length; i++) {
            result.set(i, get(indices[i] / columns, indices[i] % columns));
        }
        return result;
    }

    /** The sub-array of the rows and columns of the slice. */
    public ArrayData getArrayAt(Slice2dIndexIterator slice) {
        int[] r = slice.getRows();
        int[] c = slice.getColumns();
        Double2d result = new Double2d(r.length, c.length);
        for (int i = 0; i < r.length; i++) {
            for (int j = 0; j < c.length; j++) {
                result.set(i, j, get(r[i], c[j]));
            }
        }
        return result;
    }

    public Double2d() {
        this(0, 0);
    }

    public Double2d(Double2d other) {
        this(other.toArray());
    }

    /** A copy as a Java array. */
    public double[][] toArray() {
        double[][] values = new double[getSize()][];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((double[]) rows.get(i)).clone();
        }
        return values;
    }

    /** Adds the other array element by element, in place. */
    public Double2d add(Double2d other) {
        for (int i = 0; i < getSize(); i++) {
            for (int j = 0; j < getDimension(1); j++) {
                set(i, j, get(i, j) + other.get(i, j));
            }
        }
        return this;
    }

    /** Subtracts the other array element by element, in place. */
    public Double2d subtract(Double2d other) {
        for (int i = 0; i < getSize(); i++) {
            for (int j = 0; j < getDimension(1); j++) {
                set(i, j, get(i, j) - other.get(i, j));
            }
        }
        return this;
    }

    /** Multiplies every element by the value, in place. */
    public Double2d multiply(double value) {
        for (int i = 0; i < getSize(); i++) {
            for (int j = 0; j < getDimension(1); j++) {
                set(i, j, get(i, j) * value);
            }
        }
        return this;
    }

    /** Appends the values as a row (axis 0) or a column (axis 1). */
    public Double2d append(Double1d values, int axis) {
        appendAlong(values, axis);
        return this;
    }
}
