/*
 * Builds OOL telemetry byte streams of 103-byte records and checks what OolTmPacket decodes from
 * them. A stream starts with a 2-byte field and a 2-byte record count. Each record holds a type,
 * its length, two times, an 8-byte parameter name, four small fields and a class byte that selects
 * int, unsigned int, double or 14-byte text values. The tests cover each record kind, parameter
 * descriptions read from pcf.dat under hcss.mib.dir, capping and resizing of check values, and the
 * error for an unknown record type.
 */
package alvolio.auxprocessors.ool;

import static org.junit.jupiter.api.Assertions.*;

import alvolio.auxprocessors.AuxException;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Long1d;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OolTmPacketTest {

    @TempDir
    Path dir;

    /** A 103-byte record of the type and class for the parameter, its values still to put. */
    static ByteBuffer record(int type, String name, int classType) {
        // The first time is 1600000000 s plus 250000 microseconds, decoded as 1600000000250000,
        // and the second is 1600000001000000. The header takes 31 bytes, and the caller puts
        // values after it; any remaining bytes stay zero.
        ByteBuffer b = ByteBuffer.allocate(103).put((byte) type).put((byte) 103);
        b.putInt(1600000000).putInt(250000).putInt(1600000001).putInt(0);
        // The name is zero-padded to 8 bytes. The byte 200 decodes as the int 200, while -2 and 4
        // decode as bytes.
        b.put(Arrays.copyOf(name.getBytes(), 8)).put((byte) 3).put((byte) -2).put((byte) 4).put((byte) 200);
        return b.put((byte) classType);
    }

    /**
     * Text values occupy 14 zero-padded bytes.
     */
    static byte[] text(String s) {
        return Arrays.copyOf(s.getBytes(), 14);
    }

    static OolTmPacket decode(ByteBuffer... records) throws AuxException {
        // The first short is 0 and the second is the record count the decoder reads. Below, the
        // packet header argument is an empty array.
        ByteBuffer stream = ByteBuffer.allocate(4 + 103 * records.length).putShort((short) 0)
            .putShort((short) records.length);
        for (ByteBuffer r : records) {
            stream.put(r.array());
        }
        return new OolTmPacket(new byte[0], new ByteArrayInputStream(stream.array()));
    }

    /**
     * Skips the 8 fields common to every record, leaving only the values that depend on the class
     * and type.
     */
    static Object[] values(OolRecord record) {
        Object[] data = record.getData();
        return Arrays.copyOfRange(data, 8, data.length);
    }

    @AfterEach
    void clearDatabase() {
        // Clears the database directory so that the next test's description lookup does not see
        // this test's file.
        System.clearProperty("hcss.mib.dir");
    }

    @Test
    void decodesEachRecordKindToTheValuesPutIn() throws Exception {
        // pcf.dat is tab-separated name, description and unit. MODE0001 is missing, which gives
        // the not-found text.
        Files.writeString(dir.resolve("pcf.dat"), "TEMP0001\tHeater temperature\tC\n");
        System.setProperty("hcss.mib.dir", dir.toString());
        // Class 1 reads 4000000000 back unsigned. Type 3 is a limit record. Type 1 puts a count
        // byte before its check values: 2 gives Long1d [-1, 2], and text check values are joined
        // with commas as "A,B".
        List<OolRecord> records = decode(
            record(0, "TEMP0001", 0).putInt(-5).putInt(10).putInt(-20),
            record(0, "TEMP0001", 1).putInt((int) 4000000000L).putInt(1).putInt(2),
            record(3, "TEMP0001", 2).putDouble(1.5).putDouble(-2.25).putDouble(3e10),
            record(0, "MODE0001", 3).put(text("ON")).put(text("OFF")).put(text("STANDBY")),
            record(1, "TEMP0001", 0).putInt(-7).put((byte) 2).putInt(-1).putInt(2),
            record(1, "TEMP0001", 3).put(text("OPEN")).put((byte) 2).put(text("A")).put(text("B")),
            record(2, "TEMP0001", 1).putInt(5).putInt(6),
            record(5, "TEMP0001", 2).putDouble(1).putDouble(2).putDouble(3).putDouble(4)).getRecords();

        // Integer classes start their values with a flag, true for class 0 and false for class 1;
        // double and text records have none.
        assertArrayEquals(new Object[] {1600000000250000L, 1600000001000000L, "TEMP0001", "Heater temperature",
            3, (byte) -2, (byte) 4, 200, true, -5L, 10L, -20L}, records.get(0).getData());
        assertEquals("Parameter description not found", records.get(3).getData()[3]);
        assertArrayEquals(new Object[] {false, 4000000000L, 1L, 2L}, values(records.get(1)));
        assertArrayEquals(new Object[] {1.5, -2.25, 3e10}, values(records.get(2)));
        assertEquals(OolRecord.LIMIT_RECORD, records.get(2).getRecordType());
        assertArrayEquals(new Object[] {"ON", "OFF", "STANDBY"}, values(records.get(3)));
        assertArrayEquals(new Object[] {true, -7L, 2, new Long1d(new long[] {-1, 2})}, values(records.get(4)));
        assertArrayEquals(new Object[] {"OPEN", 2, "A,B"}, values(records.get(5)));
        assertArrayEquals(new Object[] {false, 5L, 6L}, values(records.get(6)));
        assertArrayEquals(new Object[] {1.0, 2.0, 3.0, 4.0}, values(records.get(7)));
    }

    @Test
    void checkValueCountsAreCappedAndPaddedButNeverShrunk() throws Exception {
        // A count of 20 is capped at 16. The double record holds one check value, 9. The text
        // record declares 3 but reports 0.
        OolTmPacket packet = decode(record(1, "P", 0).putInt(0).put((byte) 20),
            record(1, "P", 2).putDouble(0).put((byte) 1).putDouble(9), record(1, "P", 3).put(text("X")).put((byte) 3));
        List<OolRecord> records = packet.getRecords();

        assertEquals(16, records.get(0).getNumberOfCheckValues());
        assertEquals(0, records.get(2).getNumberOfCheckValues());
        // The packet maximum is the largest count among its records, here the capped 16.
        assertEquals(16, packet.getMaximumNumberOfCheckValues());
        // Growing to 18 lengthens the status array of 16 values.
        records.get(0).resizeStatusArray(18);
        assertEquals(18, ((Long1d) records.get(0).getData()[11]).length());
        // The single value 9 is padded with zeros up to length 3.
        records.get(1).resizeStatusArray(3);
        assertEquals(new Double1d(new double[] {9, 0, 0}), records.get(1).getData()[10]);
        // Asking for a smaller size leaves the array at length 3.
        records.get(1).resizeStatusArray(1);
        assertEquals(3, ((Double1d) records.get(1).getData()[10]).length());
    }

    @Test
    void anUnknownRecordTypeEndsTheDecoding() {
        // Type 4 is not one of the types decoded above, and the message puts the type in brackets.
        AuxException e = assertThrows(AuxException.class, () -> decode(record(4, "P", 0)));
        assertEquals("Unknown OOL record type [4]", e.getMessage());
    }

    @Test
    void withoutADatabaseTheDescriptionIsNotFound() throws Exception {
        // No hcss.mib.dir is set after clearDatabase, so even a known name reports no description.
        assertEquals("Parameter description not found", decode(record(0, "TEMP0001", 0)).getRecords().get(0).getData()[3]);
    }
}
