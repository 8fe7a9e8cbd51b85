/*
 * Blends two ARGB colours for an animator. Each 8-bit channel is unpacked from both ends, moved
 * the given fraction of the way, and packed back.
 */
package app.util;

import android.animation.TypeEvaluator;

/**
 * Evaluator for colour animations: interpolates each of the alpha, red, green and blue channels
 * of two ARGB colours separately.
 */
public class ColorEvaluators implements TypeEvaluator<Integer> {

    /**
     * Shared instance; the evaluator holds no state.
     */
    public static final ColorEvaluators EVALUATOR = new ColorEvaluators();

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int start = startValue;
        int end = endValue;

        int startA = (start >> 24) & 0xff;
        int startR = (start >> 16) & 0xff;
        int startG = (start >> 8) & 0xff;
        int startB = start & 0xff;

        int endA = (end >> 24) & 0xff;
        int endR = (end >> 16) & 0xff;
        int endG = (end >> 8) & 0xff;
        int endB = end & 0xff;

        // The int cast truncates. For example, fraction 0.5 from 0xFF000000 to 0xFFFFFFFF keeps
        // alpha 255, and each colour channel becomes 0 + (int) 127.5 = 127, giving 0xFF7F7F7F.
        return ((startA + (int) (fraction * (endA - startA))) << 24)
                | ((startR + (int) (fraction * (endR - startR))) << 16)
                | ((startG + (int) (fraction * (endG - startG))) << 8)
                | (startB + (int) (fraction * (endB - startB)));
    }
}
