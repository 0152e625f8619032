/*
 * Stand-in for media3's MediaSource as its sources are typed (not served by any registry here): a
 * MediaSourceItem.
 */
package unnamed;

public class i4 extends MediaSourceItem {
    public i4(io mediaItem, SourceFactory dataSourceFactory) {
        super(mediaItem, dataSourceFactory);
    }
}
