/*
 * Keeps a set of media codecs in step with a loudness controller that can be replaced at any time.
 * Removing a codec always drops it from the set but tells the controller only when one exists.
 * Building a new controller closes the old one first and keeps only the codecs the new one
 * accepts.
 */
package unnamed;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds a LoudnessCodecController together with the set of codecs registered with it.
 */
public final class LoudnessCodecManager {

    public LoudnessCodecController controller;
    public final HashSet<MediaCodec> codecs = new HashSet<>();

    /** Removes a codec and notifies the controller, if active. */
    public final void removeCodec(MediaCodec codec) {
        if (codecs.remove(codec) && controller != null) {
            controller.removeMediaCodec(codec);
        }
    }

    /**
     * Closes the existing controller (if any), creates a new one,
     * and re-registers all tracked codecs, dropping any that it rejects.
     */
    public final void recreateController(int sessionId) {
        if (controller != null) {
            controller.close();
            controller = null;
        }

        LoudnessCodecController newController = LoudnessControllers.create(sessionId, new LoudnessListener());
        controller = newController;

        for (Iterator<MediaCodec> it = codecs.iterator(); it.hasNext(); ) {
            MediaCodec codec = it.next();
            // A codec the new controller refuses leaves the set, so later removals no longer try
            // to remove it from any controller.
            if (!newController.addMediaCodec(codec)) {
                it.remove();
            }
        }
    }
}
