/*
 * Writes JPL Horizons ephemeris exports and PSF schedule files into temporary directories and
 * checks the HorizonsProduct that HorizonsProcessor builds and stores. Each ephemeris file named
 * by a body id becomes a HorizonsDataset under that name, with header fields as metadata and each
 * record as time, position and velocity. Every file must share the span of the first one. The
 * product is tagged horizons_<OD> for PSF files whose window lies inside that span, and failures
 * are logged without writing anything. The pool root is static, while each test sets its own store
 * name so that its output lands in a separate subdirectory.
 */
package alvolio.auxprocessors.horizons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.dataset.DoubleParameter;
import alvolio.ia.dataset.MetaData;
import alvolio.ia.dataset.Parameter;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.obs.auxiliary.horizons.HorizonsDataset;
import alvolio.ia.obs.auxiliary.horizons.HorizonsProduct;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.fltdyn.time.SimpleTimeFormat;
import alvolio.share.fltdyn.time.TimeScale;

import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HorizonsProcessorTest {

    /**
     * Banner line of 79 asterisks, used to separate the sections of an export.
     */
    private static final String STARS = "*".repeat(79);

    /**
     * Shared by all tests so that the pool directory system property stays valid. The instance dir
     * below is fresh for each test.
     */
    @TempDir
    static Path root;

    @TempDir
    Path dir;

    @BeforeAll
    static void settings() {
        System.setProperty("hcss.ia.pal.pool.dir", root.resolve("pool").toString());
        System.setProperty("hcss.auxprocessors.horizons.tag", "horizons");
    }

    @Test
    void jobWritesOneProductOfAllFilesTaggedForThePsfInsideItsSpan() throws Exception {
        System.setProperty("hcss.auxprocessors.store", "job");
        Path eph = Files.createDirectories(dir.resolve("eph"));
        Path psf = Files.createDirectories(dir.resolve("psf"));
        Files.writeString(eph.resolve("499"), ephemeris("Mars (499)", false, 2454924.5, 5));
        Files.writeString(eph.resolve("2000004"), ephemeris("4 Vesta", true, 2454924.5, 5));
        // A file that is not an ephemeris. The product ends up with only the two body ids, so it
        // is skipped.
        Files.writeString(eph.resolve("notes.txt"), "not an ephemeris\n");
        // PSF names are OD, underscore, then a further number. 0342's window lies inside the span
        // of 2009-04-03 to 2009-04-04, 0343 ends after the span, and 0344 lacks the .PSF
        // extension, so only horizons_342 is tagged.
        psf(psf.resolve("0342_0330.PSF"), "2009-04-03T06:00:00Z", "2009-04-03T18:00:00Z");
        psf(psf.resolve("0343_0330.PSF"), "2009-04-03T20:00:00Z", "2009-04-04T02:00:00Z");
        psf(psf.resolve("0344_0330.txt"), "2009-04-03T06:00:00Z", "2009-04-03T18:00:00Z");

        HorizonsProcessor.main(new String[] {eph.toString(), psf.toString()});

        Path pool = root.resolve("pool/job");
        // The store holds exactly one serialized product and the tag file.
        assertEquals(List.of("1.ser", "tags.properties"), List.of(pool.toFile().list()).stream().sorted().toList());
        assertEquals(Set.of("horizons_342"), tags(pool).stringPropertyNames());
        HorizonsProduct product = (HorizonsProduct) ProductUtils.loadProduct("horizons_342");
        assertEquals(Set.of("499", "2000004"), product.getSets().keySet());

        // 2009-04-03T00:00 TDB is TAI 32.184 s earlier, less TDB - TT (+1.657 ms in early April)
        long start = new SimpleTimeFormat(TimeScale.TAI).parse("2009-04-02T23:59:27.816").microsecondsSince1958() - 1657;
        // A tolerance of 2 microseconds allows for rounding in the time conversion.
        assertTrue(Math.abs(product.getStartDate().microsecondsSince1958() - start) <= 2);
        // Five records 0.25 days apart from JD 2454924.5 cover 4 * 0.25 = 1 day, which is
        // 86400000000 microseconds.
        assertEquals(24 * 3600000000L, product.getEndDate().subtract(product.getStartDate()));

        HorizonsDataset mars = (HorizonsDataset) product.getSets().get("499");
        // The name comes from the Target body name line, and its source from the brace annotation
        // on that line.
        assertEquals("Mars (499)", value(mars.getMeta(), "ssoName"));
        assertEquals("mar097", value(mars.getMeta(), "ssoNameSource"));
        assertEquals("KM-S", value(mars.getMeta(), "outputUnits"));
        assertEquals("ICRF/J2000.0", value(mars.getMeta(), "referenceFrame"));
        // Taken from the second value of "Center geodetic : 49.647784,-84.469005,0.0", the one
        // labelled Lat.
        assertEquals(-84.469005, value(mars.getMeta(), "centerGeodeticLat"));
        // Mars has no osculating elements section, so no element keys are present.
        assertFalse(mars.getMeta().containsKey("elementEC"));
        assertEquals(5, mars.getRowCount());
        // Column 0 is the time in microseconds since 1958; the last record's time equals the
        // product end.
        assertEquals(product.getEndDate().microsecondsSince1958(), mars.getValueAt(4, 0));
        // Record 4 has position 1.5 + 4 = 5.5, -2.25 - 4 = -6.25 and 0.5, and velocity 0.01, -0.02
        // and 0.03 * 4 = 0.12.
        assertEquals(new Double1d(new double[] {5.5, -6.25, 0.5}), mars.getValueAt(4, 1));
        assertEquals(new Double1d(new double[] {0.01, -0.02, 0.12}), mars.getValueAt(4, 2));

        MetaData vesta = product.getSets().get("2000004").getMeta();
        assertEquals("AU-D", value(vesta, "outputUnits"));
        assertEquals(0.08881209052476301, value(vesta, "elementEC"));
        assertEquals(150.0765584154548, value(vesta, "elementW"));
        // "RAD= 2.650D+02" uses a D exponent and is read as 265.0.
        assertEquals(265.0, value(vesta, "ssoRadius"));
        assertEquals("V", value(vesta, "asteroidSpectralType"));
        // "GM= n.a." leaves the key out rather than storing a value.
        assertFalse(vesta.containsKey("ssoGM"));
        // EPOCH JD 2454800.5 is 2008-Nov-30.00 CT. TAI is 32.184 s earlier, and the 1000
        // microsecond tolerance covers the TDB - TT offset.
        assertEquals(new SimpleTimeFormat(TimeScale.TAI).parse("2008-11-29T23:59:27.816").microsecondsSince1958(),
            ((FineTime) value(vesta, "elementsDate")).microsecondsSince1958(), 1000);
    }

    @Test
    void aFileOffTheSpanOfTheFirstOrUnreadableIsLoggedWithItsLineAndNothingIsWritten() throws Exception {
        System.setProperty("hcss.auxprocessors.store", "failed");
        Path psf = Files.createDirectories(dir.resolve("psf"));
        psf(psf.resolve("0342_0330.PSF"), "2009-04-03T06:00:00Z", "2009-04-03T18:00:00Z");
        Path eph = Files.createDirectories(dir.resolve("eph"));
        Files.writeString(eph.resolve("2000004"), ephemeris("4 Vesta", true, 2454924.5, 5));
        // Ceres starts a quarter day after Vesta, so its span differs and getProduct returns null.
        Files.writeString(eph.resolve("2000001"), ephemeris("1 Ceres", true, 2454924.75, 4));
        assertNull(new HorizonsProcessor().getProduct(eph.toFile()));

        // Same start now, but 4 records end a quarter day early, which still differs from the
        // first file's span.
        Files.writeString(eph.resolve("2000001"), ephemeris("1 Ceres", true, 2454924.5, 4));
        assertNull(new HorizonsProcessor().getProduct(eph.toFile()));

        Path bad = Files.createDirectories(dir.resolve("bad"));
        Files.writeString(bad.resolve("499"), ephemeris("Mars (499)", false, 2454924.5, 5).replace("1.5 -2.25", "1.5 x"));
        List<String> log = new ArrayList<>();
        // Collects every message logged by the processor so that the exact texts can be asserted.
        Handler handler = new Handler() {
            public void publish(LogRecord r) { log.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger(HorizonsProcessor.class.getName()).addHandler(handler);
        try {
            HorizonsProcessor.main(new String[] {bad.toString(), psf.toString()});
        } finally {
            // Removed in finally so that later tests do not keep appending to this list.
            Logger.getLogger(HorizonsProcessor.class.getName()).removeHandler(handler);
        }
        assertTrue(log.contains("Error parsing file: '" + bad.resolve("499").toFile().getAbsolutePath() + "' in line 32"));
        assertTrue(log.contains("Could not create HorizonsProduct"));
        // Even the store directory is never created when the product fails.
        assertFalse(Files.exists(root.resolve("pool/failed")));
    }

    @Test
    void theLatestPsfOfAnObservationDecidesAndNoTagMeansNoProduct() throws Exception {
        System.setProperty("hcss.auxprocessors.store", "psf");
        SimpleTimeFormat utc = new SimpleTimeFormat(TimeScale.UTC);
        // A span of 2009-04-03 to 2009-04-04 UTC is built by hand, so only the tagging step runs.
        HorizonsProduct product = new HorizonsProduct();
        product.setStartDate(utc.parse("2009-04-03T00:00:00Z"));
        product.setEndDate(utc.parse("2009-04-04T00:00:00Z"));
        Path psf = Files.createDirectories(dir.resolve("psf"));
        // For OD 342 the 0331 file is taken as the latest PSF and lies inside the span. For OD 343
        // the latest, 0331, ends after the span, so the in-span 0330 does not count. OD 344 starts
        // exactly at the span start and is not tagged.
        psf(psf.resolve("0342_0331.PSF"), "2009-04-03T06:00:00Z", "2009-04-03T18:00:00Z");
        psf(psf.resolve("0342_0330.PSF"), "2009-04-02T06:00:00Z", "2009-04-02T18:00:00Z");
        psf(psf.resolve("0343_0331.PSF"), "2009-04-03T20:00:00Z", "2009-04-04T02:00:00Z");
        psf(psf.resolve("0343_0330.PSF"), "2009-04-03T06:00:00Z", "2009-04-03T18:00:00Z");
        psf(psf.resolve("0344_0330.PSF"), "2009-04-03T00:00:00Z", "2009-04-03T18:00:00Z");
        new HorizonsProcessor().saveHorizonsProduct(product, psf.toFile());
        assertEquals(Set.of("horizons_342"), tags(root.resolve("pool/psf")).stringPropertyNames());

        System.setProperty("hcss.auxprocessors.store", "untagged");
        // Without 0331, OD 342's remaining PSF lies on April 2, outside the span. No OD qualifies,
        // so nothing is written.
        Files.delete(psf.resolve("0342_0331.PSF"));
        new HorizonsProcessor().saveHorizonsProduct(product, psf.toFile());
        assertFalse(Files.exists(root.resolve("pool/untagged")));
    }

    /**
     * Unwraps a DoubleParameter to a double so that assertEquals compares numbers. Any other
     * parameter is compared by its raw value.
     */
    private static Object value(MetaData meta, String key) {
        Parameter parameter = meta.get(key);
        return parameter instanceof DoubleParameter ? ((DoubleParameter) parameter).getDouble() : parameter.getValue();
    }

    /**
     * Reads the tag file from the given store directory, so tag names can be compared as property
     * keys.
     */
    private static Properties tags(Path pool) throws IOException {
        Properties tags = new Properties();
        try (FileReader reader = new FileReader(pool.resolve("tags.properties").toFile())) {
            tags.load(reader);
        }
        return tags;
    }

    /**
     * A PSF file is two lines: the window start with PSF_START and the stop with PSF_STOP.
     */
    private static void psf(Path file, String start, String stop) throws IOException {
        Files.writeString(file, start + " PSF_START obs\n" + stop + " PSF_STOP  obs\n");
    }

    /** An ephemeris export; a small body has perturbers, osculating elements and physical attributes. */
    private static String ephemeris(String target, boolean smallBody, double jd0, int records) {
        // The header sections the processor reads, each closed by a banner line. Label lines are
        // padded so that brace annotations follow the text.
        List<String> s = new ArrayList<>(List.of(STARS, " Object header", STARS, "", "", STARS,
            "Ephemeris / WWW_USER Fri Mar 20 10:12:41 2009 Pasadena, USA      / Horizons", STARS,
            pad("Target body name: " + target) + (smallBody ? "{source: JPL#30}" : "{source: mar097}"),
            pad("Center body name: " + (smallBody ? "Sun (10)" : "Earth (399)")) + "{source: DE405}",
            "Center-site name: BODY CENTER", STARS,
            "Start time      : A.D. 2009-Apr-03 00:00:00.0000 CT", "Stop  time      : A.D. 2009-Apr-04 00:00:00.0000 CT",
            "Step-size       : 360 minutes", STARS,
            pad("Center geodetic : 49.647784,-84.469005,0.0") + "{E-lon(deg),Lat(deg),Alt(km)}",
            pad("Center cylindric: 49.647784,-84.469005,0.0") + "{E-lon(deg),Dxy(km),Dz(km)}",
            "Center radii    : 6378.1 x 6378.1 x 6356.8 km"));
        // Small bodies carry a perturbers line, which is left out for planets.
        if (smallBody) {
            s.add(pad("Small perturbers: Yes") + "{source: SB405-CPV-2}");
        }
        s.addAll(List.of("Output units    : " + (smallBody ? "AU-D" : "KM-S"), "Output format   : 02",
            "Reference frame : ICRF/J2000.0", "Output type     : GEOMETRIC cartesian states",
            "Coordinate systm: Ecliptic and Mean Equinox of Reference Epoch", STARS));
        // Only small bodies get osculating elements and physical parameters, which Vesta's
        // metadata assertions rely on.
        if (smallBody) {
            s.addAll(List.of("Initial IAU76/J2000 heliocentric ecliptic osculating elements (au, days, deg.):",
                "  EPOCH=  2454800.5 ! 2008-Nov-30.00 (CT)          Residual RMS= .27967",
                "   EC= .08881209052476301  QR= 2.151767185131853   TP= 2454665.1245089858",
                "   OM= 103.9085767722416   W=  150.0765584154548   IN= 7.134365916398302",
                "Asteroid physical parameters (km, seconds, rotational period in hours):",
                "   GM= n.a.                RAD= 2.650D+02          ROTPER= 5.342",
                "   H= 3.20                 G= .320                 B-V= .782",
                "                           ALBEDO= .423            STYP= V", STARS));
        }
        s.addAll(List.of("            JDCT", "   X     Y     Z", "   VX    VY    VZ", STARS, "$$SOE"));
        // Each record is a JD line, a position line and a velocity line, starting at jd0 with a
        // step of 0.25 days. X = 1.5 + i, Y = -2.25 - i and VZ = 0.03 * i, so the values of any
        // record can be worked out.
        for (int i = 0; i < records; i++) {
            s.add((jd0 + 0.25 * i) + " = A.D. 2009-Apr-03 (CT)");
            s.add("  " + (1.5 + i) + " " + (-2.25 - i) + " 0.5");
            s.add("  0.01 -0.02 " + 0.03 * i);
        }
        s.addAll(List.of("$$EOE", STARS));
        return String.join("\n", s) + "\n";
    }

    /**
     * Left-justifies to 50 columns, so annotations start at a fixed column.
     */
    private static String pad(String text) {
        return String.format("%-50s", text);
    }
}
