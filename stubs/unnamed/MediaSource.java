/*
 * Stand-in for media3's MediaSource interface (not served by any registry here): what a session
 * can be given to play.
 */
package unnamed;

public interface MediaSource {
}
