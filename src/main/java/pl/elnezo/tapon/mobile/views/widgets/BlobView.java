/*
 * Hosts a WaveDrawable as the view's background and forwards position, gap, offset and the debug
 * flag into its public fields. Each change invalidates both the drawable and the view. Position
 * changes either jump directly or, in smooth mode, shift every wave point along with them.
 * startAnimation starts the drawable only when it is not already running.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import app.widget.WaveDrawable;

public class BlobView extends View {

    public WaveDrawable blobDrawable;

    public BlobView(Context context, AttributeSet attrs) {
        super(context, attrs);

        blobDrawable = new WaveDrawable();

        // Uses setBackground on API levels above Jelly Bean and the older setBackgroundDrawable
        // otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            setBackground(blobDrawable);
        else
            setBackgroundDrawable(blobDrawable);

        // In the layout editor the drawable gets fixed bounds (screen width by half of it) and
        // preset values, so a static preview can render.
        if (isInEditMode()) {
            int width = getResources().getDisplayMetrics().widthPixels;
            blobDrawable.setBounds(0, 0, width, width / 2);
            blobDrawable.position = 0.6f;
            blobDrawable.invalidateSelf();
            blobDrawable.offset = 0.1f;
            blobDrawable.invalidateSelf();
            blobDrawable.gap = 0.3f;
            blobDrawable.invalidateSelf();
            blobDrawable.showDebug = true;
            blobDrawable.invalidateSelf();
            blobDrawable.setFrame(1000);
        }
    }

    /**
     * Smooth moves depend on the drawable's bounds being set, because the shift is measured in
     * pixels of its current height.
     */
    public void applyPosition(float value, boolean smooth) {

        if (smooth) {
            // Smooth moves shift every point by the position change in pixels. position and
            // target move by the same amount, so their difference is kept. Example: 0.5 → 0.6 at
            // height 200 gives delta -20, so every y grows by 20.
            float delta = (blobDrawable.position - value) * blobDrawable.getBounds().height();
            blobDrawable.position = value;
            for (int i = 0; i < blobDrawable.points.size(); i++) {
                blobDrawable.points.get(i).position.y -= delta;
                blobDrawable.points.get(i).target.y -= delta;
            }
            blobDrawable.invalidateSelf();
        } else {
            // Without smoothing only position changes, and the points keep their coordinates.
            blobDrawable.position = value;
            blobDrawable.invalidateSelf();
        }

        invalidate();
    }

    public void startAnimation() {

        // Checking isRunning first keeps repeated calls from restarting the drawable.
        if (blobDrawable.isRunning())
            return;

        blobDrawable.start();
    }

    public float getPosition() {

        return blobDrawable.position;
    }

    public void setDebug(boolean debug) {

        blobDrawable.showDebug = debug;
        blobDrawable.invalidateSelf();
        invalidate();
    }

    public void setGap(float gap) {

        blobDrawable.gap = gap;
        blobDrawable.invalidateSelf();
        invalidate();
    }

    public void setOffset(float offset) {

        blobDrawable.offset = offset;
        blobDrawable.invalidateSelf();
        invalidate();
    }

    /**
     * Set blob position.
     *
     * @param value Blob position.
     */
    public void setPosition(float value) {

        applyPosition(value, false);
    }

}
