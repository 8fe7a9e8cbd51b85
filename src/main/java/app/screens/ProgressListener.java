/*
 * When a savings amount is confirmed in the dialog, shows the edit progress, disables the goal
 * buttons, marks the window loading and sends addWishSavings with an AddSavingsCallback. Nothing
 * happens once the window is detached from its activity.
 */
package app.screens;

import api.request.ApiRequests;
import app.dialog.SavingGoalDialog;

public class ProgressListener implements SavingGoalDialog.ValueListener {
	public final ShoppingGoalDetailsWindow window;

	public ProgressListener (ShoppingGoalDetailsWindow window) {
		this.window = window;
	}

	@Override
	public void onValueConfirmed (double value) {
		if (window.getMainActivity() != null) {
			// A missing goal sends id 0.
			long goalId = window.goal != null ? window.goal.id : 0;
			window.showEditProgress();
			window.setButtonsEnabled(false);
			window.loading = true;
			window.getMainActivity().requestQueue.executeAsync(ApiRequests.addWishSavings(goalId, value), new AddSavingsCallback(window, window));
		}
	}

}
