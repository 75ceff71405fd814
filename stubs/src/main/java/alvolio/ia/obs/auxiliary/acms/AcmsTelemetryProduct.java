// Stand-in for the framework's ACMS telemetry product of an OD or observation.
package alvolio.ia.obs.auxiliary.acms;

import alvolio.ia.dataset.LongParameter;
import alvolio.ia.dataset.Product;

public class AcmsTelemetryProduct extends Product {

    private static final long serialVersionUID = 1L;

    public AcmsScmTMDataset getAcmsScmTMDataset() {
        return (AcmsScmTMDataset) get("ACMS_SCM_TM");
    }

    public void setAcmsScmTMDataset(AcmsScmTMDataset dataset) {
        set("ACMS_SCM_TM", dataset);
    }

    public AcmsDtmStrDataset getAcmsDtmStrDataset() {
        return (AcmsDtmStrDataset) get("ACMSDTMSTR");
    }

    public void setAcmsDtmStrDataset(AcmsDtmStrDataset dataset) {
        set("ACMSDTMSTR", dataset);
    }

    public long getOdNumber() {
        return ((LongParameter) getMeta().get("odNumber")).getLong();
    }

    public void setOdNumber(long odNumber) {
        getMeta().set("odNumber", new LongParameter(odNumber));
    }
}
