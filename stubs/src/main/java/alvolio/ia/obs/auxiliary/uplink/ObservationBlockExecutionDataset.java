// Stand-in for the framework's block execution table: one row per execution of the observation's
// building block.
package alvolio.ia.obs.auxiliary.uplink;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.LongParameter;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.String1d;

public class ObservationBlockExecutionDataset extends TableDataset {

    private static final long serialVersionUID = 1L;

    public ObservationBlockExecutionDataset() {
        addColumn("bbid", new Column(new Long1d()));
        addColumn("bbName", new Column(new String1d()));
        addColumn("bbStartTime", new Column(new Long1d()));
        addColumn("bbEndTime", new Column(new Long1d()));
    }

    public void setObsid(long obsid) {
        getMeta().set("obsid", new LongParameter(obsid));
    }
}
