/*
 * Stand-in for the track type media3's renderers are built with (not served by any registry
 * here): which kind of track a renderer renders.
 */
package unnamed;

public final class RendererConfig {
    /** 1 audio, 2 video, 3 text, 5 metadata, as media3 numbers track types. */
    public final int trackType;

    public RendererConfig(int trackType) {
        this.trackType = trackType;
    }
}
