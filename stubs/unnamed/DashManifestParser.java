/*
 * Stand-in for media3's DashManifestParser (not served by any registry here).
 */
package unnamed;

public final class DashManifestParser implements ManifestParser {
}
