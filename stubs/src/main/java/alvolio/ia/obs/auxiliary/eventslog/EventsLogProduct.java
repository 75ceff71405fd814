// Stand-in for the framework's events log product of an OD: its number, and one events log
// dataset per APID, named by the APID.
package alvolio.ia.obs.auxiliary.eventslog;

import alvolio.ia.dataset.LongParameter;
import alvolio.ia.dataset.Product;

public class EventsLogProduct extends Product {

    private static final long serialVersionUID = 1L;

    public int getOdNumber() {
        return (int) ((LongParameter) getMeta().get("odNumber")).getLong();
    }

    public void setOdNumber(int odNumber) {
        getMeta().set("odNumber", new LongParameter(odNumber));
    }

    /** The APID's dataset, made on first use with the APID and the type in its metadata. */
    public EventsLogDataset getDataset(long apid, long type) {
        EventsLogDataset dataset = (EventsLogDataset) get(String.valueOf(apid));
        if (dataset == null) {
            dataset = new EventsLogDataset();
            dataset.getMeta().set("apid", new LongParameter(apid));
            dataset.getMeta().set("type", new LongParameter(type));
            set(String.valueOf(apid), dataset);
        }
        return dataset;
    }
}
