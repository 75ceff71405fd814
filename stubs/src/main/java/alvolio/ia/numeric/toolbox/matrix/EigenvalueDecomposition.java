// Stand-in for the framework's eigenvalue decomposition of a square Double2d, handed on to Commons
// Math: matrix.apply(new EigenvalueDecomposition()) gives the decomposition itself.
package alvolio.ia.numeric.toolbox.matrix;

import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.toolbox.ArrayFunction;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;

public class EigenvalueDecomposition implements ArrayFunction {

    private EigenDecomposition decomposition;

    @Override
    public Object calc(ArrayData data) {
        decomposition = new EigenDecomposition(MatrixUtils.createRealMatrix(((Double2d) data).toArray()));
        return this;
    }

    /** The eigenvectors, one per column, in the order of getRealEigenvalues. */
    public Double2d getV() {
        return new Double2d(decomposition.getV().getData());
    }

    public Double1d getRealEigenvalues() {
        return new Double1d(decomposition.getRealEigenvalues());
    }
}
