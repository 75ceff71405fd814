// Stand-in for the framework's calibration table product of one mission configuration: its tables
// by instrument.
package alvolio.ia.obs.auxiliary.calibration;

import alvolio.ia.dataset.CompositeDataset;
import alvolio.ia.dataset.Product;
import alvolio.ia.dataset.StringParameter;

public class CalibrationTableProduct extends Product {

    private static final long serialVersionUID = 1L;

    public void setMissionConfiguration(String missionConfiguration) {
        getMeta().set("missionConfiguration", new StringParameter(missionConfiguration));
    }

    public String getMissionConfiguration() {
        return ((StringParameter) getMeta().get("missionConfiguration")).getString();
    }

    public void addCalibrationTable(String instrument, CompositeDataset table) {
        set(instrument, table);
    }
}
