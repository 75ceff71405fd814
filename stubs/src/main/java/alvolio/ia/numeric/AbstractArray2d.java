// Stand-in helper of the framework's 2d arrays: rows of equal length, each a primitive array.
package alvolio.ia.numeric;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractArray2d implements ArrayData {

    private static final long serialVersionUID = 1L;

    protected final List<Object> rows = new ArrayList<>();
    private final Class<?> type;
    private int columns;

    protected AbstractArray2d(Class<?> type, int rows, int columns) {
        this.type = type;
        this.columns = columns;
        for (int i = 0; i < rows; i++) {
            this.rows.add(Array.newInstance(type, columns));
        }
    }

    @Override
    public int getSize() {
        return rows.size();
    }

    @Override
    public int[] getDimensions() {
        return new int[] {rows.size(), columns};
    }

    /** The 1d array type of one row. */
    protected abstract AbstractArray1d wrap(Object row);

    @Override
    public Object getObjectAt(int i) {
        Object row = Array.newInstance(type, columns);
        System.arraycopy(rows.get(i), 0, row, 0, columns);
        return wrap(row);
    }

    @Override
    public void setObjectAt(int i, Object value) {
        Object row = ((AbstractArray1d) value).trimmed();
        if (Array.getLength(row) != columns) {
            throw new IllegalArgumentException("Row of " + Array.getLength(row) + " for " + columns + " columns");
        }
        rows.set(i, row);
    }

    @Override
    public void appendObject(Object value) {
        rows.add(Array.newInstance(type, columns));
        setObjectAt(rows.size() - 1, value);
    }

    /** The rows as a 2d Java array, sharing the row arrays. */
    protected Object rowArray() {
        Object all = Array.newInstance(type, 0, 0);
        return rows.toArray((Object[]) Array.newInstance(all.getClass().getComponentType(), rows.size()));
    }

    /** The size along the axis, 0 for rows, 1 for columns. */
    public int getDimension(int axis) {
        return getDimensions()[axis];
    }

    /**
     * Appends the values as a new row (axis 0) or a new column (axis 1); an empty array takes its
     * shape from the first values appended.
     */
    protected void appendAlong(AbstractArray1d values, int axis) {
        Object v = values.trimmed();
        int n = Array.getLength(v);
        if (axis == 0) {
            if (rows.isEmpty()) {
                columns = n;
            }
            appendObject(values);
            return;
        }
        if (rows.isEmpty()) {
            for (int i = 0; i < n; i++) {
                rows.add(Array.newInstance(type, 0));
            }
        }
        if (n != rows.size()) {
            throw new IllegalArgumentException("Column of " + n + " for " + rows.size() + " rows");
        }
        for (int i = 0; i < n; i++) {
            Object row = Array.newInstance(type, columns + 1);
            System.arraycopy(rows.get(i), 0, row, 0, columns);
            Array.set(row, columns, Array.get(v, i));
            rows.set(i, row);
        }
        columns++;
    }
}
