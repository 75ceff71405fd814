// Stand-in for the framework's pointing: one spacecraft attitude.
package alvolio.ia.obs.auxiliary.pointing;

import alvolio.share.fltdyn.math.Attitude;

public class Pointing {

    private final Attitude attitude;

    public Pointing(Attitude attitude) {
        this.attitude = attitude;
    }

    public Attitude getAttitude() {
        return attitude;
    }
}
