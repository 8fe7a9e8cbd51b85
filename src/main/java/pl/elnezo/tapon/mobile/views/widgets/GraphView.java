/*
 * A touch-driven bar chart view: a BarChartDrawable is set as its background, and touches become
 * scrolling, flinging, pinch zoom, double-tap zoom, crosshair marking and column selection.
 * TouchListener passes every event to the scale and gesture detectors first and then acts on the
 * shared interactionMode, which those detectors, FlingRunnable and ZoomAnimator also set through
 * setInteractionMode. Fling and zoom animations are Runnables that repost themselves on each
 * animation frame until they finish. Left and right edge glows exist only while over-scroll is
 * allowed; touch and fling pull them and draw() paints them. While the view owns a gesture, the
 * parent is told not to intercept touches.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

import app.widget.BarChartDrawable;

import java.util.ArrayList;
import androidx.core.widget.EdgeEffectCompat;

public class GraphView extends View {

    /**
     * The current zoom is multiplied by the detector's factor and clamped into [minScale,
     * maxScale]; for example zoom 3.5 × 1.5 = 5.25 becomes 4. The chart is then zoomed around the
     * pinch focus x.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = getScale();
            float newScale = scale * detector.getScaleFactor();
            newScale = Math.max(minScale, newScale);
            newScale = Math.min(maxScale, newScale);

            chartDrawable.zoomAt(newScale, detector.getFocusX());

            return true;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Passing true also stores SCALING in savedInteractionMode. onScaleEnd passes false,
            // so SCALING stays saved until the touch ends, and the ACTION_UP tap check then skips
            // column selection after a pinch.
            setInteractionMode(GraphView.this, INTERACTION_SCALING, true);

            requestDisallowIntercept(GraphView.this, true);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            setInteractionMode(GraphView.this, INTERACTION_NONE, false);

        }
    }
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling that starts while an earlier one is still running stops the earlier scroller
            // first. The old runnable then sees it as finished on its next frame and drops it.
            if (flingRunnable != null && flingRunnable.scroller != null) {
                setInteractionMode(GraphView.this, INTERACTION_NONE, true);
                flingRunnable.scroller.forceFinished(true);
            }
            flingRunnable = new FlingRunnable((int) velocityX, (int) velocityY);
            postOnAnimation(flingRunnable);

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return performClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (interactionMode != INTERACTION_NONE) {
                return false;
            }

            // do a zoom animation
            float targetScale = getScale() == maxScale ? minScale : maxScale;
            ZoomAnimator zoomAnimator = new ZoomAnimator(targetScale, e.getX());
            postOnAnimation(zoomAnimator);

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            performLongClick();
        }
    }

    /**
     * The scroller works on the negated scroll offset, so the range [0, maxScroll] becomes
     * [-maxScroll, 0]. For example maxScroll 600 and offset 200 give startX -200 and bounds
     * -600..0. When the offset is at or past maxScroll, both bounds equal startX and the fling
     * cannot move.
     */
    public class FlingRunnable implements Runnable {
        public OverScroller scroller;
        public int edgeX;

        public FlingRunnable(int velocityX, int velocityY) {
            setInteractionMode(GraphView.this, INTERACTION_FLINGING, true);
            scroller = new OverScroller(GraphView.this.getContext());
            float mScroller = chartDrawable.scrollOffset;
            int startX = -(int) mScroller;
            int minX;
            int maxX;

            if (mScroller < chartDrawable.getMaxScroll()) {
                minX = -(int) chartDrawable.getMaxScroll();
                maxX = 0;
            } else {
                minX = startX;
                maxX = startX;
            }

            // This is the scroller x at the right end of the content; run() compares against it to
            // detect reaching that edge.
            edgeX = -(int) chartDrawable.getMaxScroll();
            int y0 = 0;
            int scrollerFinalY = 0;

            scroller.fling(startX, y0, velocityX, velocityY, minX, maxX, scrollerFinalY, scrollerFinalY);
        }


        @Override
        public void run() {
            OverScroller scroller = this.scroller;

            // Clearing the scroller is what onFling and ACTION_DOWN check to decide whether a
            // fling is still active.
            if (scroller.isFinished()) {
                this.scroller = null;
                return;
            }

            if (scroller.computeScrollOffset()) {
                // Reaching either end hands the remaining velocity to that side's glow, but only
                // while the glow is idle, so it is not restarted every frame. The edgeX != 0 test
                // requires a scroll range to exist; without one, both ends sit at 0.
                if (scroller.getCurrX() == 0 && edgeX != 0) {
                    if (leftEdgeEffect != null && leftEdgeEffect.isFinished()) {
                        leftEdgeEffect.onAbsorb((int) scroller.getCurrVelocity());
                    }
                } else if (scroller.getCurrX() == edgeX && edgeX != 0) {
                    if (rightEdgeEffect != null && rightEdgeEffect.isFinished()) {
                        rightEdgeEffect.onAbsorb((int) scroller.getCurrVelocity());
                    }
                }

                // The scroller position is negated back into a scroll offset, and the runnable
                // runs again next frame while the scroller is still computing.
                setScroll(-scroller.getCurrX());
                postOnAnimation(this);
            }
        }
    }

    public class TouchListener implements OnTouchListener {

        public int activePointerId;
        public float overscrollDistance;
        public PointF lastTouch = new PointF();
        public boolean startedOnChart;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detectors see each event before the switch below, so their callbacks can change
            // interactionMode first.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);

            int pointerIndex = event.findPointerIndex(activePointerId);

            // When the tracked pointer is not in this event, pointer 0 takes over and lastTouch
            // resets to its position, so the first delta is zero.
            if (pointerIndex == -1) {
                pointerIndex = 0;
                activePointerId = event.getPointerId(pointerIndex);

                lastTouch.set(event.getX(pointerIndex), event.getY(pointerIndex));
            }

            PointF currentTouch = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));

            // All these modes share the same handling. ANIMATING falls to the default branch, so
            // touches are consumed but ignored while a double-tap zoom runs.
            switch (interactionMode) {

                case INTERACTION_NONE:
                case INTERACTION_SCROLLING:
                case INTERACTION_MARKING:
                case INTERACTION_FLINGING:
                case INTERACTION_SCALING:
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastTouch.set(currentTouch);

                            if (flingRunnable != null && flingRunnable.scroller != null) {
                                setInteractionMode(GraphView.this, INTERACTION_NONE, true);
                                flingRunnable.scroller.forceFinished(true);
                            }

                            // Crosshair marking can begin only from a touch that went down inside
                            // the chart area.
                            startedOnChart = chartDrawable.isTouchInside(currentTouch.x, currentTouch.y);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float dx = currentTouch.x - lastTouch.x;
                            float dy = currentTouch.y - lastTouch.y;

                            // Horizontal movement past touchSlop starts scrolling and is tested
                            // first, so it wins when both directions pass. Otherwise vertical
                            // movement past touchSlop that stays inside the chart starts marking.
                            // Until one applies, lastTouch is not advanced, so movement adds up
                            // from the down point: with touchSlop 8, moves of 5 and then 5 start
                            // scrolling on the second.
                            if (interactionMode == INTERACTION_NONE) {
                                if (Math.abs(dx) > touchSlop) {
                                    setInteractionMode(GraphView.this, INTERACTION_SCROLLING, true);
                                    requestDisallowIntercept(GraphView.this, true);

                                } else if (startedOnChart && Math.abs(dy) > touchSlop && chartDrawable.isTouchInside(currentTouch.x, currentTouch.y)) {
                                    setInteractionMode(GraphView.this, INTERACTION_MARKING, true);
                                    requestDisallowIntercept(GraphView.this, true);

                                } else {
                                    break;
                                }
                            }

                            switch (interactionMode) {
                                case INTERACTION_SCROLLING:

                                    // Overscroll builds up only while the offset sits at 0 or at
                                    // maxScroll and the drag keeps the sign already built up. For
                                    // example at offset 0, dx +30 then +20 gives 50; a following
                                    // dx -10 resets it to 0.
                                    if (chartDrawable.getMaxScroll() > 0) {
                                        if ((chartDrawable.scrollOffset == 0 || chartDrawable.scrollOffset == chartDrawable.getMaxScroll()) &&
                                                (dx > 0 && overscrollDistance >= 0 || dx < 0 && overscrollDistance <= 0)) {
                                            overscrollDistance += dx;
                                        } else {
                                            overscrollDistance = 0;
                                        }
                                    } else {
                                        overscrollDistance = 0;
                                    }


                                    // One null check covers both glows because setOverScrollMode
                                    // creates and clears them together.
                                    if (leftEdgeEffect != null) {
                                        if (overscrollDistance > 0) {
                                            // The pull is a fraction of the width; for example 50
                                            // px on a 500 px view gives 0.1. The vertical position
                                            // is mirrored for the left glow, which draw() rotates
                                            // by 270 degrees, but not for the right glow, which is
                                            // rotated by 90.
                                            float pullDistanceH = overscrollDistance / getWidth();
                                            float pullDistanceV = 1 - currentTouch.y / getHeight();
                                            leftEdgeEffect.onPull(pullDistanceH, pullDistanceV);
                                            // Releasing the opposite glow stops both edges glowing
                                            // at once when the drag reverses.
                                            if (!rightEdgeEffect.isFinished()) {
                                                rightEdgeEffect.onRelease();
                                            }

                                        } else if (overscrollDistance < 0) {
                                            float pullDistanceH = -overscrollDistance / getWidth();
                                            float pullDistanceV = currentTouch.y / getHeight();
                                            rightEdgeEffect.onPull(pullDistanceH, pullDistanceV);
                                            if (!leftEdgeEffect.isFinished()) {
                                                leftEdgeEffect.onRelease();
                                            }

                                        }
                                    }

                                    // Dragging right (dx > 0) lowers the offset, so the bars
                                    // follow the finger.
                                    chartDrawable.setScrollOffset(chartDrawable.scrollOffset - dx);
                                    break;

                                case INTERACTION_MARKING:
                                    chartDrawable.updateCrosshair(currentTouch.y, true);
                                    break;

                                case INTERACTION_SCALING:
                                    break;

                                // Any other mode leaves the move unhandled and does not advance
                                // lastTouch.
                                default:
                                    return true;
                            }
                            // lastTouch advances only after a handled move, so each dx is the
                            // change since the previous event.
                            lastTouch.set(currentTouch.x, currentTouch.y);
                            break;
                        case MotionEvent.ACTION_UP:
                            // A touch counts as a tap only if no mode was entered during it and
                            // none is still saved, for example from a pinch. Tapping the selected
                            // column again, or a spot that maps to -1, clears the selection.
                            if (interactionMode == INTERACTION_NONE && savedInteractionMode == INTERACTION_NONE) {
                                int index = getDraggedColumnIndex(currentTouch.x, currentTouch.y);

                                if (getActiveColumnIndex() != index) {
                                    setColumnActive(index);
                                } else {
                                    setColumnActive(-1);
                                }
                            }

                            // Ending the touch resets both modes, lets the glows animate back,
                            // clears overscroll and lets the parent intercept again.
                            setInteractionMode(GraphView.this, INTERACTION_NONE, true);
                            if (leftEdgeEffect != null) {
                                // release all edge effects
                                leftEdgeEffect.onRelease();
                                rightEdgeEffect.onRelease();
                            }

                            overscrollDistance = 0;
                            requestDisallowIntercept(GraphView.this, false);
                            break;
                        // Cancel resets the mode and interception but leaves overscrollDistance
                        // and the glows as they are.
                        case MotionEvent.ACTION_CANCEL:
                            setInteractionMode(GraphView.this, INTERACTION_NONE, true);
                            requestDisallowIntercept(GraphView.this, false);
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            int pointerIndex1 = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                            int pointerId = event.getPointerId(pointerIndex1);
                            if (pointerId == activePointerId) {
                                // This was our active pointer going up. Choose a new
                                // active pointer and adjust accordingly.
                                int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
                                float dx2 = event.getX(newPointerIndex) - lastTouch.x;

                                Log.i("test", "delta:" + dx2);
                                lastTouch.offset(dx2, 0);
                                activePointerId = event.getPointerId(newPointerIndex);
                            }
                            break;
                    }
                    return true;

                default:
                    break;
            }
            return true;
        }

        /**
         * The touch x is shifted into content space and divided by the slot width; for example x
         * 130, scrollOffset 200, paddingLeft 10 and slot 40 give 320 / 40 = 8. Inside the chart
         * area the index is kept only if it names a bar and y is below that bar's top. Touches
         * above topMargin, left of the content, or with no slot width give -1.
         */
        private int getDraggedColumnIndex(float x, float y) {
            int index = -1;
            float barSlotWidth = chartDrawable.getBarSlotWidth();

            if (barSlotWidth > 0 && y >= chartDrawable.topMargin) {
                float verticalOffset = x + chartDrawable.scrollOffset - chartDrawable.paddingLeft;

                if (verticalOffset >= 0) {
                    index = (int) (verticalOffset / barSlotWidth);

                    // below the chart area the column index is kept as is
                    if (!(y > chartDrawable.getBounds().height() - chartDrawable.bottomMargin)
                            && (index < 0 || index >= chartDrawable.bars.size()
                            || !(y > chartDrawable.getBounds().height() - chartDrawable.getBarHeight(index) - chartDrawable.bottomMargin))) {
                        index = -1;
                    }
                }
            }

            return index;
        }
    }

    /**
     * Each frame takes the elapsed fraction of 500 ms, capped at 1, eases it with
     * accelerate-decelerate and blends the start and target scales. For example start 1, target 4
     * and t = 0.5 give an eased value of 0.5 and a scale of 2.5. The ratio step multiplies the
     * current scale back out, so newScale equals the blended value.
     */
    public class ZoomAnimator implements Runnable {
        public long startTime;
        public float startScale;
        public float targetScale;
        public float pivotX;
        public AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        public ZoomAnimator(float targetScale, float pivotX) {
            // ANIMATING makes the touch listener ignore events and onDoubleTap refuse new zooms
            // until the last frame resets the mode.
            setInteractionMode(GraphView.this, INTERACTION_ANIMATING, true);

            this.startTime = System.currentTimeMillis();
            this.startScale = getScale();
            this.targetScale = targetScale;
            this.pivotX = pivotX;
        }

        @Override
        public void run() {

            float zoomTime = 500;   // miliseconds

            float t = (System.currentTimeMillis() - startTime) / zoomTime;
            t = Math.min(1f, t);

            float interpolatedRatio = interpolator.getInterpolation(t);
            float interpolatedTarget = (targetScale - startScale) * interpolatedRatio + startScale;

            float ratio = interpolatedTarget / getScale();
            float newScale = getScale() * ratio;
            chartDrawable.zoomAt(newScale, pivotX);

            if (interpolatedRatio < 1f) {
                postOnAnimation(this);
            } else {
                setInteractionMode(GraphView.this, INTERACTION_NONE, true);
            }
        }
    }

    public static class DataPoint {
        public float value;
        public String label;

        public DataPoint(float value, String label) {
            this.value = value;
            this.label = label;
        }
    }

    /**
     * The mode ids are only ever compared with one another.
     */
    private static final int INTERACTION_NONE = 1;
    private static final int INTERACTION_SCROLLING = 2;
    private static final int INTERACTION_MARKING = 3;
    private static final int INTERACTION_SCALING = 4;
    private static final int INTERACTION_FLINGING = 5;
    private static final int INTERACTION_ANIMATING = 6;


    public BarChartDrawable chartDrawable;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public int interactionMode;
    /**
     * This holds the last mode set with isGestureFinished true; the ACTION_UP tap check reads it.
     */
    public int savedInteractionMode;
    public float maxScale;
    public float minScale;
    public float touchSlop;
    public FlingRunnable flingRunnable;
    public EdgeEffectCompat leftEdgeEffect;
    public EdgeEffectCompat rightEdgeEffect;

    /**
     * The chart drawable becomes the background, so the View's own background drawing paints the
     * chart. Newer API levels use setBackground and older ones the deprecated setter.
     */
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;
        chartDrawable = new BarChartDrawable(null, Color.RED, density);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(chartDrawable);
        } else {
            //noinspection deprecation
            setBackgroundDrawable(chartDrawable);
        }

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getContext(), new GestureListener());

        maxScale = 4;
        minScale = 1;

        interactionMode = INTERACTION_NONE;
        savedInteractionMode = INTERACTION_NONE;
        touchSlop = ViewConfiguration.getTouchSlop();
        // Padding is copied into the drawable before label measuring and re-zooming, because both
        // use it.
        chartDrawable.paddingLeft = getPaddingLeft();
        chartDrawable.paddingRight = getPaddingRight();
        chartDrawable.measureBarLabels();
        chartDrawable.zoomCentered(chartDrawable.zoom);
        super.setOnTouchListener(new TouchListener());

        // Calling setPadding again with the current values repeats the drawable's padding sync
        // through the override, now that chartDrawable exists.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }




    public int getActiveColumnIndex() {
        return chartDrawable.selectedIndex;
    }

    public float getScale() {
        return chartDrawable.zoom;
    }

    public void setColumnActive(int index) {
        // Out-of-range indexes mean no selection; for example index 10 with 5 bars is stored as
        // -1.
        chartDrawable.selectedIndex = index < 0 || index >= chartDrawable.bars.size() ? -1 : index;
        chartDrawable.invalidateSelf();
    }

    public void setColumnColor(int[] colors) {
        // A gradient needs at least two colours, so shorter or null arrays are ignored.
        if (colors != null && colors.length >= 2) {
            chartDrawable.gradientColors = colors;
            chartDrawable.updateGradient();
        }
    }

    public void setData(ArrayList<DataPoint> dataPoints) {
        float values[] = new float[dataPoints.size()];
        String labels[] = new String[dataPoints.size()];

        for (int i = 0; i < dataPoints.size(); i++) {
            values[i] = dataPoints.get(i).value;
            labels[i] = dataPoints.get(i).label;
        }

        // The drawable is stopped before its bars are rebuilt, and started again at the end only
        // when there is at least one bar.
        chartDrawable.stop();
        chartDrawable.bars.clear();
        // Because maxValue starts at 0, it never drops below 0; an all-negative data set leaves it
        // at 0.
        chartDrawable.maxValue = 0;
        chartDrawable.selectedIndex = -1;
        boolean hasLabels = labels.length >= values.length;
        for (int i = 0; i < values.length; i++) {
            chartDrawable.bars.add(new BarChartDrawable.Bar(values[i], hasLabels ? labels[i] : null));
            if (chartDrawable.maxValue < values[i]) {
                chartDrawable.maxValue = values[i];
            }
        }
        // After the rebuild, bar heights and labels are recomputed, zoom resets to 1 and the
        // crosshair moves to the y of value 0.
        chartDrawable.updateBarHeights(true);
        chartDrawable.measureBarLabels();
        chartDrawable.zoomCentered(1.0f);
        chartDrawable.updateCrosshair(chartDrawable.valueToY(0.0f), false);
        if (!chartDrawable.bars.isEmpty()) {
            chartDrawable.start();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // The null check is needed because setPadding can run before the constructor assigns
        // chartDrawable.
        if (chartDrawable != null) {
            chartDrawable.paddingLeft = left;
            chartDrawable.paddingRight = right;
            chartDrawable.measureBarLabels();
            chartDrawable.zoomCentered(chartDrawable.zoom);
        }
    }

    public void setSelectedColumnColor(int color) {
        chartDrawable.strokePaint.setColor(color);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


    public static void requestDisallowIntercept(GraphView graphView, boolean disallowIntercept) {
        // A view with no parent has no one to ask, so the request is skipped.
        if (graphView.getParent() != null) {
            graphView.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Both glows are created together and dropped together, so a non-null leftEdgeEffect
        // always means rightEdgeEffect exists; the touch and draw code rely on this.
        if (mode != OVER_SCROLL_NEVER) {
            if (leftEdgeEffect == null) {
                Context context = getContext();
                leftEdgeEffect = new EdgeEffectCompat(context);
                rightEdgeEffect = new EdgeEffectCompat(context);
            }
        } else {
            leftEdgeEffect = null;
            rightEdgeEffect = null;
        }
        super.setOverScrollMode(mode);
    }

    /**
     * The glows are drawn over the chart, clipped to leave the bottom margin clear. Each is
     * rotated onto its vertical edge, which is why setSize gets height and width swapped.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (leftEdgeEffect != null){
            final int scrollX = (int) chartDrawable.scrollOffset;
            final int maxScroll = (int) chartDrawable.getMaxScroll();
            final int width = getWidth();
            final int height = getHeight();

            if (!leftEdgeEffect.isFinished()) {
                final int restoreCount = canvas.save();
                canvas.clipRect(0, 0, width, height - (int) chartDrawable.bottomMargin);
                canvas.translate(-scrollX, 0);

                canvas.rotate(270, height / 2, height / 2);
                leftEdgeEffect.setSize(height, width);
                if (leftEdgeEffect.draw(canvas) && leftEdgeEffect != null) {

                    int width1 = getWidth();
                    int height1 = getHeight();
                    // While a glow is still animating, only its quarter of the view is redrawn;
                    // for width 800 that is x 0..200 on the left and 600..800 on the right.
                    invalidate(0, 0, (int) (0.25 * width1), height1);
                }
                canvas.restoreToCount(restoreCount);
            }
            if (!rightEdgeEffect.isFinished()) {
                final int restoreCount = canvas.save();
                canvas.clipRect(0, 0, width, height - (int) chartDrawable.bottomMargin);
                // At the right end, where scrollX equals maxScroll, this shift reduces to width -
                // height. Combined with the 90-degree rotation, that places the glow on the right
                // edge.
                canvas.translate(-scrollX + maxScroll + (width - height), 0);

                canvas.rotate(90, height / 2, height / 2);
                rightEdgeEffect.setSize(height, width);
                if (rightEdgeEffect.draw(canvas) && rightEdgeEffect != null){
                    int width1 = getWidth();
                    int height1 = getHeight();
                    invalidate((int) (0.75 * width1), 0, width1, height1);
                }

                canvas.restoreToCount(restoreCount);
            }
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        final float scrollRange = chartDrawable.getMaxScroll();
        if (scrollRange == 0) return false;

        if (direction < 0) {
            return chartDrawable.scrollOffset > 0;
        } else {
            return chartDrawable.scrollOffset < chartDrawable.getMaxScroll();
        }
    }

    public void setScale(float scale) {
        chartDrawable.zoomCentered(scale);
    }

    public void setScroll(float scroll) {
        chartDrawable.setScrollOffset(scroll);
    }

    /**
     * savedInteractionMode changes only when isGestureFinished is true, so a mode set with false
     * leaves the saved one in place.
     */
    public static void setInteractionMode(GraphView graphView, int interactionMode, boolean isGestureFinished) {
        graphView.interactionMode = interactionMode;
        if (isGestureFinished) {
            graphView.savedInteractionMode = interactionMode;
        }
    }
}
