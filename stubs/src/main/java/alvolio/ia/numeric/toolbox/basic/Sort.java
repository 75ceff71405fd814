// Stand-in for the framework's sort functions: BY_INDEX gives the indices that sort a 1d array in
// ascending order (equal elements keep their order).
package alvolio.ia.numeric.toolbox.basic;

import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.toolbox.ArrayFunction;

import java.util.Arrays;
import java.util.Comparator;

public final class Sort {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final ArrayFunction BY_INDEX = data -> {
        Integer[] order = new Integer[data.getSize()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, Comparator.comparing(i -> (Comparable) data.getObjectAt(i)));
        Int1d result = new Int1d(order.length);
        for (int i = 0; i < order.length; i++) {
            result.set(i, order[i]);
        }
        return result;
    };

    private Sort() {
    }
}
