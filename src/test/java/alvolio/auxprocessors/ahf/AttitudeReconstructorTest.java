/*
 * Builds a synthetic ACMS telemetry product for one OD, whose true attitude starts at Q_INIT and
 * turns at a constant rate, and stores it once before all tests. The tests then check that
 * attitude reconstruction, the star-based estimator, counter unwrapping and the gyro fit recover
 * that attitude. The helpers angles, truth and rotation give the true attitude at any time in
 * microseconds, and angle measures errors against it in arcsec. Settings are passed through system
 * properties, so a test that changes one resets it or clears it in a finally block.
 */
package alvolio.auxprocessors.ahf;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.acms.AcmsTelemetryProcessor;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.DoubleParameter;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.Long2d;
import alvolio.ia.obs.auxiliary.acms.AcmsDtmStrDataset;
import alvolio.ia.obs.auxiliary.acms.AcmsScmTMDataset;
import alvolio.ia.obs.auxiliary.acms.AcmsTelemetryProduct;
import alvolio.ia.obs.auxiliary.pointing.CorrectedAttitudeDataset;
import alvolio.ia.obs.auxiliary.pointing.GyroAttitudeDataset;
import alvolio.ia.obs.auxiliary.pointing.PointingProduct;
import alvolio.share.fltdyn.math.Quaternion;
import alvolio.share.fltdyn.math.Vector3;
import alvolio.share.fltdyn.time.FineTime;
import nom.tam.fits.Fits;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class AttitudeReconstructorTest {

    static final long OD = 400;
    /**
     * Times are in microseconds: angles scales (t - T0) by 1e-6 to get seconds, and SCM samples
     * lie 250_000 apart, four per second.
     */
    static final long T0 = 1_600_000_000_000_000L;
    /**
     * The SCM dataset has four times as many samples, so both datasets span 40 s from T0.
     */
    static final int STR_ROWS = 40;
    static final double ARCSEC = Math.PI / 180 / 3600;
    static final Quaternion Q_INIT = new Quaternion(0.1, -0.2, 0.3, 0.9).normalize();
    /**
     * Body rates in rad/s about x, y and z are 0, 1 and 2 arcsec per second, so over 40 s the
     * attitude turns by about sqrt(40² + 80²) ≈ 89 arcsec.
     */
    static final double[] RATE = {0, ARCSEC, 2 * ARCSEC};
    /**
     * acmsProduct builds the measured star positions so that removing DY and DZ and the ALPHA_C
     * scale gives back the true tangents.
     */
    static final double DY = 2e-5, DZ = -1e-5, ALPHA_C = -0.0002;
    /**
     * Tangent-plane (y, z) coordinates of five stars, which unit turns into body vectors near +x.
     */
    static final double[][] TANGENTS = {{0.05, 0.03}, {-0.06, 0.02}, {0.01, -0.07}, {-0.04, -0.05}, {0.07, 0.06}};
    /**
     * Index of the star whose PosY gets an extra 60 arcsec; its catalog id is 1001 + 2 = 1003.
     */
    static final int WRONG_STAR = 2;
    /**
     * 3x4 matrix whose pseudo-inverse, in acmsProduct, maps three body angles to four gyro counts.
     */
    static final double[][] ORI = {
            {-0.43244178, 0.43464357, 0.43348376, -0.43309940},
            {-0.43164495, -0.43200700, -0.432916, -0.43461566},
            {0.43353925, 0.434291, -0.43198357, -0.43147858}};

    @TempDir
    static Path dir;

    @BeforeAll
    static void settings() throws Exception {
        System.setProperty("hcss.ia.pal.pool.dir", dir.toString());
        System.setProperty("hcss.auxprocessors.store", "test");
        System.setProperty("hcss.pointing.str.datadir", dir.toString());
        // The v2 keys point to the all-zero map and the v3 keys to the DY and DZ maps. A result
        // within 0.01 arcsec of truth needs the offsets removed, about 4 and 2 arcsec, and only
        // the v3 maps hold them.
        writeMap("zero.fits", 0);
        writeMap("dy.fits", DY);
        writeMap("dz.fits", DZ);
        System.setProperty("hcss.pointing.str.dy.v2", "zero.fits");
        System.setProperty("hcss.pointing.str.dz.v2", "zero.fits");
        System.setProperty("hcss.pointing.str.dy.v3", "dy.fits");
        System.setProperty("hcss.pointing.str.dz.v3", "dz.fits");
        // Stored once under the tag for OD 400, so a lookup for OD + 1 finds nothing.
        ProductUtils.writeProductAs(acmsProduct(), AcmsTelemetryProcessor.getProductTag(OD));
    }

    @Test
    void reconstructAddsCorrectedAndGyroAttitude() throws Exception {
        // a first load that fails is tried again on the next call
        System.setProperty("hcss.pointing.str.dz.v3", "missing.fits");
        assertThrows(AuxException.class, STROpticalDistortions::getInstance);
        System.setProperty("hcss.pointing.str.dz.v3", "dz.fits");
        // The product spans T0 + 5 s to T0 + 35 s, inside the 40 s of telemetry.
        PointingProduct product = pointingProduct(OD);
        new AttitudeReconstructor().reconstruct(product);

        CorrectedAttitudeDataset corrected = (CorrectedAttitudeDataset) product.get("correctedAttitudeHistory");
        Long1d strObt = corrected.getObt();
        Double2d strQuat = corrected.getQuat();
        Long2d removed = (Long2d) corrected.getColumn("removedStars").getData();
        // Every star row must match truth within 0.01 arcsec even though strmAttQ is 20 arcsec
        // off, and star 1003 must be the only one removed, with the second slot left at 0.
        assertEquals(STR_ROWS, strObt.getSize());
        for (int r = 0; r < STR_ROWS; r++) {
            assertEquals(0, angle(row(strQuat, r), truth(strObt.get(r))), 0.01);
            assertEquals(1001 + WRONG_STAR, removed.get(r, 0));
            assertEquals(0, removed.get(r, 1));
        }

        GyroAttitudeDataset gyro = (GyroAttitudeDataset) product.get("gyroAttitudeHistory");
        Long1d gyrObt = (Long1d) gyro.getColumn("obt").getData();
        Double2d gyrQuat = (Double2d) gyro.getColumn("quat").getData();
        // The 30 s product span at 0.25 s spacing gives 120 steps plus the first epoch at T0 + 5
        // s.
        assertEquals(121, gyrObt.getSize());
        assertEquals(T0 + 5_000_000, gyrObt.get(0));
        for (int i = 0; i < gyrObt.getSize(); i++) {
            assertEquals(0, angle(row(gyrQuat, i), truth(gyrObt.get(i))), 0.1);
            assertTrue(((Double1d) gyro.getColumn("probX").getData()).get(i) > 0.001);
            assertTrue(((Double1d) gyro.getColumn("sigmaZ").getData()).get(i) > 0);
        }
    }

    @Test
    void missingAcmsProductEndsInAuxException() {
        assertThrows(AuxException.class, () -> new AttitudeReconstructor().reconstruct(pointingProduct(OD + 1)));
    }

    @Test
    void estimatorRemovesUpToTwoWrongStars() {
        // 1 / (3 arcsec)², about 4.73e9 rad⁻².
        double weight = 1 / Math.pow(3 * ARCSEC, 2);
        Int1d ids = new Int1d(new int[] {11, 12, 13, 14, 15});
        // Cases with zero, one and two wrong stars; removed ids come back in index order, so {1,
        // 4} gives 12 and then 15.
        for (int[] wrong : new int[][] {{}, {3}, {1, 4}}) {
            Double2d body = new Double2d(5, 3);
            Double2d ref = new Double2d(5, 3);
            for (int s = 0; s < 5; s++) {
                Vector3 b = unit(TANGENTS[s][0], TANGENTS[s][1]);
                set(body, s, b);
                set(ref, s, Q_INIT.rotateVector(b));
            }
            // A wrong star moves 60 arcsec in y, twenty times the 3 arcsec behind the weight.
            for (int w : wrong) {
                set(body, w, unit(TANGENTS[w][0] + 60 * ARCSEC, TANGENTS[w][1]));
            }
            EstimatedAttitude estimate = new AttitudeEstimator().estimate(5, body, ref, ids, weight, 0.01);
            assertEquals(wrong.length, estimate.getNumRemoved());
            for (int k = 0; k < wrong.length; k++) {
                assertEquals(ids.get(wrong[k]), estimate.getRemoved().get(k));
            }
            assertTrue(estimate.getConfidence() > 0.99);
            assertEquals(0, angle(estimate.getQMethodValues().getQuat(), Q_INIT), 0.01);
        }
    }

    @Test
    void wrapOverflowKeepsCounterContinuous() {
        // A drop from 65535 to 3 counts as a forward wrap: 3 + 65536 = 65539.
        assertArrayEquals(new double[] {65530, 65535, 65539, 65546},
                AttitudeNumUtils.wrapOverflow(new Long1d(new long[] {65530, 65535, 3, 10})).toArray());
        // A rise from 1 to 65533 counts as a backward wrap, so 65533 - 65536 = -3. The raw step
        // from 65530 to 30000 is -35530, which counts as +30006, so -6 becomes 30000 again.
        assertArrayEquals(new double[] {5, 1, -3, -6, 30000},
                AttitudeNumUtils.wrapOverflow(new Long1d(new long[] {5, 1, 65533, 65530, 30000})).toArray());
    }

    @Test
    void gyroFitUsesOnlyStarsInsideWindow() throws Exception {
        AcmsTelemetryProduct acms = acmsProduct();
        AttitudeDataWrapper wrapper = new AttitudeDataWrapper(pointingProduct(OD), acms);
        Long1d strObt = wrapper.getAcmsDtmStrRecordTimes();
        // Corrected attitudes are set by hand at the star times, T0 + 0.25 s + r seconds, so the
        // gyro fit gets a known input.
        CorrectedAttitudeDataset corrected = new CorrectedAttitudeDataset(STR_ROWS, strObt);
        Quaternion jump = rotation(new double[] {30 * ARCSEC, 0, 0});
        for (int r = 0; r < STR_ROWS; r++) {
            Quaternion q = truth(strObt.get(r));
            // Rows after T0 + 25 s get an extra 30 arcsec turn about x.
            corrected.setAttitude(r, strObt.get(r) > T0 + 25_000_000 ? q.multiply(jump) : q);
            corrected.setProbTaste(r, 1);
            corrected.setSigmaX(r, 2);
            corrected.setSigmaY(r, 2);
            corrected.setSigmaZ(r, 2);
        }
        GyroAttitudeDataset gyro = new GyroAttitudeCalculator(corrected).calculate(wrapper);
        Long1d gyrObt = (Long1d) gyro.getColumn("obt").getData();
        Double2d quat = (Double2d) gyro.getColumn("quat").getData();
        // Default window 10 s: at 10 s all stars are before the jump, at 34 s all after it.
        assertEquals(T0 + 10_000_000, gyrObt.get(20));
        assertEquals(0, angle(row(quat, 20), truth(gyrObt.get(20))), 0.1);
        assertEquals(30, angle(row(quat, 116), truth(gyrObt.get(116))), 0.1);

        // A 1 s window is expected to make calculate throw AuxException; the finally block clears
        // the property so later calls use the default.
        System.setProperty("hcss.auxprocessors.pointing.gyro.windlen", "1");
        try {
            assertThrows(AuxException.class, () -> new GyroAttitudeCalculator(corrected).calculate(wrapper));
        } finally {
            System.clearProperty("hcss.auxprocessors.pointing.gyro.windlen");
        }

        // Star times 20 s earlier end at 19.25 s: no star lies in the window at 34 s, so no fit.
        System.setProperty("hcss.auxprocessors.pointing.gyro.toffstar", "-20");
        try {
            gyro = new GyroAttitudeCalculator(corrected).calculate(wrapper);
        } finally {
            System.clearProperty("hcss.auxprocessors.pointing.gyro.toffstar");
        }
        // Without a fit at 34 s, probX there is 0, while test 1 requires more than 0.001 at every
        // epoch.
        assertEquals(0, ((Double1d) gyro.getColumn("probX").getData()).get(116));
    }

    static AcmsTelemetryProduct acmsProduct() {
        // 160 SCM samples at 0.25 s, from T0 to T0 + 39.75 s.
        int n = 4 * STR_ROWS;
        RealMatrix toCounts = new SingularValueDecomposition(MatrixUtils.createRealMatrix(ORI)).getSolver().getInverse();
        // Counts are taken relative to the middle sample, at 80 × 250_000 µs = 20 s, so they stay
        // small and can be negative.
        double[] midCounts = toCounts.operate(angles(T0 + n / 2 * 250_000L));
        AcmsScmTMDataset scm = new AcmsScmTMDataset();
        // strmAttQ is the true attitude turned by 20 arcsec about x, while estAttQ is the true
        // attitude itself.
        Quaternion strOffset = rotation(new double[] {20 * ARCSEC, 0, 0});
        long[] times = new long[n];
        double[][] strQ = new double[4][n], estQ = new double[4][n];
        long[][] gyr = new long[4][n];
        for (int i = 0; i < n; i++) {
            times[i] = T0 + i * 250_000L;
            Quaternion q = truth(times[i]);
            double[] qs = xyzw(q.multiply(strOffset)), qe = xyzw(q);
            double[] counts = toCounts.operate(angles(times[i]));
            for (int k = 0; k < 4; k++) {
                strQ[k][i] = qs[k];
                estQ[k][i] = qe[k];
                // Relative counts are divided by the constant, rounded and reduced with floorMod
                // into 0..65535, so a negative count appears just below 65536.
                gyr[k][i] = Math.floorMod(Math.round((counts[k] - midCounts[k]) / 2.42407e-07), 65536L);
            }
        }
        scm.addColumn("recordTime", new Column(new Long1d(times)));
        for (int k = 0; k < 4; k++) {
            scm.addColumn("strmAttQ" + (k + 1), new Column(new Double1d(strQ[k])));
            scm.addColumn("estAttQ" + (k + 1), new Column(new Double1d(estQ[k])));
            scm.addColumn("gyr" + "ABCD".charAt(k) + "IntAngle", new Column(new Long1d(gyr[k])));
        }
        // Zero-filled status and angular-velocity columns; only the columns above carry data.
        scm.addColumn("strmNumStDetect", new Column(new Long1d(new long[n])));
        scm.addColumn("strmInterlacStatus", new Column(new Long1d(new long[n])));
        for (String axis : new String[] {"X", "Y", "Z"}) {
            scm.addColumn("estAngVel" + axis, new Column(new Double1d(n)));
        }

        AcmsDtmStrDataset str = new AcmsDtmStrDataset();
        long[] strTimes = new long[STR_ROWS];
        for (int r = 0; r < STR_ROWS; r++) {
            // Star rows take every fourth SCM time from index 1 onward, that is T0 + 0.25 s + r
            // seconds.
            strTimes[r] = times[4 * r + 1];
        }
        str.addColumn("recordTime", new Column(new Long1d(strTimes)));
        // The stars stay fixed in the inertial frame because the tangents are placed at the true
        // attitude of T0 + 20 s.
        Quaternion qMid = truth(T0 + 20_000_000);
        for (int s = 0; s < 18; s++) {
            String nn = String.format("%02d", s + 1);
            long[] id = new long[STR_ROWS];
            double[] ra = new double[STR_ROWS], dec = new double[STR_ROWS], y = new double[STR_ROWS],
                    z = new double[STR_ROWS], alpha = new double[STR_ROWS];
            // Only slots 1 to 5 get stars; slots 6 to 18 keep zero ids and positions.
            for (int r = 0; r < STR_ROWS && s < TANGENTS.length; r++) {
                Vector3 inert = qMid.rotateVector(unit(TANGENTS[s][0], TANGENTS[s][1]));
                // The body direction at the row time is the inertial direction rotated by the
                // inverse true attitude.
                Vector3 b = truth(strTimes[r]).conjugate().rotateVector(inert);
                id[r] = 1001 + s;
                ra[r] = Math.toDegrees(Math.atan2(inert.getY(), inert.getX()));
                dec[r] = Math.toDegrees(Math.asin(inert.getZ()));
                // The true tangent is divided by 1 + ALPHA_C and shifted by the map offset, plus
                // 60 arcsec for the wrong star.
                y[r] = b.getY() / b.getX() / (1 + ALPHA_C) + DY + (s == WRONG_STAR ? 60 * ARCSEC : 0);
                z[r] = b.getZ() / b.getX() / (1 + ALPHA_C) + DZ;
                alpha[r] = ALPHA_C;
            }
            str.addColumn("str" + nn + "catId", new Column(new Long1d(id)));
            str.addColumn("str" + nn + "Ra", new Column(new Double1d(ra)));
            str.addColumn("str" + nn + "Dec", new Column(new Double1d(dec)));
            str.addColumn("str" + nn + "PosY", new Column(new Double1d(y)));
            str.addColumn("str" + nn + "PosZ", new Column(new Double1d(z)));
            str.addColumn("alpha_c_" + nn, new Column(new Double1d(alpha)));
        }

        AcmsTelemetryProduct acms = new AcmsTelemetryProduct();
        acms.setOdNumber(OD);
        acms.setAcmsScmTMDataset(scm);
        acms.setAcmsDtmStrDataset(str);
        for (int g = 1; g <= 4; g++) {
            // Each of the four gyros gets a rate scale of 1.0.
            acms.getMeta().set("Gyr" + g + "RateScale", new DoubleParameter(1.0));
        }
        return acms;
    }

    /**
     * The start and end dates set the first and last gyro epochs.
     */
    static PointingProduct pointingProduct(long od) {
        PointingProduct product = new PointingProduct();
        product.setOdNumber(od);
        product.setStartDate(new FineTime(T0 + 5_000_000));
        product.setEndDate(new FineTime(T0 + 35_000_000));
        return product;
    }

    /**
     * Writes an 8x8 FITS image, filled with one value, into the folder that
     * hcss.pointing.str.datadir names.
     */
    static void writeMap(String name, double value) throws Exception {
        double[][] map = new double[8][8];
        for (double[] line : map) {
            java.util.Arrays.fill(line, value);
        }
        try (Fits fits = new Fits()) {
            fits.addHDU(Fits.makeHDU(map));
            fits.write(new File(dir.toFile(), name));
        }
    }

    /** Body rotation angles since T0. */
    static double[] angles(long t) {
        // Linear angles are exact for a constant rate about a fixed axis.
        double s = (t - T0) * 1e-6;
        return new double[] {RATE[0] * s, RATE[1] * s, RATE[2] * s};
    }

    /**
     * Q_INIT followed by the body-frame turn of angles(t), which equals Q_INIT at T0.
     */
    static Quaternion truth(long t) {
        return Q_INIT.multiply(rotation(angles(t)));
    }

    /**
     * Converts a rotation vector to an (x, y, z, w) quaternion using half-angle sine and cosine; a
     * zero vector gives the identity and avoids a division by zero.
     */
    static Quaternion rotation(double[] v) {
        double a = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        double f = a == 0 ? 0 : Math.sin(a / 2) / a;
        return new Quaternion(v[0] * f, v[1] * f, v[2] * f, Math.cos(a / 2));
    }

    /** Rotation angle in arcsec between two attitudes. */
    static double angle(Quaternion a, Quaternion b) {
        // Only the length of the vector part is used, so q and -q give the same angle, and min
        // keeps asin's argument at or below 1 despite rounding.
        Quaternion d = a.conjugate().multiply(b);
        return 2 * Math.asin(Math.min(1, Math.sqrt(d.getX() * d.getX() + d.getY() * d.getY() + d.getZ() * d.getZ()))) / ARCSEC;
    }

    /**
     * Columns 0..3 are read as x, y, z, w, the same order that xyzw writes.
     */
    static Quaternion row(Double2d q, int i) {
        return new Quaternion(q.get(i, 0), q.get(i, 1), q.get(i, 2), q.get(i, 3));
    }

    static double[] xyzw(Quaternion q) {
        return new double[] {q.getX(), q.getY(), q.getZ(), q.getW()};
    }

    /**
     * y and z are tangent-plane coordinates about +x; for example, unit(0.05, 0.03) divides by
     * sqrt(1.0034).
     */
    static Vector3 unit(double y, double z) {
        double n = Math.sqrt(1 + y * y + z * z);
        return new Vector3(1 / n, y / n, z / n);
    }

    static void set(Double2d m, int row, Vector3 v) {
        m.set(row, 0, v.getX());
        m.set(row, 1, v.getY());
        m.set(row, 2, v.getZ());
    }
}
