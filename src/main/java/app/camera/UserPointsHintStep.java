package app.camera;

import pl.elnezo.tapon.mobile.R;

import app.screens.LoyaltyCardsWindow;

/**
 * Tutorial step for the user points container. It scrolls the cards window to it first, and 300 ms
 * later looks the container's view up as the hint target.
 */
public class UserPointsHintStep implements TutorialManager.HintCallback {
    public final LoyaltyCardsWindow cardsWindow;

    public UserPointsHintStep(TutorialManager tutorialManager, LoyaltyCardsWindow cardsWindow) {
        this.cardsWindow = cardsWindow;
    }

    @Override
    public long getDelay() {
        return 300L;
    }

    @Override
    public void attachTarget(TutorialManager.HintItem hintItem) {
        // Done after the scroll so the view is found where it now sits. A null result makes the
        // manager skip this hint.
        hintItem.target = this.cardsWindow.findCardView(R.id.userPointsContainer, false);
    }

    @Override
    public void detachTarget(TutorialManager.HintItem hintItem) {
        this.cardsWindow.scrollToCard(R.id.userPointsContainer);
    }
}
