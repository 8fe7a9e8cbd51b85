package app.widget;

import pl.elnezo.tapon.mobile.views.widgets.ScrollDirection;

/**
 * Receives touch-down, scroll position and release direction from an ObservableScrollView.
 */
public interface PickerCallback {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
    void onTouchReleased(ScrollDirection direction);
    void onTouchDown();
}
