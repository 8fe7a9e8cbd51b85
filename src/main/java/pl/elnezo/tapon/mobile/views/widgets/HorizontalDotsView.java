/*
 * Draws a PageDotsDrawable across the whole view and runs its animation only while the view is
 * visible. The animating flag is saved with the view state in a Bundle, and after a restore it
 * restarts the drawable if the animation was running. The setters change the drawable's colours,
 * dot count or selected dot and ask it to redraw.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import app.widget.PageDotsDrawable;

public class HorizontalDotsView extends View {

    public PageDotsDrawable dotsDrawable;
    public boolean animating;

    public HorizontalDotsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.dotsDrawable = new PageDotsDrawable(0xff02b8bb, 3);
        // With the view as its callback, the drawable's invalidateSelf redraws this view, and
        // verifyDrawable accepts it for that.
        this.dotsDrawable.setCallback(this);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            animating = bundle.getBoolean("anim");
            // Unwraps the Bundle written by onSaveInstanceState before handing the framework's own
            // state to super.
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
        if (animating && dotsDrawable != null) {
            animating = true;
            dotsDrawable.start();
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (dotsDrawable != null)
            if (visibility == View.VISIBLE) {
                animating = true;
                dotsDrawable.start();
            } else {
                animating = false;
                dotsDrawable.stop();
            }
    }

    public void setActiveDot(int index) {
        // The index is clamped to 0..count: with 3 dots, index 5 becomes 3 and -1 becomes 0.
        this.dotsDrawable.selectedIndex = Math.min(Math.max(0, index), this.dotsDrawable.count);
        this.dotsDrawable.invalidateSelf();
    }

    public void setActiveDotColor(int color) {
        this.dotsDrawable.selectedPaint.setColor(color);
        this.dotsDrawable.invalidateSelf();
    }

    public void setColor(int color) {
        this.dotsDrawable.dotPaint.setColor(color);
        this.dotsDrawable.invalidateSelf();
    }

    public void setNumberOfDots(int count) {
        this.dotsDrawable.count = count;
        // Clamps the current selection again to fit the new count.
        this.dotsDrawable.selectedIndex = Math.min(Math.max(0, this.dotsDrawable.selectedIndex), this.dotsDrawable.count);
        this.dotsDrawable.invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, so the dots sit over the background.
        this.dotsDrawable.draw(canvas);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("anim", animating);
        return bundle;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.dotsDrawable.setBounds(0, 0, width, height);
    }

    @Override
    public boolean verifyDrawable(Drawable drawable) {
        return (drawable == this.dotsDrawable) || (super.verifyDrawable(drawable));
    }

}
