/*
 * Formats one measured mirror speed for the log: Mbit/s with one decimal, or "fail" for a test
 * that failed or timed out (-1).
 */
package unnamed;

import java.util.Locale;
import java.util.function.DoubleFunction;

public final class SpeedFormatter implements DoubleFunction<String> {
    @Override
    public final String apply(double speed) {
        return speed < 0 ? "fail" : String.format(Locale.US, "%.1f", speed);
    }
}
