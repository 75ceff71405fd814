// Stand-in for the framework's Long1d: a growable 1d array of long.
package alvolio.ia.numeric;

public class Long1d extends AbstractArray1d {

    private static final long serialVersionUID = 1L;

    public Long1d() {
        super(new long[0]);
    }

    public Long1d(int size) {
        super(new long[size]);
    }

    public Long1d(long[] values) {
        super(values.clone());
    }

    public long get(int i) {
        return ((long[]) data)[check(i)];
    }

    public void set(int i, long value) {
        ((long[]) data)[check(i)] = value;
    }

    public Long1d append(long value) {
        int i = slot();
        ((long[]) data)[i] = value;
        return this;
    }

    public long[] toArray() {
        return (long[]) trimmed();
    }

    @Override
    public Long1d copy() {
        return new Long1d(toArray());
    }

    public Long1d(Long1d values) {
        this(values.toArray());
    }

    public Long1d get(Range range) {
        return new Long1d(java.util.Arrays.copyOfRange(toArray(), range.getStart(), range.getEnd()));
    }

    /** Adds the value to every element, in place. */
    public Long1d add(long value) {
        for (int i = 0; i < getSize(); i++) {
            set(i, get(i) + value);
        }
        return this;
    }

    /** Subtracts the value from every element, in place. */
    public Long1d subtract(long value) {
        return add(-value);
    }

    public Bool1d ge(long value) {
        Bool1d mask = new Bool1d(getSize());
        for (int i = 0; i < getSize(); i++) {
            mask.set(i, get(i) >= value);
        }
        return mask;
    }

    public Bool1d le(long value) {
        Bool1d mask = new Bool1d(getSize());
        for (int i = 0; i < getSize(); i++) {
            mask.set(i, get(i) <= value);
        }
        return mask;
    }

    public Bool1d eq(long value) {
        Bool1d mask = new Bool1d(getSize());
        for (int i = 0; i < getSize(); i++) {
            mask.set(i, get(i) == value);
        }
        return mask;
    }

    /** A copy converted to Double1d. */
    public ArrayData asType(Class<? extends ArrayData> type) {
        if (type == Double1d.class) {
            return new Double1d(this);
        }
        throw new IllegalArgumentException("Cannot convert to " + type.getSimpleName());
    }

    public Bool1d lt(long value) {
        Bool1d mask = new Bool1d(getSize());
        for (int i = 0; i < getSize(); i++) {
            mask.set(i, get(i) < value);
        }
        return mask;
    }

    public Long1d get(Selection selection) {
        int[] indices = selection.toInt1d().toArray();
        Long1d result = new Long1d(indices.length);
        for (int i = 0; i < indices.length; i++) {
            result.set(i, get(indices[i]));
        }
        return result;
    }
}
