/*
 * Registers an account with a Facebook access token once the regulations, data-processing and
 * marketing consents are all checked. setupViews turns parts of the consent texts into links that
 * open the regulations, privacy-policy and administrator windows or full-text dialogs. The
 * register button checks the boxes, then either starts a Facebook login through
 * FacebookLogin.LoginSession when no token is held, or posts to Registration/registerViaFacebook
 * directly. The login result arrives in facebookLoginCallback, which reads the SDK's current token
 * and registers at most once per login attempt, guarded by loginInProgress. onCreate must create
 * facebookLoginHelper before onActivityResult, onSaveInstanceState or onDestroy use it.
 */
package app.screens;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.HashMap;

import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.ClickableLinkSpan;
import app.util.DimensionUtils;
import app.util.FacebookLogin;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import text.StringUtils;

public class RegisterByFacebookWindow extends BaseLocationFragment {
    /**
     * Created in onCreate with facebookLoginCallback as its result handler; it receives activity
     * results and is released in onDestroy.
     */
    public FacebookLogin.LoginSession facebookLoginHelper;

    /**
     * Set when facebookLoginCallback starts a registration and reset when the register button
     * starts a new login, so repeated login callbacks do not register twice.
     */
    public boolean loginInProgress;
    /**
     * Saved and restored under the key "requestForUpdatePermissionsWasSend"; reset to false on a
     * fresh start and before each new login.
     */
    public boolean updatePermissionsSent;

    public View registerButton;
    public View progressBar;
    public TextView errorView;

    public TextView regulationsText;
    public TextView dataText;
    public TextView spamText;

    public CheckBox regulationsCheckBox;
    public CheckBox dataCheckBox;
    public CheckBox spamCheckBox;
    public HintEditText referralCodeInput;

    /**
     * defaultTextColor is captured from regulationsText before any error colouring and is used to
     * clear the red error colour from the consent texts.
     */
    public int defaultTextColor;
    public int linkColor;
    public int errorColor;

    /**
     * Token from the "accessToken" argument or from saved state; while it is empty, the register
     * button starts a Facebook login instead of registering.
     */
    public String accessToken;

    /**
     * Builds the action bar layout with back button, title, menu and the registration title
     * string.
     */
    public RegisterByFacebookWindow() {
        ActionBarConfig.Builder configBuilder = new ActionBarConfig.Builder();
        configBuilder.showBackButton = true;
        configBuilder.showTitle = true;
        configBuilder.showMenu = true;
        configBuilder.setDefaultTextStyle();
        configBuilder.setDefaultColors();

        configBuilder.style.type = MyActionBar.LeftButtonAction.BACK;
        configBuilder.style.titleResId = R.string.window_registration_by_facebook_title;
        this.layoutFlags = configBuilder.build();
    }

    /**
     * Ignores the result and does nothing if the fragment has no activity. Otherwise it registers
     * only when the SDK holds an unexpired current token and no registration has started. The spam
     * checkbox state is passed for both marketing flags.
     */
    public OwnedResponseHandler facebookLoginCallback = new OwnedResponseHandler(this) {
        @Override
        public void onFinished(ApiResult result) {
            if (getMainActivity() != null) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean enableButtons = accessToken != null && !accessToken.isExpired();

                if (!loginInProgress && enableButtons) {
                    registerViaFacebook(accessToken.getToken(),
                            referralCodeInput != null ? referralCodeInput.getText() : null,
                            spamCheckBox != null && spamCheckBox.isChecked(), spamCheckBox != null
                                    && spamCheckBox.isChecked());
                    loginInProgress = true;
                }
            }
        }

