/*
 * Shows a success screen after one of many account, prize, promotion and registration actions,
 * named by the "action" argument. The card pops in from scale 0 when the screen becomes visible,
 * and tapping the success image shrinks it and spawns particles from its center. The confirm
 * button and togglePanel each pick where to navigate from the action string, with separate
 * branches. The static helpers send the user to login (goToAccountScreen) or store a session and
 * fetch the account (submitAction). openNextStep then opens either the main screens or the first
 * missing-profile-detail step.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import app.json.RetryableError;
import app.model.ActionBarConfig;
import app.model.UserProfile;
import app.net.OwnedResponseHandler;
import app.net.ResponseHandler;
import app.net.ApiResult;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.ParticleView;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

public class SuccessFragment extends BaseLocationFragment {

	public RippleLinearLayout contentContainer;
	public ParticleView particleView;
	public ParticleView particleFrontView;
	public TextView descriptionView;
	public TextView extraDescriptionView;
	
	/**
	 * These fields are filled from the fragment arguments in setupViews, and stay null or 0 when
	 * there are none.
	 */
	public String action;
	public String sessionId;
	public String company;
	public String login;
	public int resultCode;
	public Bundle resultData;
	
	/**
	 * A bar background alpha of 0 makes the action bar transparent over this screen.
	 */
	public SuccessFragment() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		ActionBarConfig.Style style = builder.style;
		style.barBackgroundAlpha = 0;
		style.titleResId = R.string.window_success_title;
		layoutFlags = builder.build();
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.window_success;
	}

	@Override
	public void bindViews(View view, Bundle savedInstanceState) {

	}

	@Override
	public void setupViews(View view, Bundle savedInstanceState) {
		contentContainer = (RippleLinearLayout) view.findViewById(R.id.contentContainer);
		
		final View successImage = view.findViewById(R.id.successImageView);		
		particleView = (ParticleView) view.findViewById(R.id.particleView);
		particleFrontView = (ParticleView) view.findViewById(R.id.particleFrontView);

		descriptionView = (TextView) view.findViewById(R.id.successDescriptionView);
		extraDescriptionView = (TextView) view.findViewById(R.id.extraSuccessDescriptionView);
		View confirmView = view.findViewById(R.id.successConfirmView);
		
		contentContainer.setMaxWidth(DimensionUtils.dpToPx(480));
		// The card starts at scale 0 and hidden, and both descriptions stay GONE until the pop-in
		// animation in onUserVisible ends.
		contentContainer.setScaleX(0);
		contentContainer.setScaleY(0);
		contentContainer.setVisibility(View.INVISIBLE);
		descriptionView.setVisibility(View.GONE);
		extraDescriptionView.setVisibility(View.GONE);
		
		// The front particle layer is disabled and drawn at 40% opacity; it gets particles only
		// through the click handler on the image.
		particleFrontView.setEnabled(false);
		particleFrontView.setAlpha(0.4f);
		
		successImage.setOnTouchListener(new View.OnTouchListener() {
			
			public OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewPropertyAnimator animator;
				OvershootInterpolator interpolator;
				// A press shrinks the image to 95% in 100 ms, and a release or cancel returns it
				// to full size in 200 ms with overshoot. Other events are ignored.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					animator = v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).setStartDelay(0);
					// The interpolator is passed explicitly because the view's shared animator
					// would otherwise keep the overshoot interpolator from the previous release.
					interpolator = null;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
					animator = v.animate().scaleX(1).scaleY(1).setDuration(200).setStartDelay(0);
					interpolator = overshootInterpolator;
				} else {
					return false;
				}
				animator.setInterpolator(interpolator).start();
				// Returning false lets the click listener still receive the event.
				return false;
			}
		});
		
		successImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Particles spawn at the image's center in screen coordinates: an 80×80 image at
				// (100, 300) spawns at (140, 340).
				int loc[] = new int[2];
				v.getLocationOnScreen(loc);
				particleFrontView.spawnParticles(
						loc[0] + v.getWidth() / 2,
						loc[1] + v.getHeight() / 2);
			}
		});

		Bundle args = getArguments();
		if (args != null) {
			String msg = args.getString("desc");
			descriptionView.setText(msg);
			msg = args.getString("extraDesc");
			// The extra description is rendered from HTML, and a missing value clears the text.
			extraDescriptionView.setText(msg != null ? DimensionUtils.fromHtml(msg) : null);
			action = args.getString("action");
			sessionId = args.getString("sessionId");
			company = args.getString("company");
			login = args.getString("login");
			resultCode = args.getInt("resultCode");
			resultData = args.getBundle("resultData");
		}
		
		confirmView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These session-based flows hand sessionId to submitAction, which loads the
				// account and then opens the next onboarding step.
				if ("completeRegistration".equals(action)) {
					submitAction(getMainActivity(), sessionId, null);
				} else if ("registerByEmail".equals(action) || "resetPasswordByEmail".equals(action)) {
					goToAccountScreen(SuccessFragment.this);
				} else if ("resetPasswordByPhone".equals(action)) {
					submitAction(getMainActivity(), sessionId, null);
				} else if ("registerByFacebook".equals(action)) {
					submitAction(getMainActivity(), sessionId, null);
				} else if ("sharePromotion".equals(action) || "shareScenario".equals(action)) {
					getMainActivity().popWindow();
				} else if ("orderPrize".equals(action)) {
					// Here the screen calls popWindowsTo with a depth and then popWindow. The
					// depth depends on the action: 2 for orderPrize, phoneConfirmed and setPin, 1
					// for transferPoints-type actions and joinToProgram, and 4 for transferCash.
					getMainActivity().popWindowsTo(2, true, true);
					getMainActivity().popWindow();
				} else if ("receiveOrderedPrice".equals(action) || "exchangeLocallyPrize".equals(action) || "payByGiftCard".equals(action)) {
					getMainActivity().popWindow();
				} else if ("transferPoints".equals(action) || "usePrize".equals(action)
						|| "changePassword".equals(action) ||
						"emailLinkSend".equals(action)) {
					getMainActivity().popWindowsTo(1, true, true);
					getMainActivity().popWindow();
				} else if ("phoneCodeSend".equals(action)) {
					getMainActivity().popWindow();
				} else if ("phoneConfirmed".equals(action)) {
					getMainActivity().popWindowsTo(2, true, true);
					getMainActivity().popWindow();
				} else if ("phoneConfirmedForJoinProgram".equals(action)) {
					// Unlike the other branches, this one calls popWindowsTo with false as the
					// second argument and then opens EnterPeselWindow. That window gets the
					// company JSON under "jsonCompany".
					getMainActivity().popWindowsTo(2, false, true);
					EnterPeselWindow joinWindow = new EnterPeselWindow();
					Bundle bundle = new Bundle();
					bundle.putString("jsonCompany", company);
					joinWindow.setArguments(bundle);
					getMainActivity().showWindow(joinWindow, true);
				} else if ("setPin".equals(action)) {
					getMainActivity().popWindowsTo(2, true, true);
					getMainActivity().popWindow();
				} else if ("checkIn".equals(action)) {
					getMainActivity().popWindow();
				} else if ("transferCash".equals(action)) {
					getMainActivity().popWindowsTo(4, true, true);
					getMainActivity().popWindow();
				} else if ("sendActivation".equals(action) || "pollSend".equals(action)
						|| "sendPinChangeCode".equals(action)) {
					getMainActivity().popWindow();
				} else if ("joinToProgram".equals(action)) {
					getMainActivity().popWindowsTo(1, true, true);
					getMainActivity().popWindow();
				} else if ("invitationSent".equals(action) || "usePromotionCode".equals(action)
						|| "usePromotionalCodeAuthorized".equals(action)
						|| "assignPromotionalCode".equals(action) || "addLoyaltyCard".equals(action)
						|| "editLoyaltyCard".equals(action) || "budgetInvitationsSend".equals(action)
						|| "budgetInvitationAccepted".equals(action)
						|| "shoppingGoalCompleted".equals(action)) {
					getMainActivity().popWindow();
				} else {
					// A null or unknown action also just pops this window.
					getMainActivity().popWindow();
				}
			}
		});
	}
	
	@Override
	public void onUserVisible() {
		// The animation is skipped if the views were never set up, but the pending result is still
		// set below.
		if (contentContainer != null) {
			contentContainer.animate().scaleX(1).scaleY(1).setInterpolator(
				new OvershootInterpolator()).setDuration(400).setStartDelay(200).setListener(
				new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						descriptionView.setVisibility(View.VISIBLE);
						extraDescriptionView.setVisibility(View.VISIBLE);
					}
				}).start();
			// The card is made visible right after the scale-up starts from 0, so it grows into
			// view.
			contentContainer.setVisibility(View.VISIBLE);
		}
		
		// The result code and data come from the "resultCode" and "resultData" arguments; without
		// arguments they are 0 and null.
		setPendingResult(resultCode, resultData);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both particle layers are shown only between onStart and onStop.
		particleView.setVisibility(View.VISIBLE);
		particleFrontView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		particleView.setVisibility(View.INVISIBLE);
		particleFrontView.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean togglePanel(boolean internal) {
		// Returns false when the fragment has no activity; every other path returns true.
		if (getMainActivity() == null) {
			return false;
		}
		
		// The registration and password-reset actions clear the back stack and show
		// LoginChooserWindow, returning without calling super.togglePanel.
		if ("completeRegistration".equals(action)) {
			getMainActivity().backStack.clear();
			getMainActivity().showWindow(new LoginChooserWindow(), true);
			return true;
		} else if ("registerByEmail".equals(action)) {
			getMainActivity().backStack.clear();
			getMainActivity().showWindow(new LoginChooserWindow(), true);
			return true;
		} else if ("resetPasswordByEmail".equals(action)) {
			getMainActivity().backStack.clear();
			getMainActivity().showWindow(new LoginChooserWindow(), true);
			return true;
		} else if ("resetPasswordByPhone".equals(action)) {
			getMainActivity().backStack.clear();
			getMainActivity().showWindow(new LoginChooserWindow(), true);
			return true;
		} else if ("registerByFacebook".equals(action)) {
			getMainActivity().backStack.clear();
			getMainActivity().showWindow(new LoginChooserWindow(), true);
			return true;
		} else if ("sharePromotion".equals(action) || "shareScenario".equals(action)) {
			// nothing to do
		} else if ("orderPrize".equals(action)) {
			getMainActivity().popWindowsTo(2, true, true);
		} else if ("receiveOrderedPrice".equals(action) || "exchangeLocallyPrize".equals(action) || "payByGiftCard".equals(action)) {
			// nothing to do
		} else if ("transferPoints".equals(action) || "usePrize".equals(action)
				|| "changePassword".equals(action) ||
				"emailLinkSend".equals(action)) {
			getMainActivity().popWindowsTo(1, true, true);;
		} else if ("phoneCodeSend".equals(action)) {
			// phoneCodeSend pops this window and also skips super.togglePanel.
			getMainActivity().popWindow();
			return true;
		} else if ("phoneConfirmed".equals(action)) {
			getMainActivity().popWindowsTo(2, true, true);
		} else if ("phoneConfirmedForJoinProgram".equals(action)) {
			getMainActivity().popWindowsTo(1, true, true);
		} else if ("setPin".equals(action)) {
			getMainActivity().popWindowsTo(2, true, true);
		} else if ("checkIn".equals(action)) {
			// nothing to do
		} else if ("transferCash".equals(action)) {
			getMainActivity().popWindowsTo(4, true, true);
		} else if ("sendActivation".equals(action) || "pollSend".equals(action)
				|| "sendPinChangeCode".equals(action)) {
			// nothing to do
		} else if ("joinToProgram".equals(action)) {
			getMainActivity().popWindowsTo(1, true, true);
		} else if ("invitationSent".equals(action) || "usePromotionCode".equals(action)
				|| "usePromotionalCodeAuthorized".equals(action)
				|| "assignPromotionalCode".equals(action) || "addLoyaltyCard".equals(action)
				|| "editLoyaltyCard".equals(action) || "budgetInvitationsSend".equals(action)
				|| "budgetInvitationAccepted".equals(action)
				|| "shoppingGoalCompleted".equals(action)) {
			// nothing to do
		}
	
		// Every other action, including unknown ones, reaches here after any popWindowsTo in its
		// branch.
		super.togglePanel(internal);
		return true;
	}

	/**
	 * Clears the back stack and pushes LoginChooserWindow. It then shows a LoginFragment whose
	 * "startLogin" argument holds the stored login.
	 */
	public static void goToAccountScreen(SuccessFragment fragment) {
		fragment.getMainActivity().backStack.clear();
		fragment.getMainActivity().pushWindow(new LoginChooserWindow());
		LoginFragment loginFragment = new LoginFragment();
		Bundle loginArgs = new Bundle();
		loginArgs.putString("startLogin", fragment.login);
		loginFragment.setArguments(loginArgs);
		fragment.getMainActivity().showWindow(loginFragment, true);
	}
	
	/**
	 * Stores the session id and then fetches account information. On success the next onboarding
	 * step opens.
	 */
	public static void submitAction(final MainActivity activity, String sessionId, ResponseHandler handler) {
		activity.session.setSessionId(sessionId);
		activity.fetchAccountInformation(new OwnedResponseHandler(null) {
			@Override
			public boolean shouldRetry(Exception e) {
				// The session is cleared on any failure except an expired session.
				if (!isSessionExpired(e)) {
					activity.session.clear();
				}
				ResponseHandler delegate = null;
				if (delegate != null) {
					delegate.shouldRetry(e);
				}
				return ((Object) this) instanceof RetryableError;
			}

			@Override
			public void onProgress(int code) {
				ResponseHandler delegate = null;
				if (delegate != null) {
					delegate.onProgress(code);
				}
			}

			@Override
			public void onFinished(ApiResult response) {
				openNextStep(activity);

				ResponseHandler delegate = null;
				if (delegate != null) {
					delegate.onFinished(response);
				}
			}
		});
	}

	/**
	 * Does nothing when there is no activity or no user profile. Otherwise it clears the back
	 * stack before opening the next screen.
	 */
	public static void openNextStep(MainActivity activity) {
		if (activity == null) {
			return;
		}
		UserProfile profile = activity.session.getUserProfile();
		if (profile == null) {
			return;
		}
		activity.backStack.clear();
		if (profile.hasValidDetails()) {
			activity.onSessionChanged(true);
			BaseLocationFragment fragment;
			// An inactive session goes straight to MainPromotionsWindow. Otherwise
			// MainPromotionsWindow is pushed and LocationSettingsWindow shown first.
			if (MainActivity.isSessionInactive(activity)) {
				fragment = new MainPromotionsWindow();
			} else {
				activity.pushWindow(new MainPromotionsWindow());
				fragment = new LocationSettingsWindow();
			}
			activity.showWindow(fragment, true);
		} else {
			BaseLocationFragment fragment;

			// Only gender values 1 and 2 count as set, so 0 or any other value makes gender a
			// missing step.
			boolean hasGender = profile.gender == 1 || profile.gender == 2;
			boolean hasAge = !TextUtils.isEmpty(profile.birthDate);
			boolean noCode = TextUtils.isEmpty(profile.postalCode);

			// one step for each missing detail
			int numberOfSteps = 0;
			if (!hasGender) {
				numberOfSteps++;
			}
			if (!hasAge) {
				numberOfSteps++;
			}
			if (noCode) {
				numberOfSteps++;
			}

			// The first missing detail picks the screen. For example, gender 1 with an empty birth
			// date and postal code gives numberOfSteps 2 and opens BirthDateWindow.
			if (!hasGender) {
				fragment = new GenderSelectionWindow();
			} else if (!hasAge) {
				fragment = new BirthDateWindow();
			} else {
				// This is also reached when all three details are present but hasValidDetails
				// returned false, which gives numberOfSteps 0.
				fragment = new PostalCodeFragment();
			}

			// Each step screen gets the total step count, step 1 and which details already exist,
			// so it can work out the steps that remain.
			Bundle args = new Bundle();
			args.putInt("numberOfSteps", numberOfSteps);
			args.putInt("currentStep", 1);
			args.putBoolean("hasGender", hasGender);
			args.putBoolean("hasBirthDate", hasAge);
			args.putBoolean("hasPostCode", !noCode);
			fragment.setArguments(args);

			activity.showWindow(fragment, true);
		}
	}

}
