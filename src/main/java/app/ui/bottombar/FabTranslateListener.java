package app.ui.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Moves the fab sideways by D(translationOffset), then calls m with a listener that calls z on the
 * bar.
 */
public class FabTranslateListener extends FloatingActionButton.a_2 {
    public final BottomAppBar bottomAppBar;
    public final int translationOffset;

    public FabTranslateListener(
            BottomAppBar bottomAppBar, int translationOffset) {
        super();
        this.bottomAppBar = bottomAppBar;
        this.translationOffset = translationOffset;
    }

    @Override
    public void a(FloatingActionButton fab) {
        fab.setTranslationX(bottomAppBar.D(translationOffset));
        // The inner b callback calls z once m reports back.
        fab.m(new FloatingActionButton.a_2() {
                 @Override
                 public void b(FloatingActionButton fab) {
                     BottomAppBar.z(bottomAppBar);
                 }
             },
                true);
    }
}
