/*
 * Runnable that queues tutorial hints for the given fragment and starts the tutorial. It acts only
 * when no transition is pending, the fragment is attached with its view created, and the tutorial
 * is not already visible, skipped or dismissed. Promotions, loyalty cards and receipts folder
 * screens each enqueue their own hint keys with target views and optional step objects, then the
 * three footer hints. If the queue is non-empty, the tutorial overlay becomes visible and shows
 * the first hint.
 */
package app.json;

import android.view.View;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

import app.screens.BaseLocationFragment;
import app.screens.LoyaltyCardsListFragment;
import app.screens.LoyaltyCardsWindow;
import app.screens.ReceiptsFoldersFragment;
import app.screens.MainPromotionsWindow;

import app.camera.CollectPointsStep;
import app.camera.TutorialManager;
import app.camera.CompanyLogoHintStep;
import app.camera.OptionsHintStep;
import app.camera.UserPointsHintStep;
import app.camera.UserGiftCardsHintStep;
import app.camera.BlankStep;

public class ToolbarIconsUpdater implements Runnable
{
    public final MainActivity activity;
    public final BaseLocationFragment fragment;

    public ToolbarIconsUpdater(MainActivity activity, BaseLocationFragment fragment)
    {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        // A fragment that is detached or has no view yet is skipped, since the hint targets below
        // are looked up in its views.
        if (!activity.transitionPending && fragment.getMainActivity() != null && fragment.viewCreated)
        {
            final TutorialManager tutorial = activity.tutorialHelper;

            // A visible overlay blocks this method, so running it again while the tutorial is
            // showing does not enqueue the same hints twice.
            if (tutorial.rootView.getVisibility() != View.VISIBLE && !tutorial.skipped && !tutorial.dismissed)
            {
                final boolean promotions = (fragment instanceof MainPromotionsWindow);
                final boolean cards = (fragment instanceof LoyaltyCardsWindow);
                final boolean receipts = (fragment instanceof ReceiptsFoldersFragment);

                if (promotions)
                {
                    final MainPromotionsWindow promotionsWindow = ((MainPromotionsWindow)fragment);
                    // A missing action bar or promotions list gives a null target instead of
                    // throwing.
                    tutorial.enqueueHint("actionbarSideMenuIcon", (promotionsWindow.getActionBar() != null) ? promotionsWindow.getActionBar().getLeftButton() : null, null);
                    tutorial.enqueueHint("actionbarSpotlightIcon", promotionsWindow.searchButton, null);
                    tutorial.enqueueHint("actionbarMessagesIcon", promotionsWindow.messagesButton, null);
                    tutorial.enqueueHint("mainWindowPromotionCompanyLogo", (promotionsWindow.promotionsList != null) ? promotionsWindow.promotionsList.findViewById(R.id.logoView) : null, null);
                    tutorial.enqueueHint("mainWindowPromotionCover", (promotionsWindow.promotionsList != null) ? promotionsWindow.promotionsList.findViewById(R.id.coverView) : null, null);
                }
                else if (cards)
                {
                    final LoyaltyCardsWindow cardsWindow = ((LoyaltyCardsWindow)fragment);
                    tutorial.enqueueHint("actionbarSpotlightIcon", cardsWindow.searchButton, null);
                    tutorial.enqueueHint("actionbarMessagesIcon", cardsWindow.messagesButton, null);
                    // Some hints have a null target view.
                    tutorial.enqueueHint("myCardWindowAddReceiptButton", null, null);
                    // Card hints look up views inside the current card and attach a step object
                    // built from the tutorial and this window.
                    tutorial.enqueueHint("myCardWindowCompanyLogo", cardsWindow.findCardView(R.id.companyLogoView, true), new CompanyLogoHintStep(tutorial, cardsWindow));
                    tutorial.enqueueHint("myCardWindowRemoveProgramButton", cardsWindow.findCardView(R.id.optionsView, true), new OptionsHintStep(tutorial, cardsWindow));
                    tutorial.enqueueHint("myCardWindowUserStatisticsButton", cardsWindow.findCardView(R.id.userPointsContainer, true), new UserPointsHintStep(tutorial, cardsWindow));
                    tutorial.enqueueHint("myCardWindowUserGiftCardButton", cardsWindow.findCardView(R.id.userGiftCardsContainer, true), new UserGiftCardsHintStep(tutorial, cardsWindow));
                    tutorial.enqueueHint("myCardWindowAddReceiptFromCompanyButton", cardsWindow.findCardView(R.id.collectPointsContainer, true), new CollectPointsStep(tutorial, cardsWindow));

                    // Podświetlenie przycisku dodawania programów lojalnościowych
                    final LoyaltyCardsListFragment cardsFragment = cardsWindow.getCardsFragment();
                    // The add-program button is targeted only when the pager is on page 0 and the
                    // cards fragment exists. Otherwise the hint gets null.
                    final View addProgramButton = (cardsFragment != null && cardsWindow.cardsPager.getCurrentItem() == 0) ? cardsFragment.addButton : null;
                    tutorial.enqueueHint("myCardWindowAddProgramButton", addProgramButton, new BlankStep(tutorial));
                }
                else if (receipts)
                {
                    final ReceiptsFoldersFragment receiptsFoldersWindow = (ReceiptsFoldersFragment)fragment;
                    tutorial.enqueueHint("actionbarSpotlightIcon", receiptsFoldersWindow.searchButton, null);
                    tutorial.enqueueHint("actionbarMessagesIcon", receiptsFoldersWindow.messagesButton, null);
                    tutorial.enqueueHint("receiptsWindowStatisticsIcon", null, null);
                    tutorial.enqueueHint("receiptsWindowMonthlyStatistics", null, null);
                    tutorial.enqueueHint("receiptsWindowBudgetsIcon", null, null);
                    tutorial.enqueueHint("receiptsWindowAddReceiptButton", null, null);
                    tutorial.enqueueHint("receiptsWindowAddFolderButton", null, null);
                }

                // Footer hints are queued after the screen's own hints, so they come last. Other
                // fragment types add no hints here.
                if (promotions || cards || receipts)
                {
                    tutorial.enqueueHint("footerPromotionsIcon", tutorial.activity.footerController.homeButton, null);
                    tutorial.enqueueHint("footerMyCardIcon", tutorial.activity.footerController.myCardsButton, null);
                    tutorial.enqueueHint("footerReceiptsIcon", tutorial.activity.footerController.receiptsButton, null);
                }

                // For fragments that queued nothing, the overlay stays hidden.
                if (!tutorial.hintQueue.isEmpty())
                {
                    // The overlay is shown before showNext presents the first hint.
                    tutorial.rootView.setVisibility(View.VISIBLE);
                    tutorial.showNext();
                }
            }
        }
    }
}
