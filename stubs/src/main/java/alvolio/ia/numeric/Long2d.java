// Stand-in for the framework's Long2d: a 2d array of long, indexed [row][column].
package alvolio.ia.numeric;

public class Long2d extends AbstractArray2d {

    private static final long serialVersionUID = 1L;

    public Long2d(int rows, int columns) {
        super(long.class, rows, columns);
    }

    public long get(int row, int column) {
        return ((long[]) rows.get(row))[column];
    }

    public void set(int row, int column, long value) {
        ((long[]) rows.get(row))[column] = value;
    }

    public long[][] getArray() {
        return (long[][]) rowArray();
    }

    @Override
    protected Long1d wrap(Object row) {
        return new Long1d((long[]) row);
    }

    @Override
    public Long2d copy() {
        int[] dims = getDimensions();
        Long2d copy = new Long2d(0, dims[1]);
        for (int i = 0; i < dims[0]; i++) {
            copy.appendObject(getObjectAt(i));
        }
        return copy;
    }
}
