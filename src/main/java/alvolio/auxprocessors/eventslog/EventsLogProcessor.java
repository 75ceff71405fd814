/*
 * Builds an events log product for one operational day. It queries the type-5 telemetry packets
 * for that day, then appends each packet's data as a row to the product's dataset for that
 * packet's apid. It tracks the first and last packet times, which become the product's start and
 * end dates. `createInitialProduct` must run before `addRecord`, because they share `_p` and the
 * two time fields. `main` takes a single OD number, writes the product and logs its path and tag.
 */
package alvolio.auxprocessors.eventslog;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.obs.auxiliary.eventslog.EventsLogDataset;
import alvolio.ia.obs.auxiliary.eventslog.EventsLogProduct;
import alvolio.share.fltdyn.time.DateConverter;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.util.Configuration;

import java.util.Date;
import java.util.logging.Logger;

/**
 * Takes the list of tm packets and creates an events log product
 */
public class EventsLogProcessor {

    private static final Logger _LOGGER = Logger.getLogger(EventsLogProcessor.class.getName());
    private static final String LS = System.getProperty("line.separator", "\n");
    public static final String PREFIX_OF_TAG = Configuration
            .getProperty("hcss.auxprocessors.eventslog.tag");

    private EventsLogProduct _p;

    /**
     * -1 means no packet has been added yet; `getProduct` leaves the product dates unset while
     * this holds.
     */
    private long _firstTimeKey = -1;
    private long _lastTimeKey = -1;

    /**
     * Read by `EventsLogTmPacket` to choose between the PID table and the TM version registry for
     * event descriptions.
     */
    static boolean USE_MIB = Configuration.getBoolean("hcss.auxprocessors.eventslog.usemib");

    public EventsLogProcessor() {
        super();
    }

    /**
     * Generates an <code>EventsLogProduct</code> based on the operation day requested.
     * 
     * @param odNumber the operation day.
     * @return an <code>EventsLogProduct</code>
     * @throws AuxException
     */
    public EventsLogProduct getProduct(int odNumber) throws AuxException {

        EventsLogQuery query = new EventsLogQuery(odNumber);

        // Must precede the loop, since `addRecord` writes into `_p`.
        createInitialProduct();

        for (EventsLogTmPacket packet : query.getEventsLogTmPackets()) {
            addRecord(packet);
        }

        // When the day has no packets, the start and end dates are skipped and only the OD number
        // is set.
        if (_firstTimeKey != -1) {
            _p.setStartDate(new FineTime(_firstTimeKey));
            _p.setEndDate(new FineTime(_lastTimeKey));
        }
        _p.setOdNumber(odNumber);
        return _p;
    }

    /**
     * OD 42 gives the configured prefix followed by "_42".
     */
    public String getProductTag(long odNumber) {
        return PREFIX_OF_TAG + "_" + odNumber;
    }

    private void addRecord(EventsLogTmPacket aPacket) throws AuxException {
        EventsLogDataset dataset = _p.getDataset(aPacket.getApid(), 2L);
        // A dataset's start time is taken from the first row added to it, and the product start
        // comes from the first packet seen overall. End times are overwritten on every packet, so
        // they follow iteration order, not the largest time.
        if (dataset.getRowCount() == 0) {
            if (_firstTimeKey == -1) {
                _firstTimeKey = aPacket.getPacketObt();
            }
            dataset.setStartTime(new FineTime(aPacket.getPacketObt()));
        }
        dataset.addRow(aPacket.getData());
        _lastTimeKey = aPacket.getPacketObt();
        dataset.setEndTime(new FineTime(_lastTimeKey));
    }

    private void createInitialProduct() {

        _p = new EventsLogProduct();
        _p.setCreationDate(DateConverter.dateToFineTime(new Date()));
    }
    

    public static void main(String[] args) {
        try {
    		// `helpMessage` exits the process, so `args[0]` below is reached only with exactly one
    		// argument.
    		if (args.length != 1) {
    			helpMessage();
    		}
            if (args[0].equals("-h")) helpMessage();
            Configuration.initialize(EventsLogProcessor.class, args, "eventslog_processor");
    		EventsLogProcessor processor = new EventsLogProcessor();
    		// A non-numeric argument raises NumberFormatException, which the AuxException handler
    		// does not catch.
    		EventsLogProduct product = processor.getProduct(Integer.parseInt(args[0]));
    		String productTag = processor.getProductTag(product.getOdNumber());
    		String path = ProductUtils.writeProductAs(product, productTag);
    		infoMessage("File written to : " + path);
    		infoMessage("Product Tag : " + productTag);
        } catch (AuxException e) {
            e.printStackTrace();
        }
    }
    
    private static void helpMessage() {
        infoMessage(LS + "Usage: eventslog_processor <OD number>" + LS
              + "     where OD number is the operational day number "
              + "to query for Events Log Telemetry.");
        // Exits with status 1 in every case, including an explicit -h.
        System.exit(1);
    }
    
    private static void infoMessage(String message) {
        _LOGGER.info(message);
    }

}
