/*
 * Stand-in for media3's DefaultHlsExtractorFactory (not served by any registry here): the
 * subtitle parser factory, whether subtitles are parsed while extracting, and the payload reader
 * flags. The stand-in extracts nothing.
 */
package unnamed;

public final class DefaultHlsExtractorFactory {
    public DrmProvider subtitleParserFactory;
    public boolean parseSubtitlesDuringExtraction;
    public int payloadReaderFlags;
}
