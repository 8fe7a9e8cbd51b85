/*
 * Shows a bitmap as a MosaicDrawable inside a frame drawable. setImageBitmap swaps the mosaic and
 * requests layout. onMeasure derives the size from the bitmap's aspect ratio, onLayout fits the
 * mosaic to the padded area and centres the frame around its grid, and onDraw paints the frame and
 * then the mosaic, drawing nothing without an image. Becoming visible starts the forward
 * animation, and becoming hidden stops both animators and clears the tiles. The animating flag is
 * saved and restored so that a running animation resumes.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.widget.MosaicDrawable;

import java.util.Iterator;

import pl.elnezo.tapon.mobile.R;

import app.util.DimensionUtils;

public class ImageBoxView extends View {

    public Drawable frameDrawable;
    public MosaicDrawable imageDrawable;
    public boolean animating;

    public ImageBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.frameDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.e_3_r5_p10, null);
        if (frameDrawable != null)
            frameDrawable.setCallback(this);
    }

    /**
     * Cancels both animators, sets each tile's alpha to 0, then redraws.
     */
    public void stopAnimation() {
        if (imageDrawable != null) {
            animating = false;
            if (imageDrawable.forwardAnimator != null)
                imageDrawable.forwardAnimator.cancel();
            if (imageDrawable.reverseAnimator != null)
                imageDrawable.reverseAnimator.cancel();
            Iterator<MosaicDrawable.Tile> itr =
                    imageDrawable.tiles.iterator();

            while (itr.hasNext())
                (itr.next()).tileAlpha = 0f;

            imageDrawable.invalidateSelf();
        }
    }

    public void startAnimation() {
        if (imageDrawable != null) {
            animating = true;
            // The reverse animator is cancelled first so that it does not run alongside the
            // forward one.
            if (imageDrawable.reverseAnimator != null)
                imageDrawable.reverseAnimator.cancel();
            if (imageDrawable.forwardAnimator != null)
                imageDrawable.forwardAnimator.start();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (imageDrawable != null) {
            // The mosaic fills the area inside the padding.
            imageDrawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() -
                                    getPaddingRight(), getHeight() - getPaddingBottom());

            if (frameDrawable != null) {
                int padding = DimensionUtils.dpToPx(10);
                Point gridSize = imageDrawable.gridSize;

                // right and bottom hold the centre of the padded area, and the frame spans the
                // grid size plus 10dp on each side around it. Example: width 300, no padding, a
                // grid 200 wide and 10dp = 30px give a centre of 150 and a half-width of (200 +
                // 60) / 2 = 130, so the frame runs from 20 to 280.
                int left = getPaddingLeft();
                int right = left + ((getWidth() - getPaddingLeft() - getPaddingRight()) / 2);
                int top = getPaddingTop();
                int bottom = top + ((getHeight() - getPaddingTop() - getPaddingBottom()) / 2);

                frameDrawable.setBounds(right - ((gridSize.x + padding * 2) / 2),
                                        bottom - ((gridSize.y + padding * 2) / 2),
                                        right + ((gridSize.x + padding * 2) / 2),
                                        bottom + ((gridSize.y + padding * 2) / 2));
            }
        }
    }

    public MosaicDrawable getDrawable() {
        return imageDrawable;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (imageDrawable != null) {
            // The frame is drawn first so that the mosaic lies on top.
            if (frameDrawable != null)
                frameDrawable.draw(canvas);
            imageDrawable.draw(canvas);
        }
    }

    // Keeps the bitmap's aspect ratio when only one dimension is given.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            MosaicDrawable drawable = getDrawable();
            int targetHeight = 0;
            if (drawable == null) {
                setMeasuredDimension(0, 0);
                return;
            }
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // AT_MOST sizes count as 0, so a wrap_content side is derived from the other side.
            if (widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.UNSPECIFIED) {
                widthSize = 0;
            }
            if (heightMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.UNSPECIFIED) {
                heightSize = 0;
            }
            if (heightSize != 0 || widthSize != 0) {
                if (heightSize == 0) {
                    // Example: an exact width of 300 and a 400x200 bitmap give ceil(300 * 200 /
                    // 400) = 150. Since 150 < 300, the top and bottom padding are added. A result
                    // at or above the width is used without padding.
                    targetHeight = (int) Math.ceil((float) widthSize * drawable.getIntrinsicHeight() /
                            drawable.getIntrinsicWidth());

                    setMeasuredDimension(widthSize,
                                         targetHeight < widthSize ? targetHeight +
                                                                    getPaddingTop() + getPaddingBottom() : targetHeight);
                    return;

                }
                if (widthSize == 0) {
                    setMeasuredDimension((int) Math.ceil((float) heightSize * drawable.getIntrinsicWidth() /
                            drawable.getIntrinsicHeight()), heightSize);
                    return;
                }
            }
            // Reached when both sides are given, which uses them as they are, or when both are 0,
            // which gives 0x0.
            setMeasuredDimension(widthSize, heightSize);
        } catch (Exception e) {
            // Any exception while measuring falls back to the framework's default size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            animating = bundle.getBoolean("anim");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
        // startAnimation does nothing until a bitmap is set.
        if (animating)
            startAnimation();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("anim", animating);
        return bundle;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (imageDrawable != null) {
            if (visibility == View.VISIBLE) {
                startAnimation();
            } else {
                stopAnimation();
            }
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        // The old mosaic is detached so that it can no longer invalidate this view.
        if (imageDrawable != null)
            imageDrawable.setCallback(null);

        if (bitmap == null) {
            imageDrawable = null;
            requestLayout();
            invalidate();
        } else {
            // The mosaic is built at the screen density. requestLayout runs onMeasure and onLayout
            // again so that the mosaic gets its bounds.
            imageDrawable = new MosaicDrawable(bitmap, getResources().getDisplayMetrics().density);
            imageDrawable.setCallback(this);
            requestLayout();
        }
    }

    @Override
    public boolean verifyDrawable(Drawable drawable) {

        return drawable == imageDrawable ||
               drawable == frameDrawable ||
               super.verifyDrawable(drawable);
    }
}
