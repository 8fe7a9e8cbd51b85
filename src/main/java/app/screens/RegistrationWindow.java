package app.screens;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;

import app.model.ActionBarConfig;
import app.net.ApiRequest;
import app.util.ClickableLinkSpan;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.json.MapUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import text.StringUtils;

/**
 * Registration screen that checks a login (email address or phone number), a password, an optional
 * referral code and three consent checkboxes. If every check passes, it sends the form to one of
 * two registration endpoints and passes this window to the callback.
 */
public class RegistrationWindow extends BaseLocationFragment {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Made visible when a valid form is submitted. setupViews starts it hidden, and the static
     * hideProgressBar hides it again.
     */
    public View progressBar;
    public HintEditText emailInput;
    public HintEditText passwordInput;
    public HintEditText referralCodeInput;
    public Button registerButton;
    public TextView loginInfoView;
    public TextView referralInfoView;

    public TextView regulationsTextView;
    public TextView dataTextView;
    public TextView spamTextView;
    public CheckBox regulationsCheckBox;
    public CheckBox dataCheckBox;
    public CheckBox spamCheckBox;

    /**
     * defaultTextColor is read from the regulations label at setup and restored on a consent label
     * whenever its checkbox changes. errorColor marks unconfirmed consents on submit, and
     * linkColor tints every clickable word.
     */
    public int defaultTextColor;
    public int linkColor;
    public int errorColor;

