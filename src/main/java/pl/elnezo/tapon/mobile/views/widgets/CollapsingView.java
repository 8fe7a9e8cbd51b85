package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.widget.PreferredSizeHost;

/**
 * Frame whose height animates between zero and its full size: the preferred size when one is set,
 * otherwise the measured height of its content. show and hide animate over the collapse duration;
 * update applies the current size at once without changing the showing state.
 */
public class CollapsingView extends FrameLayout implements PreferredSizeHost {

    public int preferredSize = -1;
    public int collapseDuration = 200;
    public boolean showing;
    // 0 is collapsed, 1 is the full size.
    public float fraction;
    public ValueAnimator animator;

    public CollapsingView(Context context) {
        super(context);
    }

    public CollapsingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCollapseDuration(int duration) {
        collapseDuration = duration;
    }

    @Override
    public void setPreferredSize(int size) {
        preferredSize = size;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show() {
        showing = true;
        animateTo(1f);
    }

    @Override
    public void hide() {
        showing = false;
        animateTo(0f);
    }

    @Override
    public void update() {
        cancelAnimation();
        fraction = showing ? 1f : 0f;
        requestLayout();
    }

    public final void animateTo(float target) {
        cancelAnimation();
        if (fraction == target) {
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(collapseDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.start();
    }

    public final void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int fullHeight = preferredSize >= 0 ? preferredSize : getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), Math.round(fullHeight * fraction));
    }
}
