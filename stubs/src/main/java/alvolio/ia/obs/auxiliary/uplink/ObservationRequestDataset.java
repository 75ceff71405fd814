// Stand-in for the framework's observation request dataset: the request's values in its metadata,
// the numbered constraints under their name and number, and one table per parameter type.
package alvolio.ia.obs.auxiliary.uplink;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.CompositeDataset;
import alvolio.ia.dataset.DateParameter;
import alvolio.ia.dataset.DoubleParameter;
import alvolio.ia.dataset.LongParameter;
import alvolio.ia.dataset.StringParameter;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Bool1d;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.String1d;
import alvolio.share.fltdyn.time.FineTime;

public class ObservationRequestDataset extends CompositeDataset {

    private static final long serialVersionUID = 1L;

    public ObservationRequestDataset() {
        addTable("booleanParameter", "boolParamVal", new Bool1d());
        addTable("doubleParameter", "doubleParamVal", new Double1d());
        addTable("longParameter", "longParamVal", new Long1d());
        addTable("integerParameter", "intParamVal", new Int1d());
        addTable("stringParameter", "stringParamVal", new String1d());
    }

    private void addTable(String name, String valueColumn, ArrayData values) {
        TableDataset table = new TableDataset();
        table.addColumn("paramName", new Column(new String1d()));
        table.addColumn(valueColumn, new Column(values));
        set(name, table);
    }

    public long getObsRequestId() {
        return ((LongParameter) getMeta().get("obsRequestId")).getLong();
    }

    public void setObsid(long value) {
        getMeta().set("obsid", new LongParameter(value));
    }

    public void setObsRequestId(long value) {
        getMeta().set("obsRequestId", new LongParameter(value));
    }

    public void setSlewStart(long value) {
        getMeta().set("slewStart", new LongParameter(value));
    }

    public void setDuration(long value) {
        getMeta().set("duration", new LongParameter(value));
    }

    public void setTitle(String value) {
        getMeta().set("title", new StringParameter(value));
    }

    public void setTarget(String value) {
        getMeta().set("target", new StringParameter(value));
    }

    public void setTargetType(String value) {
        getMeta().set("targetType", new StringParameter(value));
    }

    public void setRaNominal(double value) {
        getMeta().set("raNominal", new DoubleParameter(value));
    }

    public void setDecNominal(double value) {
        getMeta().set("decNominal", new DoubleParameter(value));
    }

    public void setPMRA(double value) {
        getMeta().set("pmRA", new DoubleParameter(value));
    }

    public void setPMDEC(double value) {
        getMeta().set("pmDEC", new DoubleParameter(value));
    }

    public void setNaifId(String value) {
        getMeta().set("naifId", new StringParameter(value));
    }

    public void setNaifName(String value) {
        getMeta().set("naifName", new StringParameter(value));
    }

    public void setInstrument(String value) {
        getMeta().set("instrument", new StringParameter(value));
    }

    public void setSubInstrument(String value) {
        getMeta().set("subInstrument", new StringParameter(value));
    }

    public void setObservingMode(String value) {
        getMeta().set("observingMode", new StringParameter(value));
    }

    public void setMissionConfiguration(String value) {
        getMeta().set("missionConfiguration", new StringParameter(value));
    }

    public void setTimeEstimate(long value) {
        getMeta().set("timeEstimate", new LongParameter(value));
    }

    public void setOverhead(long value) {
        getMeta().set("overhead", new LongParameter(value));
    }

    public void setChopperAngle(double value) {
        getMeta().set("chopperAngle", new DoubleParameter(value));
    }

    public void setChopperAvoidanceAngle1(double value) {
        getMeta().set("chopperAvoidanceAngle1", new DoubleParameter(value));
    }

    public void setChopperAvoidanceAngle2(double value) {
        getMeta().set("chopperAvoidanceAngle2", new DoubleParameter(value));
    }

    public void setMapAvoidanceAngle1(double value) {
        getMeta().set("mapAvoidanceAngle1", new DoubleParameter(value));
    }

    public void setMapAvoidanceAngle2(double value) {
        getMeta().set("mapAvoidanceAngle2", new DoubleParameter(value));
    }

    public void setPointingMode(String value) {
        getMeta().set("pointingMode", new StringParameter(value));
    }

    public void setTslewMin(int value) {
        getMeta().set("tslewMin", new LongParameter(value));
    }

    public void setConstraintName(String value, int index) {
        getMeta().set("constraintName" + index, new StringParameter(value));
    }

    public void setConstraintType(String value, int index) {
        getMeta().set("constraintType" + index, new StringParameter(value));
    }

    public void setConstraintInfo(String value, int index) {
        getMeta().set("constraintInfo" + index, new StringParameter(value));
    }

    public void setTimeConstraintStart(FineTime value, int index) {
        getMeta().set("timeConstraintStart" + index, new DateParameter(value));
    }

    public void setTimeConstraintEnd(FineTime value, int index) {
        getMeta().set("timeConstraintEnd" + index, new DateParameter(value));
    }
}
