/*
 * Stand-in for media3's Util (not served by any registry here): DEVICE_DEBUG_INFO names the device
 * and build for logs, normalizeLanguageCode(tag) normalises a language tag, createHandler(looper)
 * makes a Handler on a looper.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public final class Util {
    public static final String DEVICE_DEBUG_INFO = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;

    /**
     * Lower-case with '-' between subtags; a three-letter language that has a two-letter code gets
     * it ("eng-US" → "en-us"); "und" stays "und".
     */
    public static String normalizeLanguageCode(String tag) {
        String normalized = tag.replace('_', '-').toLowerCase(Locale.ROOT);
        if (normalized.isEmpty() || normalized.equals("und")) {
            return normalized;
        }
        String[] parts = normalized.split("-", 2);
        if (parts[0].length() == 3) {
            for (String code : Locale.getISOLanguages()) {
                if (new Locale(code).getISO3Language().equals(parts[0])) {
                    return parts.length == 1 ? code : code + "-" + parts[1];
                }
            }
        }
        return normalized;
    }

    /** A Handler on looper, or on the current thread's looper, or on the main one. */
    public static Handler createHandler(Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        return new Handler(looper);
    }
}
