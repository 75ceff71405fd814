// Stand-in for the framework's light aberration correction of pointings (first order in v/c).
package alvolio.ia.obs.auxiliary.pointing;

import alvolio.share.fltdyn.ephem.Ephemerides;
import alvolio.share.fltdyn.math.Attitude;
import alvolio.share.fltdyn.math.Quaternion;
import alvolio.share.fltdyn.math.Vector3;
import alvolio.share.fltdyn.time.FineTime;
import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

public final class Aberration {

    private static final double C_KM_S = 299792.458;

    private Aberration() {
    }

    /**
     * Turns each attitude so its x axis moves from the true direction u to the apparent one,
     * u + v/c normalised, v the spacecraft velocity at the pointing's time.
     */
    public static PointingArray correct(PointingArray input, FineTime[] times, Ephemerides ephemerides) {
        PointingArray output = new PointingArray(input.getSize());
        for (int i = 0; i < input.getSize(); i++) {
            Quaternion q = input.getPointing(i).getAttitude().toQuaternion();
            Vector3 x = q.rotateI();
            Vector3 v = ephemerides.getVelocity(times[i]);
            Vector3D u = new Vector3D(x.getX(), x.getY(), x.getZ());
            Vector3D apparent = u.add(new Vector3D(v.getX(), v.getY(), v.getZ()).scalarMultiply(1 / C_KM_S)).normalize();
            Rotation r = new Rotation(u, apparent);
            // Commons Math keeps the vector part with the opposite sign.
            Quaternion turn = new Quaternion(-r.getQ1(), -r.getQ2(), -r.getQ3(), r.getQ0());
            output.addPointing(i, new Pointing(new Attitude(turn.multiply(q))));
        }
        return output;
    }
}
