// Stand-in for the framework's uplink product of one observation: its obsid and OD, and its
// request, proposal and block execution datasets.
package alvolio.ia.obs.auxiliary.uplink;

import alvolio.ia.dataset.LongParameter;
import alvolio.ia.dataset.Product;

public class UplinkProduct extends Product {

    private static final long serialVersionUID = 1L;

    public long getObsid() {
        return ((LongParameter) getMeta().get("obsid")).getLong();
    }

    public void setObsid(long obsid) {
        getMeta().set("obsid", new LongParameter(obsid));
    }

    public void setOdNumber(long odNumber) {
        getMeta().set("odNumber", new LongParameter(odNumber));
    }

    public ObservationRequestDataset getObservationRequestDataset() {
        return (ObservationRequestDataset) get("observationRequest");
    }

    public void setObservationRequestDataset(ObservationRequestDataset dataset) {
        set("observationRequest", dataset);
    }

    public ProposalDataset getProposalDataset() {
        return (ProposalDataset) get("proposal");
    }

    public void setProposalDataset(ProposalDataset dataset) {
        set("proposal", dataset);
    }

    public ObservationBlockExecutionDataset getObservationBlockExecutionDataset() {
        return (ObservationBlockExecutionDataset) get("blockExecution");
    }

    public void setObservationBlockExecutionDataset(ObservationBlockExecutionDataset dataset) {
        set("blockExecution", dataset);
    }
}
