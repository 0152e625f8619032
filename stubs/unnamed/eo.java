/*
 * Stand-in for media3's MediaItem.LiveConfiguration (not served by any registry here): the target
 * live offset a in ms, from its builder.
 */
package unnamed;

public final class eo {
    public final long a;

    public eo(co builder) {
        this.a = builder.a;
    }
}
