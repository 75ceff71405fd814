package alvolio.auxprocessors.ahf;

import alvolio.auxprocessors.util.DatasetUtils;
import alvolio.ia.dataset.DoubleParameter;
import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.Long2d;
import alvolio.ia.numeric.Range;
import alvolio.ia.numeric.Selection;
import alvolio.ia.numeric.toolbox.basic.Basic;
import alvolio.ia.numeric.toolbox.basic.Pow;
import alvolio.ia.obs.auxiliary.acms.AcmsDtmStrDataset;
import alvolio.ia.obs.auxiliary.acms.AcmsScmTMDataset;
import alvolio.ia.obs.auxiliary.acms.AcmsTelemetryProduct;
import alvolio.ia.obs.auxiliary.pointing.PointingProduct;
import alvolio.share.fltdyn.math.Quaternion;

import java.util.logging.Logger;

/**
 * Obtain data from ACMS_SCM_TM and ACMSDTMSTR tables, and do some very data specific calculations with them.
 */
public class AttitudeDataWrapper {
    private static final Logger LOGGER = Logger.getLogger(AttitudeDataWrapper.class.getName());
    private static final String RECORD_TIME_COLUMN_NAME = "recordTime";
    private static final String GYR1_RATE_SCALE_META = "Gyr1RateScale";
    private static final String GYR2_RATE_SCALE_META = "Gyr2RateScale";
    private static final String GYR3_RATE_SCALE_META = "Gyr3RateScale";
    private static final String GYR4_RATE_SCALE_META = "Gyr4RateScale";

    //Column names in the ACMS_SCM_TM dataset

    private static final String STRM_ATT_Q1 = "strmAttQ1";
    private static final String STRM_ATT_Q2 = "strmAttQ2";
    private static final String STRM_ATT_Q3 = "strmAttQ3";
    private static final String STRM_ATT_Q4 = "strmAttQ4";

    private static final String STRM_NUM_ST_DETECT = "strmNumStDetect";
    private static final String STRM_INTERLACE_STATUS = "strmInterlacStatus";
    private static final String EST_ANG_VEL_X = "estAngVelX";
    private static final String EST_ANG_VEL_Y = "estAngVelY";
    private static final String EST_ANG_VEL_Z = "estAngVelZ";

    /**
     * Assumed frequency, in Hz, of the gyroscope data (ACMS_SCM_TM).
     */
    private static final int FOUR_HERTZ = 4;

    /**
     * Points with a quaternion norm squared less than this threshold are considered "bad".
     */
    private static final double NORM_SQ_THRESHOLD = 1.0e-6;

    private static final Pow POW = new Pow(2.0);

    private final long pointingStartTime;
    private final long pointingEndTime;
    private final double gyr1RateScale;
    private final double gyr2RateScale;
    private final double gyr3RateScale;
    private final double gyr4RateScale;
    private final AcmsScmTMDataset acmsScmTM;
    private final AcmsDtmStrDataset acmsDtmStr;
    private final long acmsOdNumber;

    public AttitudeDataWrapper(
            PointingProduct pointingProduct,
            AcmsTelemetryProduct acmsProduct
    ) {
        this.acmsScmTM = acmsProduct.getAcmsScmTMDataset();
        this.acmsDtmStr = acmsProduct.getAcmsDtmStrDataset();
        this.acmsOdNumber = acmsProduct.getOdNumber();
        this.pointingStartTime = pointingProduct.getStartTime();
        this.pointingEndTime = pointingProduct.getEndTime();
        // Each rate scale must be stored in the product meta as a DoubleParameter holding a
        // Double, or the casts in getMetaItem fail at construction.
        this.gyr1RateScale = getMetaItem(acmsProduct, GYR1_RATE_SCALE_META);
        this.gyr2RateScale = getMetaItem(acmsProduct, GYR2_RATE_SCALE_META);
        this.gyr3RateScale = getMetaItem(acmsProduct, GYR3_RATE_SCALE_META);
        this.gyr4RateScale = getMetaItem(acmsProduct, GYR4_RATE_SCALE_META);
    }

    /**
     * Record times for rows of the ACMS_SCM_TM dataset
     */
    Long1d getAcmsScmTMRecordTimes() {
        return (Long1d) DatasetUtils.getData(this.acmsScmTM, RECORD_TIME_COLUMN_NAME);
    }

    /**
     * Record times for rows in the ACMS STR dataset
     */
    Long1d getAcmsDtmStrRecordTimes() {
        return (Long1d) DatasetUtils.getData(this.acmsDtmStr, RECORD_TIME_COLUMN_NAME);
    }

