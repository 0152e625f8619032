/*
 * Stand-in for the settings media3's VideoFrameProcessor.Factory takes (not served by any registry
 * here); no caller here reads one.
 */
package unnamed;

public interface ProviderOptions {
}
