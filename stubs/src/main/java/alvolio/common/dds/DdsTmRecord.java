// Stand-in for the framework's telemetry record of the SCOS data distribution system: the record's
// bytes, and its spacecraft event time in microseconds.
package alvolio.common.dds;

public class DdsTmRecord {

    private final byte[] byteRepresentation;

    public DdsTmRecord(byte[] byteRepresentation) {
        this.byteRepresentation = byteRepresentation;
    }

    public static long calculateScEventTime(long seconds, long microseconds) {
        return seconds * 1000000L + microseconds;
    }
}
