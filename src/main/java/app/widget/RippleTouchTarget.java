/*
 * Contract to switch a ripple on or off and read the last X and Y.
 */
package app.widget;

public interface RippleTouchTarget {
    void setRippleEnabled(boolean enable);
    float getLastX();
    float getLastY();
}
