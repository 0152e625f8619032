/*
 * Start-up and media chores of the web shell, chosen by kind. Kind 0 runs on the UI thread after
 * the page requested an HLS/DASH stream (at most once a second) and keeps the screen on while it
 * plays; TvActivity.closePlayerView clears the flag again. Kind 2 runs on the "adlist" thread: it
 * loads the bundled host list into the sorted WebPlayerActivity.blockedHosts and then arms the
 * guard (armed), which lets the first frame be drawn. Kind 1, four seconds after start, arms it
 * anyway if the list never came.
 */
package unnamed;

import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.brironex.WebPlayerActivity;

public final class DelayedTask implements Runnable {
    public final WebPlayerActivity activity;
    public final byte kind;

    public DelayedTask(WebPlayerActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            case 1 -> {
                if (!activity.armed) {
                    Log.w("BrironexGuard", "host list not loaded after 4 s");
                    activity.armed = true;
                }
            }
            case 2 -> {
                try {
                    ArrayList<String> hosts = new ArrayList<>();
                    for (String line : WebPlayerActivity.readAll(activity.getAssets().open("adlist.txt")).split("\n")) {
                        String host = line.trim().toLowerCase(Locale.ROOT);
                        if (!host.isEmpty()) hosts.add(host);
                    }
                    String[] sorted = hosts.toArray(new String[0]);
                    // isBlockedHost searches it with Arrays.binarySearch
                    Arrays.sort(sorted);
                    WebPlayerActivity.blockedHosts = sorted;
                    activity.armed = true;
                    Log.i("BrironexGuard", sorted.length + " blocked hosts loaded");
                } catch (IOException e) {
                    Log.w("BrironexGuard", "could not load the host list: " + e);
                }
            }
        }
    }
}
