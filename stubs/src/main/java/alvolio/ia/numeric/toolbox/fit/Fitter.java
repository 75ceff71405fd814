// Stand-in for the framework's fitter: weighted linear least squares of a model on fixed x values,
// solved with Commons Math; keeps the chi-squared and the parameter covariance of the last fit.
package alvolio.ia.numeric.toolbox.fit;

import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

public class Fitter {

    private final Double1d x;
    private final PolynomialModel model;
    private double chiSquared;
    private Double2d covariance;

    public Fitter(Double1d x, PolynomialModel model) {
        this.x = x.copy();
        this.model = model;
    }

    /**
     * Fits y with the given weights (inverse variances; a zero weight leaves a point out) and
     * returns the parameters.
     */
    public Double1d fit(Double1d y, Double1d weights) {
        int n = x.getSize();
        int m = model.getNumberOfParameters();
        RealMatrix normal = new Array2DRowRealMatrix(m, m);
        RealVector rhs = new ArrayRealVector(m);
        for (int i = 0; i < n; i++) {
            double[] row = model.basis(x.get(i));
            double w = weights.get(i);
            for (int j = 0; j < m; j++) {
                rhs.addToEntry(j, w * row[j] * y.get(i));
                for (int k = 0; k < m; k++) {
                    normal.addToEntry(j, k, w * row[j] * row[k]);
                }
            }
        }
        RealMatrix inverse = new LUDecomposition(normal).getSolver().getInverse();
        double[] p = inverse.operate(rhs).toArray();
        chiSquared = 0;
        for (int i = 0; i < n; i++) {
            double[] row = model.basis(x.get(i));
            double f = 0;
            for (int j = 0; j < m; j++) {
                f += p[j] * row[j];
            }
            chiSquared += weights.get(i) * (y.get(i) - f) * (y.get(i) - f);
        }
        covariance = new Double2d(inverse.getData());
        return new Double1d(p);
    }

    public double getChiSquared() {
        return chiSquared;
    }

    public Double2d getCovarianceMatrix() {
        return covariance;
    }
}
