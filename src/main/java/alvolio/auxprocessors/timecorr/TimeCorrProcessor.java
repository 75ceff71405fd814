package alvolio.auxprocessors.timecorr;

import alvolio.share.util.Configuration;

/**
 * Names the time correlation product in the product storage.
 */
public class TimeCorrProcessor {

    private static final String TAG_PROP_NAME = "hcss.auxprocessors.timecorr.tag";
    private static final String DEFAULT_TAG = "LATEST_TIME_CORR_PRODUCT";

    /**
     * Storage tag of the latest time correlation product; the property overrides the default.
     */
    public static final String TAG = Configuration.getProperty(TAG_PROP_NAME, DEFAULT_TAG);

    private TimeCorrProcessor() {
    }
}
