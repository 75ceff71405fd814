package alvolio.auxprocessors.util;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.acms.AcmsTelemetryProcessor;
import alvolio.ia.dataset.Product;
import alvolio.ia.obs.auxiliary.acms.AcmsTelemetryProduct;
import alvolio.ia.pal.ProductPool;
import alvolio.ia.pal.ProductStorage;
import alvolio.ia.pal.StorageManager;
import alvolio.ia.pal.pool.hsa.HsaProductPool;
import alvolio.share.util.Configuration;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.NoSuchElementException;

/**
 * General utility methods dealing with Products.
 */
public class ProductUtils {

    /** The property naming the product storage used by the
     * aux processors.
     */
    public static final String HCSS_AUXPROCESSORS_STORE =
        "hcss.auxprocessors.store";

    /**
     * Static methods only; no instances are made.
     */
    private ProductUtils() {
    }

    /**
     * Writes a Product to the storage specified in the property
     * "hcss.auxprocessors.store" and, if the writable pool is an HSA pool,
     * requests its common ingestion.
     *
     * @param product the Product to write
     * @return the URN assigned to the written Product
     * @throws AuxException if an error occurs during write attempt
     */
    public static String writeProduct(Product product) throws AuxException {
        String urn = null;
        try {
            // The store name is read on every call, so each write goes to the storage configured
            // at that moment.
            String storeName = Configuration.getProperty(HCSS_AUXPROCESSORS_STORE);
            ProductStorage store =  StorageManager.getInstance().get(storeName);
            // The URN from save is needed for the ingestion request below, so saving must come
            // first. A failure after this line still leaves the product saved.
            urn= store.save(product).getUrn();

            ProductPool pp = store.getWritablePool();
            // Only HSA pools get an ingestion request. Any other writable pool just keeps the
            // saved product.
            if(pp instanceof HsaProductPool) {
                HsaProductPool hpp = (HsaProductPool)pp;
                hpp.requestCommonIngestion(urn, ProductUtils.getProductCreator());
            }
        } catch (IOException ioExcp) {
            // Message and cause are kept so the original failure stays visible to callers.
            throw new AuxException(ioExcp.getMessage(), ioExcp);
        } catch (GeneralSecurityException exception) {
            throw new AuxException(exception.getMessage(), exception);
        }
        return urn;
    }

    /**
     * Writes a Product to the storage specified in the property
     * "hcss.auxprocessors.store" and, if the writable pool is an HSA pool,
     * requests its common ingestion and disconnects the pool.
     *
     * @param product the Product to write
     * @param tag the tag to give to the product, which storage may use to
     * reference the product.
     * @return the URN assigned to the written Product
     * @throws AuxException if an error occurs during write attempt
     */
    public static String writeProductAs(Product product, String tag) throws AuxException {
         String urn = null;
        try {
            String storeName = Configuration.getProperty(HCSS_AUXPROCESSORS_STORE);
            ProductStorage store =  StorageManager.getInstance().get(storeName);
            // The tag is given at save time, so the product is saved and tagged in one call.
            urn = store.save(product, tag).getUrn();

            ProductPool pp = store.getWritablePool();
            if(pp instanceof HsaProductPool) {
                HsaProductPool hpp = (HsaProductPool)pp;
                hpp.requestCommonIngestion(urn, ProductUtils.getProductCreator());
                // Unlike writeProduct, this disconnects the HSA pool afterwards. It is skipped
                // when the ingestion request throws.
                hpp.disconnect();
            }
        } catch (IOException ioExcp) {
            throw new AuxException(ioExcp.getMessage(), ioExcp);
        } catch (GeneralSecurityException exception) {
            throw new AuxException(exception.getMessage(), exception);
        }
        return urn;
    }

    /**
     * Tags a product
     *
     * @param tag the desired tag for the product
     * @param urn the Product urn we want to tag
     * @throws AuxException if an error occurs during write attempt
     */
    public static void writeTag(String tag, String urn) throws AuxException {
        try {
            String storeName = Configuration.getProperty(HCSS_AUXPROCESSORS_STORE);
            ProductStorage store =  StorageManager.getInstance().get(storeName);
            // Only the tag is written; the product itself must already be stored under urn.
            store.setTag(tag, urn);
        } catch (IOException ioExcp) {
            throw new AuxException(ioExcp.getMessage(), ioExcp);
        } catch (GeneralSecurityException exception) {
            throw new AuxException(exception.getMessage(), exception);
        }
    }

    /**
     * Loads a product refered to by the given tag from the storage
     * specified in the property "hcss.auxprocessors.store" and returns
     * it.
     *
     * @param tag the tag which identifies the product
     * @return the Product identified by the given tag, or null if no
     * product is found for the tag.
     * @throws AuxException if an error occurs during load attempt
     */
    public static Product loadProduct(String tag) throws AuxException {
        try {
            String storeName = Configuration.getProperty(HCSS_AUXPROCESSORS_STORE);
            ProductStorage store =  StorageManager.getInstance().get(storeName);
            // An unknown tag surfaces as NoSuchElementException and is caught below.
            String urn = store.getUrnFromTag(tag);
            return store.load(urn).getProduct();
        } catch (IOException ioExcp) {
            throw new AuxException(ioExcp.getMessage(), ioExcp);
        } catch (GeneralSecurityException exception) {
            throw new AuxException(exception.getMessage(), exception);
        } catch (NoSuchElementException nseExcp) {
            // Callers must handle null; OperationalDayUtils turns it into an AuxException.
            return null;
        }
    }

    /**
     * Retrieves the corresponding ACMS Telemetry Product for the given
     * OD or Commanded Observation Id.
     *
     * @param id the id to use to create the product tag used to load the
     * requested ACMS Telemetry Product
     * @return the AcmsTelemetryProduct, or null if none is stored for the tag
     * @throws AuxException if an error occurs during the retrieval of the
     * requested ACMS Telemetry Product
     */
    public static AcmsTelemetryProduct loadAcmsTelemetryProduct(long id) throws AuxException {
        // A null from loadProduct passes through the cast. A product of another type throws
        // ClassCastException.
        return (AcmsTelemetryProduct) ProductUtils.loadProduct(getAcmsProductTag(id));
    }

    /**
     * Creates the product tag for the AcmsTelemetryProduct of the given id.
     * @param id the unique id used to tag the particular AcmsTelemetryProduct.
     * @return the product tag of the AcmsTelemetryProduct
     */
    private static String getAcmsProductTag(long id) {
        return AcmsTelemetryProcessor.getProductTag(id);
    }

    private static String getProductCreator() {
        // Falls back to "Unknown" when no creator is configured.
        return Configuration.getProperty("hcss.ia.dataset.creator", "Unknown");
    }

}
