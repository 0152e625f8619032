/*
 * Stand-in for media3's flush contract of its processing stages (not served by any registry here):
 * something whose queued data can be dropped.
 */
package unnamed;

public interface Flusher {
    void flush();
}
