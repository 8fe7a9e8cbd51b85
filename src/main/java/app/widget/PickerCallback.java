package app.widget;

import pl.elnezo.tapon.mobile.views.widgets.ScrollDirection;

/**
 * Receives value changes and scroll progress from a number picker.
 */
public interface PickerCallback {
    void onValueChanged(int value, boolean input, boolean finished);
    void onScroll(ScrollDirection direction);
    void onScrollFinished();
}
