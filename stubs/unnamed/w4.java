/*
 * Stand-in for media3's DefaultMediaCodecAdapterFactory (not served by any registry here): the
 * context a and the kind b it was made with. The stand-in opens no codecs.
 */
package unnamed;

import android.content.Context;

public final class w4 {
    public final Context a;
    public final byte b;

    public w4(Context context, byte kind) {
        this.a = context;
        this.b = kind;
    }
}
