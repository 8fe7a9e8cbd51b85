/*
 * Runs one step of a multi-step user-data flow in which the user picks a gender or skips ahead.
 * The constructor and setupViews set the step counters and the has-flags, taking them from the
 * arguments Bundle when one exists. Tapping either container calls selectGender, which disables
 * the controls, shows progress and posts Account/setGender; the action-bar skip button calls
 * navigateNext instead. navigateNext either opens the main screen through openMainScreen or builds
 * the next step window, forwarding the counters and flags with currentStep raised by one.
 */
package app.screens;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import app.data.EnumTables;
import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.widget.PressCircleDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class GenderSelectionWindow extends BaseLocationFragment {

    /**
     * Total steps and the 1-based position of this screen; the constructor sets 3 and 1, and
     * setupViews uses the same values as fallbacks when the arguments lack the keys.
     */
    public int numberOfSteps;
    public int currentStep;
    /**
     * Read from the arguments and passed on unchanged by navigateNext; of the three, only
     * hasBirthDate decides which window follows.
     */
    public boolean hasGender;
    public boolean hasBirthDate;
    public boolean hasPostCode;

    public View progressBar;
    public TextView errorView;

    public View femaleContainer;
    public View maleContainer;
    public View skipButton;

    public GenderSelectionWindow() {
        super();
        numberOfSteps = 3;
        currentStep = 1;
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.titleResId = R.string.window_user_data_start_gender_title;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_user_data_start_gender;
    }

    // --------------------------------------------------------------------------------------------
    // -- init views ------------------------------------------------------------------------------

    @Override
    public void bindViews(View view, Bundle state) {
        LayoutInflater inflater = LayoutInflater.from(getMainActivity());

        // The action bar's first row is given as parent only so the inflated view gets matching
        // layout params; with attachToRoot false it is attached later by addRightView.
        skipButton = inflater.inflate(R.layout.action_bar_skip, getActionBar().getFirstRow(), false);

        TextView skipText = (TextView) skipButton.findViewById(R.id.actionBarSkipView);
        skipText.setText(R.string.window_user_data_start_skip);

        skipButton.setBackground(new PressCircleDrawable(0x33cccccc, true));
        skipButton.setOnClickListener(new NavigationClickListener());

        getActionBar().addRightView(skipButton);
    }

    @Override
    public void setupViews(View layout, Bundle state) {
        femaleContainer = layout.findViewById(R.id.femaleContainer);
        maleContainer = layout.findViewById(R.id.maleContainer);
        errorView = (TextView) layout.findViewById(R.id.errorInfoView);
        progressBar = layout.findViewById(R.id.smallProgressBar);
        StepsTextView stepsText = (StepsTextView) layout.findViewById(R.id.stepsView);

        // get arguments and fill default data
        Bundle arguments = getArguments();
        // Without arguments the constructor defaults stay and the three flags stay false; the
        // booleans also default to false when their keys are absent.
        if (arguments != null) {
            numberOfSteps = arguments.getInt("numberOfSteps", 3);
            currentStep = arguments.getInt("currentStep", 1);
            hasGender = arguments.getBoolean("hasGender");
            hasBirthDate = arguments.getBoolean("hasBirthDate");
            hasPostCode = arguments.getBoolean("hasPostCode");
        }

        final PressCircleDrawable femaleBackground = new PressCircleDrawable(0x33cccccc, true);
        femaleContainer.setBackground(femaleBackground);

        final PressCircleDrawable maleBackground = new PressCircleDrawable(0x33cccccc, true);
        maleContainer.setBackground(maleBackground);

        stepsText.setNumberOfSteps(numberOfSteps);
        stepsText.setActiveStep(currentStep);

        // configure view
        femaleContainer.setOnClickListener(new SelectionClickListener(2));
        // The value passed is the gender code that selectGender turns into a name: 2 for the
        // female container and 1 for the male one.
        maleContainer.setOnClickListener(new SelectionClickListener(1));

        progressBar.setVisibility(View.INVISIBLE);
        // Both indicators start hidden; INVISIBLE keeps their space in the layout, so the screen
        // does not shift when they appear.
        showError(null);
    }

    // -- init views ------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
    // -- api request -----------------------------------------------------------------------------

    public static void selectGender(GenderSelectionWindow fragment, int gender) {
        // Disabling the controls first stops further taps from sending another request while this
        // one is pending; this needs skipButton from bindViews and the containers from setupViews.
        fragment.setButtonsEnabled(false);
        fragment.errorView.setVisibility(View.INVISIBLE);
        fragment.progressBar.setVisibility(View.VISIBLE);

        ApiClient requestApi = fragment.getMainActivity().requestQueue;
        String genderName = EnumTables.genderName(gender);
        HashMap args = MapUtils.singletonMap("gender", genderName);
        ApiRequest request = new ApiRequest("Account/setGender", args, null, null);
        // The window is both the owner and the source of the WishErrorCallback that handles the
        // reply.
        requestApi.executeAsync(request, new WishErrorCallback(fragment, fragment));
    }

    // -- api request -----------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
    // -- navigation ------------------------------------------------------------------------------

    public static void navigateNext(GenderSelectionWindow fragment) {
        // Reaching or passing the last step ends the flow: with numberOfSteps 3, currentStep 3
        // opens the main screen, while currentStep 1 continues and gives the next window
        // currentStep 2.
        boolean showMainScreen = fragment.currentStep >= fragment.numberOfSteps;

        if (showMainScreen) {
            openMainScreen(fragment.getMainActivity());
        } else {
            BaseLocationFragment next;

            // A missing birth date leads to BirthDateWindow; otherwise PostalCodeFragment follows,
            // and hasPostCode is only forwarded, not tested here.
            if (fragment.hasBirthDate == false) {
                next = new BirthDateWindow();
            } else {
                next = new PostalCodeFragment();
            }

            final Bundle args = new Bundle();
            args.putInt("numberOfSteps", fragment.numberOfSteps);
            args.putInt("currentStep", fragment.currentStep + 1);
            args.putBoolean("hasGender", fragment.hasGender);
            args.putBoolean("hasBirthDate", fragment.hasBirthDate);
            args.putBoolean("hasPostCode", fragment.hasPostCode);
            next.setArguments(args);
            fragment.getMainActivity().showWindow(next, true);
        }
    }

    /**
     * Resets navigation and enters the main part of the app: the back stack is cleared before
     * anything is shown, and the session change is reported before isSessionInactive is checked.
     * With an inactive session only MainPromotionsWindow is shown; otherwise it is pushed first
     * and LocationSettingsWindow is shown above it. Account information is fetched after the
     * window is shown.
     */
    public static void openMainScreen(MainActivity mainActivity) {
        BaseLocationFragment nextFragment;
        mainActivity.backStack.clear();
        mainActivity.onSessionChanged(true);

        boolean sessionInactive = MainActivity.isSessionInactive(mainActivity);
        if (sessionInactive == true) {
            nextFragment = new MainPromotionsWindow();
        } else {
            nextFragment = new MainPromotionsWindow();
            mainActivity.pushWindow(nextFragment);
            nextFragment = new LocationSettingsWindow();
        }
        mainActivity.showWindow(nextFragment, true);
        mainActivity.fetchAccountInformation(null);
    }

    // -- navigation ------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
    // -- utilities -------------------------------------------------------------------------------

    public final void showError(String error) {
        // A null error hides the view with INVISIBLE, keeping its layout space, and still sets the
        // null text.
        errorView.setVisibility(error != null ? View.VISIBLE : View.INVISIBLE);
        errorView.setText(error);
    }

    public final void setButtonsEnabled(boolean enabled) {
        skipButton.setEnabled(enabled);
        femaleContainer.setEnabled(enabled);
        maleContainer.setEnabled(enabled);

        // Disabled controls fade to 0.4 alpha and enabled ones return to 1.0 over 300 ms; the skip
        // button is only enabled or disabled, not faded.
        float value = enabled ? 1.0F : 0.4F;
        animateAlpha(femaleContainer, 300, value);
        animateAlpha(maleContainer, 300, value);
    }

    public final void animateAlpha(View view, int duration, float alpha) {
        // Starting from the view's current alpha lets a new animation continue from wherever a
        // running one left off instead of jumping.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), alpha);

        animator.setDuration(duration);
        animator.start();
    }

    // -- utilities -------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
    // -- inner classes ---------------------------------------------------------------------------

    private class SelectionClickListener implements View.OnClickListener {
        /**
         * Gender code handed to selectGender when this listener's container is tapped.
         */
        private final int gender;

        SelectionClickListener(int gender) {
            this.gender = gender;
        }

        @Override
        public void onClick(View view) {
            selectGender(GenderSelectionWindow.this, gender);
        }
    }

    private class NavigationClickListener implements View.OnClickListener {

        private NavigationClickListener() {
            super();
        }

        @Override
        public void onClick(View view) {
            // Skipping moves on without sending the Account/setGender request.
            navigateNext(GenderSelectionWindow.this);
        }
    }

    // -- inner classes ---------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
}
