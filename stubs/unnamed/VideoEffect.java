/*
 * Stand-in for one of the video effects of media3's effect library (not served by any registry
 * here). The stand-in renders nothing, so an effect carries no settings.
 */
package unnamed;

public final class VideoEffect {
}
