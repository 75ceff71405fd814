// Stand-in for the framework's linear interpolator: applied to an array of new x values it gives
// the interpolated y values, handed on to Commons Math.
package alvolio.ia.numeric.toolbox.interp;

import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.toolbox.ArrayFunction;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

public class LinearInterpolator implements ArrayFunction {

    private final PolynomialSplineFunction function;

    public LinearInterpolator(Double1d x, Double1d y) {
        function = new org.apache.commons.math3.analysis.interpolation.LinearInterpolator()
                .interpolate(x.toArray(), y.toArray());
    }

    @Override
    public Object calc(ArrayData xnew) {
        Double1d result = new Double1d(xnew.getSize());
        for (int i = 0; i < xnew.getSize(); i++) {
            result.set(i, function.value(((Number) xnew.getObjectAt(i)).doubleValue()));
        }
        return result;
    }
}
