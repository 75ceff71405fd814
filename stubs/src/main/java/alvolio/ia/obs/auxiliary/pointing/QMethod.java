// Stand-in for the framework's q-method: Davenport's solution of Wahba's problem for the attitude
// quaternion q that turns body vectors into reference vectors (r = q b q*), solved with Commons Math.
package alvolio.ia.obs.auxiliary.pointing;

import alvolio.ia.numeric.Double2d;
import alvolio.share.fltdyn.math.Quaternion;
import alvolio.share.fltdyn.math.Vector3;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

public class QMethod {

    public enum Status { OK, TOO_FEW_VECTORS }

    private QMethod() {
    }

    /**
     * The attitude from the first n rows of the body and reference unit vectors, all with the
     * same weight (the inverse variance of a vector component, 1/rad^2). The loss is Wahba's loss
     * 1/2 sum w |r - q b q*|^2 and the taste its chi-squared, twice the loss.
     */
    public static QMethodValues compute(int n, Double2d bodyVectors, Double2d refVectors, double weight) {
        if (n < 2) {
            return new QMethodValues(new Quaternion(), 0.0, 0.0, Status.TOO_FEW_VECTORS);
        }
        // g(p) = sum w r.(p b p*) is a quadratic form in p; its matrix K follows by polarization.
        double[][] basis = {{1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}};
        RealMatrix k = new Array2DRowRealMatrix(4, 4);
        for (int i = 0; i < 4; i++) {
            k.setEntry(i, i, gain(n, bodyVectors, refVectors, weight, basis[i]));
        }
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                double[] sum = new double[4];
                for (int c = 0; c < 4; c++) {
                    sum[c] = basis[i][c] + basis[j][c];
                }
                double kij = 0.5 * (gain(n, bodyVectors, refVectors, weight, sum)
                        - k.getEntry(i, i) - k.getEntry(j, j));
                k.setEntry(i, j, kij);
                k.setEntry(j, i, kij);
            }
        }
        EigenDecomposition eigen = new EigenDecomposition(k);
        double[] values = eigen.getRealEigenvalues();
        int best = 0;
        for (int i = 1; i < 4; i++) {
            if (values[i] > values[best]) {
                best = i;
            }
        }
        RealVector v = eigen.getEigenvector(best);
        Quaternion q = new Quaternion(v.getEntry(0), v.getEntry(1), v.getEntry(2), v.getEntry(3)).normalize();
        double loss = 0.0;
        for (int i = 0; i < n; i++) {
            Vector3 rb = q.rotateVector(new Vector3(bodyVectors.get(i, 0), bodyVectors.get(i, 1), bodyVectors.get(i, 2)));
            double dx = refVectors.get(i, 0) - rb.getX();
            double dy = refVectors.get(i, 1) - rb.getY();
            double dz = refVectors.get(i, 2) - rb.getZ();
            loss += 0.5 * weight * (dx * dx + dy * dy + dz * dz);
        }
        return new QMethodValues(q, loss, 2.0 * loss, Status.OK);
    }

    private static double gain(int n, Double2d body, Double2d ref, double weight, double[] p) {
        Quaternion q = new Quaternion(p[0], p[1], p[2], p[3]);
        double g = 0.0;
        for (int i = 0; i < n; i++) {
            Vector3 rb = q.rotateVector(new Vector3(body.get(i, 0), body.get(i, 1), body.get(i, 2)));
            g += weight * (ref.get(i, 0) * rb.getX() + ref.get(i, 1) * rb.getY() + ref.get(i, 2) * rb.getZ());
        }
        return g;
    }

    /** The result of the q-method: the quaternion, the loss, the taste and the status. */
    public static class QMethodValues {

        private final Quaternion quat;
        private final double loss;
        private final double taste;
        private final Status status;

        public QMethodValues(Quaternion quat, double loss, double taste, Status status) {
            this.quat = quat;
            this.loss = loss;
            this.taste = taste;
            this.status = status;
        }

        public Quaternion getQuat() {
            return quat;
        }

        public double getLoss() {
            return loss;
        }

        public double getTaste() {
            return taste;
        }

        public boolean isValid() {
            return status == Status.OK;
        }
    }
}
