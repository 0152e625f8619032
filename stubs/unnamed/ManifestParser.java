/*
 * Stand-in for media3's ParsingLoadable.Parser (not served by any registry here): reads a manifest.
 */
package unnamed;

public interface ManifestParser {
}
