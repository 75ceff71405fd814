// Stand-in for the framework's connection to the telemetry archive, a server not rebuilt here: it
// reads raw PUS TM packets, back to back, from the files of the folder set in hcss.access.tm.dir.
package alvolio.access;

import alvolio.binstruct.PusTmBinStruct;
import alvolio.share.fltdyn.time.CucConverter;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.util.ByteArrayManipulator;
import alvolio.share.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class HcssConnection {

    private HcssConnection() {
    }

    /**
     * The packets of the query's service type whose time lies in [start, end), in time order.
     */
    public static ProductReader getConnection(PacketAccess access) throws LocationException {
        File dir = new File(Configuration.getProperty("hcss.access.tm.dir"));
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            throw new LocationException("No telemetry folder " + dir, null);
        }
        Arrays.sort(files);
        List<PusTmBinStruct> found = new ArrayList<>();
        for (File file : files) {
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new LocationException("Cannot read " + file, e);
            }
            for (int at = 0; at < bytes.length; ) {
                int length = ByteArrayManipulator.getUnsignedDataAsInt(bytes, at + 4, 0, 16) + 7;
                if (at + length > bytes.length) {
                    throw new LocationException("Packet cut short in " + file, null);
                }
                PusTmBinStruct packet = new PusTmBinStruct(Arrays.copyOfRange(bytes, at, at + length));
                at += length;
                FineTime time = CucConverter.toFineTime(packet.getTime());
                if (packet.getPacketType() == access.getType() && !time.before(access.getStartTime())
                        && time.before(access.getEndTime())) {
                    found.add(packet);
                }
            }
        }
        found.sort(Comparator.comparingLong(PusTmBinStruct::getTime));
        List<byte[]> packets = new ArrayList<>();
        for (PusTmBinStruct packet : found) {
            packets.add(packet.getContents());
        }
        return new ProductReader(packets);
    }
}
