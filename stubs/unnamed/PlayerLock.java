/*
 * Stand-in for media3's wake lock, wifi lock and audio-noisy managers (not served by any registry
 * here): one flag, held while a session is active. release() drops it; setHeld(on) sets it.
 */
package unnamed;

public final class PlayerLock {
    public boolean held;

    public void release() {
        held = false;
    }

    public void setHeld(boolean on) {
        held = on;
    }
}
