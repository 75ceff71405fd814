// Stand-in for the framework's matrix transpose of a Double2d, handed on to Commons Math.
package alvolio.ia.numeric.toolbox.matrix;

import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.toolbox.ArrayFunction;
import org.apache.commons.math3.linear.MatrixUtils;

public final class MatrixTranspose {

    public static final ArrayFunction FUNCTION =
        data -> new Double2d(MatrixUtils.createRealMatrix(((Double2d) data).toArray()).transpose().getData());

    private MatrixTranspose() {
    }
}
