/*
 * Stand-in for media3's DefaultAnalyticsCollector (not served by any registry here): the set of
 * analytics listeners and the handler its work runs on; a HandlerTask of kind 5 posted there
 * releases it.
 */
package unnamed;

import android.os.Looper;

public final class DefaultAnalyticsCollector {
    public final ListenerSet listeners;
    public final HandlerWrapper handler;

    public DefaultAnalyticsCollector(Looper looper) {
        this.listeners = new ListenerSet(looper, null);
        this.handler = new HandlerWrapper(looper, null);
    }
}
