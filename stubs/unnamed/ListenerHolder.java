/*
 * Stand-in for media3's ListenerSet.ListenerHolder (not served by any registry here): the listener,
 * the events it heard this round, whether it heard any (pending), whether it was removed (a removed
 * listener hears nothing more).
 */
package unnamed;

public final class ListenerHolder {
    public final Object listener;
    public EventFlags events = new EventFlags();
    public boolean pending;
    public boolean removed;

    public ListenerHolder(Object listener) {
        this.listener = listener;
    }

    public void invoke(ListenerEvent event) {
        if (removed) {
            return;
        }
        if (event.code != -1) {
            events.add(event.code);
        }
        pending = true;
        event.invoke(listener);
    }
}
