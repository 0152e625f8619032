/*
 * Stand-in for the DRM setup media3 runs before using keys (not served by any registry here):
 * registry registers the key system.
 */
package unnamed;

public final class Setup {
    public final KeySystems registry = new KeySystems();
}
