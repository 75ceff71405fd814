/*
 * Feeds PointingRequestRecordParser.processRecord the lines of one pointing request and checks the
 * row it returns. A record is a header line with time, target and request type, then an angle
 * line, then type-specific lines. PREQ, RREQ and LREQ each fill their own fields and leave the
 * rest at -1. An unknown type is rejected with AuxException.
 */
package alvolio.auxprocessors.epos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import alvolio.auxprocessors.AuxException;

import org.junit.jupiter.api.Test;

class PointingRequestRecordParserTest {

    /**
     * Right ascension in hours, then declination and position angle in degrees, all sexagesimal.
     * RA 10 + 30/60 + 15.5/3600 = 10.5043056 h, times 15 gives 157.5645833 degrees. Dec -(5 +
     * 20/60 + 30/3600) = -5.3416667. 245:30:00 is 245.5.
     */
    private static final String ANGLES = "10:30:15.50 -05:20:30.0 245:30:00.0";

    /**
     * Builds the header and angle lines shared by every case, then appends the type-specific
     * lines.
     */
    private static Object[] parse(String type, String... more) throws Exception {
        String[] lines = new String[2 + more.length];
        lines[0] = "2010-06-17T02:00:00Z HD12345   " + type;
        lines[1] = ANGLES;
        System.arraycopy(more, 0, lines, 2, more.length);
        return PointingRequestRecordParser.processRecord(lines);
    }

    /**
     * Drops the first three row values, which include the time and target, so the expected arrays
     * start at swathNum.
     */
    private static Object[] tail(Object[] row) {
        Object[] t = new Object[row.length - 3];
        System.arraycopy(row, 3, t, 0, t.length);
        return t;
    }

    @Test
    void eachRequestTypeFillsItsOwnFieldsAndLeavesTheOthersAtDefaults() throws Exception {
        // swathNum, cicNum, swathStride, swathCrossDist, swathPa, nominalMap, spsSpeed, ra, dec, pa,
        // spsOLDur, spsOLNum, griddingFactor, griddingSteps, griddingDur
        assertArrayEquals(new Object[] {-1, -1, -1.0, -1.0, -1.0, true, -1.0, 157.56458333333333,
            -5.341666666666667, 245.5, 120, 4, -1, -1, -1}, tail(parse("PREQ", "120 4 Y")));
        // The input order differs from the row order. The RREQ line reads cicNum 3, swathNum 12,
        // swathPa 45.5, stride 20.0, cross distance 150.0, gridding factor 2, gridding steps 6,
        // then the nominal map flag Y.
        assertArrayEquals(new Object[] {12, 3, 20.0, 150.0, 45.5, true, -1.0, 157.56458333333333,
            -5.341666666666667, 245.5, -1, -1, 2, 6, -1}, tail(parse("RREQ", "3 12 45.5 20.0 150.0 2 6 Y")));
        // LREQ spans two lines. "2 30.0 10.0 200.0" gives cicNum, swathPa, stride and cross
        // distance; "1.5 600 5 N" gives spsSpeed, griddingDur, griddingSteps and the flag.
        // swathNum stays at -1.
        assertArrayEquals(new Object[] {-1, 2, 10.0, 200.0, 30.0, false, 1.5, 157.56458333333333,
            -5.341666666666667, 245.5, -1, -1, -1, 5, 600}, tail(parse("LREQ", "2 30.0 10.0 200.0", "1.5 600 5 N")));
        Object[] row = parse("PREQ", "120 4 N");
        // The time field is stored as microseconds since 1958, parsed with the same formatter the
        // summary parser uses.
        assertEquals(EposSummaryFileParser.TF.parse("2010-06-17T02:00:00Z").microsecondsSince1958(), row[0]);
        assertEquals("HD12345", row[1]);
        // Index 8 is nominalMap (tail index 5 plus the 3 skipped values), and N gives false.
        assertEquals(false, row[8]);
    }

    @Test
    void unknownRequestTypeIsRejected() {
        assertThrows(AuxException.class, () -> parse("XREQ", "1 2 Y"));
    }
}
