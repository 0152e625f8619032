/*
 * Stand-in for media3's HlsPlaylistParserFactory (not served by any registry here).
 */
package unnamed;

public class HlsPlaylistParserFactory {
}
