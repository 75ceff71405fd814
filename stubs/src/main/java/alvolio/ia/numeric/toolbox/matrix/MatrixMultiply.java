// Stand-in for the framework's matrix product: a matrix times the vector given at construction,
// handed on to Commons Math.
package alvolio.ia.numeric.toolbox.matrix;

import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import org.apache.commons.math3.linear.MatrixUtils;

public class MatrixMultiply {

    private final Double1d vector;

    public MatrixMultiply(Double1d vector) {
        this.vector = vector;
    }

    public ArrayData of(Double2d matrix) {
        return new Double1d(MatrixUtils.createRealMatrix(matrix.getArray()).operate(vector.toArray()));
    }
}
