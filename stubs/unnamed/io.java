/*
 * Stand-in for media3's MediaItem (not served by any registry here): id a, clipping b, local
 * configuration c (the URI), live configuration d, metadata e, request metadata f.
 */
package unnamed;

public final class io {
    public final String a;
    public final bo b;
    public final fo c;
    public final eo d;
    public final mo e;
    public final go f;

    public io(String mediaId, bo clipping, fo localConfiguration, eo liveConfiguration, mo metadata, go requestMetadata) {
        this.a = mediaId;
        this.b = clipping;
        this.c = localConfiguration;
        this.d = liveConfiguration;
        this.e = metadata;
        this.f = requestMetadata;
    }
}