        // Shows the exception message, or a fixed text when the exception is null, and always
        // returns true.
        @Override
        public boolean shouldRetry(Exception ex) {
            if(getMainActivity() != null)
                Toast.makeText(getMainActivity(), ex == null ? "ups!" : ex.getMessage(), Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.window_registration_by_facebook;
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        // On a fresh start, logs the Facebook SDK out so that an earlier session's token is not
        // returned later by AccessToken.getCurrentAccessToken.
        if (savedInstanceState != null) {
            updatePermissionsSent = savedInstanceState.getBoolean("requestForUpdatePermissionsWasSend");
        } else {
            updatePermissionsSent = false;
            LoginManager.getInstance().logOut();
        }

        registerButton = rootView.findViewById(R.id.registerConfirmButton);
        progressBar = rootView.findViewById(R.id.smallProgressBar);
        errorView = rootView.findViewById(R.id.errorInfoView);

        regulationsText = rootView.findViewById(R.id.regulationsAndPolicyTextView);
        dataText = rootView.findViewById(R.id.dataTextView);
        spamText = rootView.findViewById(R.id.spamTextView);

        regulationsCheckBox = rootView.findViewById(R.id.regulationsAndPolicyConfirmedCheckBox);
        dataCheckBox = rootView.findViewById(R.id.dataConfirmedCheckBox);
        spamCheckBox = rootView.findViewById(R.id.spamConfirmedCheckBox);
        referralCodeInput = rootView.findViewById(R.id.referralCodeView);

        // Must run before any error colouring, because this becomes the colour used to clear
        // errors.
        defaultTextColor = regulationsText.getCurrentTextColor();
        linkColor = ColorUtils.getColor(getMainActivity(), R.color.dull_cyan);
        errorColor = ColorUtils.getColor(getMainActivity(), R.color.red);

        String rulesAndPolicyText = getString(R.string.registration_regulations_and_policy);
        String rulesText = getString(R.string.registration_regulation_word);
        String policyText = getString(R.string.registration_policy_word);

        // The HTML text is set first; the two spans below are then applied to the words for
        // regulations and policy inside it.
        regulationsText.setText(DimensionUtils.fromHtml(rulesAndPolicyText));

        ClickableLinkSpan.setClickableText(regulationsText,
                rulesText,
                linkColor,
                false,
                new ClickableLinkSpan.SpanClickAction() {
                    @Override
                    public void onSpanClicked() {
                        getMainActivity().showWindow(new RegulationsWindow(), true);
                    }
                });

        ClickableLinkSpan.setClickableText(regulationsText,
                policyText,
                linkColor,
                false,
                new ClickableLinkSpan.SpanClickAction() {
                    @Override
                    public void onSpanClicked() {
                        getMainActivity().showWindow(new PrivacyPolicyWindow(), true);
                    }
                });

        // Tapping the text toggles its checkbox; any checkbox change restores the default text
        // colour.
        regulationsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regulationsCheckBox.setChecked(!regulationsCheckBox.isChecked());
            }
        });
        regulationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                regulationsText.setTextColor(defaultTextColor);
            }
        });

        String dataProtectionShortInfo = getString(R.string.registration_data_processing_short);
        String dataProtection = getString(R.string.registration_data_processing_all);
        String administratorText = getString(R.string.registration_administrator_word);
        String readAllText = getString(R.string.read_all);
        // Appends the "read all" word after the short text so it can be made into a link below.
        String fullDataProcessingText = StringUtils.concat(dataProtectionShortInfo, " ", readAllText);
        final String closeText = getString(R.string.window_registration_close);

        dataText.setText(fullDataProcessingText);

        ClickableLinkSpan.setClickableText(dataText,
                policyText,
                linkColor,
                false,
                new ClickableLinkSpan.SpanClickAction() {
                    @Override
                    public void onSpanClicked() {
                        getMainActivity().showWindow(new PrivacyPolicyWindow(), true);
                    }
                });

        ClickableLinkSpan.setClickableText(dataText,
                administratorText,
                linkColor,
                false,
                new ClickableLinkSpan.SpanClickAction() {
                    @Override
                    public void onSpanClicked() {
                        getMainActivity().showWindow(new SystemAdministratorWindow(), true);
                    }
                });

        // The "read all" link toggles the data checkbox through ColorUtils.toggleChecked and shows
        // the full data-processing text in a dialog with a close button.
        ClickableLinkSpan.setClickableText(dataText,
                readAllText,
                linkColor,
                false,
                new ClickableLinkSpan.SpanClickAction() {
                    @Override
                    public void onSpanClicked() {
                        ColorUtils.toggleChecked(dataCheckBox);

                        DimensionUtils.showMessageDialog(getMainActivity(),
                                null, dataProtection, closeText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });

        // Toggles the checkbox and restores the text colour; the checkbox listener restores it as
        // well.
        dataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCheckBox.setChecked(!dataCheckBox.isChecked());
                dataText.setTextColor(defaultTextColor);
            }
        });
        dataCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                dataText.setTextColor(defaultTextColor);
            }
        });

        String spamShortInfo = getString(R.string.registration_marketing_offers_short);
        final String spamInfo = getString(R.string.registration_marketing_offers_all);

        String fullSpamInfo = StringUtils.concat(spamShortInfo, " ", readAllText);

        spamText.setText(fullSpamInfo);

        // Same pattern as the data text: "read all" toggles the spam checkbox and opens the full
        // marketing text.
        ClickableLinkSpan.setClickableText(spamText,
                readAllText,
                linkColor,
                false,
                new ClickableLinkSpan.SpanClickAction() {
                    @Override
                    public void onSpanClicked() {
                        ColorUtils.toggleChecked(spamCheckBox);

                        DimensionUtils.showMessageDialog(getMainActivity(),
                                null, spamInfo,closeText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });

        spamText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spamCheckBox.setChecked(!spamCheckBox.isChecked());
            }
        });
        spamCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                spamText.setTextColor(defaultTextColor);
            }
        });

        // Every unchecked consent, marketing included, turns its text red and blocks submission.
        // With all three checked and no token, it resets the login flags, clears the error, clears
        // the session and starts a Facebook login with pendingAction 1, which is saved under
        // "action"; registration then follows from facebookLoginCallback. With a token, it
        // registers at once, using the spam state for both marketing flags.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintEditText referralCodeView = referralCodeInput;
                String referralCode = referralCodeView != null ? referralCodeView.getText() : null;
                boolean rules = regulationsCheckBox.isChecked();
                boolean data = dataCheckBox.isChecked();
                final boolean ads = spamCheckBox != null && spamCheckBox.isChecked();

                boolean hasErrors = false;

                if (!rules) {
                    regulationsText.setTextColor(errorColor);
                    hasErrors = true;
                }
                if (!data) {
                    dataText.setTextColor(errorColor);
                    hasErrors = true;
                }
                if (!ads) {
                    spamText.setTextColor(errorColor);
                    hasErrors = true;
                }

                if (!hasErrors) {
                    // no access token yet, request a Facebook login first
                    if (TextUtils.isEmpty(accessToken)) {
                        loginInProgress = false;
                        updatePermissionsSent = false;
                        showError(null);
                        getMainActivity().session.clear();
                        FacebookLogin.LoginSession loginSession = facebookLoginHelper;
                        loginSession.pendingAction = 1;
                        loginSession.requestLogin();
                    } else {
                        registerViaFacebook(accessToken, referralCode, ads, ads);
                    }
                }
            }
        });

        rootView.findViewById(R.id.registerScrollView).setOnTouchListener(getMainActivity().touchListener);

        // The token from the arguments is read first and then replaced by the saved value whenever
        // saved state exists, even if the saved value is null.
        Bundle extras = getArguments();
        if (extras != null) {
            accessToken = extras.getString("accessToken");
        }
        if (savedInstanceState != null) {
            regulationsCheckBox.setChecked(savedInstanceState.getBoolean("rulesAndPolicyBox"));
            dataCheckBox.setChecked(savedInstanceState.getBoolean("dataBox"));
            spamCheckBox.setChecked(savedInstanceState.getBoolean("spamBox"));
            referralCodeInput.setText(savedInstanceState.getString("referralCode"));
            accessToken = savedInstanceState.getString("accessToken");
        }
        // Restored from saved state; false on a fresh start.
        loginInProgress = savedInstanceState != null && savedInstanceState.getBoolean("loginInProgress");
        // INVISIBLE keeps the progress bar's layout space, unlike GONE.
        progressBar.setVisibility(View.INVISIBLE);
        showError(null);
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {

    }

    /**
     * Shows a confirm dialog saying the account already exists, with login and cancel buttons;
     * DeleteConfirmListener receives the fragment and the token, and DismissListener handles
     * cancel.
     */
    public static void showAccountExistsDialog(final RegisterByFacebookWindow parentFragment,
                                               final String accessToken) {
        DimensionUtils.showConfirmDialog(parentFragment.getMainActivity(), null,
                parentFragment.getString(R.string.window_registration_by_facebook_register_failed_account_exist),
                parentFragment.getString(R.string.window_registration_by_facebook_login),
                new DeleteConfirmListener(parentFragment, accessToken),
                parentFragment.getString(R.string.window_registration_by_facebook_cancel),
                new DismissListener(parentFragment));
    }

    /**
     * Passes the result to the Facebook callback manager first, so the SDK processes the login
     * result before the base class sees it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        facebookLoginHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the login state, checkbox states, token and referral code; setupViews reads these keys
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("action", facebookLoginHelper.pendingAction);
        outState.putBoolean("requestForUpdatePermissionsWasSend", updatePermissionsSent);
        outState.putBoolean("loginInProgress", loginInProgress);
        outState.putBoolean("rulesAndPolicyBox", regulationsCheckBox.isChecked());
        outState.putBoolean("dataBox", dataCheckBox.isChecked());
        outState.putBoolean("spamBox", spamCheckBox.isChecked());
        outState.putString("accessToken", accessToken);
        outState.putString("referralCode", referralCodeInput.getText());
        super.onSaveInstanceState(outState);
    }

    /**
     * The helper is created and its state restored here, before any view exists; restoreState
     * receives null on a fresh start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookLoginHelper = new FacebookLogin.LoginSession(getMainActivity(), this, facebookLoginCallback, "");
        facebookLoginHelper.restoreState(savedInstanceState);
    }

    /**
     * Releases the login helper after the base class has finished destroying.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        facebookLoginHelper.release();
    }

    /**
     * Disables and fades the form, hides the error and shows the progress bar, then posts the
     * token. referralCode is sent only when it is non-empty, isMobile is always "true", spam fills
     * the email flag and trustedAd the SMS flag. Both callers pass the same value for the two
     * flags. The form is not re-enabled in this method, and FacebookRegisterCallback receives the
     * token.
     */
    public final void registerViaFacebook(String facebookAccessToken, String referralCode, boolean spam, boolean trustedAd) {
        setFormEnabled(false);

        showError(null);
        errorView.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        ApiClient apiClient = getMainActivity().requestQueue;

        // API CALL
        HashMap<String, String> params = MapUtils.singletonMap("accessToken", facebookAccessToken);
        if (!TextUtils.isEmpty(referralCode)) {
            params.put("referralCode", referralCode);
        }
        params.put("isMobile", Boolean.TRUE.toString());
        params.put("hasMarketingOffersViaEmailEnabled", String.valueOf(spam));
        params.put("hasMarketingOffersViaSmsEnabled", String.valueOf(trustedAd));
        apiClient.executeAsync(
                new ApiRequest("Registration/registerViaFacebook", params, null, null),
                new FacebookRegisterCallback(this, this, facebookAccessToken));
    }

    /**
     * Logs the Facebook SDK out; the fragment argument is not used.
     */
    public static void logOutFacebook(RegisterByFacebookWindow parentFragment) {
        LoginManager.getInstance().logOut();
    }

    /**
     * Hides the progress bar while keeping its layout space.
     */
    public static void hideProgress(RegisterByFacebookWindow parentFragment) {
        parentFragment.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the enabled state of every form control and fades each one over 300 ms to full opacity
     * when enabled or 0.3 when disabled.
     */
    public final void setFormEnabled(boolean formEnabled) {
        referralCodeInput.setEnabled(formEnabled);
        regulationsCheckBox.setEnabled(formEnabled);
        regulationsText.setEnabled(formEnabled);
        dataCheckBox.setEnabled(formEnabled);
        dataText.setEnabled(formEnabled);
        spamCheckBox.setEnabled(formEnabled);
        spamText.setEnabled(formEnabled);
        registerButton.setEnabled(formEnabled);

        float alpha = formEnabled ? 1 : 0.3f;
        fadeView(referralCodeInput, 300, alpha);
        fadeView(regulationsCheckBox, 300, alpha);
        fadeView(regulationsText, 300, alpha);
        fadeView(dataCheckBox, 300, alpha);
        fadeView(dataText, 300, alpha);
        fadeView(spamCheckBox, 300, alpha);
        fadeView(spamText, 300, alpha);
        fadeView(registerButton, 300, alpha);
    }

    /**
     * Animates alpha from the view's current value, so a call made mid-fade starts from wherever
     * the view is at that moment.
     */
    public final void fadeView(View v, int duration, float targetAlpha) {
        ObjectAnimator viewAnimator =
                ObjectAnimator.ofFloat(v, View.ALPHA, new float[]{v.getAlpha(), targetAlpha});
        viewAnimator.setDuration(duration);
        viewAnimator.start();
    }

    /**
     * Null hides the error view; any other text, even an empty one, shows it.
     */
    public final void showError(String text) {
        errorView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        errorView.setText(text);
    }
}
