// Stand-in for the framework's basic functions: minimum, maximum, absolute value, square root and
// median of numeric arrays.
package alvolio.ia.numeric.toolbox.basic;

import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.toolbox.ArrayFunction;

public final class Basic {

    /** The smallest element, boxed as the element type. */
    public static final ArrayFunction MIN = data -> extreme(data, -1);

    /** The largest element, boxed as the element type. */
    public static final ArrayFunction MAX = data -> extreme(data, 1);

    /** A new array of the absolute values. */
    public static final ArrayFunction ABS = data -> {
        ArrayData result = data.copy();
        for (int i = 0; i < result.getSize(); i++) {
            Object v = result.getObjectAt(i);
            if (v instanceof Long) {
                result.setObjectAt(i, Math.abs((Long) v));
            } else if (v instanceof Integer) {
                result.setObjectAt(i, Math.abs((Integer) v));
            } else {
                result.setObjectAt(i, Math.abs((Double) v));
            }
        }
        return result;
    };

    public static final Pow SQRT = new Pow(0.5);

    public static final Median MEDIAN = new Median();

    private Basic() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object extreme(ArrayData data, int sign) {
        if (data.getSize() == 0) {
            throw new IllegalArgumentException("No extreme of an empty array");
        }
        Comparable best = (Comparable) data.getObjectAt(0);
        for (int i = 1; i < data.getSize(); i++) {
            Comparable v = (Comparable) data.getObjectAt(i);
            if (sign * v.compareTo(best) > 0) {
                best = v;
            }
        }
        return best;
    }

    /** The median, handed on to Commons Math. */
    public static final class Median implements ArrayFunction {

        public Double of(Double1d data) {
            return new org.apache.commons.math3.stat.descriptive.rank.Median().evaluate(data.toArray());
        }

        @Override
        public Object calc(ArrayData data) {
            return of((Double1d) data);
        }
    }

    /** A copy of a 1d array in reverse order. */
    public static final ArrayFunction REVERSE = data -> {
        ArrayData result = data.copy();
        for (int i = 0; i < result.getSize(); i++) {
            result.setObjectAt(i, data.getObjectAt(data.getSize() - 1 - i));
        }
        return result;
    };
}
