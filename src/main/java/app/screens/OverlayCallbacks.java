/*
 * Declares a pair of callbacks, onShow and onHide, taking no arguments and returning nothing.
 */
package app.screens;

public interface OverlayCallbacks {
    void onShow();
    void onHide();
}
