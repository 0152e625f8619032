/*
 * Stand-in for media3's ListenerSet (not served by any registry here): the listeners of one
 * looper, whose thread is checked while checkThread is set. add(listener) adds one; queueEvent(code,
 * event) queues an event for the listeners there are now; flushEvents() sends the queued events in
 * order, and an event queued while sending is sent after the ones before it. The
 * iterationFinishedEvent, when set, is told at the end of each round.
 */
package unnamed;

import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerSet {
    public final Thread thread;
    public final IterationFinishedEvent iterationFinishedEvent;
    public final CopyOnWriteArraySet<ListenerHolder> listeners = new CopyOnWriteArraySet<>();
    public boolean checkThread = true;
    public final ArrayDeque<ListenerEvent> queued = new ArrayDeque<>();
    public final ArrayDeque<ListenerEvent> sending = new ArrayDeque<>();

    public ListenerSet(Looper looper, IterationFinishedEvent iterationFinished) {
        this.thread = looper.getThread();
        this.iterationFinishedEvent = iterationFinished;
    }

    public void add(Object listener) {
        listeners.add(new ListenerHolder(listener));
    }

    public void queueEvent(int code, ListenerEvent event) {
        event.code = code;
        event.listeners = listeners.toArray(new ListenerHolder[0]);
        queued.add(event);
    }

    public void flushEvents() {
        if (checkThread) {
            Assertions.checkState(Thread.currentThread() == thread);
        }
        boolean nested = !sending.isEmpty();
        sending.addAll(queued);
        queued.clear();
        if (nested) {
            return;
        }
        while (!sending.isEmpty()) {
            ListenerEvent event = sending.peekFirst();
            for (ListenerHolder entry : event.listeners) {
                entry.invoke(event);
            }
            sending.removeFirst();
        }
        if (iterationFinishedEvent != null) {
            for (ListenerHolder entry : listeners) {
                if (entry.pending && !entry.removed) {
                    entry.pending = false;
                    iterationFinishedEvent.invoke(entry.listener, entry.events.build());
                    entry.events = new EventFlags();
                }
            }
        }
    }
}
