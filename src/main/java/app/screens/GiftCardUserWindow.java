/*
 * Asks for an email address or phone number for a company passed in the arguments as JSON, and
 * hands on a valid entry after a short delay. submitLogin checks the text against the platform's
 * email and phone patterns, hides the keyboard, disables the form and posts a
 * TransferActionRunnable 200 ms later. Either next button, Enter or Done triggers it. While the
 * keyboard is up, a 200 dp spacer lets the field scroll into view and a small next button appears.
 * onUserVisible reloads the company by id.
 */
package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Company;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.DimensionUtils;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import androidx.transition.TransitionManager;

public class GiftCardUserWindow extends BaseLocationFragment {
    /**
     * Any edit clears the error that a failed submit marked.
     */
    public TextWatcher loginTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            loginField.setError(false);
        }
    };
    public HintEditText loginField;
    public Company company;
    public View nextButton;
    public ImageView smallNextButton;
    public ScrollView scrollView;
    public View keyboardPadding;

    public GiftCardUserWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.showBackButton = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style style = builder.style;
        style.type = MyActionBar.LeftButtonAction.BACK;
        style.titleResId = R.string.window_gift_card_user_title;
        this.layoutFlags = builder.build();
    }

    @Override
    public void onKeyboardHidden(boolean apply) {
        super.onKeyboardHidden(apply);
        if (this.keyboardPadding != null) {
            this.keyboardPadding.getLayoutParams().height = 0;
            this.keyboardPadding.requestLayout();
        }
        if (this.smallNextButton != null) {
            if ((this.smallNextButton.getParent() instanceof ViewGroup)) {
                // A null transition makes TransitionManager use its default transition, so the
                // button fades out rather than vanishing at once.
                TransitionManager.beginDelayedTransition((ViewGroup) this.smallNextButton.getParent(), null);
            }
            this.smallNextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardShown(boolean apply) {
        super.onKeyboardShown(apply);
        if (this.keyboardPadding != null) {
            int keyboardHeight = DimensionUtils.dpToPx(200);
            // Resized only when the height differs, so repeated keyboard events neither relayout
            // nor scroll again.
            if (this.keyboardPadding.getLayoutParams().height != keyboardHeight) {
                this.keyboardPadding.getLayoutParams().height = keyboardHeight;
                this.keyboardPadding.requestLayout();
                // Posted so that the scroll runs after the layout pass that gives the spacer its
                // new height; it brings the input inside the visible display rect.
                this.scrollView.post(new Runnable() {
                    public void run() {
                        if ((GiftCardUserWindow.this.loginField != null) && (GiftCardUserWindow.this.scrollView != null)) {
                            EditText inputView = GiftCardUserWindow.this.loginField.getInputView();
                            ColorUtils.scrollToView(GiftCardUserWindow.this.getVisibleDisplayRect(), GiftCardUserWindow.this.scrollView, inputView);
                        }
                    }
                });
            }
        }
        if (this.smallNextButton != null) {
            if ((this.smallNextButton.getParent() instanceof ViewGroup)) {
                TransitionManager.beginDelayedTransition((ViewGroup) this.smallNextButton.getParent(), null);
            }
            this.smallNextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The buttons are only enabled or disabled; just the field is dimmed, to 40% opacity when
     * disabled.
     */
    public final void setFormEnabled(boolean enabled) {
        this.loginField.setEnabled(enabled);
        this.nextButton.setEnabled(enabled);
        this.smallNextButton.setEnabled(enabled);
        float alpha;
        if (enabled) {
            alpha = 1.0F;
        } else {
            alpha = 0.4F;
        }
        this.loginField.setAlpha(alpha);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_gift_card_user;
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        this.scrollView = ((ScrollView) view.findViewById(R.id.contentScrollView));
        this.loginField = ((HintEditText) view.findViewById(R.id.loginView));
        this.nextButton = view.findViewById(R.id.giftCardUserNextButton);
        this.smallNextButton = ((ImageView) view.findViewById(R.id.giftCardUserSmallNextButton));
        this.keyboardPadding = view.findViewById(R.id.keyboardPaddingView);
        // Email-address variation of the text class, so the keyboard suits email entry.
        this.loginField.getInputView().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        this.loginField.inputView.addTextChangedListener(this.loginTextWatcher);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, company stays null and onUserVisible skips the reload.
            this.company = Company.parse(arguments.getString("jsonCompany"));
        }
        if (savedInstanceState != null) {
            this.loginField.setText(savedInstanceState.getString("login"));
        }
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GiftCardUserWindow.submitLogin(GiftCardUserWindow.this);
            }
        });
        this.smallNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GiftCardUserWindow.submitLogin(GiftCardUserWindow.this);
            }
        });
        this.loginField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the event unconsumed, so the editor's default handling of
                // the action still runs.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    GiftCardUserWindow.submitLogin(GiftCardUserWindow.this);
                }
                return false;
            }
        });
        final MainActivity activity = getMainActivity();
        this.loginField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    DimensionUtils.hideKeyboard(activity, GiftCardUserWindow.this.loginField.getInputView());
                }
            }
        });
        // Starts enabled; submitLogin disables the form once a valid entry is sent.
        setFormEnabled(true);
        // The small button stays hidden until onKeyboardShown shows it.
        this.smallNextButton.setVisibility(View.GONE);
    }

    /**
     * The entry is valid only if the whole text matches the email or the phone pattern; text such
     * as "abc" fails both, so only the error flag is set and nothing is sent.
     */
    public static void submitLogin(GiftCardUserWindow window) {
        String login = window.loginField.getText();
        boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(login).matches();
        boolean isMobilePhone = Patterns.PHONE.matcher(login).matches();
        boolean error = !isEmail && !isMobilePhone;
        if (error) {
            window.loginField.setError(true);
        }
        if (!error) {
            DimensionUtils.hideKeyboard(window.getMainActivity(), window.loginField.getInputView());
            window.setFormEnabled(false);
            MainActivity mainActivity = window.getMainActivity();
            // The Handler uses the calling thread's looper, here the UI thread; the runnable gets
            // the window, the checked text and the activity.
            new Handler().postDelayed(new TransferActionRunnable(
                            window, login, mainActivity), 200L);
        }
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) { }

    /**
     * The amount step checks the company's deposit; a link hands in only the company's id, so the
     * company is loaded by that id first.
     */
    @Override
    public void onUserVisible() {
        if (this.company == null) {
            return;
        }
        // Runs on every show; the loaded company replaces the current one only if it parses.
        getMainActivity().requestQueue.executeAsync(ApiRequests.getCompany(this.company.id, 5), new OwnedResponseHandler(this) {
            @Override
            public void onResult(ApiResult result) {
                // onResult only delegates, so both callbacks share one handling path.
                onFinished(result);
            }

            @Override
            public void onFinished(ApiResult result) {
                // A null result or a failed parse keeps the company taken from the arguments.
                Company loaded = result != null ? Company.fromJson(result.getJsonObject()) : null;
                if (loaded != null) {
                    GiftCardUserWindow.this.company = loaded;
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that setupViews can put the typed text back after recreation.
        outState.putString("login", this.loginField.getText());
        super.onSaveInstanceState(outState);
    }
}
