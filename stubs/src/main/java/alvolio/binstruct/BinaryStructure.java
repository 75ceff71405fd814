// Stand-in for the framework's binary structure: the bytes of one packet as read from the archive.
package alvolio.binstruct;

public class BinaryStructure {

    private final byte[] contents;

    public BinaryStructure(byte[] contents) {
        this.contents = contents;
    }

    /** The whole structure, headers included. */
    public byte[] getContents() {
        return contents;
    }
}
