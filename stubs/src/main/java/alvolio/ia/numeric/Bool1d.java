// Stand-in for the framework's Bool1d: a growable 1d array of boolean.
package alvolio.ia.numeric;

public class Bool1d extends AbstractArray1d {

    private static final long serialVersionUID = 1L;

    public Bool1d() {
        super(new boolean[0]);
    }

    public Bool1d(int size) {
        super(new boolean[size]);
    }

    public Bool1d(boolean[] values) {
        super(values.clone());
    }

    public boolean get(int i) {
        return ((boolean[]) data)[check(i)];
    }

    public void set(int i, boolean value) {
        ((boolean[]) data)[check(i)] = value;
    }

    public Bool1d append(boolean value) {
        int i = slot();
        ((boolean[]) data)[i] = value;
        return this;
    }

    public boolean[] toArray() {
        return (boolean[]) trimmed();
    }

    @Override
    public Bool1d copy() {
        return new Bool1d(toArray());
    }
}
