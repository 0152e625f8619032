/*
 * Stand-in for media3's device id listener (not served by any registry here): registered by rl;
 * nothing here needs the new id.
 */
package unnamed;

import java.util.function.IntConsumer;

public final class ot implements IntConsumer {
    @Override
    public void accept(int deviceId) {
    }
}
