package alvolio.auxprocessors.siam;

import alvolio.share.util.Configuration;

/**
 * Names the SIAM products in the product storage, one per OD.
 */
public class SiamProcessor {

    private static final String TAG_PROP_NAME = "hcss.auxprocessors.siam.tag";
    private static final String DEFAULT_TAG = "SIAM_PRODUCT";

    private SiamProcessor() {
    }

    /**
     * Example: OD 650 without the property gives "SIAM_PRODUCT_650".
     */
    public static String getProductTag(long od) {
        return Configuration.getProperty(TAG_PROP_NAME, DEFAULT_TAG) + "_" + od;
    }
}
