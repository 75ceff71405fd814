// Stand-in for the framework's pointing dataset: the rows of one pointing run (time, the command,
// filter, gyro-propagated and uncorrected filter quaternions as x, y, z, w, velocities, qualities
// and flags), with the run's pointing ids in the metadata.
package alvolio.ia.obs.auxiliary.pointing;

import alvolio.ia.dataset.BooleanParameter;
import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.DateParameter;
import alvolio.ia.dataset.LongParameter;
import alvolio.ia.dataset.Parameter;
import alvolio.ia.dataset.StringParameter;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Bool1d;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Long1d;
import alvolio.share.fltdyn.time.FineTime;

public class PointingDataset extends TableDataset {

    private static final long serialVersionUID = 1L;

    /** Column names in column order: obt is column 0, filterQuat 2, uncorrFilterQuat 15. */
    public static final String[] COLUMNS = {"obt", "commandQuat", "filterQuat", "gyroPropQuat",
        "velocityX", "velocityY", "velocityZ", "velocityXError", "velocityYError", "velocityZError",
        "strQuality", "gyroQuality", "isConstantVelocity", "isStrInterlacing", "qualityFlag",
        "uncorrFilterQuat", "isSlew", "isOutOfField", "isOffPosition", "isOnTarget", "solarAspectAngle"};

    /** Makes the columns, each of the given number of rows. */
    public void setTableSize(int size) {
        for (String name : COLUMNS) {
            if (name.endsWith("Quat")) {
                setColumn(name, new Column(new Double2d(size, 4)));
            } else if (name.equals("obt")) {
                setColumn(name, new Column(new Long1d(size), "us", "on-board time, microseconds since 1958"));
            } else if (name.startsWith("is")) {
                setColumn(name, new Column(new Bool1d(size)));
            } else if (name.endsWith("Quality") || name.equals("qualityFlag")) {
                setColumn(name, new Column(new Int1d(size)));
            } else {
                setColumn(name, new Column(new Double1d(size)));
            }
        }
    }

    public void setRow(PointingDatasetRow row, int index) {
        Object[] values = row.getValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            setValueAt(values[i], index, i);
        }
    }

    public void setStartDate(long obt) {
        setStartDate(new FineTime(obt));
    }

    public void setEndDate(long obt) {
        setEndDate(new FineTime(obt));
    }

    public Long getObsid() { return (Long) value("obsid"); }
    public void setObsid(Long obsid) { getMeta().set("obsid", new LongParameter(obsid)); }
    public Long getBbid() { return (Long) value("bbid"); }
    public void setBbid(Long bbid) { getMeta().set("bbid", new LongParameter(bbid)); }
    public void setRasterLineNumber(Integer n) { getMeta().set("rasterLineNum", new LongParameter(n)); }
    public void setRasterColumnNumber(Integer n) { getMeta().set("rasterColumnNum", new LongParameter(n)); }
    public void setScanLineNumber(Integer n) { getMeta().set("scanLineNum", new LongParameter(n)); }
    public void setCustomMapPointNum(Integer n) { getMeta().set("customMapPointNum", new LongParameter(n)); }
    public void setCrossScanNum(Integer n) { getMeta().set("crossScanNum", new LongParameter(n)); }
    public void setNodNum(Integer n) { getMeta().set("nodNum", new LongParameter(n)); }
    public String getAbPosition() { return (String) value("abPosition"); }
    public void setAbPosition(String ab) { getMeta().set("abPosition", new StringParameter(ab)); }
    public void setPointMode(Integer mode) { getMeta().set("pointMode", new LongParameter(mode)); }
    public String getAperture() { return (String) value("aperture"); }
    public void setAperture(String aperture) { getMeta().set("aperture", new StringParameter(aperture)); }
    public void setSerendipity(Boolean flag) { getMeta().set("serendipity", new BooleanParameter(flag)); }
    public void setAcmsMode(Integer mode) { getMeta().set("acmsMode", new LongParameter(mode)); }
    public void setStrInUse(Integer str) { getMeta().set("strInUse", new LongParameter(str)); }

    private Object value(String name) {
        Parameter p = getMeta().get(name);
        return p == null ? null : p.getValue();
    }
}
