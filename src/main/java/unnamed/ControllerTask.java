/*
 * A deferred step of a MirrorPlaybackController, chosen by kind. Kind 0 is the stall watchdog:
 * no first frame came within its delay. Kind 1 is the rebuffer watchdog: buffering after the
 * first frame lasted its whole delay. Both hand the failure to onPlaybackFailed. Kind 2 lays the
 * frame out again once the surface's parent has a size.
 */
package unnamed;

public final class ControllerTask implements Runnable {
    public final MirrorPlaybackController controller;
    public final byte kind;

    public ControllerTask(MirrorPlaybackController controller, byte kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MirrorPlaybackController mirror = this.controller;
        switch (this.kind) {
            case 0 -> mirror.onPlaybackFailed("stall timeout", !mirror.positionTracked);
            case 1 -> mirror.onPlaybackFailed("rebuffer timeout", !mirror.positionTracked);
            case 2 -> mirror.updateFrameLayout();
        }
    }
}
