/*
 * Stand-in for media3's MediaSourceEventListener (not served by any registry here): told when a
 * channel has been connected, with the token of the connect.
 */
package unnamed;

public interface ResultListener {
    void onConnected(int channelId, MediaPeriodId periodId, Attributes attributes, int token);
}
