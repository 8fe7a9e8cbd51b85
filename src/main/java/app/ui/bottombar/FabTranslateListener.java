package app.ui.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Moves the fab sideways by D(translationOffset), then calls show with a listener that calls z on the
 * bar.
 */
public class FabTranslateListener extends FloatingActionButton.OnVisibilityChangedListener {
    public final BottomAppBar bottomAppBar;
    public final int translationOffset;

    public FabTranslateListener(
            BottomAppBar bottomAppBar, int translationOffset) {
        super();
        this.bottomAppBar = bottomAppBar;
        this.translationOffset = translationOffset;
    }

    @Override
    public void onHidden(FloatingActionButton fab) {
        fab.setTranslationX(bottomAppBar.D(translationOffset));
        // The inner onShown callback calls z once show reports back.
        fab.show(new FloatingActionButton.OnVisibilityChangedListener() {
                 @Override
                 public void onShown(FloatingActionButton fab) {
                     BottomAppBar.z(bottomAppBar);
                 }
             });
    }
}