    /**
     * Configures the action bar with menu, back button and title, using the registration title
     * string. The built config is stored in the inherited layoutFlags.
     */
    public RegistrationWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showMenu = true;
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_registration_title;
        this.layoutFlags = builder.build();
    }

    /**
     * Static and given the window explicitly, so code holding only a window reference can open the
     * dialog. The confirm action goes to ContactVerifyClickListener, which carries the login, and
     * the cancel action goes to RegistrationCancelClickListener.
     */
    public static void showRegistrationConfirmDialog(RegistrationWindow window, String login) {
        DimensionUtils.showConfirmDialog(window.getMainActivity(), null,
                window.getString(R.string.window_registration_complete_registration_question),
                window.getString(R.string.window_registration_complete_registration),
                new ContactVerifyClickListener(window, login),
                window.getString(R.string.window_registration_cancel),
                new RegistrationCancelClickListener(window));
    }

    /**
     * Uses GONE, so the spinner also gives up its layout space.
     */
    public static void hideProgressBar(RegistrationWindow window) {
        window.progressBar.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_registration;
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        // Every lookup must finish before the listeners below run, because they read these fields.
        emailInput = rootView.findViewById(R.id.emailView);
        passwordInput = rootView.findViewById(R.id.passwordView);
        referralCodeInput = rootView.findViewById(R.id.referralCodeView);
        registerButton = (Button) rootView.findViewById(R.id.registerConfirmButton);
        progressBar = rootView.findViewById(R.id.registerProgressBar);
        loginInfoView = (TextView) rootView.findViewById(R.id.loginAndPassInfoView);
        referralInfoView = (TextView) rootView.findViewById(R.id.referralCodeInfoView);
        regulationsTextView = rootView.findViewById(R.id.regulationsAndPolicyTextView);
        dataTextView = rootView.findViewById(R.id.dataTextView);
        spamTextView = rootView.findViewById(R.id.spamTextView);
        regulationsCheckBox = rootView.findViewById(R.id.regulationsAndPolicyConfirmedCheckBox);
        dataCheckBox = rootView.findViewById(R.id.dataConfirmedCheckBox);
        spamCheckBox = rootView.findViewById(R.id.spamConfirmedCheckBox);

        // Phone numbers are also accepted in this field at submit; the email variation only
        // affects the keyboard offered.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // The password variation masks the typed characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        referralCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);

        // Read before any error coloring happens, so it holds the layout's original label color
        // used to clear errors later.
        defaultTextColor = regulationsTextView.getCurrentTextColor();
        linkColor = ColorUtils.getColor(getMainActivity(), R.color.dull_cyan);
        errorColor = ColorUtils.getColor(getMainActivity(), R.color.red);

        final String regulationsAndPolicyString = getString(R.string.registration_regulations_and_policy);
        final String regulationWord = getString(R.string.registration_regulation_word);
        final String policyWord = getString(R.string.registration_policy_word);

        // The HTML text is set first because the setClickableText calls below work on the label's
        // current text.
        final CharSequence regulationsSpannable = DimensionUtils.fromHtml(regulationsAndPolicyString);
        regulationsTextView.setText(regulationsSpannable);

        // links
        ClickableLinkSpan.setClickableText(regulationsTextView, regulationWord, linkColor, false, new ClickableLinkSpan.SpanClickAction() {
            @Override
            public void onSpanClicked() {
                getMainActivity().showWindow(new RegulationsWindow(), true);
            }
        });
        ClickableLinkSpan.setClickableText(regulationsTextView, policyWord, linkColor, false, new ClickableLinkSpan.SpanClickAction() {
            @Override
            public void onSpanClicked() {
                getMainActivity().showWindow(new PrivacyPolicyWindow(), true);
            }
        });

        // Tapping the label itself toggles the checkbox, so the whole line works as the consent
        // control.
        regulationsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regulationsCheckBox.setChecked(!regulationsCheckBox.isChecked());
            }
        });

        // Any change, checked or unchecked, clears the error color that submit may have applied to
        // the label.
        regulationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                regulationsTextView.setTextColor(defaultTextColor);
            }
        });

        final String dataProcessingShort = getString(R.string.registration_data_processing_short);
        final String dataProcessingAll = getString(R.string.registration_data_processing_all);
        final String administratorWord = getString(R.string.registration_administrator_word);
        final String readAll = getString(R.string.read_all);
        // Appends the read-all word after a space, so that word is present in the label for the
        // span below; for example "short text" plus "Read all" gives "short text Read all".
        final String readMore = StringUtils.concat(dataProcessingShort, " ", readAll);
        final String closeText = getString(R.string.window_registration_close);

        dataTextView.setText(readMore);
        ClickableLinkSpan.setClickableText(dataTextView, policyWord, linkColor, false, new ClickableLinkSpan.SpanClickAction() {
            @Override
            public void onSpanClicked() {
                getMainActivity().showWindow(new PrivacyPolicyWindow(), true);
            }
        });
        ClickableLinkSpan.setClickableText(dataTextView, administratorWord, linkColor, false, new ClickableLinkSpan.SpanClickAction() {
            @Override
            public void onSpanClicked() {
                getMainActivity().showWindow(new SystemAdministratorWindow(), true);
            }
        });
        ClickableLinkSpan.setClickableText(dataTextView, readAll, linkColor, false, new ClickableLinkSpan.SpanClickAction() {
            @Override
            public void onSpanClicked() {
                // Tapping "read all" calls ColorUtils.toggleChecked on the data box and then shows
                // the full data-processing text in a dialog. The dialog's close button only
                // dismisses it.
                ColorUtils.toggleChecked(dataCheckBox);
                DimensionUtils.showMessageDialog(getMainActivity(), null, dataProcessingAll,
                        closeText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
        // Toggles the box and also resets the label color directly; the checkbox listener below
        // resets it too once the state changes.
        dataTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCheckBox.setChecked(!dataCheckBox.isChecked());
                dataTextView.setTextColor(defaultTextColor);
            }
        });
        dataCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dataTextView.setTextColor(defaultTextColor);
            }
        });

        final String marketingOffersShort = getString(R.string.registration_marketing_offers_short);
        final String marketingOffersAll = getString(R.string.registration_marketing_offers_all);
        final String marketingReadMore = StringUtils.concat(marketingOffersShort, " ", readAll);

        spamTextView.setText(marketingReadMore);
        ClickableLinkSpan.setClickableText(spamTextView, readAll, linkColor, false, new ClickableLinkSpan.SpanClickAction() {
            @Override
            public void onSpanClicked() {
                // Same pattern as the data label: toggle the marketing box and then show the full
                // marketing text in a closable dialog.
                ColorUtils.toggleChecked(spamCheckBox);
                DimensionUtils.showMessageDialog(getMainActivity(), null, marketingOffersAll,
                        closeText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
        spamTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spamCheckBox.setChecked(!spamCheckBox.isChecked());
            }
        });
        spamCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spamTextView.setTextColor(defaultTextColor);
            }
        });

        // The password field shares emailWatcher, so typing in either field clears the login
        // message and the error state of both fields.
        emailInput.inputView.addTextChangedListener(emailWatcher);
        passwordInput.inputView.addTextChangedListener(emailWatcher);
        referralCodeInput.inputView.addTextChangedListener(referralWatcher);

        // Every check runs without stopping at the first failure, so all problems are shown at
        // once; isInvalid collects the result.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String login = emailInput.getText();
                final String password = passwordInput.getText();
                final String referralCode = referralCodeInput.getText();
                final boolean isRulesAndPolicyConfirmed = regulationsCheckBox.isChecked();
                final boolean isDataSent = dataCheckBox.isChecked();
                final boolean isSpamEnabled = spamCheckBox.isChecked();

                boolean isInvalid = false;

                // Passwords shorter than 8 characters are rejected, and TextUtils.isEmpty also
                // covers null. The message goes to the shared login info view, so if the login is
                // also bad, the bad-login message set next replaces this one.
                if (TextUtils.isEmpty(password) || password.length() < 8) {
                    isInvalid = true;
                    showLoginError(getString(R.string.window_registration_error_to_short_password));
                    passwordInput.setError(true);
                }

                // The email pattern is tried first, and the phone pattern only when it fails, so a
                // login matching both counts as email. isMail later chooses the endpoint.
                final boolean isMail = Patterns.EMAIL_ADDRESS.matcher(login).matches();
                final boolean isPhone = isMail ? false : Patterns.PHONE.matcher(login).matches();

                if (!isMail && !isPhone) {
                    isInvalid = true;
                    showLoginError(getString(R.string.window_registration_error_bad_login));
                    emailInput.setError(true);
                }

                // An empty referral code is allowed. A non-empty one must be 5 or 6 characters:
                // "ABCD" (4) and "ABCDEFG" (7) fail, while "ABCDE" passes.
                if (!TextUtils.isEmpty(referralCode) && (referralCode.length() < 5 || referralCode.length() > 6)) {
                    isInvalid = true;
                    showReferralError(getString(R.string.window_registration_error_bad_code));
                    referralCodeInput.setError(true);
                }

                // All three boxes, including the marketing one, must be checked. Each unchecked
                // box turns its label errorColor until that box changes.
                if (!isRulesAndPolicyConfirmed) {
                    isInvalid = true;
                    regulationsTextView.setTextColor(errorColor);
                }

                if (!isDataSent) {
                    isInvalid = true;
                    dataTextView.setTextColor(errorColor);
                }

                if (!isSpamEnabled) {
                    isInvalid = true;
                    spamTextView.setTextColor(errorColor);
                }

                // On success the form is disabled and dimmed, both messages are cleared and the
                // spinner is shown before the request is queued.
                if (!isInvalid) {
                    setFormEnabled(false);
                    showLoginError(null);
                    showReferralError(null);

                    progressBar.setVisibility(View.VISIBLE);

                    // Both branches send the password twice (password and rePassword), add the
                    // referral code only when non-empty, and send the one marketing checkbox as
                    // "true" or "false" for both email and SMS offers. They differ in the login
                    // key, the endpoint and the callback.
                    if (isMail) {
                        final HashMap<String, String> dataMap = MapUtils.of(
                                "email", login,
                                "password", password);
                        dataMap.put("rePassword", password);

                        if (!TextUtils.isEmpty(referralCode)) dataMap.put("referralCode", referralCode);
                        dataMap.put("hasMarketingOffersViaEmailEnabled", String.valueOf(isSpamEnabled));
                        dataMap.put("hasMarketingOffersViaSmsEnabled", String.valueOf(isSpamEnabled));

                        getMainActivity().requestQueue.executeAsync(
                                new ApiRequest("Registration/register", dataMap, null, null),
                                new EmailRegistrationCallback(RegistrationWindow.this, RegistrationWindow.this, login));
                    } else {
                        final HashMap<String, String> dataMap = MapUtils.of(
                                "telephone", login,
                                "password", password);
                        dataMap.put("rePassword", password);

                        if (!TextUtils.isEmpty(referralCode)) dataMap.put("referralCode", referralCode);
                        dataMap.put("hasMarketingOffersViaEmailEnabled", String.valueOf(isSpamEnabled));
                        dataMap.put("hasMarketingOffersViaSmsEnabled", String.valueOf(isSpamEnabled));

                        // The phone branch also passes the password to its callback, which the
                        // email callback does not receive.
                        getMainActivity().requestQueue.executeAsync(
                                new ApiRequest("Registration/registerViaTelephone", dataMap, null, null),
                                new PhoneRegistrationCallback(RegistrationWindow.this, RegistrationWindow.this, login, password));
                    }

                }
            }
        });

        // The scroll view uses the activity's shared touch listener.
        final View scrollView = rootView.findViewById(R.id.registerScrollView);
        scrollView.setOnTouchListener(getMainActivity().touchListener);

        // Restores the values that onSaveInstanceState wrote under the same keys. Because the
        // listeners are already attached, restoring fires the text watchers and checkbox
        // listeners, which only clear error display.
        if (savedInstanceState != null) {
            emailInput.setText(savedInstanceState.getString("login"));
            passwordInput.setText(savedInstanceState.getString("password"));
            referralCodeInput.setText(savedInstanceState.getString("code"));
            regulationsCheckBox.setChecked(savedInstanceState.getBoolean("rulesAndPolicyBox"));
            dataCheckBox.setChecked(savedInstanceState.getBoolean("dataBox"));
            spamCheckBox.setChecked(savedInstanceState.getBoolean("spamBox"));
        }

        // The spinner starts hidden in every case, including after a restore.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Enabled flags change at once, while opacity fades to 1.0 when enabled or 0.3 when disabled
     * over 300 ms. The text inputs are toggled through their inner input views, but the fade is
     * applied to the wrappers.
     */
    public final void setFormEnabled(boolean enabled) {
        emailInput.getInputView().setEnabled(enabled);
        passwordInput.getInputView().setEnabled(enabled);
        referralCodeInput.getInputView().setEnabled(enabled);
        regulationsCheckBox.setEnabled(enabled);
        regulationsTextView.setEnabled(enabled);
        dataCheckBox.setEnabled(enabled);
        dataTextView.setEnabled(enabled);
        spamCheckBox.setEnabled(enabled);
        spamTextView.setEnabled(enabled);
        registerButton.setEnabled(enabled);

        final float targetAlpha = enabled ? 1.0f : 0.3f;

        animateAlpha(emailInput, 300, targetAlpha);
        animateAlpha(passwordInput, 300, targetAlpha);
        animateAlpha(referralCodeInput, 300, targetAlpha);
        animateAlpha(regulationsCheckBox, 300, targetAlpha);
        animateAlpha(regulationsTextView, 300, targetAlpha);
        animateAlpha(dataCheckBox, 300, targetAlpha);
        animateAlpha(dataTextView, 300, targetAlpha);
        animateAlpha(spamCheckBox, 300, targetAlpha);
        animateAlpha(spamTextView, 300, targetAlpha);
        animateAlpha(registerButton, 300, targetAlpha);
    }

    /**
     * Animates from the view's current alpha rather than a fixed start, so a call made during an
     * earlier fade continues from where that fade is.
     */
    public final void animateAlpha(View view, int duration, float alpha) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), alpha);
        alphaAnimator.setDuration(duration);
        alphaAnimator.start();
    }

    /**
     * null hides the message with INVISIBLE rather than GONE, so the row keeps its space. Any
     * non-null string, even an empty one, makes it visible.
     */
    public final void showReferralError(String err) {
        referralInfoView.setText(err);
        referralInfoView.setVisibility(err != null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shared by the password and login checks; null hides it while keeping its layout space.
     */
    public final void showLoginError(String err) {
        loginInfoView.setText(err);
        loginInfoView.setVisibility(err != null ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {

    }

    /**
     * The keys must match those read back in setupViews. Field values and checkbox states are
     * written before the superclass saves its own state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("login", emailInput.getText());
        outState.putString("password", passwordInput.getText());
        outState.putString("code", referralCodeInput.getText());
        outState.putBoolean("rulesAndPolicyBox", regulationsCheckBox.isChecked());
        outState.putBoolean("dataBox", dataCheckBox.isChecked());
        outState.putBoolean("spamBox", spamCheckBox.isChecked());

        super.onSaveInstanceState(outState);
    }

    /**
     * Only onTextChanged does work; it clears the login message and the error state of both the
     * email and password fields.
     */
    public TextWatcher emailWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            showLoginError(null);
            emailInput.setError(false);
            passwordInput.setError(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public TextWatcher referralWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Clears the previous referral error, then marks the field again while the text is longer
        // than 6 characters. For example, typing a 7th character flags it at once. Codes that are
        // too short are only flagged on submit, and no message is shown here, only the field's
        // error state.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            showReferralError(null);
            referralCodeInput.setError(false);

            boolean needCheck = referralCodeInput.getText().length() > 6;
            if (needCheck) {
                referralCodeInput.setError(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Hides the soft keyboard when the views are released, so it does not stay open after the
     * screen goes away.
     */
    @Override
    public void releaseViews() {
        // The email input's view is passed to DimensionUtils.hideKeyboard.
        DimensionUtils.hideKeyboard(getMainActivity(), emailInput.getInputView());
    }
}
