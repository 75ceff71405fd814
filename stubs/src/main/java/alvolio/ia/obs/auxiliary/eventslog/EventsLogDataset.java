// Stand-in for the framework's events log table of one APID: one row per events packet, and the
// times of its first and last row as the dataset's start and end dates.
package alvolio.ia.obs.auxiliary.eventslog;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.String1d;
import alvolio.share.fltdyn.time.FineTime;

public class EventsLogDataset extends TableDataset {

    private static final long serialVersionUID = 1L;

    public EventsLogDataset() {
        addColumn("time", new Column(new Long1d(), "us", "Packet time, microseconds since 1958"));
        addColumn("eventId", new Column(new Int1d()));
        addColumn("subtype", new Column(new Int1d()));
        addColumn("sid", new Column(new Int1d()));
        addColumn("description", new Column(new String1d()));
        addColumn("sequenceCounter", new Column(new Int1d()));
        addColumn("parametersA", new Column(new String1d()));
        addColumn("parametersB", new Column(new String1d()));
    }

    public void setStartTime(FineTime time) {
        setStartDate(time);
    }

    public void setEndTime(FineTime time) {
        setEndDate(time);
    }
}
