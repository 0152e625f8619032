/*
 * Stand-in for media3's ConditionVariable (not served by any registry here): starts closed when made
 * with 0; a() opens it, c(timeoutMs) waits up to that long for it to open and says whether it is.
 */
package unnamed;

public final class m7 {
    public boolean open;

    public m7(int opened) {
        this.open = opened != 0;
    }

    public synchronized void a() {
        open = true;
        notifyAll();
    }

    public synchronized boolean c(long timeoutMs) {
        // Real time, not SystemClock, which a test clock may hold still.
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        boolean interrupted = false;
        while (!open) {
            long leftMs = (end - System.nanoTime()) / 1_000_000L;
            if (leftMs <= 0) {
                break;
            }
            try {
                wait(leftMs);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return open;
    }
}
