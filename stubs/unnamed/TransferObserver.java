/*
 * Stand-in for media3's TransferListener (not served by any registry here): what a source is
 * handed to watch its transfers; no caller here watches one.
 */
package unnamed;

public interface TransferObserver {
}
