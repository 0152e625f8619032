/*
 * Holds back the drawing of the activity's root until the ad guard is armed (the host list is in,
 * or four seconds passed; see DelayedTask), then removes itself.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import app.brironex.WebPlayerActivity;

public final class LayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final WebPlayerActivity activity;
    public final View root;

    public LayoutPreDrawListener(WebPlayerActivity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    @Override
    public final boolean onPreDraw() {
        if (!activity.armed) return false;
        root.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
