// Stand-in for the flight-dynamics attitude: a spacecraft orientation held as its quaternion.
package alvolio.share.fltdyn.math;

import java.io.Serializable;

public class Attitude implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Quaternion q;

    public Attitude(Quaternion q) {
        this.q = q;
    }

    public Quaternion toQuaternion() {
        return q;
    }
}
