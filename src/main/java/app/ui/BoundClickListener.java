package app.ui;

import android.view.View;

import app.model.LoyaltyCard;
import app.screens.LoyaltyCardsWindow;

public class BoundClickListener implements View.OnClickListener {
	public final LoyaltyCard item;
	public final LoyaltyCardsAdapter adapter;

	public BoundClickListener(LoyaltyCardsAdapter adapter, LoyaltyCard item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// Does nothing until a callback is set, and the callback must be a CompanyListener or the
		// cast throws.
		if (adapter.itemClickCallback != null) {
			((LoyaltyCardsWindow.CompanyListener) adapter.itemClickCallback).onItemClick(v, item);
		}
	}
}
