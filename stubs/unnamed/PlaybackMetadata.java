/*
 * Stand-in for media3's Metadata (not served by any registry here): timed metadata of a stream.
 * The stand-in reads none from its streams, so none is ever sent.
 */
package unnamed;

public final class PlaybackMetadata {
}
