/*
 * Abstract ExpandingListView animation listener that gives its subclasses the MessagesFragment
 * they act on; each subclass must supply onAnimationFinished.
 */
package app.screens;

import pl.elnezo.tapon.mobile.views.widgets.ExpandingListView;

/**
 * Holds the screen it was created for.
 */
public abstract class ExpandingListCallback implements ExpandingListView.AnimationListener {
    public final MessagesFragment screen;

    public ExpandingListCallback(MessagesFragment screen) {
        this.screen = screen;
    }

    public abstract void onAnimationFinished();
}
