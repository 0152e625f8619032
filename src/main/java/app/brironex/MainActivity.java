/*
 * Holder of the page's BrironexApp bridge. The activity the app starts is TvActivity; this class
 * only names the bridge object WebPlayerActivity registers.
 */
package app.brironex;

public final class MainActivity {

    /**
     * Registered as window.BrironexApp. The page calls no method on it, so its only use is to be
     * there: a page can tell it runs inside the app by checking for window.BrironexApp.
     */
    public static final class Bridge {
        public final WebPlayerActivity activity;
        public final int kind;

        public Bridge(WebPlayerActivity activity, int kind) {
            this.activity = activity;
            this.kind = kind;
        }
    }
}
