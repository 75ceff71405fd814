// Stand-in for the framework's mission timeline product of an EPOS summary file: its OD and PSF,
// POS and EPOS versions, and its pointing request, DTCP, wheel profile and delta-V datasets.
package alvolio.ia.obs.auxiliary.missiontimeline;

import alvolio.ia.dataset.LongParameter;
import alvolio.ia.dataset.Product;
import alvolio.ia.dataset.StringParameter;

public class MissionTimelineProduct extends Product {

    private static final long serialVersionUID = 1L;

    public MissionTimelineProduct() {
        set("pointingRequests", new PointingRequestsDataset());
        set("gsDtcp", new GsDtcpDataset());
        set("rwl", new RwlDataset());
        set("deltaV", new DeltaVDataset());
    }

    public long getOdNumber() {
        return ((LongParameter) getMeta().get("odNumber")).getLong();
    }

    public void setOdNumber(long odNumber) {
        getMeta().set("odNumber", new LongParameter(odNumber));
    }

    public void setPsfVersion(String version) {
        getMeta().set("psfVersion", new StringParameter(version));
    }

    public void setPosVersion(String version) {
        getMeta().set("posVersion", new StringParameter(version));
    }

    public void setEposVersion(String version) {
        getMeta().set("eposVersion", new StringParameter(version));
    }

    public PointingRequestsDataset getPointingRequestsDataset() {
        return (PointingRequestsDataset) get("pointingRequests");
    }

    public GsDtcpDataset getGsDtcpDataset() {
        return (GsDtcpDataset) get("gsDtcp");
    }

    public RwlDataset getRwlDataset() {
        return (RwlDataset) get("rwl");
    }

    public DeltaVDataset getDeltaVDataset() {
        return (DeltaVDataset) get("deltaV");
    }
}
