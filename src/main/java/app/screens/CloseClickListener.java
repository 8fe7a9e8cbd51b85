package app.screens;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
	public final UserProfileFragment window;

	public CloseClickListener (UserProfileFragment window) {
		this.window = window;
	}

	@Override
	public void onClick (View v) {
		UserProfileFragment.ProfileListener listener = window.listener;
		if (listener != null) {
			// Opens the edit window in the activity of the window that owns the listener
			ProfileListenerImpl handler = (ProfileListenerImpl) listener;
			EditUserDataWindow editWindow = new EditUserDataWindow();
			handler.outer.getMainActivity().showWindow(editWindow, true);
		}
	}

}
