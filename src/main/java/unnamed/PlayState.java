/*
 * What the page armed: the title, its subtitle, the wanted audio language ("hindi", "english" or
 * "original"), where to start, the servers of the title and which of them plays, whether the
 * title resumes, and the page's own JSON.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayState {
    public final String title;
    public final String subtitle;
    public final String languages;
    public final long positionMs;
    public final List<String> items;
    public final int serverIndex;
    public final boolean resumed;
    public final JSONObject extras;

    public PlayState(String title, String subtitle, String languages, long positionMs, List items,
                     int serverIndex, boolean resumed, JSONObject extras) {
        this.title = title;
        this.subtitle = subtitle;
        this.languages = languages;
        this.positionMs = positionMs;
        this.items = items;
        this.serverIndex = serverIndex;
        this.resumed = resumed;
        this.extras = extras;
    }

    /** Reads the page's state JSON (title, subtitle, lang, position in seconds, servers, index); bad JSON gives an empty state. */
    public static PlayState parse(String json) {
        JSONObject o;
        try {
            o = new JSONObject(json == null ? "{}" : json);
        } catch (Exception e) {
            o = new JSONObject();
        }
        ArrayList<String> servers = new ArrayList<>();
        JSONArray list = o.optJSONArray("servers");
        for (int i = 0; list != null && i < list.length(); i++) servers.add(list.optString(i));
        long position = (long) (o.optDouble("position", 0) * 1000);
        return new PlayState(o.optString("title", ""), o.optString("subtitle", ""), o.optString("lang", "original"),
                Math.max(0L, position), servers, o.optInt("index", 0), position > 0, o);
    }

    /** The ISO codes of the comma-separated languages, in order; "original" and unknown names add none. */
    public static String[] splitLanguages(String languages) {
        ArrayList<String> codes = new ArrayList<>();
        for (String name : String.valueOf(languages).split(",")) {
            String[] known = LanguageCodes.codesFor(name.trim());
            if (known.length > 0) codes.add(known[0]);
        }
        return codes.toArray(new String[0]);
    }
}
