/*
 * Contract for a component that shows, hides, reports visibility, accepts a preferred size and
 * updates.
 */
package app.widget;

public interface PreferredSizeHost {
    void show();
    void hide();
    boolean isShowing();
    void setPreferredSize(int size);
    void update();
}
