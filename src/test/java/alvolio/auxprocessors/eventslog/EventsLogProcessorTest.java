/*
 * Builds a telemetry directory, a parameter text table and an operational day summary, then runs
 * EventsLogProcessor for one OD and checks the EventsLogProduct it stores. setUp writes OD 100 and
 * OD 102, each spanning one day, plus two binary packet files, and points the processor at them
 * through system properties; all tests share this setup and pool. Type 5 packets inside the OD are
 * grouped into one TableDataset per APID and ordered by time across files. Packets of another type
 * or outside the OD are left out. Further tests cover an OD missing from the summary, an OD
 * without packets, and descriptions from the mission database.
 */
package alvolio.auxprocessors.eventslog;

import static org.junit.jupiter.api.Assertions.*;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.OperationalDayUtils;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.binstruct.PusTmBinStruct;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.obs.auxiliary.eventslog.EventsLogProduct;
import alvolio.ia.obs.auxiliary.od.OperationalDaySummaryItem;
import alvolio.ia.obs.auxiliary.od.OperationalDaySummaryProduct;
import alvolio.share.fltdyn.time.FineTime;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventsLogProcessorTest {

    /**
     * One day in microseconds, the length of each OD span below.
     */
    static final long DAY = 86400L * 1000000L;
    /**
     * Base coarse time in seconds. OD 100 starts at T0 * 1000000 microseconds.
     */
    static final long T0 = 1600000000L;

    @TempDir
    static Path dir;

    /** A type/subtype packet at T0 + seconds + 0.5 s with the event fields and b bytes of parameters B. */
    static byte[] packet(int apid, int type, int subtype, long seconds, int evt, int sid, int counter, int b) {
        // Header words, then type and subtype, 4-byte coarse seconds and 2-byte fine time, then
        // event id, sid, an 8-byte value, a 2-byte counter and b parameter bytes. The length field
        // 25 + b is the buffer size 32 + b less 7.
        ByteBuffer p = ByteBuffer.allocate(32 + b);
        p.putShort((short) (0x0800 | apid)).putShort((short) 0xC000).putShort((short) (25 + b));
        p.put((byte) 0x10).put((byte) type).put((byte) subtype).put((byte) 0);
        // Fine time 0x8000 is half of 65536, which is the 0.5 s that time() adds.
        p.putInt((int) (T0 + seconds)).putShort((short) 0x8000);
        p.putShort((short) evt).putShort((short) sid).putLong(0x0A0B0C0D0E0F1011L).putShort((short) counter);
        for (int i = 0; i < b; i++) {
            p.put((byte) (0xF0 + i));
        }
        return p.array();
    }

    /**
     * Expected row time in microseconds: seconds 3600 gives (T0 + 3600) * 1000000 + 500000.
     */
    static long time(long seconds) {
        return (T0 + seconds) * 1000000L + 500000L;
    }

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("hcss.ia.pal.pool.dir", dir.resolve("store").toString());
        System.setProperty("hcss.auxprocessors.store", "aux");
        System.setProperty("hcss.auxprocessors.eventslog.tag", "EventsLog");
        System.setProperty("hcss.access.tm.dir", Files.createDirectory(dir.resolve("tm")).toString());
        // The key for event 4660 appears twice, and the rows below expect "Heater on", so the
        // later line is the one used. Event 4661 has no entry and gets an empty description.
        System.setProperty("hcss.auxprocessors.pidtable", Files.writeString(dir.resolve("pid.txt"),
            "5\t1\t1025\t4660\t1\t0\tOld text\n"
            + "5\t1\t1025\t4660\t1\t0\tHeater on\n5\t2\t1282\t-16\t0\t0\tMode change\n").toString());
        OperationalDaySummaryProduct od = new OperationalDaySummaryProduct();
        // OD 100 covers the first day from T0 and OD 102 the third day; there is no OD 101.
        od.addItem(new OperationalDaySummaryItem(100, new FineTime(T0 * 1000000L), new FineTime(T0 * 1000000L + DAY)));
        od.addItem(new OperationalDaySummaryItem(102, new FineTime(T0 * 1000000L + 2 * DAY), new FineTime(T0 * 1000000L + 3 * DAY)));
        ProductUtils.writeProductAs(od, OperationalDayUtils.TAG);
        ByteArrayOutputStream a = new ByteArrayOutputStream();
        // The 3600 s packet carries 2 parameter bytes. The 7200 s packet sets event id -16 and
        // counter 65535 to show the first is read signed and the second unsigned. The 86400.5 s
        // packet falls past the end of OD 100, and the type 3 packet is not an events packet, so
        // neither makes a row.
        a.write(packet(1025, 5, 1, 3600, 4660, 1, 7, 2));
        a.write(packet(1282, 5, 2, 7200, -16, 0, 65535, 0));
        a.write(packet(1025, 5, 1, 86400, 4660, 1, 8, 0));
        a.write(packet(1025, 3, 25, 5000, 4660, 1, 9, 0));
        Files.write(dir.resolve("tm/a.bin"), a.toByteArray());
        // This packet, at 1800 s, is earlier than every packet in a.bin, so it becomes the first
        // row even though its file is read separately.
        Files.write(dir.resolve("tm/b.bin"), packet(1025, 5, 1, 1800, 4661, 1, 6, 1));
    }

    @Test
    void writesOneDatasetPerApidOfTheOdsEventsPackets() throws Exception {
        EventsLogProcessor.main(new String[] {"100"});

        EventsLogProduct product = (EventsLogProduct) ProductUtils.loadProduct("EventsLog_100");
        assertEquals(100, product.getOdNumber());
        assertEquals(2, product.getSets().size());
        TableDataset first = product.getDataset(1025, 2);
        assertEquals(2, first.getRowCount());
        // Columns are time, event id, subtype, sid, description, counter, the 8-byte value in hex
        // and the parameter bytes in hex. The parameter column is empty when there are none.
        assertArrayEquals(new Object[] {time(1800), 4661, 1, 1, "", 6, "0x0A0B0C0D0E0F1011", "0xF0"},
            row(first, 0));
        assertArrayEquals(new Object[] {time(3600), 4660, 1, 1, "Heater on", 7, "0x0A0B0C0D0E0F1011", "0xF0F1"},
            row(first, 1));
        assertArrayEquals(new Object[] {time(7200), -16, 2, 0, "Mode change", 65535, "0x0A0B0C0D0E0F1011", ""},
            row(product.getDataset(1282, 2), 0));
        // The product span runs from the earliest to the latest row across all APIDs, while each
        // dataset's end date is its own last row.
        assertEquals(new FineTime(time(1800)), product.getStartDate());
        assertEquals(new FineTime(time(7200)), product.getEndDate());
        assertEquals(new FineTime(time(3600)), first.getEndDate());
    }

    @Test
    void anOdMissingFromTheSummaryWritesNothing() throws Exception {
        // getProduct throws for an OD absent from the summary, whereas main handles the failure
        // and writes no product.
        assertThrows(AuxException.class, () -> new EventsLogProcessor().getProduct(999));
        EventsLogProcessor.main(new String[] {"999"});
        assertNull(ProductUtils.loadProduct("EventsLog_999"));
    }

    @Test
    void anOdWithoutEventsPacketsGivesAnEmptyProductWithoutDates() throws Exception {
        // Every packet time lies within the first day or just after it, so OD 102 has none. The
        // product has no sets and no start date.
        EventsLogProduct product = new EventsLogProcessor().getProduct(102);
        assertTrue(product.getSets().isEmpty());
        assertNull(product.getStartDate());
    }

    @Test
    void withTheMibTheDescriptionComesFromTheMissionDatabase() throws Exception {
        EventsLogProcessor.USE_MIB = true;
        try {
            // Coarse time offset 0, so the packet sits at T0.
            PusTmBinStruct packet = new PusTmBinStruct(packet(1025, 5, 1, 0, 4660, 1, 0, 0));
            // With USE_MIB on and no hcss.mib.dir yet set, the description is empty even though
            // the pid table has this event. The flag switches the source away from that table.
            assertEquals("", new EventsLogTmPacket(packet).getData()[4]);
            Files.createDirectory(dir.resolve("mib"));
            Files.writeString(dir.resolve("mib/pid.dat"), "5\t1\t1025\t4660\t1\t300\tHeater on (MIB)\n");
            System.setProperty("hcss.mib.dir", dir.resolve("mib").toString());
            assertEquals("Heater on (MIB)", new EventsLogTmPacket(packet).getData()[4]);
            // Event 4661 has no line in pid.dat, so the lookup yields an empty description.
            assertEquals("", new EventsLogTmPacket(new PusTmBinStruct(packet(1025, 5, 1, 0, 4661, 1, 0, 0))).getData()[4]);
        } finally {
            // Restores the static flag and clears the directory so that other tests go back to the
            // pid table.
            EventsLogProcessor.USE_MIB = false;
            System.clearProperty("hcss.mib.dir");
        }
    }

    /**
     * Copies one table row cell by cell so that a whole row can be compared with
     * assertArrayEquals.
     */
    private static Object[] row(TableDataset table, int row) {
        Object[] values = new Object[table.getColumnCount()];
        for (int c = 0; c < values.length; c++) {
            values[c] = table.getValueAt(row, c);
        }
        return values;
    }
}
