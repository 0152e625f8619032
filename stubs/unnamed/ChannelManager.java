/*
 * Stand-in for media3's media-source event plumbing (not served by any registry here): holds the
 * dispatcher of a ChannelHost.
 */
package unnamed;

public final class ChannelManager {
    public final ChannelDispatcher dispatcher = new ChannelDispatcher();
}
