package alvolio.auxprocessors.acms;

import alvolio.share.util.Configuration;

/**
 * Names the ACMS telemetry products in the product storage.
 */
public class AcmsTelemetryProcessor {

    private static final String TAG_PROP_NAME = "hcss.auxprocessors.acms.tag";
    private static final String DEFAULT_TAG = "ACMS_TELEMETRY_PRODUCT";

    private AcmsTelemetryProcessor() {
    }

    /**
     * Example: id 650 without the property gives "ACMS_TELEMETRY_PRODUCT_650".
     */
    public static String getProductTag(long id) {
        return Configuration.getProperty(TAG_PROP_NAME, DEFAULT_TAG) + "_" + id;
    }
}
