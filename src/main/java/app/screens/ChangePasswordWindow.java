/*
 * Shows a change-password form with old, new and repeated password fields and a checkbox for
 * logging out other devices. submitPasswordChange checks the new password locally, then disables
 * and dims the form, shows the progress bar and posts the values to Account/changePassword with a
 * ChangePasswordCallback; enableFields and hideProgress undo that state. Tap and focus handlers go
 * through focusField, which either scrolls at once or stores pendingFocusView for onKeyboardShown
 * to scroll to after the keyboard spacer grows. Two text watchers clear the field error marks and
 * the message as the user types.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;

import app.model.ActionBarConfig;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.json.MapUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.ConfigurableScrollView;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;

public class ChangePasswordWindow extends BaseLocationFragment {
	public static final int REQUEST_CODE = 0;
	public HintEditText oldPasswordView;
	public HintEditText newPasswordView;
	public HintEditText repeatNewPasswordView;
	public View progressBar;
	public TextView errorInfoView;
	public View endButton;
	public ConfigurableScrollView scrollView;
	/**
	 * Field waiting to be scrolled into view; focusField sets it while the activity is not
	 * resumed, and the post in onKeyboardShown clears it after scrolling.
	 */
	public View pendingFocusView = null;
	/**
	 * Spacer whose height is 0 while the keyboard is hidden and 200dp while it is shown, giving
	 * the scroll view room to move lower fields above the keyboard.
	 */
	public View keyboardPaddingView;
	public CheckBox logoutOtherDevicesView;

	@Override
	public int getLayoutResId () {
		return R.layout.window_change_password;
	}

	/**
	 * The action bar gets a back button on the left and the change-password title, plus the
	 * default text style and colors.
	 */
	public ChangePasswordWindow () {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		builder.style.type = MyActionBar.LeftButtonAction.BACK;
		builder.style.titleResId = R.string.window_change_password_title;
		layoutFlags = builder.build();
	}

	@Override
	public void bindViews (View root, Bundle savedState) {
	}

	@Override
	public void setupViews (View root, Bundle savedState) {
		scrollView = (ConfigurableScrollView) root.findViewById(R.id.contentScrollView);
		oldPasswordView = (HintEditText) root.findViewById(R.id.oldPasswordView);
		newPasswordView = (HintEditText) root.findViewById(R.id.newPasswordView);
		repeatNewPasswordView = (HintEditText) root.findViewById(R.id.repeatNewPasswordView);
		progressBar = root.findViewById(R.id.smallProgressBar);
		errorInfoView = (TextView) root.findViewById(R.id.errorInfoView);
		endButton = root.findViewById(R.id.changePasswordEndButton);
		logoutOtherDevicesView = (CheckBox) root.findViewById(R.id.logoutOtherDevicesView);
		keyboardPaddingView = root.findViewById(R.id.keyboardPaddingView);

		// All three fields mask their text; the first two move on with Next, and the last ends
		// with Done, which the editor listener below turns into a submit.
		oldPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		newPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		repeatNewPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		oldPasswordView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		newPasswordView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		repeatNewPasswordView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Scrolling to a focused field is left to focusField rather than done by the scroll view
		// itself.
		scrollView.setScrollToChildAfterFocus(false);
		// Taps are handled as well as focus gains because tapping a field that already has focus
		// fires no focus change, yet it should still scroll into view.
		oldPasswordView.getInputView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				focusField(ChangePasswordWindow.this, oldPasswordView.getInputView());
			}
		});
		newPasswordView.getInputView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				focusField(ChangePasswordWindow.this, newPasswordView.getInputView());
			}
		});
		repeatNewPasswordView.getInputView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				focusField(ChangePasswordWindow.this, repeatNewPasswordView.getInputView());
			}
		});
		// Only gaining focus scrolls; losing focus does nothing.
		oldPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange (View v, boolean hasFocus) {
				if (hasFocus) {
					focusField(ChangePasswordWindow.this, oldPasswordView.getInputView());
				}
			}
		});
		newPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange (View v, boolean hasFocus) {
				if (hasFocus) {
					focusField(ChangePasswordWindow.this, newPasswordView.getInputView());
				}
			}
		});
		repeatNewPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange (View v, boolean hasFocus) {
				if (hasFocus) {
					focusField(ChangePasswordWindow.this, repeatNewPasswordView.getInputView());
				}
			}
		});
		// The watchers sit on the inner input views, so they run on every edit of the new or
		// repeated password.
		newPasswordView.inputView.addTextChangedListener(newPasswordWatcher);
		repeatNewPasswordView.inputView.addTextChangedListener(repeatPasswordWatcher);
		repeatNewPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
				// Submits on a hardware Enter key or the Done action, then returns false so the
				// default handling of the action still runs.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
					submitPasswordChange(ChangePasswordWindow.this);
				}
				return false;
			}
		});
		endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				submitPasswordChange(ChangePasswordWindow.this);
			}
		});
		// The form starts enabled with the progress bar hidden; only a valid submit disables it.
		enableFields();
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Scrolls right away only while the activity is resumed. Otherwise the field is remembered,
	 * and onKeyboardShown scrolls to it after the padding is laid out.
	 */
	public static void focusField (ChangePasswordWindow window, View field) {
		if (window.getMainActivity() != null && window.getMainActivity().isResumed()) {
			ColorUtils.scrollToView(window.getVisibleDisplayRect(), window.scrollView, field);
		} else {
			window.pendingFocusView = field;
		}
	}

	/**
	 * Validates before sending: the new password needs at least 8 characters and must equal the
	 * repeat, and the old password is not checked locally. Example: new "abc" with repeat "abd"
	 * marks both fields but shows only the too-short message, because the mismatch message is
	 * shown only when no earlier error was found.
	 */
	public static void submitPasswordChange (ChangePasswordWindow window) {
		String oldPass = window.oldPasswordView.getText();
		String newPass = window.newPasswordView.getText();
		String repeatNewPass = window.repeatNewPasswordView.getText();
		boolean logoutOtherDevices = window.logoutOtherDevicesView.isChecked();
		boolean error = false;
		// isEmpty also covers null, so length() is called only on a non-null string.
		if (TextUtils.isEmpty(newPass) || newPass.length() < 8) {
			window.newPasswordView.setError(true);
			window.showError(window.getString(R.string.window_change_password_error_to_short_password));
			error = true;
		}
		// An empty new password counts as a mismatch even if the repeat is empty too.
		if (TextUtils.isEmpty(newPass) || !newPass.equals(repeatNewPass)) {
			if (!error) {
				window.showError(window.getString(R.string.window_change_password_error_mismatch_password));
			}
			error = true;
			window.repeatNewPasswordView.setError(true);
		}
		if (!error) {
			// Hides the keyboard, then disables and dims every input and the button so no second
			// submit can start while the request runs.
			DimensionUtils.hideKeyboard(window.getMainActivity(), window.repeatNewPasswordView.getInputView());
			window.oldPasswordView.getInputView().setEnabled(false);
			window.newPasswordView.getInputView().setEnabled(false);
			window.repeatNewPasswordView.getInputView().setEnabled(false);
			window.oldPasswordView.setAlpha(0.4F);
			window.newPasswordView.setAlpha(0.4F);
			window.repeatNewPasswordView.setAlpha(0.4F);
			window.endButton.setEnabled(false);
			// Any earlier error message is hidden while the request is pending.
			window.errorInfoView.setVisibility(View.INVISIBLE);
			window.progressBar.setVisibility(View.VISIBLE);
			ApiClient client = window.getMainActivity().requestQueue;
			// The body carries password, newPassword, reNewPassword and logoutOtherDevices as
			// strings; the checkbox state becomes "true" or "false".
			HashMap<String, String> params = MapUtils.of("password", oldPass, "newPassword", newPass);
			params.put("reNewPassword", repeatNewPass);
			params.put("logoutOtherDevices", String.valueOf(logoutOtherDevices));
			client.executeAsync(new ApiRequest("Account/changePassword", params, null, null), new ChangePasswordCallback(window, window));
		}
	}

	/**
	 * Null hides the message area and clears its text; any other value shows it.
	 */
	public final void showError (String error) {
		errorInfoView.setVisibility(error == null ? View.INVISIBLE : View.VISIBLE);
		errorInfoView.setText(error);
	}

	public static void hideProgress (ChangePasswordWindow window) {
		window.progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reverses the disabling done by submitPasswordChange, restoring full alpha on the fields and
	 * enabling the button.
	 */
	public final void enableFields () {
		oldPasswordView.getInputView().setEnabled(true);
		newPasswordView.getInputView().setEnabled(true);
		repeatNewPasswordView.getInputView().setEnabled(true);
		oldPasswordView.setAlpha(1);
		newPasswordView.setAlpha(1);
		repeatNewPasswordView.setAlpha(1);
		endButton.setEnabled(true);
	}

	/**
	 * Collapses the spacer to zero height; the null check covers calls that come before setupViews
	 * has found it.
	 */
	@Override
	public void onKeyboardHidden (boolean visible) {
		super.onKeyboardHidden(visible);
		if (keyboardPaddingView != null) {
			keyboardPaddingView.getLayoutParams().height = 0;
			keyboardPaddingView.requestLayout();
		}
	}

	@Override
	public void onKeyboardShown (boolean visible) {
		super.onKeyboardShown(visible);
		if (keyboardPaddingView != null) {
			// The spacer grows and relayouts only when it is not already 200dp, so repeated show
			// events cause no extra layout; if it is already 200dp, pendingFocusView is left as it
			// is.
			int paddingHeight = DimensionUtils.dpToPx(200);
			if (keyboardPaddingView.getLayoutParams().height != paddingHeight) {
				keyboardPaddingView.getLayoutParams().height = paddingHeight;
				keyboardPaddingView.requestLayout();
				// The scroll to the pending field is posted so that it runs after the layout pass
				// that grows the spacer.
				scrollView.post(new Runnable() {
					@Override
					public void run () {
						if (pendingFocusView != null) {
							ColorUtils.scrollToView(getVisibleDisplayRect(), scrollView, pendingFocusView);
							pendingFocusView = null;
						}
					}
				});
			}
		}
	}

	/**
	 * Any edit to the new password clears the error marks on both password fields and hides a
	 * visible error message.
	 */
	public TextWatcher newPasswordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged (CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged (CharSequence s, int start, int before, int count) {
			newPasswordView.setError(false);
			repeatNewPasswordView.setError(false);
			if (errorInfoView.getVisibility() == View.VISIBLE) {
				showError(null);
			}
		}

		@Override
		public void afterTextChanged (Editable s) {
		}
	};
	/**
	 * While the repeat is typed, it is marked as soon as it stops being a prefix of the new
	 * password. Example: with new "secret12", repeat "secx" fails startsWith and is marked, while
	 * "sec" is not; an empty new password never marks it.
	 */
	public TextWatcher repeatPasswordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged (CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged (CharSequence s, int start, int before, int count) {
			newPasswordView.setError(false);
			repeatNewPasswordView.setError(false);
			String text = newPasswordView.getText();
			String repeatText = repeatNewPasswordView.getText();
			boolean valid = TextUtils.isEmpty(text) || text.startsWith(repeatText);
			if (!valid) {
				repeatNewPasswordView.setError(true);
			}
			if (errorInfoView.getVisibility() == View.VISIBLE) {
				showError(null);
			}
		}

		@Override
		public void afterTextChanged (Editable s) {
		}
	};

}
