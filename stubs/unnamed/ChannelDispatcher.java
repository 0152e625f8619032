/*
 * Stand-in for media3's MediaSourceEventListener.EventDispatcher (not served by any registry
 * here): connect tells the connect's listener which media period and attributes the channel is
 * connected to.
 */
package unnamed;

public final class ChannelDispatcher {
    public void connect(Integer channelId, MediaPeriodId periodId, Attributes channelAttributes,
                        ResultListener listener, int token) {
        listener.onConnected(channelId, periodId, channelAttributes, token);
    }
}
