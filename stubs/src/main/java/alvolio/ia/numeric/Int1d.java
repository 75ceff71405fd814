// Stand-in for the framework's Int1d: a growable 1d array of int.
package alvolio.ia.numeric;

public class Int1d extends AbstractArray1d {

    private static final long serialVersionUID = 1L;

    public Int1d() {
        super(new int[0]);
    }

    public Int1d(int size) {
        super(new int[size]);
    }

    public Int1d(int[] values) {
        super(values.clone());
    }

    public int get(int i) {
        return ((int[]) data)[check(i)];
    }

    public void set(int i, int value) {
        ((int[]) data)[check(i)] = value;
    }

    public Int1d append(int value) {
        int i = slot();
        ((int[]) data)[i] = value;
        return this;
    }

    public int[] toArray() {
        return (int[]) trimmed();
    }

    @Override
    public Int1d copy() {
        return new Int1d(toArray());
    }

    /** Narrows each element to int. */
    public Int1d(Long1d values) {
        this(values.getSize());
        for (int i = 0; i < values.getSize(); i++) {
            set(i, (int) values.get(i));
        }
    }

    /** Replaces the contents with those of the other array. */
    public void set(Int1d values) {
        setData(values.toArray());
    }

    public Int1d get(Selection selection) {
        int[] indices = selection.toInt1d().toArray();
        Int1d result = new Int1d(indices.length);
        for (int i = 0; i < indices.length; i++) {
            result.set(i, get(indices[i]));
        }
        return result;
    }
}
