/*
 * Hands voice search outcomes to the page as window.brironexTvVoice(status, text): "listening",
 * "result" with the recognized text, "error" with the recognizer's error code, and "denied" or
 * "blocked" when the microphone permission was refused (blocked: not asked again).
 */
package unnamed;

import app.brironex.tv.TvActivity;

public final class VoiceCallback {
    public final TvActivity activity;

    public VoiceCallback(TvActivity activity) {
        this.activity = activity;
    }

    public void accept(String status, String text) {
        activity.invokeScript("brironexTvVoice", TvActivity.quoteJs(status), TvActivity.quoteJs(text));
    }
}
