// Stand-in for the framework's String1d: a growable 1d array of String.
package alvolio.ia.numeric;

public class String1d extends AbstractArray1d {

    private static final long serialVersionUID = 1L;

    public String1d() {
        super(new String[0]);
    }

    public String1d(int size) {
        super(new String[size]);
    }

    public String1d(String[] values) {
        super(values.clone());
    }

    public String get(int i) {
        return ((String[]) data)[check(i)];
    }

    public void set(int i, String value) {
        ((String[]) data)[check(i)] = value;
    }

    public String1d append(String value) {
        int i = slot();
        ((String[]) data)[i] = value;
        return this;
    }

    public String[] toArray() {
        return (String[]) trimmed();
    }

    @Override
    public String1d copy() {
        return new String1d(toArray());
    }
}
