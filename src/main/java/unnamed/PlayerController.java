/*
 * The controls drawn over the video surface, built in code: an overlay at the bottom (title,
 * subtitle, position and seek bar, status, and the Picture / Audio / Server buttons) that hides
 * itself after 5 s, a list opened by Audio and Server, the loading spinner and a short message
 * line. TvActivity.dispatchKeyEvent drives it with the remote's keys.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.brironex.tv.TvActivity;

/**
 * Builds every view once in the constructor, then only toggles visibility and text. The player and
 * state fields stay null until bind and become null again after reset, so each method that reads
 * them checks first or reads activity.player instead.
 */
public final class PlayerController extends FrameLayout {
    public final TvActivity activity;
    public final KeyState keyState = new KeyState();
    public final BackHandler backHandler = new BackHandler(this);
    public MirrorPlaybackController player;
    public PlayState playState;
    public boolean overlayShown;

    public final LinearLayout overlay;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView timeView;
    public final SeekBar seekBar;
    public final TextView statusView;
    public final LinearLayout listPanel;
    public final LinearLayout loadingView;
    public final TextView loadingText;
    public final TextView messageView;

    /**
     * Posted by extendOverlay. Any later key that calls extendOverlay removes the pending run, so
     * the overlay hides only after 5 s with no calls.
     */
    public final Runnable hideTask = () -> hideOverlay();
    /** Refreshes the position once a second while the overlay shows. */
    public final Runnable tickTask = new Runnable() {
        @Override public void run() {
            // The loop ends by itself once the overlay is hidden, even if a run was already queued
            // when hideOverlay removed the callbacks.
            if (overlayShown) {
                update();
                postDelayed(this, 1000L);
            }
        }
    };
    public final Runnable messageTask = new Runnable() {
        @Override public void run() {
            messageView.setVisibility(View.GONE);
        }
    };

