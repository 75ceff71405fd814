/*
 * Checks that a TOD text file, with one line per operational day giving its number, start and end,
 * becomes a stored summary that OperationalDayUtils can query. It also checks the span of the
 * product built from that file, and the errors for bad input or an empty store. Before each test,
 * useTempStore points the pool folder and the store at a fresh JUnit temp folder, so no summary
 * carries over from one test to the next. Times are compared as TAI microseconds since 1958, built
 * by tai2010.
 */
package alvolio.auxprocessors.tod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.OperationalDayUtils;
import alvolio.share.fltdyn.time.FineTime;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OdSummaryProcessorTest {

    @TempDir
    Path dir;

    @BeforeEach
    void useTempStore() {
        // The pool and store properties must be set before any processor or utility call, since
        // those calls read them; without a fresh folder, noStoredSummaryEndsInAuxException could
        // find a summary written by another test.
        System.setProperty("hcss.ia.pal.pool.dir", dir.resolve("pools").toString());
        System.setProperty("hcss.auxprocessors.store", "test");
    }

    /** TAI microseconds since 1958 of a UTC time, with TAI - UTC = 34 s as in 2010. */
    private static long tai2010(String utc) {
        // Seconds from 1958-01-01 to the given UTC time, plus 34 leap seconds, scaled to
        // microseconds; for example, "1958-01-01T00:00:00" gives 34,000,000.
        long seconds = LocalDateTime.parse(utc).toEpochSecond(ZoneOffset.UTC)
            - LocalDateTime.parse("1958-01-01T00:00:00").toEpochSecond(ZoneOffset.UTC);
        return (seconds + 34) * 1000000L;
    }

    @Test
    void todFileBecomesStoredOdSummary() throws Exception {
        // The file mixes a '#' header line, times ending in Z, and a time without Z that has a
        // six-digit fraction, so the processor must skip the header and accept both time forms.
        Path tod = Files.writeString(dir.resolve("tod.txt"), "# OD start end\n"
            + "650 2010-02-18T10:00:00Z 2010-02-19T10:00:00Z\n"
            + "651 2010-02-19T10:00:00Z 2010-02-20T10:00:00.500000\n");

        OdSummaryProcessor.main(new String[] {tod.toString()});

        // 09:59:59 on the 19th still falls in OD 650, while exactly 10:00:00 already counts as OD
        // 651, where the two days meet.
        assertEquals(650, OperationalDayUtils.getOperationalDayNumber(new FineTime(tai2010("2010-02-19T09:59:59"))));
        assertEquals(651, OperationalDayUtils.getOperationalDayNumber(new FineTime(tai2010("2010-02-19T10:00:00"))));
        // The end time keeps the .500000 fraction as 500,000 extra microseconds.
        assertEquals(tai2010("2010-02-20T10:00:00") + 500000,
            OperationalDayUtils.getOperationalDayItemForOdNumber(651).getEndTime().microsecondsSince1958());
        assertEquals(650, OperationalDayUtils.getOperationalDayNumbers().get(0));
        // The median of OD 650 is halfway between 2010-02-18T10:00 and 2010-02-19T10:00, which is
        // 2010-02-18T22:00.
        assertEquals(tai2010("2010-02-18T22:00:00"), OperationalDayUtils.getOperationalDayMedianTime(650));
        // OD 700 is not in the stored summary, so the lookup throws AuxException.
        assertThrows(AuxException.class, () -> OperationalDayUtils.getOperationalDayItemForOdNumber(700));
    }

    @Test
    void productSpansFirstToLastLine() throws Exception {
        Path tod = Files.writeString(dir.resolve("tod.txt"),
            "651 2010-02-19T10:00:00Z 2010-02-20T10:00:00Z\n650 2010-02-18T10:00:00Z 2010-02-19T10:00:00Z\n");

        // The lines are out of order: OD 651 comes first and OD 650 last.
        var product = new OdSummaryProcessor().getProduct(tod.toString());

        // The start is the start of the first line and the end is the end of the last line, not
        // the smallest and largest times, so here both are 2010-02-19T10:00:00.
        assertEquals(tai2010("2010-02-19T10:00:00"), product.getStartDate().microsecondsSince1958());
        assertEquals(tai2010("2010-02-19T10:00:00"), product.getEndDate().microsecondsSince1958());
    }

    @Test
    void badTimeOrMissingFileEndsInAuxException() throws IOException {
        // "18/02/2010" is not an ISO time, so parsing it must fail.
        Path tod = Files.writeString(dir.resolve("tod.txt"), "650 18/02/2010 2010-02-19T10:00:00Z\n");

        AuxException bad = assertThrows(AuxException.class, () -> new OdSummaryProcessor().getProduct(tod.toString()));
        assertTrue(bad.getMessage().startsWith("Could not parse FineTime String"));
        AuxException missing = assertThrows(AuxException.class,
            () -> new OdSummaryProcessor().getProduct(dir.resolve("none.txt").toString()));
        assertTrue(missing.getMessage().startsWith("Could not open TOD file"));
    }

    @Test
    void noStoredSummaryEndsInAuxException() {
        // No processor has run in this test and the pool folder is new, so there is no summary to
        // read.
        assertThrows(AuxException.class, OperationalDayUtils::getOperationalDayNumbers);
    }
}
