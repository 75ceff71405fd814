// Stand-in for the framework's power function: x raised to a fixed exponent.
package alvolio.ia.numeric.toolbox.basic;

public class Pow {

    private final double exponent;

    public Pow(double exponent) {
        this.exponent = exponent;
    }

    public double calc(double x) {
        return Math.pow(x, exponent);
    }
}
