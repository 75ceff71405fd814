// Stand-in for the framework's reader of a telemetry query's answer: the raw packets it found.
package alvolio.access;

import java.util.List;

public class ProductReader {

    private final List<byte[]> packets;

    public ProductReader(List<byte[]> packets) {
        this.packets = packets;
    }

    public List<byte[]> getPackets() {
        return packets;
    }
}
