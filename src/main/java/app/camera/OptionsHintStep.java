/*
 * Tutorial step for the options card. detachTarget scrolls the cards window to the card, and 300
 * ms later attachTarget looks the view up.
 */
package app.camera;

import pl.elnezo.tapon.mobile.R;

import app.screens.LoyaltyCardsWindow;

public class OptionsHintStep implements TutorialManager.HintCallback {
    public final LoyaltyCardsWindow cardsWindow;

    public OptionsHintStep(TutorialManager tutorialManager, LoyaltyCardsWindow cardsWindow) {
        this.cardsWindow = cardsWindow;
    }

    @Override
    public long getDelay() {
        return 300L;
    }

    @Override
    public void attachTarget(TutorialManager.HintItem hintItem) {
        // Looking the view up after the scroll finds it where it now sits. A null result makes the
        // manager move on to the next hint.
        hintItem.target = this.cardsWindow.findCardView(R.id.optionsView, false);
    }

    @Override
    public void detachTarget(TutorialManager.HintItem hintItem) {
        this.cardsWindow.scrollToCard(R.id.optionsView);
    }
}
