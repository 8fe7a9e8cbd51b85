/*
 * Tutorial step for the company logo card. The manager calls detachTarget to scroll to the card,
 * waits 300 ms, then calls attachTarget to find the view.
 */
package app.camera;

import pl.elnezo.tapon.mobile.R;

import app.screens.LoyaltyCardsWindow;

public class CompanyLogoHintStep implements TutorialManager.HintCallback {
    public final LoyaltyCardsWindow cardsWindow;

    public CompanyLogoHintStep(TutorialManager tutorialManager, LoyaltyCardsWindow cardsWindow) {
        this.cardsWindow = cardsWindow;
    }

    @Override
    public long getDelay() {
        return 300L;
    }

    @Override
    public void attachTarget(TutorialManager.HintItem hintItem) {
        // The view is looked up only after the scroll. If the lookup returns null, the manager
        // skips on to the next hint.
        hintItem.target = this.cardsWindow.findCardView(R.id.companyLogoView, false);
    }

    @Override
    public void detachTarget(TutorialManager.HintItem hintItem) {
        this.cardsWindow.scrollToCard(R.id.companyLogoView);
    }
}
