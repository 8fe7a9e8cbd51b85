/*
 * Names a scrolling state as one of three constants: stopped, moving up or moving down.
 */
package pl.elnezo.tapon.mobile.views.widgets;

public enum ScrollDirection {
    STOP,
    UP,
    DOWN,
}
