// Stand-in helper of the framework's 1d arrays: a growable primitive (or String) array.
package alvolio.ia.numeric;

import java.lang.reflect.Array;

public abstract class AbstractArray1d implements ArrayData {

    private static final long serialVersionUID = 1L;

    /** The backing array; only the first size elements are used. */
    protected Object data;
    private int size;

    protected AbstractArray1d(Object data) {
        this.data = data;
        size = Array.getLength(data);
    }

    @Override
    public int getSize() {
        return size;
    }

    public int length() {
        return size;
    }

    @Override
    public int[] getDimensions() {
        return new int[] {size};
    }

    @Override
    public Object getObjectAt(int i) {
        return Array.get(data, check(i));
    }

    @Override
    public void setObjectAt(int i, Object value) {
        Array.set(data, check(i), value);
    }

    @Override
    public void appendObject(Object value) {
        int i = slot();
        Array.set(data, i, value);
    }

    /** Index i, checked against the used size. */
    protected int check(int i) {
        if (i < 0 || i >= size) {
            throw new IndexOutOfBoundsException("Index " + i + " out of size " + size);
        }
        return i;
    }

    /** Makes room for one more element and gives its index. */
    protected int slot() {
        if (size == Array.getLength(data)) {
            Object grown = Array.newInstance(data.getClass().getComponentType(), Math.max(8, size * 2));
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
        return size++;
    }

    /** A copy of the used elements. */
    protected Object trimmed() {
        Object copy = Array.newInstance(data.getClass().getComponentType(), size);
        System.arraycopy(data, 0, copy, 0, size);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
            && java.util.Objects.deepEquals(new Object[] {trimmed()}, new Object[] {((AbstractArray1d) other).trimmed()});
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.deepHashCode(new Object[] {trimmed()});
    }

    @Override
    public String toString() {
        String text = java.util.Arrays.deepToString(new Object[] {trimmed()});
        return getClass().getSimpleName() + text.substring(1, text.length() - 1);
    }

    /** The indices where the mask is true. */
    public Selection where(Bool1d mask) {
        Int1d indices = new Int1d();
        for (int i = 0; i < mask.getSize(); i++) {
            if (mask.get(i)) {
                indices.append(i);
            }
        }
        return new Selection(indices);
    }

    /** Replaces the contents with the given array. */
    protected void setData(Object values) {
        data = values;
        size = Array.getLength(values);
    }
}
