// Stand-in for the framework's 2d slice iterator: the rows chosen by the first iterator crossed
// with the columns chosen by the second, checked against the array dimensions.
package alvolio.ia.numeric;

public class Slice2dIndexIterator {

    private final int[] rows;
    private final int[] columns;

    public Slice2dIndexIterator(IndexIterator[] iterators, int[] dimensions) {
        rows = checked(iterators[0].toInt1d().toArray(), dimensions[0]);
        columns = checked(iterators[1].toInt1d().toArray(), dimensions[1]);
    }

    private static int[] checked(int[] indices, int size) {
        for (int i : indices) {
            if (i < 0 || i >= size) {
                throw new IndexOutOfBoundsException("Index " + i + " out of size " + size);
            }
        }
        return indices;
    }

    int[] getRows() {
        return rows;
    }

    int[] getColumns() {
        return columns;
    }
}
