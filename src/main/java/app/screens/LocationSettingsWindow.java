/*
 * Lets the user turn the localizer on or off. Confirm sends Account/enableLocalizer and cancel
 * sends Account/disableLocalizer, each through the request queue with a LogoutErrorCallback. The
 * action bar has a back button and a fully transparent background over the confetti scroll view.
 * The small progress bar appears when a request starts and is hidden again by hideProgress. The
 * error view starts empty and hidden.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.model.ActionBarConfig;
import app.net.ApiRequest;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class LocationSettingsWindow extends BaseLocationFragment {
    public View scrollView;
    public View confirmButton;
    public View cancelButton;
    public View progressBar;
    public TextView errorView;

    { // initializer
        final ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        final ActionBarConfig.Style options = builder.style;
        // Alpha 0 makes the bar background fully transparent.
        options.barBackgroundAlpha = 0;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.titleResId = R.string.window_location_settings_title;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_location_settings;
    }

    @Override
    public void bindViews(View fragmentView, Bundle savedInstanceState) {

    }

    @Override
    public void onUserVisible() {

    }

    @Override
    public void setupViews(View fragmentView, Bundle savedInstanceState) {
        scrollView = fragmentView.findViewById(R.id.mainScrollView);
        confirmButton = fragmentView.findViewById(R.id.locationSettingsConfirmButton);
        cancelButton = fragmentView.findViewById(R.id.locationSettingsCancelButton);
        progressBar = fragmentView.findViewById(R.id.smallProgressBar);
        errorView = (TextView) fragmentView.findViewById(R.id.errorInfoView);

        final ConfettiDrawable background = new ConfettiDrawable(20, 450563L, 0.2f);
        scrollView.setBackground(background);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocalizerEnabled(LocationSettingsWindow.this, true);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocalizerEnabled(LocationSettingsWindow.this, false);
            }
        });
        // INVISIBLE rather than GONE keeps the progress bar's space, so the layout does not move
        // when it appears.
        progressBar.setVisibility(View.INVISIBLE);
        errorView.setText(null);
        // TextUtils.isEmpty(null) is true, so the error view always starts GONE.
        errorView.setVisibility(TextUtils.isEmpty(null) ? View.GONE : View.VISIBLE);
    }

    /**
     * Uses INVISIBLE like setupViews, so hiding the bar leaves the layout unchanged.
     */
    public static void hideProgress(LocationSettingsWindow owner) {
        owner.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the progress bar and sends one request: enabled true calls the enable endpoint and
     * false the disable one. The bar stays visible until hideProgress is called.
     */
    public static void setLocalizerEnabled(LocationSettingsWindow owner, boolean enabled) {
        owner.progressBar.setVisibility(View.VISIBLE);
        if (enabled) {
            owner.getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/enableLocalizer", null, null, null), new LogoutErrorCallback(owner, owner));
        } else {
            owner.getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/disableLocalizer", null, null, null), new LogoutErrorCallback(owner, owner));
        }
    }
}
