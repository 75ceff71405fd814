// Stand-in for the framework's CCSDS unsegmented time code conversion: 4 octets of coarse seconds
// and 2 of fine time (1/65536 s) since 1958-01-01 TAI, held in the low 48 bits of a long.
package alvolio.share.fltdyn.time;

public final class CucConverter {

    private CucConverter() {
    }

    /** The fine time is rounded to the nearest microsecond. */
    public static FineTime toFineTime(long cuc) {
        long coarse = cuc >>> 16;
        long fine = cuc & 0xFFFF;
        return new FineTime(coarse * 1000000L + ((fine * 1000000L + 0x8000) >> 16));
    }
}
