// Stand-in for the framework's byte array conversions: an IEEE 754 double read big-endian.
package alvolio.share.util;

import java.nio.ByteBuffer;

public final class ByteArrayConverter {

    private ByteArrayConverter() {
    }

    public static double readDouble(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 8).getDouble();
    }
}
