// Stand-in for the framework's pointing product: one PointingDataset per pointing run, keyed by the
// OBT of its last record, with the OD, SIAM id, author and version kept in the metadata.
package alvolio.ia.obs.auxiliary.pointing;

import alvolio.ia.dataset.Dataset;
import alvolio.ia.dataset.LongParameter;
import alvolio.ia.dataset.Product;
import alvolio.ia.dataset.StringParameter;

import java.util.Set;

public class PointingProduct extends Product {

    private static final long serialVersionUID = 1L;

    public void addEntry(String key, Dataset dataset) {
        set(key, dataset);
    }

    public Set<String> keySet() {
        return getSets().keySet();
    }

    public long getOdNumber() {
        return ((LongParameter) getMeta().get("odNumber")).getLong();
    }

    public void setOdNumber(long odNumber) {
        getMeta().set("odNumber", new LongParameter(odNumber));
    }

    public String getSiamId() {
        return text("siamId");
    }

    public void setSiamId(String siamId) {
        getMeta().set("siamId", new StringParameter(siamId));
    }

    public String getAuthor() {
        return text("author");
    }

    public void setAuthor(String author) {
        getMeta().set("author", new StringParameter(author));
    }

    public String getVersion() {
        return text("version");
    }

    public void setVersion(String version) {
        getMeta().set("version", new StringParameter(version));
    }

    public String getVersionNotes() {
        return text("versionNotes");
    }

    public void setVersionNotes(String notes) {
        getMeta().set("versionNotes", new StringParameter(notes));
    }

    /** The start date in microseconds since 1958. */
    public long getStartTime() {
        return getStartDate().microsecondsSince1958();
    }

    /** The end date in microseconds since 1958. */
    public long getEndTime() {
        return getEndDate().microsecondsSince1958();
    }

    private String text(String name) {
        return getMeta().containsKey(name) ? (String) getMeta().get(name).getValue() : null;
    }
}
