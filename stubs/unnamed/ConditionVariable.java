/*
 * Stand-in for media3's ConditionVariable (not served by any registry here): starts closed when made
 * with 0; open() opens it, block(timeoutMs) waits up to that long for it to open and says whether it is.
 */
package unnamed;

public final class ConditionVariable {
    public boolean isOpen;

    public ConditionVariable(int opened) {
        this.isOpen = opened != 0;
    }

    public synchronized void open() {
        isOpen = true;
        notifyAll();
    }

    public synchronized boolean block(long timeoutMs) {
        // Real time, not SystemClock, which a test clock may hold still.
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        boolean interrupted = false;
        while (!isOpen) {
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
        return isOpen;
    }
}
