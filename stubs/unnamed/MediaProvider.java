/*
 * Stand-in for media3's VideoFrameProcessor (not served by any registry here): what a
 * ProviderFactory makes; no caller here uses one.
 */
package unnamed;

public interface MediaProvider {
}
