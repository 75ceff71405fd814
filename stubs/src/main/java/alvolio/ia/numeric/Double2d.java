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
}
