/*
 * Opens the promotion details screen for a tapped row, passing the promotion id as "promotionId".
 * The screen is shown through the main activity of the window that owns the adapter's listener,
 * and with no listener set the tap is ignored.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Promotion;
import app.screens.PromotionDetailsFragment;
import app.screens.MyPromotionsWindow;

public class PromotionClickListener implements View.OnClickListener {

	public final MyPromotionsAdapter adapter;
	public final Promotion promotion;

	public PromotionClickListener(MyPromotionsAdapter adapter, Promotion promotion) {
		this.adapter = adapter;
		this.promotion = promotion;
	}

	@Override
	public void onClick(View v) {
		// itemListener must be a MyPromotionsWindow.PromotionListener, or this cast throws.
		if (adapter.itemListener != null) {
			MyPromotionsWindow.PromotionListener listener =
					(MyPromotionsWindow.PromotionListener) adapter.itemListener;
			PromotionDetailsFragment details = new PromotionDetailsFragment();
			Bundle args = new Bundle();
			args.putLong("promotionId", promotion.id);
			details.setArguments(args);
			// The second argument to showWindow is true, as it is in the other click listeners
			// here.
			listener.fragment.getMainActivity().showWindow(details, true);
		}
	}
}
