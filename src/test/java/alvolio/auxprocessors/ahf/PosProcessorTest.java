/*
 * Runs the POS processor against a temporary pool and HSC folder. A time-correlation product is
 * stored under TimeCorrProcessor.TAG, a POS file is converted, and the HSC file chosen for its OD
 * is checked line by line. Further tests cover an HSC file name without a version and the error
 * raised when the store holds no time-correlation product.
 */
package alvolio.auxprocessors.ahf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.timecorr.TimeCorrProcessor;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.obs.auxiliary.timecorr.TimeCorrProduct;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.fltdyn.time.SimpleTimeFormat;
import alvolio.share.fltdyn.time.TimeScale;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PosProcessorTest {

    private static final SimpleTimeFormat UTC = new SimpleTimeFormat(TimeScale.UTC);

    @TempDir
    static Path dir;

    @BeforeAll
    static void settings() throws Exception {
        System.setProperty("hcss.ia.pal.pool.dir", dir.resolve("pool").toString());
        System.setProperty("hcss.auxprocessors.store", "aux");
        // The HSC folder is created here, and createDirectory returns its path.
        System.setProperty("hcss.auxprocessors.hscdir", Files.createDirectory(dir.resolve("hsc")).toString());
    }

    @Test
    void posFileBecomesTheNewestHscFileOfItsOd() throws Exception {
        // On-board clock: UTC = 0.999998 * OBT + 2009-05-14, couples every 6 h on 2026-12-17
        long epoch = UTC.parse("2009-05-14T00:00:00Z").microsecondsSince1958();
        TimeCorrProduct product = new TimeCorrProduct();
        // Five couples, 6 h apart, with OBT = round((scet - epoch) / 0.999998).
        for (int hour = 0; hour <= 24; hour += 6) {
            long scet = UTC.parse("2026-12-17T00:00:00Z").microsecondsSince1958() + hour * 3600000000L;
            product.addTimeCouple(new FineTime(scet), Math.round((scet - epoch) / 0.999998));
        }
        ProductUtils.writeProductAs(product, TimeCorrProcessor.TAG);
        // An empty version-0 file for OD 42 already exists, so the version-1 file made from
        // 0042_1.POS must be the one returned.
        Files.createFile(dir.resolve("hsc").resolve("0042_0.HSC"));
        String[] times = {"2026-12-18T01:00:00Z", "2026-12-18T06:30:00Z", "2026-12-18T23:59:59Z"};
        String[] texts = {"OBS NAME M31", "POINT RA 10.6847 DEC 41.2690", "PSF_STOP"};
        Path pos = dir.resolve("0042_1.POS");
        Files.write(pos, List.of("2026-12-18T00:00:00Z PSF_START", times[0] + " " + texts[0],
            times[1] + " " + texts[1], times[2] + " " + texts[2]));

        PosProcessor.main(new String[] {pos.toString()});

        File hsc = PosProcessor.getHscComFile(42);
        assertEquals("0042_1.HSC", hsc.getName());
        List<String> lines = Files.readAllLines(hsc.toPath());
        // Twelve header lines, a fixed FakeObs line at index 12 and the three records at 13 to 15.
        assertEquals(16, lines.size());
        assertEquals("#" + UTC.parse("2026-12-18T00:00:00Z").microsecondsSince1958() + " = utc time requested", lines.get(2));
        assertEquals("#5 = numTimeCouples (num time couples used to fit line)", lines.get(8));
        double gradient = Double.parseDouble(lines.get(6).substring(1, lines.get(6).indexOf(' ')));
        double offset = Double.parseDouble(lines.get(7).substring(1, lines.get(7).indexOf(' ')));
        assertEquals("1000000000000000     HSCCOM               OBS NAME FakeObs", lines.get(12));
        for (int i = 0; i < times.length; i++) {
            long utc = UTC.parse(times[i]).microsecondsSince1958();
            // Each record's OBT must follow the written fit exactly and stay within 2 counts of
            // the clock used to build the couples.
            long obt = Math.round((utc - offset) / gradient);
            assertEquals(String.format("%016d     HSCCOM               %s", obt, texts[i]), lines.get(13 + i));
            assertEquals((utc - epoch) / 0.999998, obt, 2);
        }
    }

    @Test
    void anHscFileWithoutVersionIsTakenAsItIs() throws Exception {
        File bare = Files.createFile(dir.resolve("hsc").resolve("0043.HSC")).toFile();
        // 0043.HSC has no version part and is still returned for OD 43.
        assertEquals(bare, PosProcessor.getHscComFile(43));
    }

    @Test
    void withoutTimeCorrProductTheRunNamesTheTag() {
        // The "empty" store holds no time-correlation product; the finally block restores "aux"
        // for the other tests.
        System.setProperty("hcss.auxprocessors.store", "empty");
        try {
            AuxException e = assertThrows(AuxException.class,
                () -> new PosProcessor().getHscComFile(dir.resolve("0042_1.POS").toFile()));
            assertTrue(e.getMessage().contains(TimeCorrProcessor.TAG));
        } finally {
            System.setProperty("hcss.auxprocessors.store", "aux");
        }
    }
}
