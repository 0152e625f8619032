/*
 * Stand-in for media3's BaseMediaSource (not served by any registry here): a media item and the
 * data-source factory its URL is read through. read() reads the start of the resource (up to
 * 1 MiB); tracksOf and durationOf tell what that body holds.
 */
package unnamed;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaSourceItem implements MediaSource {
    public static final int READ_LIMIT = 1 << 20;

    public final MediaItem mediaItem;
    public final SourceFactory dataSourceFactory;

    public MediaSourceItem(MediaItem mediaItem, SourceFactory dataSourceFactory) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return mediaItem.localConfiguration.uri;
    }

    public String read() throws IOException {
        StreamSource source = dataSourceFactory.createDataSource();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            source.open(new ReadSpec(getUri()));
            byte[] buffer = new byte[16384];
            int read;
            while (body.size() < READ_LIMIT && (read = source.read(buffer, 0, buffer.length)) != -1) {
                body.write(buffer, 0, read);
            }
        } finally {
            source.close();
        }
        return body.toString(StandardCharsets.UTF_8);
    }

    /**
     * An HLS master playlist gives one video track (its first RESOLUTION and FRAME-RATE) and one
     * audio track per #EXT-X-MEDIA of TYPE=AUDIO (LANGUAGE, NAME, CHANNELS), the first DEFAULT=YES
     * one selected, else the first; any other body gives one selected video track of unknown size.
     */
    public Holder tracksOf(String body) {
        TrackFormat video = null;
        ArrayList<TrackFormat> audio = new ArrayList<>();
        int chosenAudio = -1;
        for (String line : body.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:") && video == null) {
                String resolution = attribute(line, "RESOLUTION");
                String frameRate = attribute(line, "FRAME-RATE");
                int x = resolution == null ? -1 : resolution.indexOf('x');
                video = new TrackFormat(null, null, -1, frameRate == null ? -1.0F : Float.parseFloat(frameRate),
                        x < 0 ? -1 : Integer.parseInt(resolution.substring(0, x)),
                        x < 0 ? -1 : Integer.parseInt(resolution.substring(x + 1)));
            } else if (line.startsWith("#EXT-X-MEDIA:") && "AUDIO".equals(attribute(line, "TYPE"))) {
                if (chosenAudio == -1 && "YES".equals(attribute(line, "DEFAULT"))) {
                    chosenAudio = audio.size();
                }
                String language = attribute(line, "LANGUAGE");
                String channels = attribute(line, "CHANNELS");
                audio.add(new TrackFormat(language == null ? null : Util.normalizeLanguageCode(language), attribute(line, "NAME"),
                        channels == null ? -1 : Integer.parseInt(channels.split("/")[0].trim()), -1.0F, -1, -1));
            }
        }
        if (video == null) {
            video = new TrackFormat(null, null, -1, -1.0F, -1, -1);
        }
        ArrayList<Object> groups = new ArrayList<>();
        groups.add(group(2, new TrackFormat[]{video}, 0));
        if (!audio.isEmpty()) {
            groups.add(group(1, audio.toArray(new TrackFormat[0]), Math.max(0, chosenAudio)));
        }
        return new Holder(new StreamState(groups.toArray()));
    }

    /** The sum of the #EXTINF durations of an HLS media playlist in ms; unknown for anything else. */
    public long durationOf(String body) {
        if (body.contains("#EXT-X-STREAM-INF")) {
            return PlaybackSession.TIME_UNSET;
        }
        double seconds = 0;
        boolean found = false;
        for (String line : body.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                seconds += Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
                found = true;
            }
        }
        return found ? Math.round(seconds * 1000) : PlaybackSession.TIME_UNSET;
    }

    /** The value of an attribute in a tag line, without quotes; null when absent. */
    public static String attribute(String line, String name) {
        Matcher m = Pattern.compile("[:,]" + Pattern.quote(name) + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** A group of one type whose tracks all can play, with the track at selected chosen. */
    public static TrackGroupInfo group(int type, TrackFormat[] formats, int selected) {
        boolean[] supported = new boolean[formats.length];
        boolean[] chosen = new boolean[formats.length];
        java.util.Arrays.fill(supported, true);
        chosen[selected] = true;
        return new TrackGroupInfo(new TrackGroup(type, formats), supported, chosen);
    }
}
