/*
 * Zooms and pans an image by editing one Matrix that the view draws with. Touches pass through
 * handleTouch into the scale and gesture detectors and the drag tracking, and pinches,
 * DoubleTapZoom and Fling all end in scaleImage or translateImage, which call fixTranslation to
 * centre the image or keep the view covered. fitImageToView resets the matrix and normalizedScale
 * whenever the drawable or view size changes, and its fitWidth and fitHeight, multiplied by the
 * zoom, give the image size that every bound check uses. The runnables repost themselves through
 * postOnAnimation until they finish, and cancelFling stops a running fling before other gestures
 * move the matrix.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that zooms by pinch and double tap and pans and flings the zoomed image through its
 * matrix. Zoom 1 shows the whole image fitted and centred; the zoom stays within minScale and
 * maxScale. A single tap performs the view's click, and a touch listener set from outside sees
 * every event after the view has handled it. The OnTouchImageViewListener hears of every zoom or
 * pan change.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnTouchImageViewListener {
        void onImageChanged();
    }

    /**
     * Bounds for normalizedScale in pinches and, unless stretchToSuper is set, double-tap zooms;
     * setMaxZoom changes only the upper bound.
     */
    public float minScale = 1f;
    public float maxScale = 3f;
    // Zoom relative to the fitted image.
    public float normalizedScale = 1f;
    public Matrix matrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, shared by fixTranslation, the canScroll methods and
     * Fling; MTRANS_X and MTRANS_Y give the image's left and top edge in view pixels.
     */
    public float[] values = new float[9];
    /**
     * Set only in onSizeChanged; while either is 0, fitImageToView does nothing.
     */
    public int viewWidth;
    public int viewHeight;
    // Size of the image at zoom 1.
    public float fitWidth;
    public float fitHeight;
    /**
     * True from ACTION_DOWN until the last finger lifts or the gesture is cancelled; one-finger
     * moves pan only while it holds.
     */
    public boolean dragging;
    /**
     * Previous touch point; each move pans by the current point minus this one.
     */
    public PointF last = new PointF();
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    /**
     * The outside listener from setOnTouchListener, kept apart so the view's own listener stays
     * installed.
     */
    public OnTouchListener userTouchListener;
    public OnTouchImageViewListener touchImageViewListener;
    /**
     * The running Fling, or null when none runs.
     */
    public Fling fling;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        // MATRIX makes the view draw through setImageMatrix, which every zoom and pan below relies
        // on.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                cancelFling();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is the change since the previous scale event, so multiplying
                // normalizedScale by it accumulates the pinch; clamp keeps the result in range.
                scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
                notifyImageChanged();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoomed in, a double tap returns to the fitted image; otherwise it zooms to the
                // maximum around the tapped point.
                float target = normalizedScale > minScale ? minScale : maxScale;
                // DoubleTapZoom runs on the next frame and reposts itself until its duration has
                // passed.
                postOnAnimation(new DoubleTapZoom(target, e.getX(), e.getY(), false));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelFling();
                fling = new Fling((int) velocityX, (int) velocityY);
                postOnAnimation(fling);
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
        // Installed through super so the override below, which only stores the outside listener,
        // cannot replace it.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(v, event);
            }
        });
    }

    /**
     * The outside listener is called by handleTouch after its own handling, and its return value
     * is ignored.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    public void setMaxZoom(float max) {
        maxScale = max;
    }

    public float getCurrentZoom() {
        return normalizedScale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImageToView();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImageToView();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fitImageToView();
    }

    /**
     * Shows the whole image centred in the view at zoom 1.
     */
    public final void fitImageToView() {
        Drawable drawable = getDrawable();
        // A missing drawable, a non-positive intrinsic size or an unmeasured view would give a
        // zero or negative fit, so fitting waits for the next drawable or size change.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        // Example: view 1080x1920, image 2000x1000 gives scale min(0.54, 1.92) = 0.54, fit
        // 1080x540, and a translation of (0, 690) to centre it vertically.
        float scale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
        fitWidth = drawableWidth * scale;
        fitHeight = drawableHeight * scale;
        normalizedScale = 1f;
        // setScale replaces the whole matrix, dropping any earlier zoom and pan.
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - fitWidth) / 2f, (viewHeight - fitHeight) / 2f);
        setImageMatrix(matrix);
        notifyImageChanged();
    }

    public final boolean handleTouch(View v, MotionEvent event) {
        // Both detectors see every event before the switch, so a pinch is already in progress when
        // the move branch checks for it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFling();
                last.set(current);
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // During a pinch moves do not pan, but last still updates so panning resumes
                // without a jump.
                if (dragging && !scaleDetector.isInProgress()) {
                    float deltaX = current.x - last.x;
                    float deltaY = current.y - last.y;
                    // A parent may take the gesture only when the image cannot move that way.
                    if (getParent() != null) {
                        // A finger moving right gives a positive delta and asks whether the image
                        // can show more on its left; if it can, the parent may not intercept, and
                        // at the edge the parent may take the swipe.
                        getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally((int) -deltaX));
                    }
                    translateImage(deltaX, deltaY);
                    notifyImageChanged();
                }
                last.set(current);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_POINTER_UP leaves another finger down, so panning continues; UP and
                // CANCEL end it.
                dragging = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
                if (dragging) {
                    // The lifting finger is at getActionIndex, so the anchor moves to pointer 1
                    // when pointer 0 lifts and to pointer 0 otherwise, avoiding a jump on the next
                    // move.
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    last.set(event.getX(keep), event.getY(keep));
                }
                break;
        }
        setImageMatrix(matrix);
        if (userTouchListener != null) {
            userTouchListener.onTouch(v, event);
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public final void notifyImageChanged() {
        if (touchImageViewListener != null) {
            touchImageViewListener.onImageChanged();
        }
    }

    /**
     * Scales by factor around the focus point. With clamp set, the zoom stays within minScale and
     * maxScale.
     */
    public final void scaleImage(float factor, float focusX, float focusY, boolean clamp) {
        // Example: at zoom 2.5 a factor of 1.5 aims at 3.75, above maxScale 3, so the factor
        // becomes 1.2 and the zoom 3.
        float target = normalizedScale * factor;
        if (clamp) {
            if (target > maxScale) {
                factor = maxScale / normalizedScale;
                target = maxScale;
            } else if (target < minScale) {
                factor = minScale / normalizedScale;
                target = minScale;
            }
        }
        normalizedScale = target;
        // Scaling around the focus keeps that point fixed on screen, until fixTranslation shifts
        // the image back within its bounds.
        matrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(matrix);
    }

    public final void translateImage(float deltaX, float deltaY) {
        // An image that fits an axis does not move along it.
        if (getImageWidth() <= viewWidth) deltaX = 0;
        if (getImageHeight() <= viewHeight) deltaY = 0;
        matrix.postTranslate(deltaX, deltaY);
        fixTranslation();
    }

    /**
     * Centres an axis on which the image fits, and otherwise keeps the view covered.
     */
    public final void fixTranslation() {
        matrix.getValues(values);
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        float fixX = getFixedTranslation(transX, viewWidth, getImageWidth());
        float fixY = getFixedTranslation(transY, viewHeight, getImageHeight());
        matrix.postTranslate(fixX - transX, fixY - transY);
    }

    public final float getFixedTranslation(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f;
        }
        // Example: content 2160 in a view of 1080 may sit from -1080 to 0, so 50 becomes 0 and
        // -1200 becomes -1080; content 540 in 1080 always sits at 270.
        return Math.max(viewSize - contentSize, Math.min(trans, 0f));
    }

    public final float getImageWidth() {
        return fitWidth * normalizedScale;
    }

    public final float getImageHeight() {
        return fitHeight * normalizedScale;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        matrix.getValues(values);
        float transX = values[Matrix.MTRANS_X];
        if (getImageWidth() <= viewWidth) {
            return false;
        }
        if (direction < 0) {
            return transX < 0f;
        }
        // The 1 pixel margin keeps float rounding at the right edge from reporting room to scroll.
        return transX + getImageWidth() > viewWidth + 1f;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        matrix.getValues(values);
        float transY = values[Matrix.MTRANS_Y];
        if (getImageHeight() <= viewHeight) {
            return false;
        }
        if (direction < 0) {
            return transY < 0f;
        }
        return transY + getImageHeight() > viewHeight + 1f;
    }

    public final void cancelFling() {
        if (fling != null) {
            // A Fling still posted finds its scroller finished on the next frame and stops.
            fling.scroller.forceFinished(true);
            fling = null;
        }
    }

    /**
     * Animates the zoom to targetZoom over 300 ms, keeping the focus point in place while it moves
     * toward the centre of the view. Without stretchToSuper the target is kept within minScale and
     * maxScale.
     */
    public class DoubleTapZoom implements Runnable {
        public static final long DURATION = 300;
        public final long startTime;
        public final float startZoom;
        public final float targetZoom;
        public final float focusX;
        public final float focusY;
        public final boolean stretchToSuper;
        public final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        public DoubleTapZoom(float targetZoom, float focusX, float focusY, boolean stretchToSuper) {
            this.startTime = System.currentTimeMillis();
            // Captured once, so run interpolates from the zoom at construction.
            this.startZoom = normalizedScale;
            this.targetZoom = stretchToSuper ? targetZoom : Math.max(minScale, Math.min(targetZoom, maxScale));
            this.focusX = focusX;
            this.focusY = focusY;
            this.stretchToSuper = stretchToSuper;
            cancelFling();
        }

        @Override
        public void run() {
            // Fraction of the duration elapsed, capped at 1 so the last frame lands exactly on the
            // target.
            float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) DURATION);
            float zoom = startZoom + interpolator.getInterpolation(t) * (targetZoom - startZoom);
            // Turns the desired absolute zoom into a factor from the current one; example: at 1.5
            // aiming for 2 the factor is about 1.333.
            scaleImage(zoom / normalizedScale, focusX, focusY, !stretchToSuper);
            notifyImageChanged();
            // Reposts itself each frame until the full duration has passed.
            if (t < 1f) {
                postOnAnimation(this);
            }
        }
    }

    /**
     * Keeps the image moving after a fling until the scroller stops or the image reaches an edge.
     */
    public class Fling implements Runnable {
        public final OverScroller scroller;
        public int currX;
        public int currY;

        public Fling(int velocityX, int velocityY) {
            scroller = new OverScroller(getContext());
            matrix.getValues(values);
            int startX = (int) values[Matrix.MTRANS_X];
            int startY = (int) values[Matrix.MTRANS_Y];
            // When the image is wider than the view, X may range from viewWidth minus the image
            // width up to 0, e.g. -1080 to 0 for 2160 in 1080; otherwise both bounds are startX
            // and the fling stays put on that axis.
            int minX = getImageWidth() > viewWidth ? viewWidth - (int) getImageWidth() : startX;
            int minY = getImageHeight() > viewHeight ? viewHeight - (int) getImageHeight() : startY;
            int maxX = getImageWidth() > viewWidth ? 0 : startX;
            int maxY = getImageHeight() > viewHeight ? 0 : startY;
            // The scroller works directly in translation coordinates, so its positions are matrix
            // offsets.
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
            currX = startX;
            currY = startY;
        }

        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                fling = null;
                return;
            }
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // Moves by the change since the previous frame; translateImage and fixTranslation then
            // keep the image within bounds.
            translateImage(newX - currX, newY - currY);
            currX = newX;
            currY = newY;
            setImageMatrix(matrix);
            notifyImageChanged();
            // Reposts until the scroller reports it is finished.
            postOnAnimation(this);
        }
    }
}
