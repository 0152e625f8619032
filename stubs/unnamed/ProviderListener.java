/*
 * Stand-in for media3's MediaSource.MediaSourceCaller / event listener (not served by any
 * registry here): told of a track source's events; no caller here tells it anything.
 */
package unnamed;

public interface ProviderListener {
}
