package alvolio.auxprocessors.ahf;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.DatasetUtils;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Selection;
import alvolio.ia.obs.auxiliary.acms.AcmsTelemetryProduct;
import alvolio.ia.obs.auxiliary.pointing.CorrectedAttitudeDataset;
import alvolio.ia.obs.auxiliary.pointing.GyroAttitudeDataset;
import alvolio.ia.obs.auxiliary.pointing.PointingProduct;
import alvolio.share.fltdyn.math.Quaternion;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

import java.util.logging.Logger;

/**
 * Gyro-based attitude reconstruction of a pointing product from the ACMS telemetry product of its
 * OD. For each STR record a corrected attitude is estimated with the q-method from the tracked
 * stars, falling back to the STR quaternion where no estimate reaches the confidence limit; the
 * gyro angles of the pointing span are then fitted to it. Both datasets are added to the product.
 * <p>
 * The measured positions strNNPosY and strNNPosZ are the tangents y/x and z/x of the star in the
 * attitude frame (boresight X); each is corrected to (pos - distortion) * (1 + alphaC), the
 * distortion being the median of the 3x3 map pixels around the star. The maps cover tangents from
 * -FOV_HALF_TAN to FOV_HALF_TAN, Y along the rows and Z along the columns.
 */
public class AttitudeReconstructor {
    private static final Logger LOGGER = Logger.getLogger(AttitudeReconstructor.class.getName());

    /** Product entries; "History" keeps them out of the per-pointing loops over the product. */
    static final String CORRECTED_ATTITUDE_ENTRY = "correctedAttitudeHistory";
    static final String GYRO_ATTITUDE_ENTRY = "gyroAttitudeHistory";

    /** Tangent of the STR field half-width covered by the distortion maps. */
    static final double FOV_HALF_TAN = 0.15;

    private static final double RAD_TO_ASEC = 206264.806247096355767;
    private static final int STARS = 18;

    /**
     * Adds the corrected and gyro attitude to the product.
     *
     * @throws AuxException if no ACMS telemetry product is stored for the OD, or the distortion
     *                      maps cannot be loaded
     */
    public void reconstruct(PointingProduct pointingProduct) throws AuxException {
        long od = pointingProduct.getOdNumber();
        AcmsTelemetryProduct acmsProduct = ProductUtils.loadAcmsTelemetryProduct(od);
        if (acmsProduct == null) {
            throw new AuxException("No ACMS telemetry product stored for OD " + od);
        }
        AttitudeDataWrapper wrapper = new AttitudeDataWrapper(pointingProduct, acmsProduct);
        CorrectedAttitudeDataset corrected = correctAttitude(wrapper);
        GyroAttitudeDataset gyro = new GyroAttitudeCalculator(corrected).calculate(wrapper);
        pointingProduct.addEntry(CORRECTED_ATTITUDE_ENTRY, corrected);
        pointingProduct.addEntry(GYRO_ATTITUDE_ENTRY, gyro);
    }

    private CorrectedAttitudeDataset correctAttitude(AttitudeDataWrapper wrapper) throws AuxException {
        STROpticalDistortions distortions = STROpticalDistortions.getInstance();
        long od = wrapper.getAcmsOdNumber();
        int[] mapDims = distortions.getMapDimensions(od);
        int rows = wrapper.getAcmsDtmStrRowCount();
        Double2d strQuat = getStrQuaternions(wrapper);
        Double2d starIds = wrapper.getStarIdsForSTRTelem();
        Double2d ra = wrapper.getCatalogueRAForStars();
        Double2d dec = wrapper.getCatalogueDECForStars();
        Double2d alphaC = wrapper.getAlphaCCorrectionForStars();
        Double2d posY = getPositions(wrapper, "PosY");
        Double2d posZ = getPositions(wrapper, "PosZ");
        double sigma = AttitudeReconstructionProperties.getStarSigma() / RAD_TO_ASEC;
        double weight = 1.0 / (sigma * sigma);
        double limit = AttitudeReconstructionProperties.getConfidenceLimit();
        AttitudeEstimator estimator = new AttitudeEstimator();

        CorrectedAttitudeDataset corrected = new CorrectedAttitudeDataset(rows, wrapper.getAcmsDtmStrRecordTimes());
        int fallbacks = 0;
        for (int r = 0; r < rows; r++) {
            Double2d body = new Double2d(STARS, 3);
            Double2d ref = new Double2d(STARS, 3);
            Int1d ids = new Int1d(STARS);
            int n = 0;
            for (int s = 0; s < STARS; s++) {
                double id = starIds.get(s, r);
                double y = posY.get(s, r);
                double z = posZ.get(s, r);
                // An empty slot has no id or no position.
                if (Double.isNaN(id) || id == 0 || y == 0 || z == 0) {
                    continue;
                }
                Int1d rowIdx = neighbours(y, mapDims[0]);
                Int1d colIdx = neighbours(z, mapDims[1]);
                Selection cutout = new Selection(indices(rowIdx.getSize() * colIdx.getSize()));
                double scale = 1.0 + alphaC.get(s, r);
                double yc = (y - distortions.getDy(od, rowIdx, colIdx, cutout)) * scale;
                double zc = (z - distortions.getDz(od, rowIdx, colIdx, cutout)) * scale;
                double norm = Math.sqrt(1.0 + yc * yc + zc * zc);
                body.set(n, 0, 1.0 / norm);
                body.set(n, 1, yc / norm);
                body.set(n, 2, zc / norm);
                double a = Math.toRadians(ra.get(s, r));
                double d = Math.toRadians(dec.get(s, r));
                ref.set(n, 0, Math.cos(d) * Math.cos(a));
                ref.set(n, 1, Math.cos(d) * Math.sin(a));
                ref.set(n, 2, Math.sin(d));
                ids.set(n, (int) id);
                n++;
            }
            EstimatedAttitude estimate = n >= 2 ? estimator.estimate(n, body, ref, ids, weight, limit) : null;
            if (estimate != null && estimate.getQMethodValues().isValid() && estimate.getConfidence() >= limit) {
                corrected.setAttitude(r, estimate.getQMethodValues().getQuat());
                corrected.setProbTaste(r, estimate.getConfidence());
                setSigmas(corrected, r, body, n, ids, estimate, weight);
                for (int k = 0; k < estimate.getNumRemoved(); k++) {
                    corrected.setRemovedStar(r, k, estimate.getRemoved().get(k));
                }
            } else {
                // The STR quaternion keeps probability 0, so the gyro fit does not use it.
                corrected.setAttitude(r, new Quaternion(strQuat.get(r, 0), strQuat.get(r, 1),
                        strQuat.get(r, 2), strQuat.get(r, 3)));
                fallbacks++;
            }
        }
        LOGGER.info("Corrected attitude for " + rows + " STR records, " + fallbacks + " from the STR quaternion");
        return corrected;
    }

