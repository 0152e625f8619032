/*
 * Stand-in for media3's DefaultTrackSelector.Parameters (not served by any registry here): the
 * preferred audio languages l, first preferred first, and the switch k, as built by an lb.
 */
package unnamed;

public final class mb {
    public final ru l;
    public final boolean k;

    public mb(lb builder) {
        this.l = builder.l;
        this.k = builder.k;
    }
}
