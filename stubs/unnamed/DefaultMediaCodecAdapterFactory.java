/*
 * Stand-in for media3's DefaultMediaCodecAdapterFactory (not served by any registry here): the
 * context and the kind it was made with. The stand-in opens no codecs.
 */
package unnamed;

import android.content.Context;

public final class DefaultMediaCodecAdapterFactory {
    public final Context context;
    public final byte kind;

    public DefaultMediaCodecAdapterFactory(Context context, byte kind) {
        this.context = context;
        this.kind = kind;
    }
}
