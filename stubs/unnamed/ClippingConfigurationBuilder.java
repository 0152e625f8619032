/*
 * Stand-in for media3's MediaItem.ClippingConfiguration.Builder (not served by any registry here):
 * a start and end in ms; by default the whole source (end Long.MIN_VALUE: its end).
 */
package unnamed;

public final class ClippingConfigurationBuilder {
    public long startPositionMs;
    public long endPositionMs = Long.MIN_VALUE;
}
