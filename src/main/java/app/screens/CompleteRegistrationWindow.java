/*
 * Collects a login that must be either a phone number or an email address, and on submit opens the
 * next registration step chosen by which format matched. The constructor fixes the action bar.
 * setupViews sends the button, the hardware Enter key and the IME done action to the static
 * submitLogin, and a text watcher clears the error mark on every edit. The typed text survives
 * recreation: onSaveInstanceState writes it under "login" and setupViews reads it back.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.model.ActionBarConfig;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;

public class CompleteRegistrationWindow extends BaseLocationFragment {

  /**
   * Public so the static submitLogin and the text watcher can reach it. It is assigned only in
   * setupViews, so submitLogin must not run before the views are set up.
   */
  public HintEditText inputField;

  public CompleteRegistrationWindow() {
    ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
    builder.showBackButton = true;
    builder.showTitle = true;
    builder.showMenu = true;
    builder.setDefaultTextStyle();
    builder.setDefaultColors();
    ActionBarConfig.Style textStyle = builder.style;
    textStyle.type = MyActionBar.LeftButtonAction.BACK;
    textStyle.titleResId = R.string.window_complete_registration_login_title;
    layoutFlags = builder.build();
  }

  @Override
  public void setupViews(View view, Bundle savedInstanceState) {
    inputField = (HintEditText) view.findViewById(R.id.loginView);
    View completeButton = view.findViewById(R.id.completeRegistrationButton);
    View scrollView = view.findViewById(R.id.scrollView);
    // The email keyboard variation still allows digits, so one field serves both phone numbers and
    // addresses.
    inputField.getInputView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    completeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitLogin(CompleteRegistrationWindow.this);
      }
    });
    inputField.getInputView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME actions may arrive with a null event, so the key code is read only when an event
        // exists. Returning false keeps the editor's default handling as well.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            || actionId == EditorInfo.IME_ACTION_DONE) {
          submitLogin(CompleteRegistrationWindow.this);
        }
        return false;
      }
    });
    inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        // The keyboard is hidden only when focus leaves the field, not when it arrives.
        if (!hasFocus) {
          DimensionUtils.hideKeyboard(view.getContext(), view);
        }
      }
    });
    // textWatcher is a field initializer, so it already exists by the time setupViews runs.
    inputField.inputView.addTextChangedListener(textWatcher);
    if (savedInstanceState != null) {
      inputField.setText(savedInstanceState.getString("login"));
    }
    scrollView.setOnTouchListener(getMainActivity().touchListener);
  }

  @Override
  public void bindViews(View view, Bundle savedInstanceState) {
  }

  @Override
  public int getLayoutResId() {
    return R.layout.window_complete_registration_login;
  }

  public static void submitLogin(CompleteRegistrationWindow window) {
    String input = window.inputField.getText();
    boolean isPhone = Patterns.PHONE.matcher(input).matches();
    boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(input).matches();
    boolean hasError = false;

    if (!isPhone && !isEmail) {
      // The assignment inside the call both marks the field and records the error, so the branch
      // below is skipped.
      window.inputField.setError(hasError = true);
    }
    if (!hasError) {
      BaseLocationFragment form;
      Bundle args;
      DimensionUtils.hideKeyboard(window.getMainActivity(),
          window.inputField.getInputView());

      // isEmail is tested first, so email input goes to the email form with a "steps" flag.
      // Anything else reaching here is a phone number, which goes to code entry as step 2 of 3.
      if (isEmail) {
        form = new CompleteRegistrationEmailFragment();
        args = new Bundle();
        args.putString("email", input);
        args.putBoolean("steps", true);
      } else {
        args = new Bundle();
        args.putString("phoneNumber", input);
        args.putInt("stepsNumber", 3);
        args.putInt("currentStep", 2);
        form = new RegistrationCodeFragment();
      }
      form.setArguments(args);
      window.getMainActivity().showWindow(form, true);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Written before super so the value is in the bundle that setupViews later reads under
    // "login".
    outState.putString("login", inputField.getText());
    super.onSaveInstanceState(outState);
  }

  public TextWatcher textWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Any change to the text, even a single character, removes the error mark set by
      // submitLogin.
      inputField.setError(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

}
