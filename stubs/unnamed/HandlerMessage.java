/*
 * Stand-in for media3's HandlerWrapper.Message (not served by any registry here): sendToTarget()
 * sends the message to its handler.
 */
package unnamed;

import android.os.Message;

public final class HandlerMessage {
    public final Message message;

    public HandlerMessage(Message message) {
        this.message = message;
    }

    public void sendToTarget() {
        message.sendToTarget();
    }
}
