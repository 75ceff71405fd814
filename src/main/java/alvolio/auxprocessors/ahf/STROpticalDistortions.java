package alvolio.auxprocessors.ahf;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.dataset.image.SimpleImage;
import alvolio.ia.io.fits.FitsArchive;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.IndexIterator;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Selection;
import alvolio.ia.numeric.Slice2dIndexIterator;
import alvolio.ia.numeric.toolbox.basic.Basic;
import alvolio.share.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class provide STR optical distortions for a FOV position.
 *
 */
public class STROpticalDistortions {

    /**
     * Directory where Alvolio InFlight data files can be found.
     */
    final static String POINTING_DATA_DIR_PROP = "hcss.pointing.str.datadir";

    /**
     * Property naming the v2 dy distortion map file.
     */
    final static String POINTING_DY_V2_FILE_PROP = "hcss.pointing.str.dy.v2";

    /**
     * Property naming the v2 dz distortion map file.
     */
    final static String POINTING_DZ_V2_FILE_PROP = "hcss.pointing.str.dz.v2";

    /**
     * Property naming the v3 dy distortion map file.
     */
    final static String POINTING_DY_V3_FILE_PROP = "hcss.pointing.str.dy.v3";

    /**
     * Property naming the v3 dz distortion map file.
     */
    final static String POINTING_DZ_V3_FILE_PROP = "hcss.pointing.str.dz.v3";

    /** tag in hsa for dy distortion map v2 */
    final static String POINTING_DY_V2_TAG = "LATEST_STR_CCD_CORRECTION_DY_EARLY_V2";

    /** tag in hsa for dz distortion map v2 */
    final static String POINTING_DZ_V2_TAG = "LATEST_STR_CCD_CORRECTION_DZ_EARLY_V2";

    /** tag in hsa for dy distortion map v3 */
    final static String POINTING_DY_V3_TAG = "LATEST_STR_CCD_CORRECTION_DY_V3";

    /** tag in hsa for dz distortion map v3 */
    final static String POINTING_DZ_V3_TAG = "LATEST_STR_CCD_CORRECTION_DZ_V3";

    /**
     * Keyed by the HSA tag whichever source the maps came from, so lookups never depend on where
     * they were loaded from.
     */
    private static Map<String, Double2d> images = new HashMap<>();

    private static STROpticalDistortions instance = null;

    /**
     * Creates a new instance of OpticalDistortions
     */
    private STROpticalDistortions() {
    }

    /**
     * Creates an instance of OpticalDistortions. The distortion data is cached,
     * from the HSA (or local filesystem if user properties provided)
     * 
     * @throws AuxException
     *             is thrown if there are problems in loading the distortion
     *             data.
     */
    public synchronized static STROpticalDistortions getInstance()
            throws AuxException {
        // The method is synchronized, so the maps are loaded by one caller only.
        if (instance == null) {
            cacheImageData();
            instance = new STROpticalDistortions();
        }
        return instance;
    }

    /**
     * Returns the FOV distortion in the Y direction, computed as the median of
     * the pre-defined FOV pixel data.
     */
    public double getDy(long od, Int1d xindices, Int1d zindices,
            Selection selection) {
        return getDistortion(xindices, zindices, selection,
                getFovImageY(od));
    }

    /**
     * Returns the FOV distortion in the Z direction, computed as the median of
     * the pre-defined FOV pixel data.
     */
    public double getDz(long od, Int1d xindices, Int1d zindices,
            Selection selection) {
        return getDistortion(xindices, zindices, selection,
                getFovImageZ(od));
    }

    /**
     * Rows and columns of the maps used for the OD, the same for Y and Z.
     */
    int[] getMapDimensions(long od) {
        return getFovImageY(od).getDimensions();
    }

