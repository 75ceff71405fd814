// Stand-in for the framework's product: a composite dataset that also has a creation date, and is
// what the product store saves.
package alvolio.ia.dataset;

import alvolio.share.fltdyn.time.FineTime;

public class Product extends CompositeDataset {

    private static final long serialVersionUID = 1L;

    public FineTime getCreationDate() {
        return getDate("creationDate");
    }

    public void setCreationDate(FineTime date) {
        getMeta().set("creationDate", new DateParameter(date));
    }
}
