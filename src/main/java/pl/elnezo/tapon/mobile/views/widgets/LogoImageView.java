/*
 * Image view that fits its image to the centre and draws a stroked rectangle border over it.
 * Padding equal to the rounded-up border width keeps the image inside the border. The border's
 * bounds follow both size changes and setBorderSize.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LogoImageView extends AppCompatImageView {

    public ShapeDrawable borderDrawable;
    public float borderSize;

    public LogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // One pixel per density unit, rounded up: a density of 2.625 gives 3.
        this.borderSize = (float) Math.ceil(getResources().getDisplayMetrics().density * 1f);
        setScaleType(ScaleType.FIT_CENTER);

        borderDrawable = new ShapeDrawable();
        borderDrawable.setShape(new RectShape());
        borderDrawable.getPaint().setStrokeWidth(borderSize);
        borderDrawable.getPaint().setStyle(Paint.Style.STROKE);
        borderDrawable.getPaint().setColor(0xffe1e1e1);

        int pading = (int) Math.ceil(borderSize);
        setPadding(pading,pading,pading,pading);
        setWillNotDraw(false);
    }

    public void setBorderSize(float size) {
        borderSize = size;
        updateBorderBounds();
        int pading = (int) Math.ceil(borderSize);
        setPadding(pading, pading, pading, pading);
        invalidate();
    }

    public final void updateBorderBounds() {
        // The stroke is centred on the bounds, so they are inset by half its width, rounded up, to
        // keep it inside the view. A 3px border is inset 2px.
        int left = (int) Math.ceil(borderSize /2f);
        borderDrawable.setBounds(left,left,getWidth()-left,getHeight()-left);
        borderDrawable.getPaint().setStrokeWidth(borderSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A zero border width skips drawing the border.
        if(borderSize > 0f)
            borderDrawable.draw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBorderBounds();
    }

    public void setBorderColor(int color) {
        // Takes effect at the next draw, because no redraw is requested here.
        borderDrawable.getPaint().setColor(color);
    }

    @Override
    public boolean verifyDrawable(Drawable drawable) {
        return (drawable == borderDrawable) || (super.verifyDrawable(drawable));
    }
}
