/*
 * Receives the hidden page's answers to LoadTask's script (a JSON string: the media URL, or ""
 * while it has none). A URL is kept in found and started by the loader, with the referer's
 * headers, if its title is still the armed one.
 */
package unnamed;

import android.webkit.ValueCallback;

import org.json.JSONTokener;

import app.brironex.tv.TvActivity;

public final class PendingCallback implements ValueCallback<String> {
    public final TvActivity activity;
    public final String key;
    public final String referer;
    /** The media URL the page answered with; null until then. */
    public volatile String found;

    public PendingCallback(TvActivity activity, String key, String referer) {
        this.activity = activity;
        this.key = key;
        this.referer = referer;
    }

    @Override
    public void onReceiveValue(String value) {
        Object answer;
        try {
            answer = new JSONTokener(String.valueOf(value)).nextValue();
        } catch (Exception e) {
            return;
        }
        if (found != null || !(answer instanceof String) || !((String) answer).startsWith("http")) return;
        found = (String) answer;
        if (key.equals(activity.loader.activeKey())) {
            activity.loader.start(found, activity.headersFor(referer), true);
        }
    }
}
