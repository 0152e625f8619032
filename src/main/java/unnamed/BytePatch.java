/*
 * One entry of an MKV plan: bytes that replace the file's own bytes from offset on.
 */
package unnamed;

public final class BytePatch {
    /** Position in the file, counted from its first byte. */
    public final long offset;
    public final byte[] bytes;

    public BytePatch(long offset, byte[] bytes) {
        this.offset = offset;
        this.bytes = bytes;
    }
}
