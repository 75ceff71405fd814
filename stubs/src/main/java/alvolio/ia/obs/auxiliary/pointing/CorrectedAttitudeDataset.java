// Stand-in for the framework's corrected STR attitude table: per STR record its OBT, quaternion
// (x, y, z, w), probability, sigmas in arcsec and the ids of up to two removed stars (0 for none).
package alvolio.ia.obs.auxiliary.pointing;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.Long2d;
import alvolio.share.fltdyn.math.Quaternion;

public class CorrectedAttitudeDataset extends TableDataset {

    private static final long serialVersionUID = 1L;

    public CorrectedAttitudeDataset(int rows, Long1d obt) {
        addColumn("obt", new Column(obt.copy(), "us", "STR record time, microseconds since 1958"));
        addColumn("quat", new Column(new Double2d(rows, 4), null, "corrected attitude quaternion x, y, z, w"));
        addColumn("probTaste", new Column(new Double1d(rows), null, "probability of the attitude estimate"));
        addColumn("sigmaX", new Column(new Double1d(rows), "arcsec", "attitude sigma about X"));
        addColumn("sigmaY", new Column(new Double1d(rows), "arcsec", "attitude sigma about Y"));
        addColumn("sigmaZ", new Column(new Double1d(rows), "arcsec", "attitude sigma about Z"));
        addColumn("removedStars", new Column(new Long2d(rows, 2), null, "catalogue ids of the stars removed, 0 for none"));
    }

    /** A copy of the record times. */
    public Long1d getObt() {
        return ((Long1d) getColumn("obt").getData()).copy();
    }

    public Double2d getQuat() {
        return ((Double2d) getColumn("quat").getData()).copy();
    }

    public Double1d getProbTaste() {
        return copy("probTaste");
    }

    public Double1d getSigmaX() {
        return copy("sigmaX");
    }

    public Double1d getSigmaY() {
        return copy("sigmaY");
    }

    public Double1d getSigmaZ() {
        return copy("sigmaZ");
    }

    public void setAttitude(int row, Quaternion q) {
        Double2d quat = (Double2d) getColumn("quat").getData();
        quat.set(row, 0, q.getX());
        quat.set(row, 1, q.getY());
        quat.set(row, 2, q.getZ());
        quat.set(row, 3, q.getW());
    }

    public void setProbTaste(int row, double value) {
        ((Double1d) getColumn("probTaste").getData()).set(row, value);
    }

    public void setSigmaX(int row, double value) {
        ((Double1d) getColumn("sigmaX").getData()).set(row, value);
    }

    public void setSigmaY(int row, double value) {
        ((Double1d) getColumn("sigmaY").getData()).set(row, value);
    }

    public void setSigmaZ(int row, double value) {
        ((Double1d) getColumn("sigmaZ").getData()).set(row, value);
    }

    /** Sets the id of the k-th (0 or 1) removed star. */
    public void setRemovedStar(int row, int k, long starId) {
        ((Long2d) getColumn("removedStars").getData()).set(row, k, starId);
    }

    private Double1d copy(String name) {
        return ((Double1d) getColumn(name).getData()).copy();
    }
}