    /**
     * Alpha C correction values for the 18 stars, or a mean value
     * when the product holds no per-star values
     */
    Double2d getAlphaCCorrectionForStars() {
        // The presence of the first per-star column is taken to mean that all 18 alpha_c columns
        // exist.
        if (this.acmsDtmStr.
                getColumnNames().
                contains("alpha_c_01")) {
            // Layout is 18 rows, one per star, with one column per STR record. All star getters
            // below share this shape.
            Double2d alphaC = DatasetUtils.newDouble2d(18, getAcmsDtmStrRowCount());
            alphaC.set(0, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_01"));
            alphaC.set(1, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_02"));
            alphaC.set(2, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_03"));
            alphaC.set(3, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_04"));
            alphaC.set(4, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_05"));
            alphaC.set(5, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_06"));
            alphaC.set(6, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_07"));
            alphaC.set(7, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_08"));
            alphaC.set(8, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_09"));
            alphaC.set(9, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_10"));
            alphaC.set(10, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_11"));
            alphaC.set(11, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_12"));
            alphaC.set(12, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_13"));
            alphaC.set(13, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_14"));
            alphaC.set(14, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_15"));
            alphaC.set(15, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_16"));
            alphaC.set(16, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_17"));
            alphaC.set(17, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "alpha_c_18"));
            return alphaC;
        }
        LOGGER.warning("No alpha C for each star in ACMS product - using mean value");

        // Mean alpha C value, used for every star and row
        return new Double2d(18, getAcmsDtmStrRowCount(), -0.00023);
    }

    /**
     * Catalogue DEC for the stars
     */
    Double2d getCatalogueDECForStars() {
        Double2d catalogueDec = DatasetUtils.newDouble2d(18, getAcmsDtmStrRowCount());
        catalogueDec.set(0, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str01Dec"));
        catalogueDec.set(1, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str02Dec"));
        catalogueDec.set(2, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str03Dec"));
        catalogueDec.set(3, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str04Dec"));
        catalogueDec.set(4, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str05Dec"));
        catalogueDec.set(5, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str06Dec"));
        catalogueDec.set(6, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str07Dec"));
        catalogueDec.set(7, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str08Dec"));
        catalogueDec.set(8, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str09Dec"));
        catalogueDec.set(9, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str10Dec"));
        catalogueDec.set(10, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str11Dec"));
        catalogueDec.set(11, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str12Dec"));
        catalogueDec.set(12, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str13Dec"));
        catalogueDec.set(13, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str14Dec"));
        catalogueDec.set(14, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str15Dec"));
        catalogueDec.set(15, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str16Dec"));
        catalogueDec.set(16, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str17Dec"));
        catalogueDec.set(17, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str18Dec"));
        return catalogueDec;
    }

    /**
     * Get the catalogue RA for 18 stars
     */
    Double2d getCatalogueRAForStars() {
        Double2d catalogueRa = DatasetUtils.newDouble2d(18, getAcmsDtmStrRowCount());
        catalogueRa.set(0, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str01Ra"));
        catalogueRa.set(1, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str02Ra"));
        catalogueRa.set(2, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str03Ra"));
        catalogueRa.set(3, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str04Ra"));
        catalogueRa.set(4, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str05Ra"));
        catalogueRa.set(5, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str06Ra"));
        catalogueRa.set(6, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str07Ra"));
        catalogueRa.set(7, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str08Ra"));
        catalogueRa.set(8, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str09Ra"));
        catalogueRa.set(9, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str10Ra"));
        catalogueRa.set(10, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str11Ra"));
        catalogueRa.set(11, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str12Ra"));
        catalogueRa.set(12, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str13Ra"));
        catalogueRa.set(13, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str14Ra"));
        catalogueRa.set(14, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str15Ra"));
        catalogueRa.set(15, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str16Ra"));
        catalogueRa.set(16, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str17Ra"));
        catalogueRa.set(17, (Double1d) DatasetUtils.getData(this.acmsDtmStr, "str18Ra"));
        return catalogueRa;
    }

    /**
     * Star catalogue IDs for STR telemetry (18 STR stars)
     */
    Double2d getStarIdsForSTRTelem() {
        Double2d starIds = DatasetUtils.newDouble2d(18, getAcmsDtmStrRowCount());
        // Goes through getStarCatalogueData because ID columns may be integer-typed, unlike the RA
        // and DEC columns.
        starIds.set(0, getStarCatalogueData("str01catId"));
        starIds.set(1, getStarCatalogueData("str02catId"));
        starIds.set(2, getStarCatalogueData("str03catId"));
        starIds.set(3, getStarCatalogueData("str04catId"));
        starIds.set(4, getStarCatalogueData("str05catId"));
        starIds.set(5, getStarCatalogueData("str06catId"));
        starIds.set(6, getStarCatalogueData("str07catId"));
        starIds.set(7, getStarCatalogueData("str08catId"));
        starIds.set(8, getStarCatalogueData("str09catId"));
        starIds.set(9, getStarCatalogueData("str10catId"));
        starIds.set(10, getStarCatalogueData("str11catId"));
        starIds.set(11, getStarCatalogueData("str12catId"));
        starIds.set(12, getStarCatalogueData("str13catId"));
        starIds.set(13, getStarCatalogueData("str14catId"));
        starIds.set(14, getStarCatalogueData("str15catId"));
        starIds.set(15, getStarCatalogueData("str16catId"));
        starIds.set(16, getStarCatalogueData("str17catId"));
        starIds.set(17, getStarCatalogueData("str18catId"));
        return starIds;
    }

    /**
     * First gyro data point at or after the pointing start time
     */
    int getFirstGyroDataPoint() {
        // This is an index into the ACMS_SCM_TM rows, not a time. Taking the minimum index gives
        // the first in-window row, even if record times were not sorted.
        return (Integer) getStartSelection().toInt1d().apply(Basic.MIN);
    }

    /**
     * Last gyro data point at or before the pointing end time
     */
    int getLastGyroDataPoint() {
        // This is the largest ACMS_SCM_TM index whose time does not exceed the pointing end.
        return (Integer) getEndSelection().toInt1d().apply(Basic.MAX);
    }

    /**
     * Gyro OBT for the scan range
     */
    Long1d getGyrObtForRange() {
        // Range excludes its upper bound, hence the +1. With first point 10 and last point 20, the
        // result holds 11 record times.
        return getAcmsScmTMRecordTimes().get(
                new Range(getFirstGyroDataPoint(), getLastGyroDataPoint() + 1));
    }

    /**
     * Obtain an initial guess for the attitude quaternion, taken from the
     * estimated attitude at the first gyro data point
     */
    Quaternion getAttObInit() {
        // Components are passed in estAttQ1..estAttQ4 order. Reordering them changes which
        // component Quaternion treats as scalar.
        return new Quaternion(getAttitudeEstimate("estAttQ1"), getAttitudeEstimate("estAttQ2"),
                getAttitudeEstimate("estAttQ3"), getAttitudeEstimate("estAttQ4"));
    }

    /**
     * Rate scale for gyro 1
     */
    double getGyr1RateScale() {
        return this.gyr1RateScale;
    }

    /**
     * Rate scale for gyro 2
     */
    double getGyr2RateScale() {
        return this.gyr2RateScale;
    }

    /**
     * Rate scale for gyro 3
     */
    double getGyr3RateScale() {
        return this.gyr3RateScale;
    }

    /**
     * The number of rows in ACMS STR records.
     */
    int getAcmsDtmStrRowCount() {
        return this.acmsDtmStr.getRowCount();
    }

    /**
     * The number of rows in ACMS SCM TM records.
     */
    int getAcmsScmTMRowCount() {
        return this.acmsScmTM.getRowCount();
    }

    /**
     * Rate scale for gyro 4
     */
    double getGyr4RateScale() {
        return this.gyr4RateScale;
    }

    AcmsScmTMDataset getAcmsScmTM() {
        return this.acmsScmTM;
    }

    AcmsDtmStrDataset getAcmsDtmStr() {
        return this.acmsDtmStr;
    }

    long getPointingStartTime() {
        return this.pointingStartTime;
    }

    long getPointingEndTime() {
        return this.pointingEndTime;
    }

    long getAcmsOdNumber() {
        return this.acmsOdNumber;
    }

    /**
     * Output star quaternion from STR software, taken from every 4th row of
     * the ACMS_SCM_TM dataset. The angular velocities, number of detected
     * stars and interlace status are filled from the same rows.
     *
     * @param numStDetect       filled with the number of detected stars
     * @param interlaceStatus   filled with the interlace status
     * @param angularVelocities filled with the estimated angular velocities
     * @return Star quaternion for the scan
     */
    Double2d newSTRQuaternion(Int1d numStDetect, Int1d interlaceStatus, Double2d angularVelocities) {
        AcmsScmTMDataset acmsScmTM = getAcmsScmTM();
        int acmsDtmStrRowCount = getAcmsDtmStrRowCount();
        Double2d quaternions = DatasetUtils.newDouble2d(acmsDtmStrRowCount, 4);

        // Each ACMS_SCM_TM column is reshaped into one row of four 4 Hz samples per STR record.
        // The slice at 1 keeps one sample out of each group of four. The reshape relies on
        // ACMS_SCM_TM holding four rows for every STR row, as FOUR_HERTZ assumes.
        DatasetUtils.appendToColumnDouble2d(quaternions,
                DatasetUtils.sliceDouble2d((Double2d) DatasetUtils.reshapeColumn(acmsScmTM, STRM_ATT_Q1, acmsDtmStrRowCount, 4), 1), 0);
        DatasetUtils.appendToColumnDouble2d(quaternions,
                DatasetUtils.sliceDouble2d((Double2d) DatasetUtils.reshapeColumn(acmsScmTM, STRM_ATT_Q2, acmsDtmStrRowCount, 4), 1), 1);
        DatasetUtils.appendToColumnDouble2d(quaternions,
                DatasetUtils.sliceDouble2d((Double2d) DatasetUtils.reshapeColumn(acmsScmTM, STRM_ATT_Q3, acmsDtmStrRowCount, 4), 1), 2);
        DatasetUtils.appendToColumnDouble2d(quaternions,
                DatasetUtils.sliceDouble2d((Double2d) DatasetUtils.reshapeColumn(acmsScmTM, STRM_ATT_Q4, acmsDtmStrRowCount, 4), 1), 3);

        DatasetUtils.appendToColumnDouble2d(angularVelocities,
                DatasetUtils.sliceDouble2d((Double2d) DatasetUtils.reshapeColumn(acmsScmTM, EST_ANG_VEL_X, acmsDtmStrRowCount, 4), 1), 0);
        DatasetUtils.appendToColumnDouble2d(angularVelocities,
                DatasetUtils.sliceDouble2d((Double2d) DatasetUtils.reshapeColumn(acmsScmTM, EST_ANG_VEL_Y, acmsDtmStrRowCount, 4), 1), 1);
        DatasetUtils.appendToColumnDouble2d(angularVelocities,
                DatasetUtils.sliceDouble2d((Double2d) DatasetUtils.reshapeColumn(acmsScmTM, EST_ANG_VEL_Z, acmsDtmStrRowCount, 4), 1), 2);

        Long1d selectedNumStDetect = DatasetUtils.sliceLong2d(
                        (Long2d) DatasetUtils.reshapeColumn(acmsScmTM, STRM_NUM_ST_DETECT, acmsDtmStrRowCount, 4), 1);
        // Replaces the caller's contents with the selected samples. The long values are narrowed
        // to int, and values outside the int range wrap.
        numStDetect.set(new Int1d(selectedNumStDetect));

        Long1d selectedInterlaceStatus = DatasetUtils.sliceLong2d(
                        (Long2d) DatasetUtils.reshapeColumn(acmsScmTM, STRM_INTERLACE_STATUS, acmsDtmStrRowCount, 4), 1);
        interlaceStatus.set(new Int1d(selectedInterlaceStatus));
        return quaternions;
    }

    /**
     * Find closest 4Hz entry for each STR record and fill the star quaternions
     * from it. Bad points are replaced with the previous one.
     *
     * @param numStDetect       filled with the number of detected stars
     * @param interlaceStatus   filled with the interlace status
     * @param angularVelocities filled with the estimated angular velocities
     * @return Star quaternions, one row per STR record
     */
    Double2d findClosest4HzEntryAndFillQuaternions(Int1d numStDetect, Int1d interlaceStatus, Double2d angularVelocities) {
        AcmsScmTMDataset acmsScmTM = getAcmsScmTM();
        int acmsDtmStrRowCount = getAcmsDtmStrRowCount();
        Double2d quaternions = DatasetUtils.newDouble2d(acmsDtmStrRowCount, 4);
        Long1d acmsScmTMRecordTimes = getAcmsScmTMRecordTimes();
        Long1d acmsDtmStrRecordTimes = getAcmsDtmStrRecordTimes();
        // Produces one output row per STR record, in STR order, whatever the sampling of
        // ACMS_SCM_TM.
        for (int i = 0; i < acmsDtmStrRowCount; i++) {
            // Linear scan of every ACMS_SCM_TM time for each STR record, so the cost grows with
            // the product of the two row counts. The copy keeps the shared record-time array
            // unmodified.
            Long1d timeDiffs = (Long1d) acmsScmTMRecordTimes.copy().subtract(acmsDtmStrRecordTimes.get(i)).apply(Basic.ABS);
            Long timeDiffMinimum = (Long) timeDiffs.apply(Basic.MIN);
            // On a tie the first matching index wins. For an STR time of 100 with ACMS_SCM_TM
            // times 98 and 102, both differ by 2 and the row at 98 is used.
            int index = acmsScmTMRecordTimes.where(timeDiffs.eq(timeDiffMinimum.longValue())).toInt1d().get(0);

            quaternions.set(i, 0, ((Double1d) DatasetUtils.getData(acmsScmTM, STRM_ATT_Q1)).get(index));
            quaternions.set(i, 1, ((Double1d) DatasetUtils.getData(acmsScmTM, STRM_ATT_Q2)).get(index));
            quaternions.set(i, 2, ((Double1d) DatasetUtils.getData(acmsScmTM, STRM_ATT_Q3)).get(index));
            quaternions.set(i, 3, ((Double1d) DatasetUtils.getData(acmsScmTM, STRM_ATT_Q4)).get(index));
            // A point is bad when its squared norm is below 1e-6, i.e. its norm is below 1e-3. A
            // bad point takes the previous row, so a run of bad points carries the last good value
            // forward. Row 0 has no previous row and keeps the near-zero value.
            if (POW.calc(quaternions.get(i, 0)) + POW.calc(quaternions.get(i, 1)) + POW.calc(quaternions.get(i, 2)) + POW.calc(quaternions.get(i, 3)) < NORM_SQ_THRESHOLD) {
                if (i > 0) {
                    quaternions.set(i, 0, quaternions.get(i - 1, 0));
                    quaternions.set(i, 1, quaternions.get(i - 1, 1));
                    quaternions.set(i, 2, quaternions.get(i - 1, 2));
                    quaternions.set(i, 3, quaternions.get(i - 1, 3));
                }
            }
            angularVelocities.set(i, 0, ((Double1d) DatasetUtils.getData(acmsScmTM, EST_ANG_VEL_X)).get(index));
            angularVelocities.set(i, 1, ((Double1d) DatasetUtils.getData(acmsScmTM, EST_ANG_VEL_Y)).get(index));
            angularVelocities.set(i, 2, ((Double1d) DatasetUtils.getData(acmsScmTM, EST_ANG_VEL_Z)).get(index));

            // Narrowing long to int. The caller must size numStDetect, interlaceStatus and
            // angularVelocities to at least the STR row count, or these writes go out of bounds.
            numStDetect.set(i, Long.valueOf(((Long1d) DatasetUtils.getData(acmsScmTM, STRM_NUM_ST_DETECT)).get(index)).intValue());
            interlaceStatus.set(i, Long.valueOf(((Long1d) DatasetUtils.getData(acmsScmTM, STRM_INTERLACE_STATUS)).get(index)).intValue());
        }
        return quaternions;
    }

    /**
     * Get a Double value from the ACMS meta product data
     *
     * @param metaKey key for the double value
     * @return ACMS double value
     */
    private double getMetaItem(AcmsTelemetryProduct acmsProduct, String metaKey) {
        return ((Double) ((DoubleParameter) acmsProduct.getMeta().get(metaKey)).getValue()).doubleValue();
    }

    /**
     * Selection of points at or after the pointing period start
     */
    private Selection getStartSelection() {
        // Inclusive bound, so a sample exactly at the pointing start is included.
        return getAcmsScmTMRecordTimes().where(
                getAcmsScmTMRecordTimes().ge(this.pointingStartTime));
    }

    /**
     * Selection of points at or before the pointing period end
     */
    private Selection getEndSelection() {
        // Inclusive bound, so a sample exactly at the pointing end is included.
        return getAcmsScmTMRecordTimes().where(
                getAcmsScmTMRecordTimes().le(this.pointingEndTime));
    }

    /**
     * Star data from ACMSDTMSTR table
     */
    private Double1d getStarCatalogueData(String columnName) {
        ArrayData arraydata = DatasetUtils.getData(this.acmsDtmStr, columnName);
        if (arraydata instanceof Long1d) {
            // Catalogue IDs may be stored as long or double. Converting to Double1d lets all 18
            // rows go into one Double2d.
            return (Double1d) ((Long1d) arraydata).asType(Double1d.class);
        }
        return (Double1d) arraydata;
    }

    private double getAttitudeEstimate(String columnName) {
        // The selection is recomputed on every call, so getAttObInit scans the record times four
        // times.
        return ((Double1d) DatasetUtils.getData(this.acmsScmTM, columnName)).get(getFirstGyroDataPoint());
    }
}
