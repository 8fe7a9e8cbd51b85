/*
 * Login screen that signs in either with an email or phone plus password, or through Facebook, and
 * links to password reset. submitLogin validates the login, disables the controls and sends an
 * Authorization/login request handled by LoginRegistrationCallback. The Facebook button runs a
 * FacebookLogin.LoginSession whose result reaches facebookResultHandler, which then sends a
 * Facebook login request with the current access token. loginInProgress marks a sent request and
 * is saved across restores. Keyboard show and hide animate the controls up, or back to the centred
 * offset computed in setupViews.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.HashMap;

import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import api.request.ApiRequests;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.FacebookLogin;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class LoginFragment extends BaseLocationFragment implements OnClickListener {

	/**
	 * 0 is never a valid Android resource id, so it serves as the "no error" value for
	 * showErrorById and showErrorResId.
	 */
	public static final int NO_ERROR_MESSAGE = 0;
	public EditText loginInput;
	public EditText passwordInput;
	public TextView errorView;
	public View controlsContainer;
	public View loginButton;
	public View facebookButton;
	public View forgotPasswordLink;
	public View progressBar;
	public View facebookContainer;
	public View loginInfoView;
	/**
	 * Set once a login request is queued. The Facebook click clears it, setupViews restores it
	 * from saved state, and onSaveInstanceState stores it.
	 */
	public boolean loginInProgress;
	public FacebookLogin.LoginSession loginFlow;
	/**
	 * Resting translationY that centres controlsContainer. It is computed in setupViews and is the
	 * target of onKeyboardHidden.
	 */
	public float controlsOffset;
	/**
	 * The current keyboard animation, or null. Each keyboard callback ends a running one before
	 * starting its own.
	 */
	public AnimatorSet animatorSet = null;
	public Handler handler = new Handler();
	/**
	 * Delayed task that opens the reset-password window. A new tap removes the previous task from
	 * handler first, so rapid taps leave only the last one posted.
	 */
	public Runnable pendingRunnable;
	public View particleView;

	{
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();

		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showMenu = true;

		builder.setDefaultTextStyle();
		builder.setDefaultColors();

		builder.style.type = MyActionBar.LeftButtonAction.BACK;
		builder.style.titleResId = R.string.window_login_title;

		layoutFlags = builder.build();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_login;
	}

	@Override
	public void setupViews(View root, Bundle state) {
		loginInput = (EditText) root.findViewById(R.id.loginView);
		passwordInput = (EditText) root.findViewById(R.id.passwordView);
		errorView = (TextView) root.findViewById(R.id.errorInfoView);

		controlsContainer = root.findViewById(R.id.loginControlsContainer);
		loginButton = root.findViewById(R.id.loginButton);
		facebookButton = root.findViewById(R.id.facebookLoginButton);
		forgotPasswordLink = root.findViewById(R.id.forgotPasswordLinkView);
		progressBar = root.findViewById(R.id.smallProgressBar);

		facebookContainer = root.findViewById(R.id.facebookContainer);
		loginInfoView = root.findViewById(R.id.loginInfoView);
		particleView = root.findViewById(R.id.particleView);

		// A startLogin argument prefills the login field. The saved state applied below overrides
		// it when present.
		Bundle args = getArguments();
		if (args != null) {
			String startLogin = args.getString("startLogin");
			loginInput.setText(startLogin);
		}

		passwordInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter key can come with any action id, so it is mapped to DONE and
				// submits like the soft keyboard's Done. Both branches return false, leaving the
				// event unconsumed.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					actionId = EditorInfo.IME_ACTION_DONE;
				}

				switch (actionId) {
					case EditorInfo.IME_ACTION_DONE:
						submitLogin();
						return false;
					default:
						return false;
				}
			}
		});

		loginInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		loginButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		forgotPasswordLink.setOnClickListener(this);
		loginInput.addTextChangedListener(loginTextWatcher);
		passwordInput.addTextChangedListener(loginTextWatcher);

		if (state != null) {
			loginInput.setText(state.getString("login"));
		}

		loginInProgress = (state != null && state.getBoolean("loginInProgress"));
		progressBar.setVisibility(View.INVISIBLE);
		// Starting with no error also gives both inputs the plain background.
		showErrorById(NO_ERROR_MESSAGE);

		// set center position for controls
		int screenHeight = getMainActivity().screenInfo.height;
		// Measures the container at an exact 300 dp width with unbounded height, which gives its
		// natural height before layout.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(DimensionUtils.dpToPx(300), View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		controlsContainer.measure(widthSpec, heightSpec);
		int controlsHeight = controlsContainer.getMeasuredHeight();
		// Centres the container in the space below topOffset. For example, a screen of 1920,
		// topOffset 120 and controls 600 give 900 - 300 = 600. A container taller than the space
		// would go negative, so it is clamped to 0.
		controlsOffset = (screenHeight - getMainActivity().screenInfo.topOffset) / 2.0f - controlsHeight / 2.0f;
		if (controlsOffset < 0) {
			controlsOffset = 0;
		}
		controlsContainer.setTranslationY(controlsOffset);
	}

	public final void submitLogin() {
		String login = loginInput.getText().toString();
		String password = passwordInput.getText().toString();

		// A login is accepted when it matches the Android email or phone pattern. The password is
		// not checked locally.
		boolean loginCorrect = Patterns.EMAIL_ADDRESS.matcher(login).matches() || Patterns.PHONE.matcher(login).matches();

		if (!loginCorrect) {
			showErrorById(R.string.window_login_bad_login_or_password);
		} else {
			setControlsEnabled(false);
			showErrorById(NO_ERROR_MESSAGE);
			errorView.setVisibility(View.INVISIBLE);
			// This must follow showErrorById, because showError hides the progress bar.
			progressBar.setVisibility(View.VISIBLE);
			// Any existing session is cleared before the new login request goes out.
			getMainActivity().session.clear();
			DimensionUtils.hideKeyboard(getMainActivity(), passwordInput);

			HashMap<String, String> params = MapUtils.of(
				"login", login,
				"password", password
			);
			params.put("isMobile", Boolean.TRUE.toString());

			getMainActivity().requestQueue.executeAsync(
				new ApiRequest("Authorization/login", params, null, null),
				new LoginRegistrationCallback(this, this, login));

			// Set only after the request is queued. facebookResultHandler checks it before sending
			// its own login.
			loginInProgress = true;
		}
	}

	/**
	 * Logs out through the Facebook SDK's LoginManager. The fragment argument is not used.
	 */
	public static void logOutFacebook(LoginFragment fragment) {
		LoginManager.getInstance().logOut();
	}

	public static void hideProgress(LoginFragment fragment) {
		fragment.progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Static form of showErrorById for callers that hold only the fragment reference.
	 */
	public static void showErrorResId(LoginFragment fragment, int resourceId) {
		fragment.showError(resourceId == NO_ERROR_MESSAGE ? null : fragment.getString(resourceId));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the activity result to the Facebook callback manager so the SDK can finish a
		// login started from this screen.
		loginFlow.callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loginButton: {
				submitLogin();
			}
			break;
			case R.id.facebookLoginButton: {
				// Clearing loginInProgress lets facebookResultHandler send its request once a
				// token arrives. pendingAction 1 is stored with the saved state.
				loginInProgress = false;
				showError(null);
				getMainActivity().session.clear();
				loginFlow.pendingAction = 1;
				loginFlow.requestLogin();
			}
			break;
			case R.id.forgotPasswordLinkView: {
				ResetPasswordWindow detailsFragment = new ResetPasswordWindow();
				Bundle args = new Bundle();
				args.putString("startLogin", loginInput.getText().toString());
				detailsFragment.setArguments(args);

				// Cancels a still-pending open of the reset window, so only the latest tap's task
				// runs after the 200 ms delay.
				Runnable pending = this.pendingRunnable;

				if (pending != null) {
					handler.removeCallbacks(pending);
				}

				pending = new WindowShowTask(this, getMainActivity(), detailsFragment);
				this.pendingRunnable = pending;
				handler.postDelayed(pending, 200);
			}
			break;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the pending Facebook action, the progress flag and the typed login. The password
		// is not saved.
		outState.putInt("action", loginFlow.pendingAction);
		outState.putBoolean("loginInProgress", loginInProgress);
		outState.putString("login", loginInput.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onKeyboardHidden(boolean immediate) {
		super.onKeyboardHidden(immediate);
		// Moves the controls back to their centred offset first, then fades the Facebook container
		// and info view in.
		ObjectAnimator translation = ObjectAnimator.ofFloat(controlsContainer, View.TRANSLATION_Y, controlsOffset);
		translation.setDuration(300);
		translation.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator loginInfoAlpha = ObjectAnimator.ofFloat(loginInfoView, View.ALPHA, loginInfoView.getAlpha(), 1.0f);
		ObjectAnimator facebookLoginButtonAlpha = ObjectAnimator.ofFloat(facebookContainer, View.ALPHA, facebookContainer.getAlpha(), 1.0f);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(facebookLoginButtonAlpha, loginInfoAlpha);
		set.setDuration(300);

		// Ending a running set jumps it to its final values, so the new animation starts from a
		// settled state.
		if (animatorSet != null && animatorSet.isRunning()) {
			animatorSet.end();
		}
		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(translation, set);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Clears the field only when this set is still the current one, so a replaced set
				// that ends later cannot null out its successor.
				if (animation == animatorSet) {
					animatorSet = null;
				}
			}
		});
		animatorSet.start();

		// While a login is in progress, the Facebook button and reset link stay disabled and
		// faded. Otherwise they fade back in after the 300 ms move.
		if (!loginInProgress) {
			facebookButton.setEnabled(true);

			forgotPasswordLink.setEnabled(true);

			ObjectAnimator facebookButtonAlpha = ObjectAnimator.ofFloat(facebookButton, View.ALPHA, facebookButton.getAlpha(), 1.0f);
			ObjectAnimator forgotPasswordAlpha = ObjectAnimator.ofFloat(forgotPasswordLink, View.ALPHA, forgotPasswordLink.getAlpha(), 1.0f);

			AnimatorSet buttonsAlpha = new AnimatorSet();
			buttonsAlpha.playTogether(facebookButtonAlpha, forgotPasswordAlpha);
			buttonsAlpha.setDuration(300);
			buttonsAlpha.setStartDelay(300);
			buttonsAlpha.start();
		}
	}

	@Override
	public void onKeyboardShown(boolean immediate) {
		super.onKeyboardShown(immediate);

		ObjectAnimator facebookLoginButtonAlpha = ObjectAnimator.ofFloat(facebookContainer, View.ALPHA, facebookContainer.getAlpha(), 0.0f);
		facebookLoginButtonAlpha.setDuration(200);

		ObjectAnimator loginInfoAlpha = ObjectAnimator.ofFloat(loginInfoView, View.ALPHA, loginInfoView.getAlpha(), 0.0f);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(facebookLoginButtonAlpha, loginInfoAlpha);

		// Raises the controls by 150 dp from their centred offset, but no higher than -60 dp. At 3
		// px per dp, an offset of 400 gives 400 - 450 = -50, which is kept, while an offset of 100
		// gives -350, which is clamped to -180.
		float keyboardHeight = DimensionUtils.dpToPx(150);
		float maxTranslation = -DimensionUtils.dpToPx(60);
		float buttonTranslationY = controlsOffset - keyboardHeight;
		if (buttonTranslationY < maxTranslation) {
			buttonTranslationY = maxTranslation;
		}

		ObjectAnimator translation = ObjectAnimator.ofFloat(controlsContainer, View.TRANSLATION_Y, buttonTranslationY);
		translation.setDuration(200);
		translation.setInterpolator(new DecelerateInterpolator());

		if (animatorSet != null && animatorSet.isRunning()) {
			animatorSet.end();
		}

		animatorSet = new AnimatorSet();
		// Here the fades run first and the move second, the reverse of onKeyboardHidden.
		animatorSet.playSequentially(set, translation);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animation == animatorSet) {
					animatorSet = null;
				}
			}
		});
		animatorSet.start();

		// These are disabled whenever the keyboard shows, whatever the value of loginInProgress.
		facebookButton.setEnabled(false);

		forgotPasswordLink.setEnabled(false);

		ObjectAnimator facebookAlpha = ObjectAnimator.ofFloat(facebookButton, View.ALPHA, facebookButton.getAlpha(), 0.0f);
		ObjectAnimator passwordAlpha = ObjectAnimator.ofFloat(forgotPasswordLink, View.ALPHA, forgotPasswordLink.getAlpha(), 0.0f);

		AnimatorSet buttonsAlphaSet = new AnimatorSet();
		buttonsAlphaSet.playTogether(facebookAlpha, passwordAlpha);
		buttonsAlphaSet.setDuration(200);
		buttonsAlphaSet.start();
	}

	@Override
	public void bindViews(View root, Bundle state) {

	}

	/**
	 * Animates from the view's current alpha, so a call made during an earlier fade continues from
	 * where that fade is.
	 */
	public final void fadeView(View view, int duration, float toAlpha) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), toAlpha);
		anim.setDuration(duration);
		anim.start();
	}

	/**
	 * Enables or disables all five login controls and fades them to 1.0 or 0.3 over 300 ms.
	 */
	public final void setControlsEnabled(boolean enabled) {
		loginButton.setEnabled(enabled);
		facebookButton.setEnabled(enabled);
		forgotPasswordLink.setEnabled(enabled);
		loginInput.setEnabled(enabled);
		passwordInput.setEnabled(enabled);

		float alpha = enabled ? 1.0f : 0.3f;
		fadeView(loginButton, 300, alpha);
		fadeView(facebookButton, 300, alpha);
		fadeView(forgotPasswordLink, 300, alpha);
		fadeView(loginInput, 300, alpha);
		fadeView(passwordInput, 300, alpha);
	}

	public final void showErrorById(int resourceId) {
		showError(resourceId == NO_ERROR_MESSAGE ? null : getString(resourceId));
	}

	/**
	 * A null message hides errorView and gives both inputs the plain background. Any other text is
	 * shown, and both inputs get the red-stroke background. In both cases the progress bar is
	 * hidden.
	 */
	public final void showError(String message) {
		boolean hasError = message != null;

		progressBar.setVisibility(View.INVISIBLE);

		int drawableId;
		EditText viewToUpdate;
		if (!hasError) {
			drawableId = R.drawable.input_bg_rect_and_oval_white;
			viewToUpdate = loginInput;

			errorView.setVisibility(View.INVISIBLE);
			errorView.setText(null);
		} else {
			drawableId = R.drawable.input_bg_rect_and_oval_white_red_stroke;
			viewToUpdate = loginInput;

			errorView.setVisibility(View.VISIBLE);
			errorView.setText(message);
		}

		ColorUtils.setBackground(viewToUpdate, drawableId, true);
		ColorUtils.setBackground(passwordInput, drawableId, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The session is created before any view exists, with facebookResultHandler as its result
		// handler, and then restores its saved state.
		loginFlow = new FacebookLogin.LoginSession(getMainActivity(), this, facebookResultHandler, "");
		loginFlow.restoreState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// loginFlow lives from onCreate to onDestroy.
		loginFlow.release();
	}

	@Override
	public void onStart() {
		super.onStart();
		// particleView is visible only between onStart and onStop.
		particleView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
		particleView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Receives the Facebook login outcome from loginFlow and turns a valid token into a server
	 * login request.
	 */
	public OwnedResponseHandler facebookResultHandler = new OwnedResponseHandler(this) {
		@Override
		public void onFinished(ApiResult apiResponse) {
			// The fragment may be detached when the result arrives, and then nothing is done.
			if (LoginFragment.this.getMainActivity() == null) {
				return;
			}

			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			// A request goes out only with a present, unexpired token and no login already
			// running.
			boolean hasToken = (accessToken != null && !accessToken.isExpired());

			if (!loginInProgress && hasToken) {
				String embeddedToken = accessToken.getToken();

				setControlsEnabled(false);
				errorView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);

				LoginFragment.this.getMainActivity().requestQueue.executeAsync(ApiRequests.loginViaFacebook(embeddedToken), new LoginRequestCallback(LoginFragment.this, LoginFragment.this, embeddedToken));
				loginInProgress = true;
			}
		}

		@Override
		public boolean shouldRetry(Exception networkError) {
			// Errors always count as handled. A detached fragment shows nothing; otherwise the
			// error message, or a fallback text when there is no error, is toasted.
			if (LoginFragment.this.getMainActivity() == null) {
				return true;
			}

			Toast.makeText(LoginFragment.this.getMainActivity(), networkError == null ? "ups!" : networkError.getMessage(), Toast.LENGTH_SHORT).show();
			return true;
		}
	};

	/**
	 * Any edit in either field clears the shown error and restores the plain input backgrounds.
	 */
	public TextWatcher loginTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			showErrorById(NO_ERROR_MESSAGE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
