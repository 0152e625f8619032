/*
 * Stand-in for media3's device id listener (not served by any registry here): keeps rl's device id
 * current.
 */
package unnamed;

import java.util.function.IntConsumer;

public final class ot implements IntConsumer {
    public final rl a;

    public ot(rl helper) {
        this.a = helper;
    }

    @Override
    public void accept(int deviceId) {
        a.c = deviceId;
    }
}
