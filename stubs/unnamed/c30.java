/*
 * Stand-in for media3's VideoFrameReleaseHelper display helper (not served by any registry here):
 * watches the displays through a DisplayManager and samples frames through a Choreographer. c is
 * the last frame time and d the vsync period, both in nanoseconds or -9223372036854775807 (unset);
 * a() starts the watching and b() stops it.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.view.Choreographer;

public abstract class c30 implements DisplayManager.DisplayListener {
    public final Choreographer a;
    public final DisplayManager b;
    public long c = -9223372036854775807L;
    public long d = -9223372036854775807L;

    public c30(Choreographer choreographer, DisplayManager displayManager) {
        this.a = choreographer;
        this.b = displayManager;
    }

    public abstract void a();

    public abstract void b();

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
