// Stand-in for the framework's polynomial fit model: p0 + p1 x + ... + pn x^n.
package alvolio.ia.numeric.toolbox.fit;

public class PolynomialModel {

    private final int degree;

    public PolynomialModel(int degree) {
        this.degree = degree;
    }

    int getNumberOfParameters() {
        return degree + 1;
    }

    /** The partial derivatives of the model at x: 1, x, x^2 ... */
    double[] basis(double x) {
        double[] row = new double[degree + 1];
        double p = 1.0;
        for (int k = 0; k <= degree; k++) {
            row[k] = p;
            p *= x;
        }
        return row;
    }
}
