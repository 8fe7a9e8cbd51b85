package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

/**
 * Static helpers for colours, drawables, backgrounds, paddings and scrolling of views.
 */
public class ColorUtils {

    /**
     * The colour of a colour resource.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * A copy of the drawable resource tinted with the colour, so other users of the drawable keep
     * its own colours.
     */
    public static Drawable getTintedDrawable(Resources resources, int drawableRes, int color) {
        Drawable drawable = ResourcesCompat.getDrawable(resources, drawableRes, null);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Sets the background resource (0 removes the background). With keepPadding the view keeps the
     * padding it had, which a new background would otherwise replace with its own.
     */
    public static void setBackground(View view, int drawableRes, boolean keepPadding) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(drawableRes);
        if (keepPadding) {
            view.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Tints the view's background with the colour. Colour 0 (transparent) removes the tint.
     */
    public static void setBackgroundTint(View view, int color) {
        Drawable background = view.getBackground();
        if (background == null) {
            return;
        }
        background = background.mutate();
        if (color == 0) {
            background.clearColorFilter();
        } else {
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        view.setBackground(background);
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Scrolls the scroll view so that the target view lies inside the visible part of the window,
     * for example above an open keyboard.
     */
    public static void scrollToView(Rect visibleRect, View scrollView, View target) {
        if (visibleRect == null || scrollView == null || target == null) {
            return;
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        int top = location[1];
        int bottom = top + target.getHeight();
        if (bottom > visibleRect.bottom) {
            scrollView.scrollBy(0, Math.min(bottom - visibleRect.bottom, top - visibleRect.top));
        } else if (top < visibleRect.top) {
            scrollView.scrollBy(0, top - visibleRect.top);
        }
    }

    /**
     * As above, with the visible part of the activity's window.
     */
    public static void scrollToView(Context context, View scrollView, View target) {
        if (!(context instanceof Activity)) {
            return;
        }
        Rect visibleRect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        scrollToView(visibleRect, scrollView, target);
    }

    /**
     * Changes only the bottom padding of the view.
     */
    public static void setBottomPadding(View view, int padding) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
    }

    /**
     * Sets the height in the view's layout params.
     */
    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Flips the check box. Used when a link inside the check box's label is tapped, so the
     * toggle the same tap causes on the check box is undone.
     */
    public static void toggleChecked(CheckBox checkBox) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * The first EditText in the view group, searching depth first, or null.
     */
    public static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
