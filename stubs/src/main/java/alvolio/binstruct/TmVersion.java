// Stand-in for the framework's mission database version: the tab-separated MIB tables pid.dat (type,
// subtype, APID, PI1, PI2, SPID, description) and pcf.dat (name, description, ...) of the folder;
// a table missing there counts as empty.
package alvolio.binstruct;

import alvolio.share.util.ByteArrayManipulator;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmVersion {

    private final Map<String, String> packetDescriptions = new HashMap<>();
    private final Map<String, String> parameterDescriptions = new HashMap<>();

    TmVersion(File dir) {
        for (String[] row : table(new File(dir, "pid.dat"))) {
            packetDescriptions.put(row[0] + "\t" + row[1] + "\t" + row[2] + "\t" + row[3] + "\t" + row[4], row[6]);
        }
        for (String[] row : table(new File(dir, "pcf.dat"))) {
            parameterDescriptions.put(row[0], row[1]);
        }
    }

    /** Null for a parameter the table lacks. */
    public ParameterDefinition getParameterDefinition(MibParameterId id) {
        String description = parameterDescriptions.get(id.getName());
        return description == null ? null : new ParameterDefinition(description);
    }

    /**
     * The packet is identified by type, subtype, APID, PI1 (the 16-bit word at byte 16) and PI2
     * (the SID).
     */
    public PusPacketType getPusPacketType(PusTmBinStruct packet) {
        String key = packet.getPacketType() + "\t" + packet.getPacketSubtype() + "\t" + packet.getApid() + "\t"
            + ByteArrayManipulator.getUnsignedDataAsInt(packet.getContents(), 16, 0, 16) + "\t" + packet.getSID();
        String description = packetDescriptions.get(key);
        if (description == null) {
            throw new IllegalArgumentException("No packet in the mission database for " + packet);
        }
        return new PusPacketType(description);
    }

    private static List<String[]> table(File file) {
        List<String[]> rows = new ArrayList<>();
        if (file.exists()) {
            try {
                for (String line : Files.readAllLines(file.toPath())) {
                    rows.add(line.split("\t", -1));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return rows;
    }
}
