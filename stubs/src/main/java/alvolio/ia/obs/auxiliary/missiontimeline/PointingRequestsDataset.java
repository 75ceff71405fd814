// Stand-in for the framework's pointing requests table: one row per PREQ, RREQ or LREQ request,
// times in microseconds since 1958 and angles in degrees.
package alvolio.ia.obs.auxiliary.missiontimeline;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Bool1d;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.String1d;

public class PointingRequestsDataset extends TableDataset {

    private static final long serialVersionUID = 1L;

    public PointingRequestsDataset() {
        addColumn("startTime", new Column(new Long1d(), "us", "Request start, microseconds since 1958"));
        addColumn("starName", new Column(new String1d()));
        addColumn("reqType", new Column(new String1d()));
        addColumn("swathNum", new Column(new Int1d()));
        addColumn("cicNum", new Column(new Int1d()));
        addColumn("swathStride", new Column(new Double1d()));
        addColumn("swathCrossDist", new Column(new Double1d()));
        addColumn("swathPa", new Column(new Double1d()));
        addColumn("nominalMap", new Column(new Bool1d()));
        addColumn("spsSpeed", new Column(new Double1d()));
        addColumn("ra", new Column(new Double1d(), "deg", null));
        addColumn("dec", new Column(new Double1d(), "deg", null));
        addColumn("pa", new Column(new Double1d(), "deg", null));
        addColumn("spsOLDur", new Column(new Int1d()));
        addColumn("spsOLNum", new Column(new Int1d()));
        addColumn("griddingFactor", new Column(new Int1d()));
        addColumn("griddingSteps", new Column(new Int1d()));
        addColumn("griddingDur", new Column(new Int1d()));
    }
}
