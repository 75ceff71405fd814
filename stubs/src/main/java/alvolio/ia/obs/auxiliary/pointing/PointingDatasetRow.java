// Stand-in for the framework's pointing dataset row: the values of one row, in the column order of
// PointingDataset.COLUMNS.
package alvolio.ia.obs.auxiliary.pointing;

import alvolio.ia.numeric.Double1d;

public class PointingDatasetRow {

    private final Object[] values = new Object[PointingDataset.COLUMNS.length];

    Object[] getValues() {
        return values;
    }

    public void setObt(long obt) { values[0] = obt; }
    public void setCommandQuat(Double1d q) { values[1] = q; }
    public void setFilteredQuat(Double1d q) { values[2] = q; }
    public void setGyroPropagatedQuat(Double1d q) { values[3] = q; }
    public void setVelocityX(double v) { values[4] = v; }
    public void setVelocityY(double v) { values[5] = v; }
    public void setVelocityZ(double v) { values[6] = v; }
    public void setVelocityXError(double v) { values[7] = v; }
    public void setVelocityYError(double v) { values[8] = v; }
    public void setVelocityZError(double v) { values[9] = v; }
    public void setStrQuality(int quality) { values[10] = quality; }
    public void setGyroQuality(int quality) { values[11] = quality; }
    public void setIsConstantVelocity(boolean flag) { values[12] = flag; }
    public void setIsStrInterlacing(boolean flag) { values[13] = flag; }
    public void setQualityFlag(int flag) { values[14] = flag; }
    public void setUncorrectedFilteredQuat(Double1d q) { values[15] = q; }
    public void setIsSlew(boolean flag) { values[16] = flag; }
    public void setIsOutOfField(boolean flag) { values[17] = flag; }
    public void setIsOffPosition(boolean flag) { values[18] = flag; }
    public void setIsOnTarget(boolean flag) { values[19] = flag; }
    public void setSolarAspectAngle(double angle) { values[20] = angle; }
}
