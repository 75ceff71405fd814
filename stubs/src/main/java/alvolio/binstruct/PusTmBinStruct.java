// Stand-in for the framework's PUS telemetry packet: the fields of the 6-byte packet header and the
// 10-byte data field header (service type at 7, subtype at 8, CUC time at 10-15), and the SID.
package alvolio.binstruct;

import alvolio.share.util.ByteArrayManipulator;

public class PusTmBinStruct extends BinaryStructure {

    public PusTmBinStruct(byte[] contents) {
        super(contents);
    }

    public int getApid() {
        return ByteArrayManipulator.getUnsignedDataAsInt(getContents(), 0, 5, 11);
    }

    /** The packet length field: the length of the packet data field less one. */
    public int getPacketLength() {
        return ByteArrayManipulator.getUnsignedDataAsInt(getContents(), 4, 0, 16);
    }

    public int getPacketType() {
        return ByteArrayManipulator.getUnsignedDataAsInt(getContents(), 7, 0, 8);
    }

    public int getPacketSubtype() {
        return ByteArrayManipulator.getUnsignedDataAsInt(getContents(), 8, 0, 8);
    }

    /** The CUC time, coarse seconds in the upper 32 of its 48 bits. */
    public long getTime() {
        return ByteArrayManipulator.getUnsignedDataAsLong(getContents(), 10, 0, 48);
    }

    /** The 16-bit word at byte 18, after the first word of the source data. */
    public int getSID() {
        return ByteArrayManipulator.getUnsignedDataAsInt(getContents(), 18, 0, 16);
    }

    @Override
    public String toString() {
        return "PUS TM (" + getPacketType() + "," + getPacketSubtype() + ") APID " + getApid()
            + " time " + Long.toHexString(getTime());
    }
}
