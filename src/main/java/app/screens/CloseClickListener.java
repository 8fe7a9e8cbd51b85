package app.screens;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
	public final UserProfileFragment window;

	public CloseClickListener (UserProfileFragment window) {
		this.window = window;
	}

	@Override
	public void onClick (View v) {
		UserProfileFragment.ProfileClickHandler listener = window.listener;
		if (listener != null) {
			// Opens the edit window in the activity of the window that owns the listener
			ProfileWindow$EditClickHandler handler = (ProfileWindow$EditClickHandler) listener;
			EditUserDataWindow editWindow = new EditUserDataWindow();
			handler.this$0.getMainActivity().showWindow(editWindow, true);
		}
	}

}
