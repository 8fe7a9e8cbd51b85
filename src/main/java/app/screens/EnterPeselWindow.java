/*
 * Screen that collects a PESEL number, acceptance of a company's rules, or both, before the user
 * continues or joins that company. setupViews reads the company from the "jsonCompany" argument
 * and checks whether the session profile already has a PESEL. These two facts choose which texts,
 * fields and checkbox are shown. The rules and privacy-policy words become clickable spans that
 * open a loading dialog and fetch the text asynchronously. submitPesel validates the form,
 * disables it, shows the progress bar and sends one of two requests, handing the window to its
 * callback; showForm undoes the disabled state.
 */
package app.screens;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.util.ClickableLinkSpan;
import app.util.DimensionUtils;
import app.util.ColorUtils;
import api.request.ApiRequests;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar.LeftButtonAction;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;

public class EnterPeselWindow extends BaseLocationFragment {


    public static final int ZERO = 0;

    /**
     * Builds the action bar settings before any view exists: a back-type left button and the PESEL
     * title, stored in the inherited layoutFlags.
     */
    public EnterPeselWindow() {
        ActionBarConfig.Style style;
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        style = builder.style;
        style.type = LeftButtonAction.BACK;
        style.titleResId = R.string.window_enter_user_pesel_title;
        layoutFlags = builder.build();
    }


    // views
    public HintEditText peselView;
    public TextView errorInfoView;
    public View progressBar;
    public Button joinButton;
    public CheckBox regulationsCheckBox;
    public TextView regulationsTextView;
    /**
     * The regulations text switches between these two colors: red after a failed submit, and the
     * original color once the user touches the checkbox or its label.
     */
    public int errorTextColor;
    public int defaultTextColor;

    // data
    public Company company;
    /**
     * True when the session profile reports a PESEL; with a company present this hides the PESEL
     * field and lets submitPesel skip the PESEL check.
     */
    public boolean hasAccount;



    @Override
    public void bindViews(final View view, final Bundle savedInstanceState) {

    }