    public PlayerController(Context context, TvActivity activity) {
        super(context);
        this.activity = activity;
        // 16 dp in pixels, the base unit of every padding and margin below; at density 2.0 it is
        // 32 px.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        // Keeps key focus on the player screen while the overlay is hidden.
        setFocusable(true);

        overlay = new LinearLayout(context);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setBackgroundColor(0xCC000000);
        overlay.setPadding(pad * 2, pad, pad * 2, pad);
        // All four layers start hidden; showOverlay, showList, showMessage and callers of
        // loadingView make them visible.
        overlay.setVisibility(View.GONE);
        titleView = text(context, 22);
        subtitleView = text(context, 15);
        overlay.addView(titleView);
        overlay.addView(subtitleView);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        timeView = text(context, 15);
        seekBar = new SeekBar(context);
        seekBar.setFocusable(true);
        // OK on the seek bar plays or pauses.
        seekBar.setOnClickListener(v -> {
            if (player != null) player.togglePlayPause();
            update();
        });
        row.addView(timeView);
        // Width 0 with weight 1 lets the seek bar take all width the time text leaves in the row.
        row.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        overlay.addView(row);
        statusView = text(context, 14);
        overlay.addView(statusView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, "Picture", v -> cyclePicture()));
        buttons.addView(button(context, "Audio", v -> showAudioTracks(v)));
        buttons.addView(button(context, "Server", v -> showServers(v)));
        overlay.addView(buttons);
        addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        listPanel = new LinearLayout(context);
        listPanel.setOrientation(LinearLayout.VERTICAL);
        listPanel.setBackgroundColor(0xEE202020);
        listPanel.setPadding(pad, pad, pad, pad);
        listPanel.setVisibility(View.GONE);
        // The list sits at the right edge, vertically centred, over the video and the overlay.
        addView(listPanel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));

        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingView.addView(new ProgressBar(context));
        loadingText = text(context, 15);
        loadingView.addView(loadingText);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        messageView = text(context, 16);
        messageView.setBackgroundColor(0xCC000000);
        messageView.setPadding(pad, pad / 2, pad, pad / 2);
        messageView.setVisibility(View.GONE);
        FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        messageParams.topMargin = pad * 2;
        addView(messageView, messageParams);
    }

    private static TextView text(Context context, int sizeSp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        return view;
    }

    private static Button button(Context context, String label, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    /** "m:ss", or "h:mm:ss" from an hour. */
    public static String formatTime(long ms) {
        // Negative times show as 0:00. For example, 3 725 000 ms is 3725 s, so "1:02:05", and 65
        // 000 ms gives "1:05".
        long s = Math.max(0L, ms) / 1000L;
        return s >= 3600L ? String.format(Locale.US, "%d:%02d:%02d", s / 3600L, s / 60L % 60L, s % 60L)
                : String.format(Locale.US, "%d:%02d", s / 60L, s % 60L);
    }

    /**
     * Must run before the overlay shows useful values, because update and showServers read these
     * two fields.
     */
    public void bind(MirrorPlaybackController player, PlayState state) {
        this.player = player;
        this.playState = state;
        titleView.setText(state.title);
        subtitleView.setText(state.subtitle);
        update();
    }

    public void setStatus(String status) {
        statusView.setText(status);
    }

    /** Shows text for 4 s at the top of the screen. */
    public void showMessage(String text) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
        // A new message restarts the 4 s, so the one shown last stays its full time.
        removeCallbacks(messageTask);
        postDelayed(messageTask, 4000L);
    }

    public void showOverlay() {
        overlayShown = true;
        overlay.setVisibility(View.VISIBLE);
        seekBar.requestFocus();
        // Removing first keeps a single once-a-second chain, even when showOverlay is called again
        // while shown, as seekBy does on every key.
        removeCallbacks(tickTask);
        tickTask.run();
        extendOverlay();
    }

    /** Restarts the 5 s until the overlay hides. */
    public void extendOverlay() {
        removeCallbacks(hideTask);
        postDelayed(hideTask, 5000L);
    }

    public void hideOverlay() {
        // An open track or server list closes with the overlay, so it never stays on screen alone.
        if (backHandler.active) backHandler.dismiss();
        removeCallbacks(hideTask);
        removeCallbacks(tickTask);
        overlayShown = false;
        overlay.setVisibility(View.GONE);
        // Focus returns to the controller itself, which is focusable, so the remote's keys still
        // reach the player screen.
        requestFocus();
    }

    /** Moves the position by ms, kept within the title, and shows where it went. */
    public void seekBy(long ms) {
        MirrorPlaybackController q = player;
        if (q == null || q.player == null) return;
        // Clamped to the start, then to the end when the duration is known. At 10 s, a jump of -30
        // 000 ms goes to 0, and with a 60 s title, +90 000 ms from 40 s stops at 60 000 ms. A
        // duration of 0 or less adds no upper limit.
        long target = Math.max(0L, q.getPositionMs() + ms);
        long duration = q.getDurationMs();
        if (duration > 0L) target = Math.min(target, duration);
        q.player.seekTo(target);
        showOverlay();
    }

    /** Position, duration, seek bar and play state. */
    public void update() {
        MirrorPlaybackController q = player;
        long position = q == null ? 0L : q.getPositionMs();
        long duration = q == null ? 0L : q.getDurationMs();
        // The bar counts whole seconds, so a 90 500 ms title gives max 90. With no player both
        // values are 0 and the text reads "0:00 / 0:00".
        seekBar.setMax((int) (duration / 1000L));
        seekBar.setProgress((int) (position / 1000L));
        timeView.setText(formatTime(position) + " / " + formatTime(duration)
                + (q != null && q.player != null && !q.isPlaying() ? "  \u2016" : ""));
    }

    /** Back to the empty state when the player screen closes. */
    public void reset() {
        hideOverlay();
        removeCallbacks(messageTask);
        messageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        titleView.setText("");
        subtitleView.setText("");
        statusView.setText("");
        player = null;
        playState = null;
    }

    /** Fit, fill, stretch in turn; the choice is kept in the "frame" preference. */
    public void cyclePicture() {
        // Uses the activity's player, not the bound one, so it works before bind. The values go 0,
        // 1, 2 and back to 0, and each also indexes pictureModes for the message.
        MirrorPlaybackController q = activity.player;
        q.frameMode = (q.frameMode + 1) % 3;
        // The change is saved at once, so the next session can read the same mode.
        activity.getSharedPreferences("brironex_tv", 0).edit().putInt("frame", q.frameMode).apply();
        q.updateFrameLayout();
        showMessage(MirrorPlaybackController.pictureModes[q.frameMode]);
        extendOverlay();
    }

    /** The audio tracks of the stream, the selected one marked; for reading only. */
    public void showAudioTracks(View opener) {
        ArrayList<AudioTrackOption> tracks = activity.player.getAudioTracks();
        if (tracks.isEmpty()) {
            showMessage("No audio tracks");
            return;
        }
        ArrayList<String> labels = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < tracks.size(); i++) {
            labels.add(tracks.get(i).label);
            // If no track is marked, the first gets the tick; if several are, the last one does.
            if (tracks.get(i).selected) selected = i;
        }
        // False means a click only closes the list and switches nothing.
        showList(opener, labels, selected, false);
    }

    /** The servers of the title; picking one switches to it. */
    public void showServers(View opener) {
        if (playState == null || playState.items.isEmpty()) {
            showMessage("No other servers");
            return;
        }
        // The tick goes on the server at serverIndex, the one the state says is playing.
        showList(opener, playState.items, playState.serverIndex, true);
    }

    public void showList(View opener, List<String> labels, int selected, boolean servers) {
        // Clears the previous list so that opening Audio and then Server never stacks entries.
        listPanel.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            // A copy for the lambda, which switchServer receives as the server's index in items.
            final int index = i;
            Button item = button(getContext(), (i == selected ? "\u2713 " : "") + labels.get(i), v -> {
                backHandler.dismiss();
                if (servers) activity.switchServer(index);
            });
            listPanel.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        listPanel.setVisibility(View.VISIBLE);
        // These are set for backHandler, which hideOverlay checks before closing the list.
        backHandler.active = true;
        backHandler.opener = opener;
        // Both callers pass a non-empty list. The selection is clamped into it, so a serverIndex
        // of 5 with three servers focuses the third button, and a negative one the first.
        listPanel.getChildAt(Math.max(0, Math.min(selected, labels.size() - 1))).requestFocus();
        // Opening a list counts as activity, so the overlay stays 5 s longer.
        extendOverlay();
    }
}
