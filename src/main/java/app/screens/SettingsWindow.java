/*
 * A settings screen with rows for social-account linking, filters, cards, about, password change,
 * location, logout, the fast-access panel and country. setupViews routes every row to onClick, and
 * updateSwitches sets the three switches from the session's UserProfile. Each switch's change
 * listener is detached while code sets its checked state, so syncing the UI never starts an
 * action. A user toggle disables the related controls and sends an asynchronous request whose
 * callback object is given this window; the static enable and dismiss helpers let those callbacks
 * restore the UI. Social login runs through a FacebookLogin.LoginSession that is created in
 * onCreate, given activity results, saved with the instance state and released in onDestroy.
 */
package app.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.json.RetryableError;
import app.model.ActionBarConfig;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import app.util.DimensionUtils;
import app.util.FacebookLogin;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class SettingsWindow extends BaseLocationFragment implements View.OnClickListener {

    public static final int DEFAULT_ACTION = 0;

    public TextView facebookTextView;

    public TextView facebookInfoView;

    public View facebookRow;

    public View filtersRow;

    public View myCardsRow;

    public View aboutRow;

    public View changePasswordRow;

    public View locationRow;

    public View logoutRow;

    public View countryRow;

    public View fastAccessPanelRow;

    public SwitchCompat facebookSwitch;

    public SwitchCompat locationSwitch;

    public SwitchCompat fastAccessPanelSwitch;

    public TextView countryNameView;

    /**
     * Created in onCreate and released in onDestroy. Its pendingAction is saved under "action" and
     * handed back through restoreState.
     */
    public FacebookLogin.LoginSession actionHandler;

    public String connectingMessage;

    public String disconnectingMessage;

    /**
     * This field holds a dialog only between showProgressDialog and dismissProgressDialog, which
     * sets it back to null.
     */
    public ProgressDialog progressDialog;

    /**
     * This handler is passed to the login session. Progress and retry checks close the dialog. On
     * completion the dialog is shown again while account information is fetched, and the result
     * goes to FacebookStateCallback.
     */
    public OwnedResponseHandler actionCallback = new OwnedResponseHandler(this) {
        @Override
        public void onProgress(int httpStatusCode) {
            dismissProgressDialog(SettingsWindow.this);
        }

        @Override
        public void onFinished(ApiResult response) {
            showProgressDialog(connectingMessage);
            getMainActivity().fetchAccountInformation(new FacebookStateCallback(SettingsWindow.this, SettingsWindow.this));
        }

        @Override
        public boolean shouldRetry(Exception e) {
            dismissProgressDialog(SettingsWindow.this);
            int errorCode = getErrorCode(e);
            // The error code is read, but the return value depends only on the type of this
            // handler.
            return (Object) this instanceof RetryableError;
        }
    };

    /**
     * The action bar adds search, logo and a messages button to the back button, title and menu.
     * It is built once, when the window is constructed.
     */
    public SettingsWindow() {
        ActionBarConfig.Builder actionBarBuilder = new ActionBarConfig.Builder();
        actionBarBuilder.showBackButton = true;
        actionBarBuilder.showTitle = true;
        actionBarBuilder.showSearch = true;
        actionBarBuilder.showMenu = true;
        actionBarBuilder.showLogo = true;
        actionBarBuilder.setDefaultTextStyle();
        actionBarBuilder.setDefaultColors();
        actionBarBuilder.style.type = MyActionBar.LeftButtonAction.BACK;
        actionBarBuilder.style.titleResId = R.string.window_settings_title;
        actionBarBuilder.style.showMessagesButton = true;
        layoutFlags = actionBarBuilder.build();
    }

    @Override
    public void setupViews(View rootView, Bundle savedStateBundle) {
        facebookTextView = (TextView) rootView.findViewById(R.id.settingsFacebookTextView);
        facebookInfoView = (TextView) rootView.findViewById(R.id.settingsFacebookInfoView);
        facebookRow = rootView.findViewById(R.id.settingsFacebookView);
        facebookSwitch = (SwitchCompat) rootView.findViewById(R.id.settingsFacebookSwitch);
        filtersRow = rootView.findViewById(R.id.settingsFiltersView);
        myCardsRow = rootView.findViewById(R.id.settingsMyCardsView);
        aboutRow = rootView.findViewById(R.id.settingsAboutView);
        changePasswordRow = rootView.findViewById(R.id.settingsChangePasswordView);
        locationRow = rootView.findViewById(R.id.settingsLocationView);
        logoutRow = rootView.findViewById(R.id.settingsLogoutView);
        locationSwitch = (SwitchCompat) rootView.findViewById(R.id.settingsLocationSwitch);
        fastAccessPanelRow = rootView.findViewById(R.id.settingsFastAccessPanelView);
        fastAccessPanelSwitch = (SwitchCompat) rootView.findViewById(R.id.settingsFastAccessPanelSwitch);
        countryRow = rootView.findViewById(R.id.settingsCountryView);
        countryNameView = (TextView) rootView.findViewById(R.id.settingsCountryNameView);

        // All nine rows share this window as their click listener, and onClick tells them apart by
        // view id.
        facebookRow.setOnClickListener(this);
        filtersRow.setOnClickListener(this);
        myCardsRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        changePasswordRow.setOnClickListener(this);
        locationRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);
        fastAccessPanelRow.setOnClickListener(this);
        countryRow.setOnClickListener(this);

        // Both progress texts are loaded once here, so the listeners and the action callback can
        // use them without a resource lookup.
        connectingMessage = getString(R.string.window_settings_facebook_connect_in_progress);
        disconnectingMessage = getString(R.string.window_settings_facebook_disconnect_in_progress);

        updateSwitches();
    }

    /**
     * With no profile, every switch is unchecked, the location switch is disabled and dimmed, and
     * the country label ends in an empty name.
     */
    public final void updateSwitches() {
        UserProfile profile = getMainActivity().session.getUserProfile();
        updateFacebookState(profile != null ? profile.social.connected : false);
        boolean fastAccessPanelEnabled = profile != null ? profile.isFastAccessPanelEnabled() : false;
        // Without the listener detached, setChecked would fire fastAccessPanelListener and send an
        // enable or disable request just for showing the current state.
        fastAccessPanelSwitch.setOnCheckedChangeListener(null);
        fastAccessPanelSwitch.setChecked(fastAccessPanelEnabled);
        fastAccessPanelSwitch.setOnCheckedChangeListener(fastAccessPanelListener);
        boolean localizerEnabled = profile != null ? profile.localizerState == 1 : false;
        locationSwitch.setOnCheckedChangeListener(null);
        locationSwitch.setChecked(localizerEnabled);
        locationSwitch.setOnCheckedChangeListener(locationSwitchListener);
        // The location switch can only be used while the fast-access panel is on. Otherwise it is
        // disabled and drawn at 0.4 alpha.
        locationSwitch.setEnabled(fastAccessPanelEnabled);
        locationSwitch.setAlpha(fastAccessPanelEnabled ? 1.0f : 0.4f);
        // A missing country, or a country without a name, gives an empty name, so the label is the
        // resource text followed by a single space.
        String countryName = profile != null && profile.currentCountry != null && profile.currentCountry.name != null ? profile.currentCountry.name : "";
        String countryLabel = getString(R.string.window_settings_country) + " " + countryName;
        countryNameView.setText(countryLabel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the social-link state is refreshed on resume, and only when an activity and a
        // profile are present; the other switches keep their values.
        if (getMainActivity() != null) {
            UserProfile profile = getMainActivity().session.getUserProfile();
            if (profile != null) {
                updateFacebookState(profile.social.connected);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so the session restores its pending step when the window is recreated.
        outState.putInt("action", actionHandler.pendingAction);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void bindViews(View rootView, Bundle savedStateBundle) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionHandler = new FacebookLogin.LoginSession(getMainActivity(), this, actionCallback, "");
        // savedInstanceState is null on first creation and is passed on as it is.
        actionHandler.restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is released after the base class has finished its own teardown.
        actionHandler.release();
    }

    public final void updateFacebookState(boolean connected) {
        if (connected) {
            facebookTextView.setText(R.string.window_settings_facebook_disconnect);
            facebookInfoView.setText(R.string.window_settings_facebook_disconnect_info);
        } else {
            facebookTextView.setText(R.string.window_settings_facebook_connect);
            facebookInfoView.setText(R.string.window_settings_facebook_connect_info);
        }
        // Same detach-set-reattach pattern as in updateSwitches, so syncing the switch does not
        // start a connect or disconnect flow.
        facebookSwitch.setOnCheckedChangeListener(null);
        facebookSwitch.setChecked(connected);
        facebookSwitch.setOnCheckedChangeListener(facebookListener);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.settingsFacebookView:
                // Rows with a switch only flip that switch. The switch's listener then does the
                // work, so a tap on the row and a tap on the switch run the same code.
                facebookSwitch.setChecked(!facebookSwitch.isChecked());
                break;
            case R.id.settingsFiltersView:
                getMainActivity().showWindow(new FiltersWindow(), true);
                break;
            case R.id.settingsMyCardsView:
                getMainActivity().showWindow(new MyCardsFragment(), true);
                break;
            case R.id.settingsChangePasswordView:
                getMainActivity().showWindow(new ChangePasswordWindow(), true);
                break;
            case R.id.settingsAboutView:
                getMainActivity().showWindow(new AboutFragment(), true);
                break;
            case R.id.settingsLogoutView:
                MainActivity activity = getMainActivity();
                // Logout needs confirmation. The yes and no actions are separate listener objects
                // that are given this window.
                DimensionUtils.showConfirmDialog(
                        activity,
                        getString(R.string.window_settings_logout),
                        getString(R.string.window_settings_logout_question),
                        getString(R.string.window_settings_logout_yes),
                        new LogoutConfirmListener(this, activity),
                        getString(R.string.window_settings_logout_no),
                        new LogoutCancelClickListener(this));
                break;
            case R.id.settingsFastAccessPanelView:
                fastAccessPanelSwitch.setChecked(!fastAccessPanelSwitch.isChecked());
                break;
            case R.id.settingsLocationView:
                // The location row checks the fast-access switch's current state, not the profile.
                // When the panel is off, a toast names the required setting instead of toggling.
                if (fastAccessPanelSwitch.isChecked()) {
                    locationSwitch.setChecked(!locationSwitch.isChecked());
                } else {
                    Toast.makeText(getMainActivity(), getString(R.string.window_settings_required) + ": " + getString(R.string.window_settings_fast_access_panel), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.settingsCountryView:
                getMainActivity().showWindow(new LoginFlowWindow(), true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity result goes to the login session's callback manager first, so the login
        // flow can handle its own request codes before the base class does.
        actionHandler.callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call creates a new dialog. It cannot be cancelled by the user, so it stays until
     * dismissProgressDialog runs.
     */
    public final void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(getMainActivity());
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * isChecked is ignored. Whether to connect or disconnect comes from the profile: a connected
     * profile shows the disconnecting text and passes registered=true to
     * FacebookDisconnectCallback.
     */
    public CompoundButton.OnCheckedChangeListener facebookListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            UserProfile profile = getMainActivity().session.getUserProfile();
            boolean registered = profile != null && profile.social.connected;
            String message = registered ? disconnectingMessage : connectingMessage;
            showProgressDialog(message);
            // The session receives the same text that is shown in the dialog.
            actionHandler.loadingMessage = message;
            getMainActivity().fetchAccountInformation(new FacebookDisconnectCallback(SettingsWindow.this, SettingsWindow.this, registered));
        }
    };

    /**
     * The direction comes from the stored localizerState, not from isChecked. State 1 sends a
     * disable request, anything else sends an enable request.
     */
    public CompoundButton.OnCheckedChangeListener locationSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The switch and row stay disabled until the reply arrives. enableLocationRow
            // re-enables only the row.
            locationSwitch.setEnabled(false);
            locationRow.setEnabled(false);
            UserProfile profile = getMainActivity().session.getUserProfile();
            boolean enabled = profile != null ? profile.localizerState == 1 : false;
            if (enabled) {
                // The fast-access service is stopped before the disable request is sent, not after
                // its reply arrives.
                getMainActivity().stopFastAccessService();
                getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/disableLocalizer", null, null, null), new LocationSwitchCallback(SettingsWindow.this, SettingsWindow.this));
            } else {
                getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/enableLocalizer", null, null, null), new LocationSwitchCallback(SettingsWindow.this, SettingsWindow.this));
            }
        }
    };

    public static void enableLocationRow(SettingsWindow settingsWindow) {
        settingsWindow.locationRow.setEnabled(true);
    }

    /**
     * This re-enables the fast-access switch and row and the location row, but not the location
     * switch.
     */
    public static void enableFastAccessRows(SettingsWindow settingsWindow) {
        settingsWindow.fastAccessPanelSwitch.setEnabled(true);
        settingsWindow.fastAccessPanelRow.setEnabled(true);
        settingsWindow.locationRow.setEnabled(true);
    }

    public static void dismissProgressDialog(SettingsWindow settingsWindow) {
        // Safe to call when no dialog is shown; the field is cleared so a second call does
        // nothing.
        if (settingsWindow.progressDialog != null) {
            settingsWindow.progressDialog.dismiss();
            settingsWindow.progressDialog = null;
        }
    }

    /**
     * The direction comes from the profile's current state, not from isChecked. All four related
     * controls are disabled until FastAccessSwitchCallback replies.
     */
    public CompoundButton.OnCheckedChangeListener fastAccessPanelListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            fastAccessPanelSwitch.setEnabled(false);
            locationSwitch.setEnabled(false);
            fastAccessPanelRow.setEnabled(false);
            locationRow.setEnabled(false);
            UserProfile profile = getMainActivity().session.getUserProfile();
            boolean enabled = profile != null ? profile.isFastAccessPanelEnabled() : false;
            if (profile != null) {
                // The stored state changes before the server answers: it becomes 2 when the panel
                // was enabled and 1 when it was not. The session is saved straight away, and only
                // when a profile exists.
                profile.fastAccessPanelState = enabled ? 2 : 1;
                getMainActivity().session.save();
            }
            if (enabled) {
                // Switching off stops the fast-access service before the disable request is sent;
                // switching on does not start it here.
                getMainActivity().stopFastAccessService();
                getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/disableMobileFastAccessPanel", null, null, null), new FastAccessSwitchCallback(SettingsWindow.this, SettingsWindow.this));
            } else {
                getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/enableMobileFastAccessPanel", null, null, null), new FastAccessSwitchCallback(SettingsWindow.this, SettingsWindow.this));
            }
        }
    };

}