    /**
     * Load the y and z FOV correction maps from HSA (or local files) as
     * SimpleImages, and cache the data as Double2D arrays
     * 
     * @throws AuxException
     *             if the maps cannot be loaded
     */
    private static void cacheImageData() throws AuxException {
        try {
            // Local files are used only when all four file properties are set; otherwise all four
            // maps come from the HSA.
            if (hasLocalDistortionMaps()) {
                // load files from local directories
                images.put(
                        POINTING_DY_V2_TAG,
                        loadImageDataFromFile(POINTING_DY_V2_FILE_PROP));

                images.put(
                        POINTING_DZ_V2_TAG,
                        loadImageDataFromFile(POINTING_DZ_V2_FILE_PROP));

                images.put(
                        POINTING_DY_V3_TAG,
                        loadImageDataFromFile(POINTING_DY_V3_FILE_PROP));

                images.put(
                        POINTING_DZ_V3_TAG,
                        loadImageDataFromFile(POINTING_DZ_V3_FILE_PROP));
            } else {
                // load files from hsa
                images.put(POINTING_DY_V2_TAG,
                        loadImageDataFromHSA(POINTING_DY_V2_TAG));

                images.put(POINTING_DZ_V2_TAG,
                        loadImageDataFromHSA(POINTING_DZ_V2_TAG));

                images.put(POINTING_DY_V3_TAG,
                        loadImageDataFromHSA(POINTING_DY_V3_TAG));

                images.put(POINTING_DZ_V3_TAG,
                        loadImageDataFromHSA(POINTING_DZ_V3_TAG));
            }
        } catch (IOException e) {
            throw new AuxException("Error reading STR Optical Distortion file: ", e);
        }
    }

    private static boolean hasLocalDistortionMaps() {
        return Configuration.hasProperty(POINTING_DY_V2_FILE_PROP) &&
            Configuration.hasProperty(POINTING_DZ_V2_FILE_PROP) &&
            Configuration.hasProperty(POINTING_DY_V3_FILE_PROP) &&
            Configuration.hasProperty(POINTING_DZ_V3_FILE_PROP);
    }

    private static Double2d loadImageDataFromFile(String property)
            throws IOException {
        String datadir = getProperty(POINTING_DATA_DIR_PROP);
        String filename = Configuration.getProperty(property);
        // The file name property is resolved against the directory given by
        // hcss.pointing.str.datadir.
        String fullFilename = datadir + File.separator + filename;
        // The FITS file is expected to hold a SimpleImage; the cast fails otherwise.
        SimpleImage image = (SimpleImage) new FitsArchive().load(new File(fullFilename));
        return image.getImageData();
    }

    private static Double2d loadImageDataFromHSA(String productTag) throws AuxException {
        SimpleImage image = (SimpleImage) ProductUtils.loadProduct(productTag);
        if (image == null) {
            throw new AuxException(
                    "Simple image product for distortion map " + productTag + " not found in storage"
            );
        }
        return image.getImageData();
    }

    /**
     * Cuts the sub-image at the rows given by xindices and the columns given by zindices, then
     * takes the elements chosen by selection from that cutout.
     */
    private double getDistortion(Int1d xindices, Int1d zindices,
            Selection selection, Double2d img) {
        // Create two selection objects for 2d image cutout
        Selection xsel = new Selection(xindices);
        Selection zsel = new Selection(zindices);
        IndexIterator[] iters = { xsel, zsel };
        Slice2dIndexIterator it = new Slice2dIndexIterator(iters,
                img.getDimensions());
        Double2d extractedImg = (Double2d) img.getArrayAt(it);
        Double1d data = extractedImg.get(selection);
        // The median keeps a few extreme pixels from moving the result.
        return Basic.MEDIAN.of(data);

    }

    private Double2d getFovImageY(long od) {
        // v2 map applies below 321, except for 299
        return isV2(od) ? images.get(POINTING_DY_V2_TAG) : images
                .get(POINTING_DY_V3_TAG);
    }

    private Double2d getFovImageZ(long od) {
        // v2 map applies below 321, except for 299
        return isV2(od) ? images.get(POINTING_DZ_V2_TAG) : images
                .get(POINTING_DZ_V3_TAG);
    }

    /**
     * Picks the v2 maps below 321 except at exactly 299, e.g. 298 gives v2, 299 and 321 give v3; &
     * on booleans gives the same result as &&.
     */
    private boolean isV2(long od) {
        return (od < 321 & od != 299);
    }

    private static String getProperty(String aKey) {
        return Configuration.getProperty(aKey);
    }

}
