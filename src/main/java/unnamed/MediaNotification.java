/*
 * Surface helper used when the player is released: clearSurface withdraws the frame rate that
 * FrameRateCompat.setFrameRate gave the surface at the first frame, so the display may leave the
 * video's rate once playback ends. A rate of 0 is Android's "no preference" (API 30+).
 */
package unnamed;

import android.view.Surface;

public final class MediaNotification {
    public static void clearSurface(Surface surface) {
        surface.setFrameRate(0F, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT, Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS);
    }
}
