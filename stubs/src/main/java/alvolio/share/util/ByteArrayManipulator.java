// Stand-in for the framework's bit field reader: a big-endian field of bitLength bits that starts
// bitOffset bits into the byte at byteOffset, read signed or unsigned.
package alvolio.share.util;

public final class ByteArrayManipulator {

    private ByteArrayManipulator() {
    }

    public static short getSignedDataAsShort(byte[] data, int byteOffset, int bitOffset, int bitLength) {
        return (short) getSignedDataAsLong(data, byteOffset, bitOffset, bitLength);
    }

    public static int getUnsignedDataAsInt(byte[] data, int byteOffset, int bitOffset, int bitLength) {
        return (int) getUnsignedDataAsLong(data, byteOffset, bitOffset, bitLength);
    }

    public static long getSignedDataAsLong(byte[] data, int byteOffset, int bitOffset, int bitLength) {
        long value = getUnsignedDataAsLong(data, byteOffset, bitOffset, bitLength);
        return (value << (64 - bitLength)) >> (64 - bitLength);
    }

    public static long getUnsignedDataAsLong(byte[] data, int byteOffset, int bitOffset, int bitLength) {
        long value = 0;
        int bit = byteOffset * 8 + bitOffset;
        for (int i = 0; i < bitLength; i++, bit++) {
            value = (value << 1) | ((data[bit / 8] >> (7 - bit % 8)) & 1);
        }
        return value;
    }
}
