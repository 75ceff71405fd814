package alvolio.auxprocessors.util;

import alvolio.auxprocessors.AuxException;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.obs.auxiliary.od.OperationalDaySummaryItem;
import alvolio.ia.obs.auxiliary.od.OperationalDaySummaryProduct;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.util.Configuration;

/**
 * Utility methods related to retrieving information regarding Operational Days from the OD Summary product.
 *
 */
public class OperationalDayUtils {

    /**
     * Storage tag to use when fetching OD Summary product from storage.
     */
    public static final String TAG = getTag();

    /**
     * Property name to lookup optional OD tag.
     */
    private static final String TAG_PROP_NAME = "hcss.auxprocessors.odsumm.tag";

    /**
     * Default storage tag to use if property TAG_PROP_NAME is not defined.
     */
    private static final String DEFAULT_TAG = "LATEST_OPERATIONAL_DAY_SUMMARY_PRODUCT";

    private OperationalDayUtils() {
    }

    /**
     * Looks up the Operational Day number from the Operational Day Summary product
     * for a given time.
     *
     * @param time the <code>FineTime</code> to find the corresponding Operational Day number
     * @return the <code>Operational Day</code> number corresponding to the given time.
     * @throws AuxException if an error occurred during retrieval of the Operational Day number
     * for the given time.
     */
    public static long getOperationalDayNumber(FineTime time) throws AuxException {
        // Every call reloads the OD Summary product from storage; nothing is cached between calls.
        return loadProduct().getOperationalDayNumber(time);
    }

    /**
     * Looks up the Operational Day Summary Item from the Operational Day Summary product
     * for the given Operational Day number.
     *
     * @param odNumber the <code>Operational Day number</code> to fetch the Operational Day Summary Item.
     * @return the <code>Operational Day Summary Item</code> for the given Operational Day number.
     * @throws AuxException if the Operational Day Summary Item couldn't be found in the Operational Day
     * Summary product or if an error occurs while retrieving the Operational Day Summary product.
     */
    public static OperationalDaySummaryItem getOperationalDayItemForOdNumber(long odNumber) throws AuxException {
        OperationalDaySummaryItem item = loadProduct().getOperationalDayItemForOdNumber(odNumber);
        // The product lookup can return null for an unknown OD. That becomes an AuxException, so
        // callers never see null.
        if (item == null) {
            throw new AuxException("No Operational Day Item Found in Product for od number: " + odNumber);
        }
        return item;
    }

    /**
     * Obtains the median/mean time since 1958 of an Operational Day.
     *
     * @param odNumber the Operational Day number
     * @return the median time of an Operational Day
     * @throws AuxException if an error finding the corresponding Operational Day
     * Summary Item for the given Operational Day number
     */
    public static long getOperationalDayMedianTime(long odNumber) throws AuxException {
        OperationalDaySummaryItem item = getOperationalDayItemForOdNumber(odNumber);
        long start = item.getStartTime().microsecondsSince1958();
        long end = item.getEndTime().microsecondsSince1958();
        // Halving the difference first avoids overflowing start + end. Integer division rounds
        // down, so start 1000 and end 1005 give 1002.
        return start + ((end - start) / 2L);
    }

    /**
     * Obtains a list containing all known Operational Day numbers from
     * the Operational Day Summary product.
     *
     * @return a Long1d containing all known Operational Day numbers
     * @throws AuxException if any error occurred in retrieving the list of Operational Day numbers.
     */
    public static Long1d getOperationalDayNumbers() throws AuxException {
        return loadProduct().getOperationalDayNumbers();
    }

    private static OperationalDaySummaryProduct loadProduct() throws AuxException {
        // A product stored under the tag that is not an OperationalDaySummaryProduct ends in a
        // ClassCastException.
        OperationalDaySummaryProduct odSummaryProduct =
            (OperationalDaySummaryProduct) ProductUtils.loadProduct(TAG);

        // ProductUtils.loadProduct returns null when no product carries the tag.
        if (odSummaryProduct == null) {
            throw new AuxException("od product not found in storage specified by property \"hcss.auxprocessors.store\". ");
        }
        return odSummaryProduct;
    }

    /**
     * Called while initializing TAG, before the fields declared below it. This works only because
     * TAG_PROP_NAME and DEFAULT_TAG are compile-time constants. The property is read once per
     * class load, so later configuration changes do not alter TAG.
     */
    private static String getTag() {
        return (Configuration.hasProperty(TAG_PROP_NAME)) ?
                  Configuration.getProperty(TAG_PROP_NAME) :
                  DEFAULT_TAG;
    }
}
