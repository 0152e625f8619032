/*
 * Makes daemon threads named for their pool: kind 0 "mirror-speed-N" for the mirror speed tests,
 * kind 1 "mkv-plan-N" for the MKV plans; N counts from 1 per factory.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final byte kind;
    public final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        String prefix = switch (this.kind) {
            case 0 -> "mirror-speed-";
            default -> "mkv-plan-";
        };
        Thread thread = new Thread(r, prefix + count.incrementAndGet());
        // Daemon threads do not keep the process alive on their own.
        thread.setDaemon(true);
        return thread;
    }
}
