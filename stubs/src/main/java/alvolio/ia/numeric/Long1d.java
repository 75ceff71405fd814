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
}
