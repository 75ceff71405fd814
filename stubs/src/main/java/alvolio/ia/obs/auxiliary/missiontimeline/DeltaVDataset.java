// Stand-in for the framework's delta-V manoeuvre table: the time of each planned manoeuvre in
// microseconds since 1958.
package alvolio.ia.obs.auxiliary.missiontimeline;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Long1d;

public class DeltaVDataset extends TableDataset {

    private static final long serialVersionUID = 1L;

    public DeltaVDataset() {
        addColumn("time", new Column(new Long1d(), "us", null));
    }
}
