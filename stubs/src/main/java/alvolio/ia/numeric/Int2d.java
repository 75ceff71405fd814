// Stand-in for the framework's Int2d: a 2d array of int, indexed [row][column].
package alvolio.ia.numeric;

public class Int2d extends AbstractArray2d {

    private static final long serialVersionUID = 1L;

    public Int2d(int rows, int columns) {
        super(int.class, rows, columns);
    }

    public int get(int row, int column) {
        return ((int[]) rows.get(row))[column];
    }

    public void set(int row, int column, int value) {
        ((int[]) rows.get(row))[column] = value;
    }

    public int[][] getArray() {
        return (int[][]) rowArray();
    }

    @Override
    protected Int1d wrap(Object row) {
        return new Int1d((int[]) row);
    }

    @Override
    public Int2d copy() {
        int[] dims = getDimensions();
        Int2d copy = new Int2d(0, dims[1]);
        for (int i = 0; i < dims[0]; i++) {
            copy.appendObject(getObjectAt(i));
        }
        return copy;
    }
}
