/*
 * Checks that a POS file, read against a time-correlation product, turns each record after its
 * leading PSF_START line into a fixed-width HSCCOM line keyed by on-board time. It also checks
 * that a file without that leading line is refused.
 */
package alvolio.auxprocessors.ahf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import alvolio.ia.obs.auxiliary.timecorr.TimeCorrProduct;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.fltdyn.time.SimpleTimeFormat;
import alvolio.share.fltdyn.time.TimeScale;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PosFileTest {

    private static final FineTime START = new SimpleTimeFormat(TimeScale.UTC).parse("2026-12-18T00:00:00Z");

    @TempDir
    Path dir;

    /** On-board time counts microseconds from the PSF start. */
    private static TimeCorrProduct clock() {
        // The two couples, START at 0 and START + 1e9 µs at 1e9, give a slope of 1, so on-board
        // time equals microseconds since START.
        TimeCorrProduct product = new TimeCorrProduct();
        product.addTimeCouple(START, 0);
        product.addTimeCouple(new FineTime(START.microsecondsSince1958() + 1000000000L), 1000000000L);
        return product;
    }

    @Test
    void recordsBecomeHscLinesAtTheirOnBoardTime() throws IOException {
        Path pos = dir.resolve("0042_3.POS");
        Files.write(pos, List.of("2026-12-18T00:00:00Z PSF_START", "2026-12-18T00:00:01Z OBS NAME M 31",
            "2026-12-18T00:01:00Z PSF_STOP"));
        PosFile file = new PosFile(pos.toFile(), clock());
        // The name is the file name without .POS.
        assertEquals("0042_3", file.getFilename());
        assertEquals(START, file.getPsfStartTime());
        // One second after START becomes 1000000, zero-padded to 16 digits; the PSF_START line
        // yields no record.
        assertEquals("0000000001000000     HSCCOM               OBS NAME M 31", file.nextHscComRecord());
        assertEquals("0000000060000000     HSCCOM               PSF_STOP", file.nextHscComRecord());
        // null marks the end of the records.
        assertNull(file.nextHscComRecord());
        file.closeStream();
    }

    @Test
    void fileNotStartingWithPsfStartIsRefused() throws IOException {
        Path pos = dir.resolve("0042_3.POS");
        Files.write(pos, List.of("2026-12-18T00:00:01Z OBS NAME M31"));
        assertThrows(IOException.class, () -> new PosFile(pos.toFile(), clock()));
    }
}
