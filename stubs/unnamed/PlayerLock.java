/*
 * Stand-in for media3's wake lock, wifi lock and audio-noisy managers (not served by any registry
 * here): one flag, held while a session is active. a() and e() drop it; a(on) and b(on) set it.
 */
package unnamed;

public final class PlayerLock {
    public boolean held;

    public void a() {
        held = false;
    }

    public void e() {
        held = false;
    }

    public void a(boolean on) {
        held = on;
    }

    public void b(boolean on) {
        held = on;
    }
}
