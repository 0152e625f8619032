/*
 * Stand-in for the controller creation of media3's LoudnessCodecController (not served by any
 * registry here): makes an android.media.LoudnessCodecController (API 35) for an audio session,
 * its updates delivered on the calling thread.
 */
package unnamed;

import android.media.LoudnessCodecController;

public final class LoudnessControllers {
    public static LoudnessCodecController create(int sessionId, LoudnessListener listener) {
        return LoudnessCodecController.create(sessionId, Runnable::run, listener);
    }
}
