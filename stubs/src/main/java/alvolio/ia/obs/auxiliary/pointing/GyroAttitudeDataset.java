// Stand-in for the framework's gyro attitude table: per gyro sample its OBT, the attitude
// quaternion (x, y, z, w), the fit probabilities and the sigmas in arcsec about X, Y and Z.
package alvolio.ia.obs.auxiliary.pointing;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.Long1d;
import alvolio.share.fltdyn.math.Quaternion;

public class GyroAttitudeDataset extends TableDataset {

    private static final long serialVersionUID = 1L;

    public GyroAttitudeDataset(int rows, Long1d obt) {
        addColumn("obt", new Column(obt.copy(), "us", "gyro record time, microseconds since 1958"));
        addColumn("quat", new Column(new Double2d(rows, 4), null, "gyro attitude quaternion x, y, z, w"));
        addColumn("probX", new Column(new Double1d(rows), null, "fit probability about X"));
        addColumn("probY", new Column(new Double1d(rows), null, "fit probability about Y"));
        addColumn("probZ", new Column(new Double1d(rows), null, "fit probability about Z"));
        addColumn("sigmaX", new Column(new Double1d(rows), "arcsec", "attitude sigma about X"));
        addColumn("sigmaY", new Column(new Double1d(rows), "arcsec", "attitude sigma about Y"));
        addColumn("sigmaZ", new Column(new Double1d(rows), "arcsec", "attitude sigma about Z"));
    }

    public void setGyroAttitude(int row, Quaternion q) {
        Double2d quat = (Double2d) getColumn("quat").getData();
        quat.set(row, 0, q.getX());
        quat.set(row, 1, q.getY());
        quat.set(row, 2, q.getZ());
        quat.set(row, 3, q.getW());
    }

    public void setProbX(int row, double value) {
        set("probX", row, value);
    }

    public void setProbY(int row, double value) {
        set("probY", row, value);
    }

    public void setProbZ(int row, double value) {
        set("probZ", row, value);
    }

    public void setSigmaX(int row, double value) {
        set("sigmaX", row, value);
    }

    public void setSigmaY(int row, double value) {
        set("sigmaY", row, value);
    }

    public void setSigmaZ(int row, double value) {
        set("sigmaZ", row, value);
    }

    private void set(String name, int row, double value) {
        ((Double1d) getColumn(name).getData()).set(row, value);
    }
}
