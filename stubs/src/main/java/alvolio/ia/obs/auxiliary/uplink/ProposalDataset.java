// Stand-in for the framework's proposal dataset: the proposal's values in its metadata, the
// numbered co-investigators under proposalCoI and their number.
package alvolio.ia.obs.auxiliary.uplink;

import alvolio.ia.dataset.CompositeDataset;
import alvolio.ia.dataset.DoubleParameter;
import alvolio.ia.dataset.LongParameter;
import alvolio.ia.dataset.StringParameter;

public class ProposalDataset extends CompositeDataset {

    private static final long serialVersionUID = 1L;

    public long getId() {
        return ((LongParameter) getMeta().get("id")).getLong();
    }

    /** Each call adds one name=value science category to those already set. */
    public void setScienceCategory(String value) {
        String before = getMeta().containsKey("scienceCategory")
            ? ((StringParameter) getMeta().get("scienceCategory")).getString() + "," : "";
        getMeta().set("scienceCategory", new StringParameter(before + value));
    }

    public void setId(long value) {
        getMeta().set("id", new LongParameter(value));
    }

    public void setProposalId(String value) {
        getMeta().set("proposalId", new StringParameter(value));
    }

    public void setVersion(int value) {
        getMeta().set("version", new LongParameter(value));
    }

    public void setObsid(long value) {
        getMeta().set("obsid", new LongParameter(value));
    }

    public void setObsRequestId(long value) {
        getMeta().set("obsRequestId", new LongParameter(value));
    }

    public void setCategory(String value) {
        getMeta().set("category", new StringParameter(value));
    }

    public void setTitle(String value) {
        getMeta().set("title", new StringParameter(value));
    }

    public void setPI(String value) {
        getMeta().set("pi", new StringParameter(value));
    }

    public void setProposerComment(String value) {
        getMeta().set("proposerComment", new StringParameter(value));
    }

    public void setTechnicalEvalComment(String value) {
        getMeta().set("technicalEvalComment", new StringParameter(value));
    }

    public void setRequestedTime(double value) {
        getMeta().set("requestedTime", new DoubleParameter(value));
    }

    public void setTimeAllocPriority1(double value) {
        getMeta().set("timeAllocPriority1", new DoubleParameter(value));
    }

    public void setTimeAllocPriority2(double value) {
        getMeta().set("timeAllocPriority2", new DoubleParameter(value));
    }

    public void setTechnicalEvaluation(int value) {
        getMeta().set("technicalEvaluation", new LongParameter(value));
    }

    public void setProposalCoI(String value, int index) {
        getMeta().set("proposalCoI" + index, new StringParameter(value));
    }
}
