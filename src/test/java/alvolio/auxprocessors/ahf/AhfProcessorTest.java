package alvolio.auxprocessors.ahf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.siam.SiamProcessor;
import alvolio.auxprocessors.tod.OdSummaryProcessor;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.numeric.Bool1d;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Short1d;
import alvolio.ia.obs.auxiliary.pointing.PointingDataset;
import alvolio.ia.obs.auxiliary.pointing.PointingProduct;
import alvolio.ia.obs.auxiliary.pointing.SiamProduct;
import alvolio.share.fltdyn.time.SimpleTimeFormat;
import alvolio.share.fltdyn.time.TimeScale;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AhfProcessorTest {

    private static final String Q = "0.1 0.2 0.3 0.927362";

    @TempDir
    static Path dir;

    private static long t0;
    private static File hsc;

    @BeforeAll
    static void store() throws Exception {
        System.setProperty("hcss.ia.pal.pool.dir", dir.resolve("pool").toString());
        System.setProperty("hcss.auxprocessors.store", "ahf");
        System.setProperty("hcss.auxprocessors.pointing.tag", "POINTING");
        Path tod = dir.resolve("tod.txt");
        Files.write(tod, List.of("400 2010-06-17T00:00:00Z 2010-06-18T00:00:00Z"));
        OdSummaryProcessor.main(new String[] {tod.toString()});
        Path siam = dir.resolve("SIAM_0400_01.SIAM");
        Files.write(siam, List.of("P01_0 1 0 0 0 1 0 0 0 1"));
        ProductUtils.writeProductAs(new SiamProduct(siam.toString()), SiamProcessor.getProductTag(400));
        t0 = new SimpleTimeFormat(TimeScale.UTC).parse("2010-06-17T01:00:00Z").microsecondsSince1958();
        hsc = dir.resolve("0400_1.HSC").toFile();
        Files.write(hsc.toPath(), List.of("# First record is created by the PosProcessor",
            "1000000000000000     HSCCOM               OBS NAME FakeObs",
            String.format("%016d     HSCCOM               OBS NAME M31 OBSID 1342190001", t0),
            String.format("%016d     HSCCOM               OBS NAME M33 OBSID 1342190002", t0 + 3600000000L)));
    }

    /** A record line at t0 + seconds: type, the 13 ids after the obsid, slew flag, speed along x. */
    private static String record(int seconds, String type, String ids, int slew, double speed) {
        return (t0 + seconds * 1000000L) + " " + type + " " + ids + " " + slew + " 0 0 1 "
            + Q + " " + Q + " " + Q + " " + Q + " " + speed + " 0 0 0 0 0 7 8 1 0 0 95.5";
    }

    private static PointingProduct process(String name, List<String> records) throws Exception {
        List<String> lines = new ArrayList<>(List.of("# test", t0 + " " + (t0 + 7200000000L)));
        lines.addAll(records);
        Path ahf = dir.resolve(name);
        Files.write(ahf, lines);
        return new AhfProcessor().getProduct(ahf.toFile(), hsc);
    }

    private static PointingDataset dataset(PointingProduct p, int index) {
        return (PointingDataset) p.get(new ArrayList<>(p.keySet()).get(index));
    }

    private static Bool1d slew(PointingDataset d) {
        return (Bool1d) d.getColumn("isSlew").getData();
    }

    @Test
    void attitudeHistoryFileBecomesOnePointingDatasetPerRun() throws Exception {
        String a = "1 0 0 0 0 0 0 A 1 P01_0 0 2 1";
        String b = "2 0 0 1 0 0 0 A 2 P01_0 0 3 1";
        Path ahf = dir.resolve("0400.AHF");
        List<String> lines = new ArrayList<>(List.of(t0 + " " + (t0 + 7200000000L)));
        lines.addAll(List.of(record(600, "L", a, 1, 0.005), record(601, "L", a, 1, 0.005),
            record(1200, "S", b, 1, 20), record(1201, "S", b, 1, 20),
            record(4200, "L", a, 0, 300), record(4201, "L", a, 0, 0.002)));
        Files.write(ahf, lines);

        AhfProcessor processor = new AhfProcessor();
        PointingProduct product = processor.getProduct(ahf.toFile(), hsc);
        String tag = processor.getProductTag(product.getOdNumber());
        ProductUtils.writeProductAs(product, tag);

        PointingProduct p = (PointingProduct) ProductUtils.loadProduct("POINTING_400");
        assertEquals("POINTING_400", tag);
        assertEquals("SIAM_0400_01", p.getSiamId());
        assertEquals(List.of(String.valueOf(t0 + 601000000L), String.valueOf(t0 + 1201000000L),
            String.valueOf(t0 + 4201000000L)), new ArrayList<>(p.keySet()));
        long[] obsids = {1342190001L, 1342190001L, 1342190002L};
        boolean[][] slews = {{false, false}, {true, true}, {true, false}};
        for (int i = 0; i < 3; i++) {
            PointingDataset d = dataset(p, i);
            assertEquals(obsids[i], d.getObsid());
            assertEquals(2, d.getRowCount());
            assertArrayEquals(slews[i], slew(d).toArray());
            assertArrayEquals(new short[] {2, 2}, ((Short1d) d.getColumn("filterQuatFlag").getData()).toArray());
        }
        PointingDataset scan = dataset(p, 1);
        assertEquals(2L, scan.getBbid());
        assertEquals(t0 + 1200000000L, scan.getValueAt(0, 0));
        assertArrayEquals(new double[] {0.1, 0.2, 0.3, 0.927362}, ((Double1d) scan.getValueAt(0, 2)).toArray());
        assertEquals(20.0, scan.getValueAt(0, 4));
    }

    @Test
    void withoutSiamProductTheJobStopsBeforeReadingRecords() throws Exception {
        System.setProperty("hcss.auxprocessors.siam.tag", "NO_SIAM");
        try {
            Path ahf = dir.resolve("nosiam.AHF");
            Files.write(ahf, List.of(t0 + " " + t0, record(0, "L", "1 0 0 0 0 0 0 A 1 P01_0 0 2 1", 0, 0)));
            AuxException e = assertThrows(AuxException.class, () -> new AhfProcessor().getProduct(ahf.toFile(), hsc));
            assertEquals("SiamProduct for OD 400 not found in storage specified by property \"hcss.auxprocessors.store\".",
                e.getMessage());
        } finally {
            System.clearProperty("hcss.auxprocessors.siam.tag");
        }
    }

    @Test
    void aCorrectionThatFailsStopsTheJob() throws Exception {
        System.setProperty("hcss.pointing.orbitdir", dir.toString());
        System.setProperty("hcss.pointing.orbitfile", Files.writeString(dir.resolve("fd.txt"), "0 1 2 3\n").getFileName().toString());
        System.setProperty("hcss.pointing.ephemdir", dir.toString());
        System.setProperty("hcss.pointing.ephemfile", "fd.txt");
        System.setProperty("hcss.pointing.siamdir", dir.toString());
        System.setProperty("hcss.auxprocessors.ahf.str_svv_resets_file", Files.writeString(dir.resolve("svv.csv"),
            "400,2010-06-17T00:00:00.000000,2010-06-18T00:00:00.000000\n").toString());
        System.setProperty("hcss.auxprocessors.ahf.stars_file", dir.resolve("missing.tsv").toString());
        // the SIAM file has no aperture P02_0, and there is no star catalogue
        for (Class<?> script : List.of(STRSVVResetCorrection.class, FocalLengthCorrection.class)) {
            System.setProperty("hcss.auxprocessors.pointing.corrections", script.getName());
            try {
                assertThrows(AuxException.class,
                    () -> process("fails.AHF", List.of(record(10, "L", "1 0 0 0 0 0 0 A 1 P02_0 0 2 1", 0, 0))));
            } finally {
                System.clearProperty("hcss.auxprocessors.pointing.corrections");
            }
        }
    }

    @Test
    void anyChangedIdStartsANewRunAndAReturningIdAnother() throws Exception {
        String a = "1 0 0 0 0 0 0 A 1 P01_0 0 2 1";
        String strChanged = "1 0 0 0 0 0 0 A 1 P01_0 0 2 2";
        PointingProduct p = process("runs.AHF", List.of(record(10, "L", a, 0, 0),
            record(11, "L", strChanged, 0, 0), record(12, "L", strChanged, 0, 0), record(13, "L", a, 0, 0),
            record(3600, "L", a, 0, 0)));
        assertEquals(4, p.keySet().size());
        assertEquals(List.of(1, 2, 1, 1), List.of(dataset(p, 0).getRowCount(), dataset(p, 1).getRowCount(),
            dataset(p, 2).getRowCount(), dataset(p, 3).getRowCount()));
        // the last run differs only by the observation id the HSC file puts in force
        assertEquals(1342190002L, dataset(p, 3).getObsid());
    }

    @Test
    void slewFlagsFollowSpeedAndItsSteadiness() throws Exception {
        String a = "1 0 0 0 0 0 0 A 1 P01_0 0 2 1";
        String b = "2 0 0 0 0 0 0 A 1 P01_0 0 2 1";
        String c = "3 0 0 0 0 0 0 A 1 P01_0 0 2 1";
        PointingProduct p = process("slew.AHF", List.of(
            // above 200 always slew; 50 after 300 is not steady; 50.0005 after 50 is; 0.01 or less never
            record(10, "L", a, 0, 300), record(11, "L", a, 0, 50), record(12, "L", a, 1, 50.0005),
            record(13, "L", a, 1, 0.01),
            // a single record is slew
            record(20, "L", b, 0, 0),
            // scan first: only the cruise records after the switch are recomputed
            record(30, "S", c, 0, 300), record(31, "L", c, 1, 0), record(32, "L", c, 0, 300),
            record(33, "S", c, 1, 0)));
        assertArrayEquals(new boolean[] {true, true, false, false}, slew(dataset(p, 0)).toArray());
        assertArrayEquals(new boolean[] {true}, slew(dataset(p, 1)).toArray());
        assertArrayEquals(new boolean[] {false, false, true, true}, slew(dataset(p, 2)).toArray());
    }
}
