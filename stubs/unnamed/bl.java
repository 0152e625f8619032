/*
 * Stand-in for media3's ListenerSet (not served by any registry here): the listeners d of one
 * looper, whose thread is a (checked while i is set). a(listener) adds one; e(code, event) queues an
 * event for the listeners there are now; d() sends the queued events in order, and an event queued
 * while sending is sent after the ones before it. c, when set, is told at the end of each round.
 */
package unnamed;

import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArraySet;

public final class bl {
    public final Thread a;
    public final zk c;
    public final CopyOnWriteArraySet<al> d = new CopyOnWriteArraySet<>();
    public boolean i = true;
    public final ArrayDeque<ea> queued = new ArrayDeque<>();
    public final ArrayDeque<ea> sending = new ArrayDeque<>();

    public bl(Looper looper, zk iterationFinished) {
        this.a = looper.getThread();
        this.c = iterationFinished;
    }

    public void a(Object listener) {
        d.add(new al(listener));
    }

    public void e(int code, ea event) {
        event.c = code;
        event.d = d.toArray(new al[0]);
        queued.add(event);
    }

    public void d() {
        if (i) {
            z1.y(Thread.currentThread() == a);
        }
        boolean nested = !sending.isEmpty();
        sending.addAll(queued);
        queued.clear();
        if (nested) {
            return;
        }
        while (!sending.isEmpty()) {
            ea event = sending.peekFirst();
            for (al entry : event.d) {
                entry.invoke(event);
            }
            sending.removeFirst();
        }
        if (c != null) {
            for (al entry : d) {
                if (entry.c && !entry.d) {
                    entry.c = false;
                    c.d(entry.a, entry.b.b());
                    entry.b = new EventFlags();
                }
            }
        }
    }
}
