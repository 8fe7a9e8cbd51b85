/*
 * Paints a bitmap through a BitmapShader into a rounded rectangle or, when circular is set, an
 * oval, with an optional border stroked on top. toRoundedDrawable converts other drawables into
 * this form, recursing through layers and rasterizing anything that has no bitmap. onBoundsChange
 * stores the bounds and calls updateBounds, which turns scaleType and borderWidth into a shader
 * matrix and the rectangles that draw uses. updateBounds has to run again after scaleType or
 * borderWidth changes, because draw only reads the rectangles it computed. The border colour
 * follows the drawable state through borderColor.
 */
package app.widget;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.widget.ImageView;

import app.math.MathUtils;

public class RoundedBitmapDrawable extends Drawable {
    public static final int DEFAULT_PAINT_FLAGS;
    public final int bitmapHeight;
    public final int bitmapWidth;
    public ColorStateList borderColor;
    /**
     * Used for both corner radii; ignored when circular is set.
     */
    public float cornerRadius;
    public ImageView.ScaleType scaleType;
    public final BitmapShader shader;
    public final Paint bitmapPaint = new Paint();
    public final RectF viewBounds = new RectF();
    /**
     * Area filled with the bitmap; every updateBounds case sets it equal to innerBounds.
     */
    public final RectF drawBounds = new RectF();
    /**
     * The bitmap's own pixel rectangle, the source of every matrix mapping.
     */
    public final RectF bitmapRect = new RectF();
    /**
     * Image area inset by half the border width, so a stroke centred on it ends flush with the
     * outer edge.
     */
    public final RectF innerBounds = new RectF();
    public final Matrix shaderMatrix = new Matrix();
    public boolean circular = false;
    public float borderWidth = 0.0f;
    public final Paint borderPaint = new Paint();

    static {
        DEFAULT_PAINT_FLAGS = 0;
    }

