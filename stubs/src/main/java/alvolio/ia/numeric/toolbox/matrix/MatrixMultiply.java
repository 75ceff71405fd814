// Stand-in for the framework's matrix product: a matrix times the vector given at construction,
// handed on to Commons Math.
package alvolio.ia.numeric.toolbox.matrix;

import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import org.apache.commons.math3.linear.MatrixUtils;

public class MatrixMultiply implements alvolio.ia.numeric.toolbox.ArrayFunction {

    private final Double1d vector;

    public MatrixMultiply(Double1d vector) {
        this.vector = vector;
    }

    public ArrayData of(Double2d matrix) {
        return new Double1d(MatrixUtils.createRealMatrix(matrix.getArray()).operate(vector.toArray()));
    }

    private Double2d right;

    /** Multiplies by the matrix on the right: a.apply(new MatrixMultiply(b)) gives a b. */
    public MatrixMultiply(Double2d right) {
        this.vector = null;
        this.right = right;
    }

    @Override
    public Object calc(ArrayData data) {
        if (right == null) {
            return of((Double2d) data);
        }
        return new Double2d(MatrixUtils.createRealMatrix(((Double2d) data).toArray())
            .multiply(MatrixUtils.createRealMatrix(right.toArray())).getData());
    }
}
