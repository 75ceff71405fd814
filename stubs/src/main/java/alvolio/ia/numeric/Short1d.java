// Stand-in for the framework's Short1d: a 1d array of short.
package alvolio.ia.numeric;

import java.util.Arrays;

public class Short1d extends AbstractArray1d {

    private static final long serialVersionUID = 1L;

    public Short1d(short[] values) {
        super(values.clone());
    }

    /** An array of the given size with every element set to the value. */
    public Short1d(int size, short value) {
        super(new short[size]);
        Arrays.fill((short[]) data, value);
    }

    public short get(int i) {
        return ((short[]) data)[check(i)];
    }

    public short[] toArray() {
        return (short[]) trimmed();
    }

    @Override
    public Short1d copy() {
        return new Short1d(toArray());
    }
}
