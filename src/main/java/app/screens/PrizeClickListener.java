/*
 * Click handler that shares the stored promotion through PromotionDetailsFragment.sharePromotion,
 * passing true as its third argument.
 */
package app.screens;

import android.view.View;

import app.model.Promotion;

public class PrizeClickListener implements View.OnClickListener {

	public final PromotionDetailsFragment window;
	public final Promotion prize;

	public PrizeClickListener(PromotionDetailsFragment window, Promotion prize) {
		this.window = window;
		this.prize = prize;
	}

	@Override
	public void onClick(View v) {
		PromotionDetailsFragment.sharePromotion(window, this.prize, true);
	}
}
