/*
 * Stand-in for media3's media-source event plumbing (not served by any registry here): the host
 * whose manager's dispatcher connects channels.
 */
package unnamed;

public final class ChannelHost {
    public final ChannelManager manager = new ChannelManager();
}
