/*
 * A tutorial hint step that waits 300 ms, then aims the hint at the collect-points card of a
 * loyalty cards window.
 */
package app.camera;

import pl.elnezo.tapon.mobile.R;

import app.screens.LoyaltyCardsWindow;

public class CollectPointsStep implements TutorialManager.HintCallback{

    public final LoyaltyCardsWindow pageLayout;

    public CollectPointsStep(TutorialManager tutorialManager, LoyaltyCardsWindow page) {
        this.pageLayout = page;
    }

    @Override
    public long getDelay() {
        return 300;
    }

    @Override
    public void attachTarget(TutorialManager.HintItem hintItem) {
        hintItem.target = pageLayout.findCardView(R.id.collectPointsContainer, false);
    }

    @Override
    public void detachTarget(TutorialManager.HintItem hintItem) {
        // On detach, the window scrolls to the same card id the target was taken from, so that
        // card is left in view.
        pageLayout.scrollToCard(R.id.collectPointsContainer);
    }
}
