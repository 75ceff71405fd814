// Stand-in for the framework's dataset: metadata, a description, and the start and end dates kept
// in the metadata as startDate and endDate.
package alvolio.ia.dataset;

import alvolio.share.fltdyn.time.FineTime;

import java.io.Serializable;

public abstract class Dataset implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MetaData meta = new MetaData();
    private String description;

    public MetaData getMeta() {
        return meta;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public FineTime getStartDate() {
        return getDate("startDate");
    }

    public void setStartDate(FineTime date) {
        meta.set("startDate", new DateParameter(date));
    }

    public FineTime getEndDate() {
        return getDate("endDate");
    }

    public void setEndDate(FineTime date) {
        meta.set("endDate", new DateParameter(date));
    }

    protected FineTime getDate(String name) {
        return meta.containsKey(name) ? ((DateParameter) meta.get(name)).getFineTime() : null;
    }
}
