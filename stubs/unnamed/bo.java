/*
 * Stand-in for media3's MediaItem.ClippingConfiguration.Builder (not served by any registry here):
 * a start a and end b in ms; by default the whole source (end Long.MIN_VALUE: its end).
 */
package unnamed;

public final class bo {
    public long a;
    public long b = Long.MIN_VALUE;
}
