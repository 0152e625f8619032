/*
 * Stand-in for media3's DRM scheme constants (not served by any registry here): DEFAULT is the
 * W3C Clear Key system.
 */
package unnamed;

public final class Identifiers {
    public static final String DEFAULT = "org.w3.clearkey";
}
