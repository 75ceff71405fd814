// Stand-in for the framework's reaction wheel profile table: one row per profile record, its time
// in microseconds since 1958.
package alvolio.ia.obs.auxiliary.missiontimeline;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.String1d;

public class RwlDataset extends TableDataset {

    private static final long serialVersionUID = 1L;

    public RwlDataset() {
        addColumn("time", new Column(new Long1d(), "us", null));
        addColumn("spinRate", new Column(new Double1d()));
        addColumn("rot", new Column(new Double1d()));
        addColumn("shot", new Column(new Double1d()));
        addColumn("mlin", new Column(new Double1d()));
        addColumn("decel", new Column(new String1d()));
        addColumn("kcross", new Column(new String1d()));
    }
}