    /**
     * Returns null for null and returns an instance of this class as it is. A LayerDrawable has
     * each layer converted in place and is itself returned. A BitmapDrawable's bitmap is wrapped
     * directly.
     */
    public static Drawable toRoundedDrawable(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof RoundedBitmapDrawable) {
                return drawable;
            }
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int numberOfLayers = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < numberOfLayers; i++) {
                    // Layers are replaced by their index, and the call recurses into nested
                    // LayerDrawables. setDrawable(int, Drawable) exists from API 23; below it
                    // layers can only be replaced by their id.
                    Drawable rounded = toRoundedDrawable(layerDrawable.getDrawable(i));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        layerDrawable.setDrawable(i, rounded);
                    } else {
                        layerDrawable.setDrawableByLayerId(layerDrawable.getId(i), rounded);
                    }
                }
                return layerDrawable;
            }
            Bitmap bitmap = null;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    // Sizes below 1, such as -1 for a drawable with no intrinsic size, become 1,
                    // so the bitmap is never empty.
                    int width = Math.max(drawable.getIntrinsicWidth(), 1);
                    int height = Math.max(drawable.getIntrinsicHeight(), 1);
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // This changes the bounds of the drawable that was passed in.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }
            // If rendering threw, the input drawable comes back unchanged.
            return bitmap != null ? new RoundedBitmapDrawable(bitmap) : drawable;
        }
        return null;
    }

    public RoundedBitmapDrawable(Bitmap bitmap) {
        this.cornerRadius = 0.0f;
        this.borderColor = ColorStateList.valueOf(Color.BLACK);
        this.scaleType = ImageView.ScaleType.FIT_CENTER;
        int width = bitmap.getWidth();
        this.bitmapWidth = width;
        int height = bitmap.getHeight();
        this.bitmapHeight = height;
        this.bitmapRect.set(0.0f, 0.0f, width, height);
        // CLAMP repeats the bitmap's edge pixels wherever the fill area reaches past the mapped
        // image.
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.shader.setLocalMatrix(this.shaderMatrix);
        this.bitmapPaint.setStyle(Paint.Style.FILL);
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setShader(this.shader);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(this.borderColor.getColorForState(getState(), Color.BLACK));
        this.borderPaint.setStrokeWidth(this.borderWidth);
    }

    @Override // android.graphics.drawable.Drawable
    public void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        this.viewBounds.set(rect);
        updateBounds();
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        if (!this.circular) {
            if (this.borderWidth > 0.0f) {
                canvas.drawRoundRect(this.drawBounds, Math.max(this.cornerRadius, 0.0f), Math.max(this.cornerRadius, 0.0f), this.bitmapPaint);
                RectF borderRect = this.innerBounds;
                float radius = this.cornerRadius;
                canvas.drawRoundRect(borderRect, radius, radius, this.borderPaint);
                return;
            }
            RectF bitmapBounds = this.drawBounds;
            float bitmapRadius = this.cornerRadius;
            canvas.drawRoundRect(bitmapBounds, bitmapRadius, bitmapRadius, this.bitmapPaint);
        } else if (this.borderWidth > 0.0f) {
            canvas.drawOval(this.drawBounds, this.bitmapPaint);
            canvas.drawOval(this.innerBounds, this.borderPaint);
        } else {
            canvas.drawOval(this.drawBounds, this.bitmapPaint);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicHeight() {
        // The bitmap's pixel size is reported as the natural size used in layout.
        return this.bitmapHeight;
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicWidth() {
        return this.bitmapWidth;
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        // Corners, or the area outside the oval, stay unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int alpha) {
        // Only the bitmap paint changes, and the border keeps its own alpha; this setter and the
        // three below invalidate so the change shows at once.
        this.bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
        this.bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public void setFilterBitmap(boolean filter) {
        this.bitmapPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public void setDither(boolean dither) {
        this.bitmapPaint.setDither(dither);
        invalidateSelf();
    }

    // Recomputes the shader matrix and the fill/border rectangles for the current scale type.
    public final void updateBounds() {
        float scale;
        float offsetY;
        // scaleType must not be null here. The cases differ only in how they find innerBounds and
        // map the bitmap into it.
        switch (scaleType) {
            // No scaling: the bitmap is shifted by whole pixels that
            // MathUtils.scaledDifferencePlus computes from the inner and bitmap sizes.
            case CENTER:
                this.innerBounds.set(this.viewBounds);
                RectF centerBounds = this.innerBounds;
                float centerInset = this.borderWidth;
                centerBounds.inset(centerInset / 2.0f, centerInset / 2.0f);
                this.shaderMatrix.set(null);
                float translateX = (int) MathUtils.scaledDifferencePlus(this.innerBounds.width(), this.bitmapWidth, 0.5f, 0.5f);
                float innerHeight = this.innerBounds.height();
                int sourceHeight = this.bitmapHeight;
                this.shaderMatrix.setTranslate(translateX, (int) MathUtils.scaledDifferencePlus(innerHeight, sourceHeight, 0.5f, 0.5f));
                this.drawBounds.set(this.innerBounds);
                break;
            case CENTER_CROP:
                this.innerBounds.set(this.viewBounds);
                RectF cropBounds = this.innerBounds;
                float cropInset = this.borderWidth;
                cropBounds.inset(cropInset / 2.0f, cropInset / 2.0f);
                this.shaderMatrix.set(null);
                float offsetX = 0.0f;
                // This compares aspect ratios by cross-multiplying. If the bitmap is relatively
                // wider, height sets the scale and the overflow is split between left and right.
                // Example: a 200 x 100 bitmap in a 100 x 100 area gets scale 1 and offsetX -50.
                if (this.bitmapWidth * this.innerBounds.height() > this.innerBounds.width() * this.bitmapHeight) {
                    scale = this.innerBounds.height() / this.bitmapHeight;
                    offsetX = (this.innerBounds.width() - (this.bitmapWidth * scale)) * 0.5f;
                    offsetY = 0.0f;
                } else {
                    scale = this.innerBounds.width() / this.bitmapWidth;
                    offsetY = (this.innerBounds.height() - (this.bitmapHeight * scale)) * 0.5f;
                }
                this.shaderMatrix.setScale(scale, scale);
                // Offsets are rounded to whole pixels and moved by half the border width to match
                // the inset of innerBounds.
                this.shaderMatrix.postTranslate(((int) (offsetX + 0.5f)) + this.borderWidth / 2.0f, ((int) (offsetY + 0.5f)) + this.borderWidth / 2.0f);
                this.drawBounds.set(this.innerBounds);
                break;
            case CENTER_INSIDE:
                this.shaderMatrix.set(null);
                // This only ever shrinks. Example: 400 x 200 in a 200 x 200 view scales by 0.5 to
                // 200 x 100 at y offset 50; the placed rect is then inset and refitted with FILL.
                float insideScale = (this.bitmapWidth > this.viewBounds.width() || this.bitmapHeight > this.viewBounds.height()) ? Math.min(this.viewBounds.width() / this.bitmapWidth, this.viewBounds.height() / this.bitmapHeight) : 1.0f;
                float insideX = (int) ((this.viewBounds.width() - (this.bitmapWidth * insideScale)) * 0.5f + 0.5f);
                float insideY = (int) ((this.viewBounds.height() - (this.bitmapHeight * insideScale)) * 0.5f + 0.5f);
                this.shaderMatrix.setScale(insideScale, insideScale);
                this.shaderMatrix.postTranslate(insideX, insideY);
                this.innerBounds.set(this.bitmapRect);
                this.shaderMatrix.mapRect(this.innerBounds);
                RectF insideBounds = this.innerBounds;
                float insideInset = this.borderWidth;
                insideBounds.inset(insideInset / 2.0f, insideInset / 2.0f);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.innerBounds, Matrix.ScaleToFit.FILL);
                this.drawBounds.set(this.innerBounds);
                break;
            case FIT_CENTER:
                this.innerBounds.set(this.bitmapRect);
                // This first mapping only locates the image. After the equal inset, FILL can scale
                // the axes differently. Example: 100 x 50 in 200 x 200 maps to y 50..150;
                // borderWidth 4 leaves 196 x 96, so x scales 1.96 and y 1.92.
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.viewBounds, Matrix.ScaleToFit.CENTER);
                this.shaderMatrix.mapRect(this.innerBounds);
                RectF fitCenterBounds = this.innerBounds;
                float fitCenterInset = this.borderWidth;
                fitCenterBounds.inset(fitCenterInset / 2.0f, fitCenterInset / 2.0f);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.innerBounds, Matrix.ScaleToFit.FILL);
                this.drawBounds.set(this.innerBounds);
                break;
            case FIT_START:
                this.innerBounds.set(this.bitmapRect);
                // Same as FIT_CENTER, but the image is aligned to the view's top-left before the
                // inset.
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.viewBounds, Matrix.ScaleToFit.START);
                this.shaderMatrix.mapRect(this.innerBounds);
                RectF fitStartBounds = this.innerBounds;
                float fitStartInset = this.borderWidth;
                fitStartBounds.inset(fitStartInset / 2.0f, fitStartInset / 2.0f);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.innerBounds, Matrix.ScaleToFit.FILL);
                this.drawBounds.set(this.innerBounds);
                break;
            case FIT_END:
                this.innerBounds.set(this.bitmapRect);
                // Same as FIT_CENTER, but aligned to the bottom-right.
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.viewBounds, Matrix.ScaleToFit.END);
                this.shaderMatrix.mapRect(this.innerBounds);
                RectF fitEndBounds = this.innerBounds;
                float fitEndInset = this.borderWidth;
                fitEndBounds.inset(fitEndInset / 2.0f, fitEndInset / 2.0f);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.innerBounds, Matrix.ScaleToFit.FILL);
                this.drawBounds.set(this.innerBounds);
                break;
            case FIT_XY:
                this.innerBounds.set(this.viewBounds);
                RectF fitXyBounds = this.innerBounds;
                float fitXyInset = this.borderWidth;
                fitXyBounds.inset(fitXyInset / 2.0f, fitXyInset / 2.0f);
                this.shaderMatrix.set(null);
                // Stretches the bitmap over the inset bounds without keeping its aspect ratio.
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.innerBounds, Matrix.ScaleToFit.FILL);
                this.drawBounds.set(this.innerBounds);
                break;
            default:
                // Handles MATRIX, the only ScaleType without its own case, in the same way as
                // FIT_CENTER.
                this.innerBounds.set(this.bitmapRect);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.viewBounds, Matrix.ScaleToFit.CENTER);
                this.shaderMatrix.mapRect(this.innerBounds);
                RectF defaultBounds = this.innerBounds;
                float defaultInset = this.borderWidth;
                defaultBounds.inset(defaultInset / 2.0f, defaultInset / 2.0f);
                this.shaderMatrix.setRectToRect(this.bitmapRect, this.innerBounds, Matrix.ScaleToFit.FILL);
                this.drawBounds.set(this.innerBounds);
                break;
        }
        this.shader.setLocalMatrix(this.shaderMatrix);
    }

    @Override // android.graphics.drawable.Drawable
    public boolean onStateChange(int[] stateSet) {
        // 0 is the fallback when no entry matches. Returning true reports a changed look; an
        // unchanged colour defers to the base class.
        int colorForState = this.borderColor.getColorForState(stateSet, 0);
        if (this.borderPaint.getColor() == colorForState) {
            return super.onStateChange(stateSet);
        }
        this.borderPaint.setColor(colorForState);
        return true;
    }

    @Override // android.graphics.drawable.Drawable
    public boolean isStateful() {
        // Only the border colour reacts to state, so state updates are requested only when
        // borderColor is stateful.
        return this.borderColor.isStateful();
    }
}
