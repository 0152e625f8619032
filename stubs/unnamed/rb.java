/*
 * Stand-in for media3's DefaultTrackSelector (not served by any registry here): keeps the context
 * and the selection parameters e; l(builder) replaces them with what the builder holds.
 */
package unnamed;

import android.content.Context;

public final class rb {
    public final Context a;
    public mb e = new mb(new lb());

    public rb(Context context) {
        this.a = context;
    }

    public void l(lb builder) {
        this.e = new mb(builder);
    }
}
