/*
 * Draws an ArcSpinnerDrawable over the view, sized to fill it, with its color and stroke width
 * read from styled attributes. The spinner starts and stops with the view's visibility. Whether it
 * was animating is saved in instance state, and a restore restarts it.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import app.json.AttrIds;
import app.util.DimensionUtils;
import app.widget.ArcSpinnerDrawable;

public class MaterialProgressBar extends View {
    /**
     * Its callback is this view, and verifyDrawable accepts it, so the drawable's invalidations
     * redraw this view.
     */
    public ArcSpinnerDrawable progressDrawable;
    public boolean animating;

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 1 of AttrIds.cardAttrs is read as the color and index 0 as the stroke width;
        // indexes are positions in that array.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                AttrIds.cardAttrs, 0, 0);
        int color;
        int w;
        // The default stroke width of 10dp is converted to pixels.
        final int STROKE_WIDTH = DimensionUtils.dpToPx(10);

        try {
            color = a.getColor(1,
                    0xff02b8bb);
            w = a.getDimensionPixelSize(0,
                    STROKE_WIDTH);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            a.recycle();
        }

        progressDrawable = new ArcSpinnerDrawable(color, w);
        progressDrawable.setCallback(this);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super, so the spinner sits on top of the background.
        progressDrawable.draw(canvas);
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        return who == progressDrawable || super.verifyDrawable(who);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        progressDrawable.setBounds(0, 0, w, h);
    }

    public void setColor(int color) {
        // Changes the drawable's paint directly; this and setBorderSize show at the next draw.
        progressDrawable.paint.setColor(color);
    }

    public void setBorderSize(int size) {
        progressDrawable.paint.setStrokeWidth(size);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is wrapped under "instanceState" beside the "anim" flag, and
        // onRestoreInstanceState unwraps the same keys.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("anim", animating);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            animating = bundle.getBoolean("anim");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);

        if (animating && progressDrawable != null) {
            animating = true;
            progressDrawable.start();
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (progressDrawable != null) {
            // Any value other than VISIBLE stops the spinner; changedView may be this view or an
            // ancestor.
            if (visibility == View.VISIBLE) {
                animating = true;
                progressDrawable.start();
            } else {
                animating = false;
                progressDrawable.stop();
            }
        }
    }
}
