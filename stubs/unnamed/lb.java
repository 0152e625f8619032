/*
 * Stand-in for media3's DefaultTrackSelector.Parameters.Builder (not served by any registry here):
 * starts from given parameters (or none); l is the preferred audio languages, e(value) sets the
 * switch k.
 */
package unnamed;

public final class lb {
    public ru l = ru.i;
    public boolean k;

    public lb() {
    }

    public lb(mb from) {
        this.l = from.l;
        this.k = from.k;
    }

    public lb e(boolean value) {
        this.k = value;
        return this;
    }
}
