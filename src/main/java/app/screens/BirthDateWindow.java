/*
 * Collects the user's birth date as one step of a numbered onboarding sequence and saves it to the
 * server. The picker is seeded from today, then from the stored profile date, then from saved
 * instance state. Every picker change is copied into the day, month and year fields, which
 * validation and state saving read. The next button accepts only dates at least 13 years back,
 * disables the form and sends the value asynchronously. The skip button in the action bar moves on
 * without saving, and goToNextStep decides whether the sequence ends or continues to the postal
 * code step.
 */
package app.screens;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.widget.PressCircleDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class BirthDateWindow extends BaseLocationFragment {
	/**
	 * These defaults apply when no arguments are given. setupViews overwrites them from the
	 * "numberOfSteps" and "currentStep" arguments, and goToNextStep compares them to decide
	 * whether this is the last step.
	 */
	public int currentStep = 2, numberOfSteps = 3;
	public DatePicker datePicker;
	public Button nextButton;
	public View skipView;
	public View progressView;
	public TextView errorInfoView;
	/**
	 * Month is zero-based, as Calendar and DatePicker report it. It is shifted by one only when
	 * the request string is built.
	 */
	public int day, month, year;

	public BirthDateWindow() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		builder.style.titleResId = R.string.window_user_data_start_birth_date_title;
		layoutFlags = builder.build();
	}

	@Override
	public void bindViews(View root, Bundle savedInstanceState) {
		View actionView = LayoutInflater.from(getMainActivity())
				.inflate(R.layout.action_bar_skip, getActionBar().getFirstRow(), false);
		// This local TextView is only the label. The skipView field receives the whole inflated
		// action view further down, and that view is what setFormEnabled disables.
		TextView skipView = actionView.findViewById(R.id.actionBarSkipView);
		skipView.setText(R.string.window_user_data_start_skip);

		actionView.setBackground(new PressCircleDrawable(0x33CCCCCC, true));
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping goes straight to the next step without sending any birth date.
				goToNextStep(BirthDateWindow.this);
			}
		});

		this.getActionBar().addRightView(this.skipView = actionView);
	}

	@Override
	public void setupViews(View root, Bundle savedInstanceState) {
		datePicker = root.findViewById(R.id.datePickerView);
		errorInfoView = root.findViewById(R.id.errorInfoView);
		progressView = root.findViewById(R.id.smallProgressBar);
		StepsTextView stepsView = root.findViewById(R.id.stepsView);
		nextButton = root.findViewById(R.id.userDataStartNextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean valid = true;
				String birthDate = null;
				int year = BirthDateWindow.this.year;
				int month = BirthDateWindow.this.month;
				int day = BirthDateWindow.this.day;
				Calendar now = Calendar.getInstance();
				int currentYear = now.get(Calendar.YEAR);
				int currentMonth = now.get(Calendar.MONTH);
				int currentDay = now.get(Calendar.DAY_OF_MONTH);
				// Clearing and re-setting keeps only the calendar day, so the cutoff and the
				// picked date are compared at midnight with no time-of-day.
				now.clear();
				now.set(currentYear, currentMonth, currentDay);
				// the user has to be at least 13 years old
				now.add(Calendar.YEAR, -13);
				Calendar date = Calendar.getInstance();
				date.clear();
				date.set(year, month, day);
				// Rejects today and any date after the cutoff. A date exactly 13 years before
				// today passes, because before is false for equal instants. For example, the same
				// day and month 12 years ago lies after the cutoff and fails.
				if ((currentYear == year && currentMonth == month && currentDay == day) || now.before(date)) {
					valid = false;
				} else {
					// The string has no zero padding, so month index 0 and day 5 give year-1-5.
					birthDate = new StringBuilder().append(BirthDateWindow.this.year).append("-")
							.append(BirthDateWindow.this.month + 1).append("-").append(BirthDateWindow.this.day).toString();
				}

				if (valid) {
					// The form stays disabled while the request runs. Re-enabling is left to the
					// callback, which is handed this window.
					setFormEnabled(false);
					errorInfoView.setVisibility(View.INVISIBLE);
					progressView.setVisibility(View.VISIBLE);

					ApiClient client = getMainActivity().requestQueue;
					HashMap<String, String> params = MapUtils.singletonMap("birthDate", birthDate);
					ApiRequest request = new ApiRequest("Account/setBirthDate", params, null, null);
					client.executeAsync(request, new BirthDateSaveCallback(BirthDateWindow.this, BirthDateWindow.this));

					return;
				}

				// The error tint is cleared again by dateChangeListener as soon as the user
				// changes the picker.
				datePicker.setBackgroundColor(0x33FF0000);
				showError(R.string.window_user_data_start_birth_date_error);
			}
		});

		Bundle arguments = getArguments();
		if (arguments != null) {
			this.numberOfSteps = arguments.getInt("numberOfSteps", 3);
			this.currentStep = arguments.getInt("currentStep", 2);
		}
		stepsView.setNumberOfSteps(this.numberOfSteps);
		stepsView.setActiveStep(currentStep);
		// On the last step the button shows the finishing label instead of the next-step label.
		nextButton.setText(currentStep >= numberOfSteps ? R.string.window_user_data_start_end : R.string.window_user_data_start_next);

		Calendar today = Calendar.getInstance();
		this.day = today.get(Calendar.DAY_OF_MONTH);
		this.month = today.get(Calendar.MONTH);
		this.year = today.get(Calendar.YEAR);
		Calendar birthDate = null;
		UserProfile profile = getMainActivity().session.getUserProfile();
		if (profile != null) {
			birthDate = profile.getBirthDateCalendar();
		}
		if (birthDate != null) {
			day = birthDate.get(Calendar.DAY_OF_MONTH);
			month = birthDate.get(Calendar.MONTH);
			year = birthDate.get(Calendar.YEAR);
		}
		// Saved state is applied last, so after recreation it wins over both today and the profile
		// date.
		if (savedInstanceState != null) {
			day = savedInstanceState.getInt("day");
			month = savedInstanceState.getInt("month");
			year = savedInstanceState.getInt("year");
		}
		// Registering the listener here keeps the fields in sync with the picker from now on.
		datePicker.init(year, month, day, dateChangeListener);

		progressView.setVisibility(View.INVISIBLE);
		showError(0);
	}

	public final void showError(int errorStringRes) {
		// Zero means no error: the view is hidden and its text cleared.
		String errorInfo = errorStringRes != 0 ? getString(errorStringRes) : null;
		errorInfoView.setVisibility(errorInfo != null ? View.VISIBLE : View.INVISIBLE);
		errorInfoView.setText(errorInfo);
	}

	public final void setFormEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
		skipView.setEnabled(enabled);
		datePicker.setEnabled(enabled);
		float alpha = enabled ? 1f : 0.4f;
		// Animating from the current alpha avoids a jump when the form is toggled repeatedly.
		// Disabled controls fade to 0.4 over 300 ms. This needs bindViews to have set skipView
		// first.
		ObjectAnimator alphaProperty = ObjectAnimator.ofFloat(datePicker, View.ALPHA, datePicker.getAlpha(), alpha);
		alphaProperty.setDuration(300);
		alphaProperty.start();
	}

	public static void goToNextStep(BirthDateWindow fragment) {
		// On or past the last step the onboarding ends and the main screen opens. Otherwise the
		// postal code fragment is shown with the step advanced by one and the same total.
		if (fragment.currentStep >= fragment.numberOfSteps) {
			GenderSelectionWindow.openMainScreen(fragment.getMainActivity());
		} else {
			PostalCodeFragment userDataFragment = new PostalCodeFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("numberOfSteps", fragment.numberOfSteps);
			bundle.putInt("currentStep", fragment.currentStep + 1);
			userDataFragment.setArguments(bundle);
			fragment.getMainActivity().showWindow(userDataFragment, true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("day", day);
		outState.putInt("month", month);
		outState.putInt("year", year);
		super.onSaveInstanceState(outState);
	}

	public DatePicker.OnDateChangedListener dateChangeListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Any edit removes the tint and the message left by a failed validation.
			datePicker.setBackgroundColor(0x00000000);
			BirthDateWindow.this.year = year;
			BirthDateWindow.this.month = monthOfYear;
			BirthDateWindow.this.day = dayOfMonth;
			showError(0);
		}
	};

	@Override
	public int getLayoutResId() {
		return R.layout.window_user_data_start_birth_date;
	}
}
