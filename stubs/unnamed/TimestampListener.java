/*
 * Stand-in for media3's AudioTrackPositionTracker.Listener (not served by any registry here): told
 * of audio timestamp trouble; no caller here tells it anything.
 */
package unnamed;

public interface TimestampListener {
}
