/*
 * Appends a cycling run of zero to three dots to the owner's processing caption each time an
 * animation repeats, so a looping animation drives a "processing" ticker. Starting the animation
 * resets the count.
 */
package app.screens;

import android.view.animation.Animation;

import text.StringUtils;

public class DotsAnimationListener implements Animation.AnimationListener
{
    public int dotCount;
    public final AddReceiptWindow owner;

    public DotsAnimationListener(AddReceiptWindow owner)
    {
        this.owner = owner;
        dotCount = 0;
    }

    @Override public void onAnimationStart(Animation animation)
    {
        this.dotCount = 0;
    }

    @Override public void onAnimationEnd(Animation animation)
    {}

    @Override public void onAnimationRepeat(Animation animation)
    {
        // The count goes 1, 2, 3 and then wraps to 0, so four repeats show captions with 1, 2, 3
        // and 0 dots.
        if (++dotCount > 3)
        {
            dotCount = 0;
        }

        String caption = owner.processingText;

        // The caption is rebuilt from the base text every time rather than appended to the shown
        // text, so dots never pile up beyond three.
        for (int i = 0; i < dotCount; ++i)
            caption = StringUtils.concat(caption, ".");

        owner.processingTextInfo.setText(caption);
    }
}
