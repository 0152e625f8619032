/*
 * Stand-in for media3's MediaSourceEventListener.EventDispatcher (not served by any registry
 * here): connect keeps which media period and attributes each channel is connected to, replacing
 * an earlier connection of the channel, and tells the connect's listener.
 */
package unnamed;

import java.util.HashMap;

public final class ChannelDispatcher {
    public final HashMap<Integer, MediaPeriodId> periods = new HashMap<>();
    public final HashMap<Integer, Attributes> attributes = new HashMap<>();

    public void connect(Integer channelId, MediaPeriodId periodId, Attributes channelAttributes,
                        ResultListener listener, int token) {
        periods.put(channelId, periodId);
        attributes.put(channelId, channelAttributes);
        listener.onConnected(channelId, periodId, channelAttributes, token);
    }
}
