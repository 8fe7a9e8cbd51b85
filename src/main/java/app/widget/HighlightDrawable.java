/*
 * Draws fading horizontal gradient bands over rectangles taken from views. To request a band, set
 * targetView and shift, then change the bounds. onBoundsChange takes that view's frame, widens it
 * by shift times the view's width on each side, and passes it to addHighlight. Each Highlight
 * keeps its rect, its gradient shader and a 0..1 progress. Its own ObjectAnimator drives progress
 * through alphaProperty, whose setter invalidates the drawable. draw then paints each band with
 * its progress scaled by the drawable's alpha.
 */
package app.widget;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;

/**
 * Drawable that can animate a highlighting on the screen.
 */
public class HighlightDrawable extends Drawable {

    /**
     * Bands in insertion order: draw paints them in this order, and findHighlight returns the
     * first one whose rect matches.
     */
    public ArrayList<Highlight> highlights;

    public Paint paint;

    /**
     * Drawable-wide alpha, 0..255, multiplied into each band's own opacity in draw.
     */
    public int alpha = 255;

    /**
     * One-shot request: the next onBoundsChange uses it and then sets it back to null.
     */
    public View targetView;

    /**
     * Fraction of targetView's width added on each side of the band; reset to 0 after use.
     */
    public float shift;

    /**
     * Creates instance of the drawable.
     */
    public HighlightDrawable() {
        highlights = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns the view's bounds within its parent.
     */
    public static Rect boundsOf(View view) {
        return new Rect(
                view.getLeft(),
                view.getTop(),
                view.getRight(),
                view.getBottom()
        );
    }

    /**
     * Adds a highlight for the given rect, or reuses the existing one, and fades it in.
     */
    public void addHighlight(Rect r) {
        // Matching uses Rect.equals, so a rect with the same four edges reuses the existing band
        // instead of adding a second one.
        Highlight h = findHighlight(r);
        if (h == null) {
            h = new Highlight();
            h.rect = r;
            h.progress = 0.0f;
            // The gradient runs horizontally across the rect: transparent at both ends and alpha
            // 0xEE in the middle. CLAMP repeats the end colors outside the rect.
            h.shader = new LinearGradient(
                    r.left, r.top, r.right, r.top,
                    new int[]{0x005ADBAE, 0xEE5ADBAE, 0x005ADBAE},
                    null,
                    Shader.TileMode.CLAMP
            );
            highlights.add(h);
        }
        // Stops any running fade, including a fade-out, before deciding whether to fade in. Its
        // listeners are removed first, so the fade-out's end listener never fires for a band that
        // has just been re-added.
        h.cancelAnimator();
        // Animates only when the band is not already fully opaque. With a single target value,
        // ofFloat starts from the property's current value. Example: progress 0.6 maps to 153, so
        // the band fades from 0.6 to 1 over 300 ms.
        if ((int) (h.progress * 255f) != 255) {
            h.cancelAnimator();
            h.animator = ObjectAnimator.ofFloat(h, h.alphaProperty, 1.0f);
            h.animator.setDuration(300);
            h.animator.start();
        }
    }

    /**
     * Returns the highlight covering exactly the given rect, or null.
     */
    public final Highlight findHighlight(Rect r) {
        for (int i = 0; i < highlights.size(); i++) {
            if (highlights.get(i).rect.equals(r)) {
                return highlights.get(i);
            }
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < highlights.size(); i++) {
            paint.setShader(highlights.get(i).shader);
            // Example: progress 0.5 gives 127; with a drawable alpha of 128, that becomes
            // (int)(127 × 0.502) = 63.
            int alpha = (int) (highlights.get(i).progress * 255);
            if (this.alpha < 255) {
                alpha = (int) (alpha * (this.alpha / 255f));
            }
            paint.setAlpha(alpha);
            canvas.drawRect(highlights.get(i).rect, paint);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (targetView != null) {
            Rect r = boundsOf(targetView);
            // Example: a view 200 px wide with shift 0.1 grows by 20 px on each side.
            r.left -= (int) (shift * targetView.getWidth());
            r.right += (int) (shift * targetView.getWidth());
            addHighlight(r);
            // Clearing the request stops later bounds changes from highlighting this view again.
            targetView = null;
            shift = 0;
        }
    }

    @Override
    public int getAlpha() {
        return this.alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * This drawable applies no color filter to its paint.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * One band. It is an inner class so that alphaProperty's setter can invalidate the enclosing
     * drawable.
     */
    public class Highlight {

        /**
         * The drawable whose list holds this highlight.
         */
        public final HighlightDrawable owner = HighlightDrawable.this;

        /**
         * Float property that animates this highlight's opacity.
         */
        public final Property<Highlight, Float> alphaProperty = new Property<Highlight, Float>(Float.class, "alpha") {

            @Override
            public Float get(Highlight object) {
                return object.progress;
            }

            @Override
            public void set(Highlight object, Float value) {
                // The animator calls this on every frame; invalidateSelf schedules a draw that
                // uses the new progress.
                object.progress = value;
                invalidateSelf();
            }
        };

        public ObjectAnimator animator;

        public Rect rect;

        /**
         * Opacity from 0 to 1; draw turns it into 0..255 by multiplying by 255.
         */
        public float progress;

        public Shader shader;

        /**
         * Fades the given highlight out.
         */
        public static void fadeOut(Highlight h) {
            // Animates progress from its current value to 0 over 300 ms, replacing any fade that
            // is running. AnimationCleanupListener receives the end event.
            h.cancelAnimator();
            h.animator = ObjectAnimator.ofFloat(h, h.alphaProperty, 0.0f);
            h.animator.setDuration(300);
            h.animator.addListener(new AnimationCleanupListener(h));
            h.animator.start();
        }

        /**
         * Cancels the running animation and drops its listeners.
         */
        public final void cancelAnimator() {
            // Listeners are removed before cancel, because cancel would otherwise deliver
            // onAnimationEnd to them, for example to a fade-out's cleanup listener.
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
                animator = null;
            }
        }
    }
}
