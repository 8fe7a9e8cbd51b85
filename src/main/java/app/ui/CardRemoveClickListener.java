/*
 * Handles a tap on a card's remove control in the my-cards list. It opens a confirmation dialog
 * whose confirm and cancel buttons get their own listeners, both built from the fragment behind
 * the adapter's listener, and the confirm listener also gets the tapped assignment.
 */
package app.ui;

import android.view.View;

import pl.elnezo.tapon.mobile.R;

import app.model.ShopAssignment;
import app.screens.CardRemoveCancelClickListener;
import app.screens.MyCardsFragment;
import app.screens.RemoveCardConfirmListener;
import app.util.DimensionUtils;

/**
 * The card is removed only after the user confirms. RemoveCardConfirmListener handles
 * confirmation, and CardRemoveCancelClickListener handles cancel.
 */
public class CardRemoveClickListener implements View.OnClickListener {
    public final MyCardsListAdapter owner;
    public final ShopAssignment item;

    public CardRemoveClickListener(MyCardsListAdapter owner, ShopAssignment item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // A tap does nothing when the adapter has no listener. Otherwise the cast expects a
        // MyCardsFragment.MyCardsCallback, and any other listener type throws ClassCastException.
        if (owner.myCardsListener != null) {
            MyCardsFragment fragment = ((MyCardsFragment.MyCardsCallback) owner.myCardsListener).fragment;
            DimensionUtils.showConfirmDialog(fragment.getMainActivity(), fragment.getString(R.string.window_my_cards_dialog_title),
                    fragment.getString(R.string.window_my_cards_dialog_question),
                    fragment.getString(R.string.window_my_cards_dialog_confirm), new RemoveCardConfirmListener(fragment, item),
                    fragment.getString(R.string.window_my_cards_dialog_cancel), new CardRemoveCancelClickListener(fragment));
        }
    }
}
