/*
 * The list opened from the player overlay (audio tracks or servers): while it is open (active),
 * the back key closes it instead of the overlay or the player.
 */
package unnamed;

import android.view.View;

public final class BackHandler {
    public final PlayerController controller;
    public boolean active;
    /** The overlay button that opened the list; it gets the focus back. */
    public View opener;

    public BackHandler(PlayerController controller) {
        this.controller = controller;
    }

    public void dismiss() {
        active = false;
        controller.listPanel.setVisibility(View.GONE);
        controller.listPanel.removeAllViews();
        if (opener != null) opener.requestFocus();
        opener = null;
        controller.extendOverlay();
    }
}
