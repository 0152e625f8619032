/*
 * Stand-in for media3's Decoder.release contract (not served by any registry here): something that
 * frees what it holds.
 */
package unnamed;

public interface Releasable {
    void release() throws TaskException;
}
