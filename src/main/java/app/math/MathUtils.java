package app.math;

/**
 * Small numeric helpers for layout and animation code.
 */
public class MathUtils {

    /**
     * The value limited to the range min..max.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * (a - b) * scale + offset. With offset equal to b this interpolates linearly from b
     * (scale 0) to a (scale 1).
     */
    public static float scaledDifferencePlus(float a, float b, float scale, float offset) {
        return (a - b) * scale + offset;
    }

    /**
     * (high - low) / divisor + offset. With divisor 2 and offset equal to low this is the middle
     * of the range.
     */
    public static float midpoint(float high, float low, float divisor, float offset) {
        return (high - low) / divisor + offset;
    }
}
