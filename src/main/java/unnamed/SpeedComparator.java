/*
 * Orders mirror indices by their measured speeds. Only kind 1 is used: the higher speed first,
 * so a failed test (-1) goes last; equal speeds keep their given order.
 */
package unnamed;

import java.util.Comparator;

public final class SpeedComparator implements Comparator<Integer> {
    public final double[] speeds;
    public final byte kind;

    public SpeedComparator(double[] speeds, byte kind) {
        this.speeds = speeds;
        this.kind = kind;
    }

    @Override
    public final int compare(Integer a, Integer b) {
        return Double.compare(speeds[b], speeds[a]);
    }
}
