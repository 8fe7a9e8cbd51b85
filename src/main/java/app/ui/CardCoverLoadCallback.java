/*
 * Picasso load callback for one loyalty card row. Either outcome hides the row's progress bar, and
 * a failed load also shows the company name view.
 */
package app.ui;

import android.view.View;
import com.squareup.picasso.Callback;

public class CardCoverLoadCallback implements Callback {

    public final LoyaltyCardsAdapter.CardViewHolder holder;

    public CardCoverLoadCallback(final LoyaltyCardsAdapter outer, LoyaltyCardsAdapter.CardViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        holder.progressBar.setVisibility(View.GONE);
        holder.companyNameView.setVisibility(View.VISIBLE);
    }
}
