/*
 * Screen shown after an e-mail registration. It reads an address and a steps flag from its
 * arguments and offers two actions. The first clears the back stack, pushes a login chooser and
 * shows a login screen preloaded with the address. The second posts the address to the
 * Authorization/sendActivationLink endpoint: it disables and fades both buttons, shows a small
 * progress bar and hands this fragment to an EmailActivationCallback. showError, setButtonsEnabled
 * and hideErrorViews are the members that change the status row and the buttons.
 */
package app.screens;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.net.ApiRequest;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class CompleteRegistrationEmailFragment extends BaseLocationFragment {
    public static final int EMPTY_STATE = 0;
    public Button completeRegistrationButton;
    public TextView errorInfoView;
    public String email;
    public View smallProgressBar;
    public boolean showSteps;
    public View sendEmailLinkView;

    public CompleteRegistrationEmailFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        MyActionBar.LeftButtonAction type = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style style = builder.style;
        style.type = type;
        style.titleResId = R.string.window_complete_registration_email_title;
        // layoutFlags gets the built action bar config in the constructor, so it is set before
        // setupViews runs.
        layoutFlags = builder.build();
    }

    /**
     * The status row is made invisible, so it keeps its space.
     */
    public static void hideErrorViews(CompleteRegistrationEmailFragment fragment) {
        fragment.errorInfoView.setVisibility(View.INVISIBLE);
        fragment.smallProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_complete_registration_email;
    }

    @Override
    public void setupViews(View root, Bundle savedInstanceState) {
        completeRegistrationButton = (Button) root.findViewById(R.id.completeRegistrationButton);
        errorInfoView = (TextView) root.findViewById(R.id.errorInfoView);
        smallProgressBar = root.findViewById(R.id.smallProgressBar);
        sendEmailLinkView = root.findViewById(R.id.sendEmailLinkView);
        View registerScrollView = root.findViewById(R.id.scrollView);
        View stepsView = root.findViewById(R.id.stepsView);
        Bundle args = getArguments();
        // Without arguments, email stays null and showSteps stays false. Both click actions then
        // pass a null address, and the steps view is hidden.
        if (args != null) {
            email = args.getString("email");
            showSteps = args.getBoolean("steps");
        }
        TextUtils.isEmpty(this.email);
        completeRegistrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the back stack before pushing the login chooser drops the earlier
                // entries from it. The login window then receives the address under the startLogin
                // key.
                getMainActivity().backStack.clear();
                getMainActivity().pushWindow(new LoginChooserWindow());
                LoginFragment loginWindow = new LoginFragment();
                Bundle args = new Bundle();
                args.putString("startLogin", email);
                loginWindow.setArguments(args);
                getMainActivity().showWindow(loginWindow, true);
            }
        });
        sendEmailLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled and faded to 0.3 while the error is hidden and the
                // spinner shown. No second request can be sent while the buttons stay disabled.
                setButtonsEnabled(false);
                errorInfoView.setVisibility(View.INVISIBLE);
                smallProgressBar.setVisibility(View.VISIBLE);
                ApiRequest request = new ApiRequest("Authorization/sendActivationLink", MapUtils.singletonMap("email", email), null, null);
                getMainActivity().requestQueue.executeAsync(request, new EmailActivationCallback(CompleteRegistrationEmailFragment.this, CompleteRegistrationEmailFragment.this));
            }
        });
        registerScrollView.setOnTouchListener(getMainActivity().touchListener);
        // The steps indicator is removed from the layout (GONE) unless the steps argument was
        // true. The error text and spinner start INVISIBLE, so they keep their row.
        stepsView.setVisibility(showSteps ? View.VISIBLE : View.GONE);
        errorInfoView.setVisibility(View.INVISIBLE);
        smallProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bindViews(View root, Bundle savedInstanceState) {
    }

    /**
     * The fade starts from the view's current alpha, not a fixed value. A call made during an
     * earlier fade therefore begins from the partly faded value, for example 0.6 to 1.0 over the
     * given duration.
     */
    public final void fadeView(View view, int duration, float alpha) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), alpha);
        animator.setDuration((long) duration);
        animator.start();
    }

    /**
     * Enabled state and look change together: enabled gives alpha 1.0 and disabled gives 0.3. Each
     * is faded over 300 ms on both the complete button and the resend link.
     */
    public final void setButtonsEnabled(boolean enabled) {
        completeRegistrationButton.setEnabled(enabled);
        sendEmailLinkView.setEnabled(enabled);

        float alpha;
        if (enabled) {
            alpha = 1.0f;
        } else {
            alpha = 0.3f;
        }
        fadeView(completeRegistrationButton, 300, alpha);
        fadeView(sendEmailLinkView, 300, alpha);
    }

    public final void showError(String message) {
        smallProgressBar.setVisibility(View.INVISIBLE);
        // A null message hides and clears the error. The progress bar is hidden in both cases.
        if (message == null) {
            errorInfoView.setVisibility(View.INVISIBLE);
            // Clearing the text as well as hiding the view leaves no old message in it for a later
            // visible state.
            errorInfoView.setText((CharSequence) null);
        } else {
            errorInfoView.setVisibility(View.VISIBLE);
            errorInfoView.setText(message);
        }
    }
}
