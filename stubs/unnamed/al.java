/*
 * Stand-in for media3's ListenerSet.ListenerHolder (not served by any registry here): the listener
 * a, the events b it heard this round, c whether it heard any, d whether it was removed (a removed
 * listener hears nothing more).
 */
package unnamed;

public final class al {
    public final Object a;
    public EventFlags b = new EventFlags();
    public boolean c;
    public boolean d;

    public al(Object listener) {
        this.a = listener;
    }

    public void invoke(ea event) {
        if (d) {
            return;
        }
        if (event.c != -1) {
            b.add(event.c);
        }
        c = true;
        event.invoke(a);
    }
}