    @Override
    public void setupViews(final View view, final Bundle savedInstanceState) {

        peselView = (HintEditText) view.findViewById(R.id.peselView);
        TextView info1View = (TextView) view.findViewById(R.id.joinInfo1View);
        TextView info2View = (TextView) view.findViewById(R.id.joinInfo2View);
        errorInfoView = (TextView) view.findViewById(R.id.errorInfoView);
        progressBar = view.findViewById(R.id.smallProgressBar);
        joinButton = (Button) view.findViewById(R.id.enterUserPeselJoinButton);
        regulationsCheckBox = (CheckBox) view.findViewById(R.id.regulationsConfirmedCheckBox);
        regulationsTextView = (TextView) view.findViewById(R.id.regulationsTextView);
        final View regulationsContainer = view.findViewById(R.id.regulationsContainer);

        errorTextColor = ColorUtils.getColor(getMainActivity(), R.color.red);
        // Color given to the clickable rules and policy words.
        int dullCyan = ColorUtils.getColor(getMainActivity(), R.color.dull_cyan);

        peselView.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Read here, before any validation can recolor the text, so later resets restore the
        // layout's own color.
        defaultTextColor = regulationsTextView.getCurrentTextColor();


        Bundle arg = getArguments();
        if(arg != null)
        {
            // With no arguments company stays null, which selects the PESEL-only mode below.
            company = Company.parse(arg.getString("jsonCompany"));
        }

        // Any change of the box clears the red error color that submitPesel puts on the label.
        regulationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                regulationsTextView.setTextColor(defaultTextColor);
            }
        });
        // Tapping the label text toggles the box as well, so the whole label acts as part of the
        // checkbox.
        regulationsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                boolean checked = regulationsCheckBox.isChecked();
                regulationsCheckBox.setChecked(!checked);
                regulationsTextView.setTextColor(defaultTextColor);
            }
        });

        // The privacy-policy link is offered only when a company exists and flags a custom policy;
        // otherwise only the rules word is clickable.
        boolean hasCustomPrivacyPolicy = (company != null && company.hasCustomPrivacyPolicy);
        if(company != null) {
            regulationsContainer.setVisibility(View.VISIBLE);
            String rulesWord = getString(R.string.window_enter_user_pesel_rules_word);

            if (hasCustomPrivacyPolicy) {
                String policyWord = getString(R.string.window_enter_user_pesel_policy_word);
                String text = getString(R.string.window_enter_user_pesel_rules_and_policy_format, rulesWord, policyWord, company.name);
                regulationsTextView.setText(DimensionUtils.fromHtml(text));
                // The same rulesWord string is put into the formatted text and passed to
                // setClickableText, which receives it as the text to make clickable.
                ClickableLinkSpan.setClickableText(regulationsTextView, rulesWord, dullCyan, false, new ClickableLinkSpan.SpanClickAction() {
                    @Override
                    public void onSpanClicked() {
                        ColorUtils.toggleChecked(regulationsCheckBox);
                        showRules(EnterPeselWindow.this);
                    }
                });
                ClickableLinkSpan.setClickableText(regulationsTextView, policyWord, dullCyan, false, new ClickableLinkSpan.SpanClickAction() {
                    @Override
                    public void onSpanClicked() {
                        ColorUtils.toggleChecked(regulationsCheckBox);
                        EnterPeselWindow window = EnterPeselWindow.this;
                        if(window.company != null)
                        {
                            // The dialog opens at once with the loading text, and
                            // PrivacyPolicyDialogCallback receives that dialog together with the
                            // window.
                            AlertDialog dialog = DimensionUtils.showMessageDialog(
                                    window.getMainActivity(),
                                    window.getString(R.string.privacy_policy_word),
                                    window.getString(R.string.loading_in_progress));
                            window.getMainActivity().requestQueue.executeAsync(
                                    ApiRequests.getCompanyPrivacyPolicy(window.company.id,5),
                                    new PrivacyPolicyDialogCallback(window, window, dialog));
                        }
                    }
                });
            } else {
                String text = getString(R.string.window_enter_user_pesel_rules_format, rulesWord, company.name);
                regulationsTextView.setText(DimensionUtils.fromHtml(text));
                ClickableLinkSpan.setClickableText(regulationsTextView, rulesWord, dullCyan, false, new ClickableLinkSpan.SpanClickAction() {
                    @Override
                    public void onSpanClicked() {
                        ColorUtils.toggleChecked(regulationsCheckBox);
                        showRules(EnterPeselWindow.this);
                    }
                });
            }
        } else {
            // With no company there are no rules to accept, so the container is hidden and the box
            // is pre-checked.
            regulationsContainer.setVisibility(View.GONE);
            regulationsTextView.setText(null);
            regulationsCheckBox.setChecked(true);
        }


        UserProfile profile = getMainActivity().session.getUserProfile();
        hasAccount = (profile != null && profile.hasPesel);

        // Three modes. With no company only the PESEL is entered. With a company and a known
        // PESEL, only the rules are accepted and the field is hidden. With a company but no PESEL,
        // both are needed.
        if(company == null) {
            info1View.setText(R.string.window_enter_user_pesel_enter_pesel_only_info1);
            info2View.setText(R.string.window_enter_user_pesel_enter_pesel_only_info2);
            peselView.setVisibility(View.VISIBLE);
        } else if(hasAccount) {
            info1View.setText(R.string.window_enter_user_pesel_accept_rules_only_info1);
            info2View.setText(R.string.window_enter_user_pesel_accept_rules_only_info2);
            peselView.setVisibility(View.GONE);
        } else {
            info1View.setText(R.string.window_enter_user_pesel_enter_pesel_and_accept_rules_info1);
            info2View.setText(R.string.window_enter_user_pesel_enter_pesel_and_accept_rules_info2);
            peselView.setVisibility(View.VISIBLE);
        }

        joinButton.setText(company == null ? R.string.window_enter_user_pesel_next : R.string.window_enter_user_pesel_join);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                submitPesel(EnterPeselWindow.this);
            }
        });
        peselView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Fires on a hardware Enter key event or the keyboard's Done action; returning
                // false still lets the framework run its default handling of the action.
                boolean done = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || actionId == EditorInfo.IME_ACTION_DONE;
                if(done) {
                    submitPesel(EnterPeselWindow.this);
                }
                return false;
            }
        });

        // Restores the text saved under "number" in onSaveInstanceState; the class loader is set
        // before the bundle is read.
        if(savedInstanceState != null) {
            savedInstanceState.setClassLoader(EnterPeselWindow.class.getClassLoader());
            peselView.setText(savedInstanceState.getString("number"));
        }

        // Starting state: form enabled, no spinner, error line hidden.
        setFormEnabled(true);
        progressBar.setVisibility(View.GONE);
        setErrorMessage(null);
    }

    @Override
    public void onUserVisible()
    {
        // No focus or keyboard when hasAccount is true, even in the no-company mode where the
        // field stays visible.
        if(!hasAccount) {
            peselView.requestFocus();
            DimensionUtils.showKeyboard(getMainActivity(), peselView.getInputView());
        }
    }

    /**
     * The join button is disabled but not faded; the other three views are faded to 0.4 alpha
     * while the form is disabled.
     */
    public final void setFormEnabled(boolean enabled)
    {
        peselView.setEnabled(enabled);
        joinButton.setEnabled(enabled);
        regulationsCheckBox.setEnabled(enabled);
        regulationsTextView.setEnabled(enabled);

        float alpha = enabled ? 1.0f : 0.4f;
        peselView.setAlpha(alpha);
        regulationsCheckBox.setAlpha(alpha);
        regulationsTextView.setAlpha(alpha);
    }

    public final void setErrorMessage(String text)
    {
        // Null hides the line; any non-null text, even empty, shows it.
        errorInfoView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        errorInfoView.setText(text);
    }


    /**
     * Shows a dialog with loading text and requests the company's rules with DialogErrorCallback;
     * it does nothing when no company is set.
     */
    public static void showRules(EnterPeselWindow window)
    {
        if(window.company != null)
        {
            AlertDialog dialog = DimensionUtils.showMessageDialog(
                    window.getMainActivity(),
                    window.getString(R.string.rules_word),
                    window.getString(R.string.loading_in_progress));
            window.getMainActivity().requestQueue.executeAsync(
                    ApiRequests.getCompanyRules(window.company.id,5),
                    new DialogErrorCallback(window, window, dialog));
        }
    }


    /**
     * Runs both checks, so a missing PESEL and an unchecked box can be flagged at once. && binds
     * tighter than ||, so the PESEL may be empty only when hasAccount and a company are both
     * present. Otherwise only non-emptiness is checked here, not the number's content.
     */
    public static void submitPesel(EnterPeselWindow window)
    {
        String peselText = window.peselView.getText();
        boolean regulationsChecked = window.regulationsCheckBox.isChecked();

        boolean peselError;
        if(window.hasAccount && window.company != null || !TextUtils.isEmpty(peselText)) {
            peselError = false;
        } else {
            peselError = true;
            window.peselView.setError(true);
        }

        boolean regulationsError = false;
        // The box matters only when a company exists; failure is shown by turning the label red.
        if(window.company != null && !regulationsChecked) {
            regulationsError = true;
            window.regulationsTextView.setTextColor(window.errorTextColor);
        }

        boolean error = (peselError || regulationsError);

        if(!error)
        {
            // Hides the keyboard, then locks the form and swaps the error line for the spinner
            // until a callback answers.
            window.getMainActivity().keyboard.hide();
            window.setFormEnabled(false);
            window.errorInfoView.setVisibility(View.GONE);
            window.progressBar.setVisibility(View.VISIBLE);

            // Same condition that waived the PESEL check: the account already has a PESEL, so only
            // read access for this company is requested.
            if(window.hasAccount && window.company != null)
            {
                window.getMainActivity().requestQueue.executeAsync(
                        ApiRequests.allowAccessToReadPesel(window.company.id),
                        new JoinProgramCallback(window, window));
            } else {
                // Sends the typed text as the single "pesel" parameter to Account/setPesel, with
                // ConfirmCallback handling the response.
                HashMap params = MapUtils.singletonMap("pesel", peselText);
                window.getMainActivity().requestQueue.executeAsync(
                        new ApiRequest("Account/setPesel", params, null, null),
                        new ConfirmCallback(window, window));
            }
        }
    }


    // re-enables the form and hides the progress indicator
    public static void showForm(EnterPeselWindow window)
    {
        // The error line is left untouched, so a message set through setErrorMessage stays
        // visible.
        window.setFormEnabled(true);
        window.progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        // Saved under the key that setupViews reads back.
        outState.putString("number",peselView.getText());
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_enter_user_pesel;
    }


}
