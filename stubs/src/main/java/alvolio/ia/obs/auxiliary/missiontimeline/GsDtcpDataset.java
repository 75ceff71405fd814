// Stand-in for the framework's ground station DTCP table: the pass label, planned and actual
// start and stop in microseconds since 1958, and the pointing in degrees.
package alvolio.ia.obs.auxiliary.missiontimeline;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.String1d;

public class GsDtcpDataset extends TableDataset {

    private static final long serialVersionUID = 1L;

    public GsDtcpDataset() {
        addColumn("label", new Column(new String1d()));
        addColumn("timeStart", new Column(new Long1d(), "us", null));
        addColumn("timeStop", new Column(new Long1d(), "us", null));
        addColumn("ra", new Column(new Double1d(), "deg", null));
        addColumn("dec", new Column(new Double1d(), "deg", null));
        addColumn("pa", new Column(new Double1d(), "deg", null));
        addColumn("actStartVt", new Column(new Long1d(), "us", null));
        addColumn("actStartSync", new Column(new Long1d(), "us", null));
        addColumn("actStopVt", new Column(new Long1d(), "us", null));
        addColumn("actStopSync", new Column(new Long1d(), "us", null));
    }
}
