/*
 * Image button whose image is a ShapeProgressDrawable, set up from styled attributes and started
 * in the STROKE state. The drawable's IndicatorState is saved as a Serializable beside the view
 * state. After a restore, and whenever the view becomes visible, a PROGRESS state restarts the
 * progress animation, and hiding the view stops it. setDrawable swaps the drawable and keeps the
 * same rule.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import app.widget.PressCircleDrawable;

import app.json.AttrIds;

import app.util.DimensionUtils;

public class LikeButton extends AppCompatImageView {

    public ShapeProgressDrawable progressDrawable;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        setWillNotDraw(false);

        int defaultPadding = DimensionUtils.dpToPx(4);
        int defColor = 0xfff7941c;
        boolean needAnim = true;
        int p = defaultPadding;
        int strokeColor = defColor;

        // From AttrIds.drawerAttrs, index 0 is the padding (default 4dp) and 1 is the stroke
        // colour. Index 2 decides whether a PressCircleDrawable background is added (default
        // true).
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.drawerAttrs, 0, 0);

        try {
            strokeColor = a.getColor(1, strokeColor);
            p = a.getDimensionPixelSize(0, defaultPadding);
            needAnim = a.getBoolean(2, needAnim);
        } finally {
            a.recycle();
        }



        // Below API 18 the view draws in a software layer.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        this.progressDrawable = new ShapeProgressDrawable(p, strokeColor,
                                                          ShapeProgressDrawable.IndicatorState.STROKE);
        setImageDrawable(this.progressDrawable);
        if(needAnim)
            setBackground(new PressCircleDrawable(0x33cccccc, false));
    }

    public int getColor() {
        // Without a drawable, the default stroke colour is reported.
        return progressDrawable != null ? progressDrawable.paint.getColor() :0xfff7941c;
    }

    public ShapeProgressDrawable.IndicatorState getState() {
        return progressDrawable.state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            ShapeProgressDrawable.IndicatorState btnState =
                    (ShapeProgressDrawable.IndicatorState)bundle.getSerializable("state");
            // The saved state is applied before super runs. A null entry, written when there was
            // no drawable, is skipped.
            if(btnState != null && progressDrawable != null)
                progressDrawable.changeState(btnState);
            state = bundle.getParcelable("instanceState");
        }

        super.onRestoreInstanceState(state);

        // A drawable restored into PROGRESS has no running animation, so it is started here.
        if(progressDrawable != null && progressDrawable.state == ShapeProgressDrawable.IndicatorState.PROGRESS)
            startProgress();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putSerializable("state", progressDrawable != null ? progressDrawable.state : null);
        return bundle;
    }

    @Override
    public void onVisibilityChanged(View view, int visibility) {
        // Only the PROGRESS state is started or stopped, and other states are left alone.
        ShapeProgressDrawable.IndicatorState anim = ShapeProgressDrawable.IndicatorState.PROGRESS;
        super.onVisibilityChanged(view, visibility);
        if(progressDrawable != null)
            if(visibility == VISIBLE ) {
                if(progressDrawable.state == anim)
                    startProgress();
            } else if(progressDrawable.state == anim)
                stopProgress();
    }

    public void setColor(int color) {
        if(progressDrawable != null)
            progressDrawable.paint.setColor(color);
    }

    public void setDrawable(ShapeProgressDrawable progressdrawable) {
        // The outgoing drawable's animation is cancelled, and it is reset to its current state
        // before being dropped.
        if(progressDrawable != null) {
            stopProgress();
            progressDrawable.resetState(progressDrawable.state);
        }

        progressDrawable = progressdrawable;
        // Clearing first makes the image view rebind even when the same drawable instance is
        // passed back.
        setImageDrawable(null);
        setImageDrawable(progressDrawable);

        // Progress starts only when the view could show it: attached, visible and in PROGRESS.
        if(progressDrawable != null
                && ViewCompat.isAttachedToWindow(this)
                && getVisibility() == VISIBLE
                && progressDrawable.state == ShapeProgressDrawable.IndicatorState.PROGRESS)
            startProgress();

        invalidate();
    }

    public void setState(ShapeProgressDrawable.IndicatorState state) {
        progressDrawable.resetState(state);
    }

    public void setStyle(ShapeProgressDrawable.ShapeType shape) {
        progressDrawable.shape = shape;
        // Applies the current transition fraction again after the shape changes.
        progressDrawable.setTransitionFraction(progressDrawable.transitionFraction);
    }

    public void startProgress() {
        if(progressDrawable != null)
            progressDrawable.startIndeterminateIfIdle();
    }

    public void stopProgress() {
        if(progressDrawable != null)
            progressDrawable.cancelAnimations();
    }

    @Override
    public ShapeProgressDrawable getDrawable() {
        return progressDrawable;
    }
}
