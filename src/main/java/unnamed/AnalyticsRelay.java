/*
 * The controller's entry in the player's analytics collector. The collector sends it nothing that
 * the app uses, so it only holds the controller it was registered for.
 */
package unnamed;

public final class AnalyticsRelay {
    public final MirrorPlaybackController controller;

    public AnalyticsRelay(MirrorPlaybackController controller) {
        this.controller = controller;
    }
}
