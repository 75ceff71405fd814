// Stand-in for the framework's regularized lower incomplete gamma function P(a, x), handed on to
// Commons Math.
package alvolio.ia.numeric.toolbox.basic;

import org.apache.commons.math3.special.Gamma;

public class GammaP {

    private final double a;

    public GammaP(double a) {
        this.a = a;
    }

    public double calc(double x) {
        return Gamma.regularizedGammaP(a, x);
    }
}
