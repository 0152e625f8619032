/*
 * Stand-in for media3's MediaSource.Factory (not served by any registry here): the one shared
 * factory object TrackSource names; no caller here asks it for a source.
 */
package unnamed;

public final class TrackSourceFactory {
}
