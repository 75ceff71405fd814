// Stand-in for the framework's element predicate: array.where(predicate) selects the indices whose
// element passes; override calc for the element type (int falls back to long, long to double).
package alvolio.ia.numeric.toolbox;

import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Selection;

public abstract class AbstractArrayPredicate {

    public boolean calc(double item) {
        throw new UnsupportedOperationException("No predicate for double elements");
    }

    public boolean calc(long item) {
        return calc((double) item);
    }

    public boolean calc(int item) {
        return calc((long) item);
    }

    /** The indices of the elements that pass. */
    public Selection select(ArrayData data) {
        Int1d indices = new Int1d();
        for (int i = 0; i < data.getSize(); i++) {
            Object v = data.getObjectAt(i);
            boolean pass = v instanceof Integer ? calc((int) (Integer) v)
                : v instanceof Long ? calc((long) (Long) v) : calc(((Number) v).doubleValue());
            if (pass) {
                indices.append(i);
            }
        }
        return new Selection(indices);
    }
}
