// Stand-in for the framework's Horizons dataset: the ephemeris of one solar-system body, its header
// values in the metadata and one row per record (time, position X Y Z, velocity VX VY VZ).
package alvolio.ia.obs.auxiliary.horizons;

import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.Parameter;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.Long1d;

public class HorizonsDataset extends TableDataset {

    private static final long serialVersionUID = 1L;

    public HorizonsDataset(String name) {
        setDescription(name);
        addColumn("time", new Column(new Long1d(), "us", "Record time (TAI), microseconds since 1958"));
        addColumn("position", new Column(new Double2d(0, 3), null, "Position X, Y, Z in the output units"));
        addColumn("velocity", new Column(new Double2d(0, 3), null, "Velocity VX, VY, VZ in the output units"));
    }

    public void setMetadata(String key, Parameter parameter) {
        getMeta().set(key, parameter);
    }
}
