// Stand-in for the framework's numeric array type: the common view a table column keeps of its data.
package alvolio.ia.numeric;

import alvolio.ia.numeric.toolbox.basic.Reshape;

import java.io.Serializable;

public interface ArrayData extends Serializable {

    /** Number of elements (1d) or rows (2d). */
    int getSize();

    int[] getDimensions();

    /** Element i of a 1d array (boxed), or row i of a 2d array as a 1d array. */
    Object getObjectAt(int i);

    void setObjectAt(int i, Object value);

    void appendObject(Object value);

    ArrayData copy();

    default ArrayData apply(Reshape reshape) {
        return reshape.calc(this);
    }

    default Object apply(alvolio.ia.numeric.toolbox.ArrayFunction function) {
        return function.calc(this);
    }

    /** Element i, boxed. */
    default Object getScalarAt(int i) {
        return getObjectAt(i);
    }

    default Selection where(alvolio.ia.numeric.toolbox.AbstractArrayPredicate predicate) {
        return predicate.select(this);
    }
}
