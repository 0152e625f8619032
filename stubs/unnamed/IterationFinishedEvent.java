/*
 * Stand-in for media3's ListenerSet.IterationFinishedEvent (not served by any registry here): told
 * with a listener and the events (bits) it heard once a round of events has been sent.
 */
package unnamed;

public interface IterationFinishedEvent {
    void invoke(Object listener, long events);
}
