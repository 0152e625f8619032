/*
 * Stand-in for media3's DefaultHlsExtractorFactory (not served by any registry here): a the
 * subtitle parser factory, b whether subtitles are parsed while extracting, c the payload reader
 * flags. The stand-in extracts nothing.
 */
package unnamed;

public final class ha {
    public u9 a;
    public boolean b;
    public int c;
}
