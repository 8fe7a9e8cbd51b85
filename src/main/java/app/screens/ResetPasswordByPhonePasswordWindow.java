/*
 * Final step of a password reset by phone: the user enters a new password twice and may choose to
 * log out other devices, and the authorization key from the arguments goes with the request.
 * submitNewPassword is reached from the button and from Done or Enter on the repeat field. It
 * validates the input, locks the fields and posts the reset with a ResetPasswordCallback. Text
 * watchers clear error marks while typing, and the repeat field is also checked live against the
 * password.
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
import app.net.ApiRequest;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;

public class ResetPasswordByPhonePasswordWindow extends BaseLocationFragment {

	
	/**
	 * Action bar with back button, title and menu, the back action on the left button and this
	 * screen's title.
	 */
	public ResetPasswordByPhonePasswordWindow() {

		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showMenu = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		ActionBarConfig.Style style = builder.style;
		style.type = MyActionBar.LeftButtonAction.BACK;
		style.titleResId = R.string.window_reset_password_by_phone_password_title;
		layoutFlags = builder.build();
	}





	public HintEditText passwordInput;
	public HintEditText repeatPasswordInput;

	public CheckBox logoutOtherDevicesBox;
	
	public View progressBar;
	public TextView errorView;
	public View endButton;
	

	//argument
	public String authorizationKey;


	
	
	
	
	@Override
	public int getLayoutResId() {
		
		return R.layout.window_reset_password_by_phone_password;
	}

	@Override
	public void setupViews(View view, Bundle savedInstanceState) {

		passwordInput = (HintEditText) view.findViewById(R.id.passwordView);
		repeatPasswordInput = (HintEditText) view.findViewById(R.id.repeatPasswordView);
		
		progressBar = view.findViewById(R.id.smallProgressBar);
		errorView = (TextView) view.findViewById(R.id.errorInfoView);
		endButton = view.findViewById(R.id.resetPasswordEndButton);
		
		logoutOtherDevicesBox = (CheckBox) view.findViewById(R.id.logoutOtherDevicesView);
		
		
		// The text class combined with the password variation makes both fields hide what is
		// typed.
		passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		repeatPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		//confirm action by pressing enter on the password repeat
		repeatPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			 @Override
			 public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 
				 if ((event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
					 
					 submitNewPassword(ResetPasswordByPhonePasswordWindow.this);
					 return false;
				 }
				 return false;
			 }
		});
		
		// Next on the first field moves focus on, and Done on the repeat field triggers the
		// listener above.
		passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		repeatPasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
				
		
		//watches
		passwordInput.inputView.addTextChangedListener(clearErrorWatcher);
		// The repeat field gets the matching watcher; the password field gets only the
		// error-clearing one.
		repeatPasswordInput.inputView.addTextChangedListener(matchWatcher);
		
		
		
		endButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				submitNewPassword(ResetPasswordByPhonePasswordWindow.this);
			}
		});
		
		
		
		Bundle args = getArguments();
		if(args!=null) {

			// The key is sent unchanged as the key parameter of the reset request.
			authorizationKey = args.getString("authorizationKey");
		}
		
		if(TextUtils.isEmpty(authorizationKey)) {
			
		}
	
	
		
		// Starts with inputs usable and no progress shown.
		enableInputs();
		progressBar.setVisibility(View.INVISIBLE);
	}

	
	@Override
	public void bindViews(View view, Bundle savedInstanceState) {
		
	}
	
	


	/**
	 * Both checks run, so both fields can be marked at once, and the mismatch message, set last,
	 * is the one shown. For example, abc with repeat abd marks both fields and shows the mismatch
	 * text. An empty password fails only the length check, since the mismatch check needs text.
	 * The request is sent only when neither check fails.
	 */
	public static void submitNewPassword(ResetPasswordByPhonePasswordWindow window){


		String password = window.passwordInput.getText();
		String repeatPassword = window.repeatPasswordInput.getText();
		boolean logoutOtherDevices = window.logoutOtherDevicesBox.isChecked();
		
		boolean dataConsistent = true;
		
		
		if(TextUtils.isEmpty(password) || password.length()<8) {
			
			window.passwordInput.setError(true);			
		
			window.progressBar.setVisibility(View.INVISIBLE);
			window.showError(window.getString(R.string.window_reset_password_by_phone_password_error_to_short_password));
			
			dataConsistent = false;
		}
			
		if(!TextUtils.isEmpty(password) && !password.equals(repeatPassword)) {

			window.repeatPasswordInput.setError(true);

			window.progressBar.setVisibility(View.INVISIBLE);
			window.showError(window.getString(R.string.window_reset_password_by_phone_password_error_mismatch_password));
			
			dataConsistent = false;
		}
			
		
		
		if(dataConsistent) {
			
			// Fields are locked at 0.6 opacity and the button is disabled; enableInputs undoes
			// this, and the checkbox stays active.
			window.passwordInput.setAlpha(0.6f);
			window.passwordInput.getInputView().setEnabled(false);
			
			window.repeatPasswordInput.setAlpha(0.6f);
			window.repeatPasswordInput.getInputView().setEnabled(false);
			
			window.endButton.setEnabled(false);
			
			window.errorView.setVisibility(View.INVISIBLE);
			window.progressBar.setVisibility(View.VISIBLE);
			
			
			ApiRequest resetRequest;

			
			HashMap<String,String> params = new HashMap<>();
			params.put("key", window.authorizationKey);
			params.put("password", password );
			params.put("rePassword", repeatPassword);
			// logoutOtherDevices is sent as true or false, and isMobile is always true.
			params.put("logoutOtherDevices", String.valueOf(logoutOtherDevices));
			params.put("isMobile", Boolean.TRUE.toString());
			resetRequest = new ApiRequest("Authorization/resetPassword", params, null, null);
			
			window.getMainActivity().requestQueue.executeAsync(resetRequest, new ResetPasswordCallback(window, window));
		}
			
	}
	
	
	
	
	/**
	 * Hides only the progress bar; the locked inputs stay locked.
	 */
	public static void hideProgress(ResetPasswordByPhonePasswordWindow window){
		window.progressBar.setVisibility(View.INVISIBLE);		
	}
	
	
	public final void enableInputs(){
		
		passwordInput.setAlpha(1f);
		passwordInput.getInputView().setEnabled(true);

		repeatPasswordInput.setAlpha(1f);
		repeatPasswordInput.getInputView().setEnabled(true);
		
		endButton.setEnabled(true);
		
	}
	
	
	/**
	 * Each call also hides the progress bar, so showing an error ends the loading state; null
	 * hides the error view.
	 */
	public final void showError(String message){
		
		progressBar.setVisibility(View.INVISIBLE);
		
		errorView.setVisibility(message!=null? View.VISIBLE : View.INVISIBLE);
		errorView.setText(message);
		
	}
	
	
	/**
	 * Runs on every change to the password: clears the error marks on both fields and hides a
	 * visible error message.
	 */
	public TextWatcher clearErrorWatcher = new TextWatcher() {		
		@Override	public void afterTextChanged(Editable s) {}		
		@Override	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		@Override	public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			passwordInput.setError(false);
			repeatPasswordInput.setError(false);
			
			//clear error message
			if(errorView.getVisibility() == View.VISIBLE)
				showError(null);
		}
	};
	
	
	public TextWatcher matchWatcher = new TextWatcher() {		
		@Override	public void afterTextChanged(Editable s) {}		
		@Override	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		@Override	public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			passwordInput.setError(false);
			repeatPasswordInput.setError(false);
			
			
			//match the password
			String password = passwordInput.getText();
			String repeatedPassword = repeatPasswordInput.getText();
			
			
			// The repeat only has to be a prefix of the password, so partial typing is not
			// flagged: with password secret12, sec passes and sex marks the repeat field. An empty
			// password always matches. Edits to the password field itself do not rerun this check.
			boolean match = TextUtils.isEmpty(password)? true : password.startsWith(repeatedPassword);
			if( !match ){
				
				repeatPasswordInput.setError(true);
			}
			
			
			//clear error message
			if(errorView.getVisibility() == View.VISIBLE)
				showError(null);
		}
	};

}
