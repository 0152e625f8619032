/*
 * Stand-in for media3's device id listener (not served by any registry here): registered by
 * DeviceIdHelper;
 * nothing here needs the new id.
 */
package unnamed;

import java.util.function.IntConsumer;

public final class DeviceIdListener implements IntConsumer {
    @Override
    public void accept(int deviceId) {
    }
}
