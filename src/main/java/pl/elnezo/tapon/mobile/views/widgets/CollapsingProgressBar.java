package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.util.DimensionUtils;
import app.widget.CollapsingProgressBarEndListener;

/**
 * Footer of a paged list with three states. showProgress expands it with the spinner running while
 * a page loads; hideProgress keeps its height with the spinner hidden while more pages may follow;
 * collapse animates its height to zero once the list has ended. The spinner is the first child
 * from the layout, or a MaterialProgressBar added here when the layout has none.
 */
public class CollapsingProgressBar extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_COLLAPSED = 2;

    public int state = STATE_IDLE;
    public View progressView;
    public ValueAnimator animator;
    // 0 is collapsed, 1 is the full height.
    public float fraction = 1f;
    public int duration = 200;

    public CollapsingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (progressView == null) {
            attachProgressView();
        }
    }

    public final void attachProgressView() {
        if (getChildCount() > 0) {
            progressView = getChildAt(0);
        } else {
            int size = DimensionUtils.dpToPx(32);
            int padding = DimensionUtils.dpToPx(12);
            progressView = new MaterialProgressBar(getContext(), null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.gravity = Gravity.CENTER;
            params.topMargin = padding;
            params.bottomMargin = padding;
            addView(progressView, params);
        }
        progressView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A page is loading: the footer opens to its full height and the spinner runs.
     */
    public void showProgress() {
        state = STATE_LOADING;
        if (progressView == null) {
            attachProgressView();
        }
        progressView.setVisibility(View.VISIBLE);
        animateTo(1f);
    }

    /**
     * Nothing is loading but more may follow: the footer keeps its height and the spinner stops.
     */
    public void hideProgress() {
        state = STATE_IDLE;
        if (progressView == null) {
            attachProgressView();
        }
        progressView.setVisibility(View.INVISIBLE);
        animateTo(1f);
    }

    /**
     * The list has ended: the footer closes. The spinner stops when the closing animation ends.
     */
    public void collapse() {
        state = STATE_COLLAPSED;
        if (progressView == null) {
            attachProgressView();
        }
        animateTo(0f);
    }

    public final void animateTo(float target) {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
        // Before the first layout there is nothing to animate, so the state applies at once.
        if (fraction == target || !isLaidOut()) {
            fraction = target;
            requestLayout();
            onAnimationFinished();
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new CollapsingProgressBarEndListener(this));
        animator.start();
    }

    /**
     * Runs when the height animation ends or is cancelled, and when a state applies at once.
     */
    public void onAnimationFinished() {
        if (state == STATE_COLLAPSED && progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
    }
}