    /**
     * The STR quaternion per STR record: every 4th gyro row when there are four per STR row,
     * else the closest gyro row.
     */
    private Double2d getStrQuaternions(AttitudeDataWrapper wrapper) {
        int rows = wrapper.getAcmsDtmStrRowCount();
        Int1d numStDetect = new Int1d(rows);
        Int1d interlaceStatus = new Int1d(rows);
        Double2d angularVelocities = new Double2d(rows, 3);
        if (wrapper.getAcmsScmTMRowCount() == 4 * rows) {
            return wrapper.newSTRQuaternion(numStDetect, interlaceStatus, angularVelocities);
        }
        return wrapper.findClosest4HzEntryAndFillQuaternions(numStDetect, interlaceStatus, angularVelocities);
    }

    /** The strNN<suffix> columns of the 18 stars, one row per star. */
    private Double2d getPositions(AttitudeDataWrapper wrapper, String suffix) {
        Double2d positions = new Double2d(STARS, wrapper.getAcmsDtmStrRowCount());
        for (int s = 0; s < STARS; s++) {
            positions.set(s, (Double1d) DatasetUtils.getData(wrapper.getAcmsDtmStr(),
                    String.format("str%02d%s", s + 1, suffix)));
        }
        return positions;
    }

    /** The map pixel of a tangent and its neighbours inside the map. */
    private Int1d neighbours(double tangent, int size) {
        int pixel = (int) Math.floor((tangent + FOV_HALF_TAN) / (2 * FOV_HALF_TAN) * size);
        pixel = Math.max(0, Math.min(size - 1, pixel));
        Int1d result = new Int1d();
        for (int p = Math.max(0, pixel - 1); p <= Math.min(size - 1, pixel + 1); p++) {
            result.append(p);
        }
        return result;
    }

    private Int1d indices(int count) {
        Int1d result = new Int1d(count);
        for (int i = 0; i < count; i++) {
            result.set(i, i);
        }
        return result;
    }

    /**
     * Sigmas in arcsec about the body axes from the q-method covariance, the inverse of
     * sum w (I - b b^T) over the stars kept.
     */
    private void setSigmas(CorrectedAttitudeDataset corrected, int r, Double2d body, int n, Int1d ids,
            EstimatedAttitude estimate, double weight) {
        RealMatrix information = new Array2DRowRealMatrix(3, 3);
        for (int i = 0; i < n; i++) {
            boolean removed = false;
            for (int k = 0; k < estimate.getNumRemoved(); k++) {
                removed |= estimate.getRemoved().get(k) == ids.get(i);
            }
            if (removed) {
                continue;
            }
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    double identity = j == k ? 1.0 : 0.0;
                    information.addToEntry(j, k, weight * (identity - body.get(i, j) * body.get(i, k)));
                }
            }
        }
        RealMatrix covariance = new LUDecomposition(information).getSolver().getInverse();
        corrected.setSigmaX(r, Math.sqrt(covariance.getEntry(0, 0)) * RAD_TO_ASEC);
        corrected.setSigmaY(r, Math.sqrt(covariance.getEntry(1, 1)) * RAD_TO_ASEC);
        corrected.setSigmaZ(r, Math.sqrt(covariance.getEntry(2, 2)) * RAD_TO_ASEC);
    }
}
