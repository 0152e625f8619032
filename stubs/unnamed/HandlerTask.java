/*
 * Stand-in for a media3 task posted to a handler (not served by any registry here), by kind:
 * 5 releases the analytics collector it was given, dropping its listeners.
 */
package unnamed;

public final class HandlerTask implements Runnable {
    public final Object owner;
    public final byte kind;

    public HandlerTask(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5 -> ((DefaultAnalyticsCollector) owner).listeners.listeners.clear();
        }
    }
}
