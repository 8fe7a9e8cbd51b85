/*
 * Image view whose drawable is a DotsDrawable built at the screen density. The setters change its
 * dot count and fractional position and redraw it.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.widget.DotsDrawable;

public class IndicatorView extends AppCompatImageView {

    public DotsDrawable indicatorDrawable;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        this.indicatorDrawable = new DotsDrawable(density);
        setImageDrawable(this.indicatorDrawable);

    }

    public void setActiveIndicator(float position) {
        DotsDrawable dotsdrawable = indicatorDrawable;
        // The position is clamped to 0..dotCount: with 4 dots, 5.5 becomes 4 and -1 becomes 0.
        dotsdrawable.position = Math.max(0, Math.min(position, dotsdrawable.dotCount));
        dotsdrawable.invalidateSelf();
    }

    public void setIndicatorsCount(int count) {
        DotsDrawable dotsdrawable = indicatorDrawable;
        dotsdrawable.dotCount = count;
        // Keeps the current position inside the new count.
        dotsdrawable.position = Math.max(0, Math.min(dotsdrawable.position, count));
        dotsdrawable.invalidateSelf();
    }
}
