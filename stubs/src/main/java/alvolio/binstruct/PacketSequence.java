// Stand-in for the framework's packet sequence: the packets a reader holds, as PUS TM structures.
package alvolio.binstruct;

import alvolio.access.ProductReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PacketSequence implements Iterable<BinaryStructure> {

    private final List<BinaryStructure> packets = new ArrayList<>();

    public PacketSequence(ProductReader reader) {
        for (byte[] packet : reader.getPackets()) {
            packets.add(new PusTmBinStruct(packet));
        }
    }

    @Override
    public Iterator<BinaryStructure> iterator() {
        return packets.iterator();
    }
}
