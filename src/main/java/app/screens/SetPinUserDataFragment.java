/*
 * A fragment that collects a user's name, birth date, gender, country and postcode and sends them
 * to the account API. setupViews fills the form from saved instance state, or from the session's
 * user profile when there is none. The country list comes from a separate request and is stored in
 * countries, which both the country popup and Next-button validation read. Next validates every
 * field and marks all failures at once before sending anything. The Facebook button and the login
 * session's result callback both start a request for the profile data held by the connected
 * Facebook account.
 */
package app.screens;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

import api.request.ApiRequests;
import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.Country;
import app.model.ImageLayout;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.ConfigurableScrollView;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.FacebookLogin;
import app.widget.PressCircleDrawable;

/**
 * Acts as its own date-picker listener and as the click listener for the Next, Facebook and
 * date-picker buttons; onClick tells them apart by view id.
 */
public class SetPinUserDataFragment extends BaseLocationFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    /**
     * Builds the action bar layout with back button, title, search, menu and logo, a BACK
     * left-button action and the set-PIN title, and stores the result in layoutFlags.
     */
    public SetPinUserDataFragment() {
        final ActionBarConfig.Builder actionBarBuilder = new ActionBarConfig.Builder();
        actionBarBuilder.showBackButton = true;
        actionBarBuilder.showTitle = true;
        actionBarBuilder.showSearch = true;
        actionBarBuilder.showMenu = true;
        actionBarBuilder.showLogo = true;
        actionBarBuilder.setDefaultTextStyle();
        actionBarBuilder.setDefaultColors();
        final ActionBarConfig.Style barSettings = actionBarBuilder.style;
        barSettings.type = MyActionBar.LeftButtonAction.BACK;
        barSettings.titleResId = R.string.window_set_pin_user_data_title;
        layoutFlags = actionBarBuilder.build();
    }

    /**
     * Profile read from the session in setupViews; it may be null, and every later use checks for
     * that.
     */
    public UserProfile userData;

    public ConfigurableScrollView scrollView;
    public View keyboardPadding;

    public HintEditText nameInput;
    public HintEditText dateInput;
    public TextView countryInput;
    public View countryContainer;
    public View underlineView;
    public HintEditText postcodeInput;
    public RadioButton femaleRadio;
    public RadioButton maleRadio;

    public View nextButton;
    public View facebookButton;
    public ImageView datePickerButton;
    public TextView errorView;
    public View progressView;

    /**
     * Both step values come from the fragment arguments and stay 0 when no arguments were given.
     */
    public int stepsNumber;
    public int activeStep;

    /**
     * Built in onCreate and released in onDestroy; onActivityResult forwards results to its
     * callback manager.
     */
    public FacebookLogin.LoginSession requestLoader;

    public int accentColor;
    public int grayColor;
    public int darkGray;
    public int redColor;

    /**
     * The same list instance is kept for the fragment's lifetime; setCountries clears and refills
     * it rather than replacing it.
     */
    public ArrayList<Country> countries;
    public ListPopupWindow countryPopup;
    /**
     * Set before the country request is sent and reset by onRequestFailed, so a failed load can be
     * retried by tapping the country field again.
     */
    public boolean countriesRequested;

    /**
     * Field waiting to be scrolled into view once the keyboard appears; scrollToField sets it and
     * the delayed task in onKeyboardShown consumes it.
     */
    public View pendingScrollTarget = null;


    @Override
    public int getLayoutResId() {
        return R.layout.window_set_pin_user_data;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestCallback is a field initializer, so it is already assigned when onCreate passes
        // it here.
        requestLoader = new FacebookLogin.LoginSession(getMainActivity(), this, requestCallback, getString(R.string.window_set_pin_user_data_in_progress));
        requestLoader.restoreState(savedInstanceState);
    }

    @Override
    public void setupViews(@NonNull final View view, final @Nullable Bundle savedInstanceState) {
        scrollView = (ConfigurableScrollView) view.findViewById(R.id.mainScrollView);
        nameInput = (HintEditText) view.findViewById(R.id.nameView);
        dateInput = (HintEditText) view.findViewById(R.id.dateView);
        postcodeInput = (HintEditText) view.findViewById(R.id.postcodeView);
        femaleRadio = (RadioButton) view.findViewById(R.id.setPinFemaleRadio);
        maleRadio = (RadioButton) view.findViewById(R.id.setPinMaleRadio);
        errorView = (TextView) view.findViewById(R.id.errorInfoView);
        progressView = view.findViewById(R.id.smallProgressBar);
        nextButton = view.findViewById(R.id.setPinUserDataNextButton);
        facebookButton = view.findViewById(R.id.setPinFacebookView);
        datePickerButton = (ImageView) view.findViewById(R.id.datePickerButton);
        keyboardPadding = view.findViewById(R.id.keyboardPaddingView);
        final StepsTextView stepsView = (StepsTextView) view.findViewById(R.id.stepsView);
        countryInput = (TextView) view.findViewById(R.id.countryView);
        countryContainer = view.findViewById(R.id.countryContainer);
        underlineView = view.findViewById(R.id.underlineView);


        // Without arguments the steps view is shown with zero steps and active step 0.
        final Bundle arguments = getArguments();

        if (arguments != null) {
            stepsNumber = arguments.getInt("stepsNumber");
            activeStep = arguments.getInt("activeStep");
        }

        stepsView.setNumberOfSteps(stepsNumber);
        stepsView.setActiveStep(activeStep);



        accentColor = ColorUtils.getColor(getMainActivity(), R.color.colorAccent);
        grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_300);
        darkGray = ColorUtils.getColor(getMainActivity(), R.color.gray_750);
        redColor = ColorUtils.getColor(getMainActivity(), R.color.red);


        // Starts empty, so a Next tap made before the countries arrive leaves country at 0 and
        // fails validation.
        countries = new ArrayList<>();

        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        dateInput.setInputType(InputType.TYPE_CLASS_TEXT);
        postcodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        dateInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        postcodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Automatic scrolling on focus is off; the click and focus listeners below scroll through
        // scrollToField instead.
        scrollView.setScrollToChildAfterFocus(false);

        // Tapping a field that already has focus fires no focus change, so the click listeners
        // cover that case.
        nameInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToField(SetPinUserDataFragment.this, nameInput.getInputView());
            }
        });
        dateInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToField(SetPinUserDataFragment.this, dateInput.getInputView());
            }
        });
        postcodeInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToField(SetPinUserDataFragment.this, postcodeInput.getInputView());
            }
        });

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus)
                    scrollToField(SetPinUserDataFragment.this, nameInput.getInputView());
            }
        });
        dateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus)
                    scrollToField(SetPinUserDataFragment.this, dateInput.getInputView());
            }
        });
        postcodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus)
                    scrollToField(SetPinUserDataFragment.this, postcodeInput.getInputView());
            }
        });



        // Checking one radio clears the other, which keeps at most one checked; the checked one
        // gets the accent text colour.
        femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    maleRadio.setChecked(false);
                    highlightGender(SetPinUserDataFragment.this, buttonView.getId());
                }
            }
        });
        maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    femaleRadio.setChecked(false);
                    highlightGender(SetPinUserDataFragment.this, buttonView.getId());
                }
            }
        });
        countryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The underline turns accent only for real country text; an empty value or the "-"
                // placeholder used for a profile without a country keeps it gray.
                underlineView.setBackgroundColor(s.length() > 0 && !"-".equals(s.toString()) ? accentColor : grayColor);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        countryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A popup is built only while countryPopup is null, so repeated taps do not stack
                // popups.
                if ((getMainActivity() != null) && (countryPopup == null)) {
                    // The first tap with nothing loaded and nothing requested only starts the
                    // load; a later tap opens the popup. If a request is still out, the popup
                    // opens with whatever the list holds, which may be nothing.
                    if (!countriesRequested && countries.isEmpty()) {
                        loadCountries();
                    } else {
                        countryPopup = new ListPopupWindow(getMainActivity());
                        countryPopup.setAnchorView(v);
                        // Country names are copied into a plain string list; the item listener
                        // gets the same list, so positions line up with the adapter rows.
                        final ArrayList<String> items = new ArrayList<>();
                        for (Country country : countries)
                            items.add(country.name);
                        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getMainActivity(), android.R.layout.simple_list_item_1, items);
                        countryPopup.setAdapter(adapter);
                        countryPopup.setOnItemClickListener(new SetPinCountryItemClickListener(SetPinUserDataFragment.this, items));
                        countryPopup.setOnDismissListener(new SetPinPopupDismissListener(SetPinUserDataFragment.this));
                        countryPopup.show();
                    }
                }
            }
        });





        userData = getMainActivity().session.getUserProfile();

        // Saved state wins over the profile, so text typed before a configuration change is not
        // overwritten by the stored profile values.
        if (savedInstanceState != null) {
            selectRadio(savedInstanceState.getInt("selectedRadioId", -1));
            nameInput.setText(savedInstanceState.getString("userName"));
            dateInput.setText(savedInstanceState.getString("userDate"));
            countryInput.setText(savedInstanceState.getString("userCountry"));
            postcodeInput.setText(savedInstanceState.getString("userPostcode"));
        } else if (userData != null) {
            // An unknown gender maps to -1, which selectRadio ignores, leaving both radios
            // unchecked.
            selectRadio(genderToRadioId(userData.gender));
            nameInput.setText(userData.fullName);
            dateInput.setText(formatDate(userData.getBirthDateCalendar()));
            countryInput.setText(TextUtils.isEmpty(userData.getCountryName()) ? "-" : userData.getCountryName());
            postcodeInput.setText(userData.postalCode);
        }


        nextButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        datePickerButton.setOnClickListener(this);

        // The calendar icon is tinted accent, and the gender icons get fixed tints before being
        // placed to the right of their radio labels.
        datePickerButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        datePickerButton.setBackground(new PressCircleDrawable(0x33cccccc, true));
        final Drawable male = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_man_black_24dp, null);
        if (male != null)
            male.setColorFilter(0xff6065bf, PorterDuff.Mode.SRC_IN);
        final Drawable female = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_female_black_24dp, null);
        if (female != null)
            female.setColorFilter(0xfff5989d, PorterDuff.Mode.SRC_IN);
        femaleRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, female, null);
        maleRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, male, null);




        // The Facebook import button is visible only when a profile exists and reports a connected
        // social account.
        if ((userData != null) && userData.social.connected)
            facebookButton.setVisibility(View.VISIBLE);
        else
            facebookButton.setVisibility(View.GONE);

        if ((userData != null) && userData.hasCompletedSelfInformation)
            setHeaderText(getString(R.string.window_set_pin_user_data_change_title));



        // Resets the form to editable, with no progress and no error, each time the views are set
        // up.
        setFormEnabled(true);
        hideProgress();
        showErrorResource(0);
    }

    @Override
    public boolean supportsActionBar() {
        // Reports action bar support once countries have been requested or loaded.
        return countriesRequested || ((countries != null) && !countries.isEmpty());
    }

    @Override
    public void onKeyboardHidden(boolean applied) {
        super.onKeyboardHidden(applied);
        if (keyboardPadding != null) {
            // Collapsing the spacer to 0 removes the extra scroll room added while the keyboard
            // was shown.
            keyboardPadding.getLayoutParams().height = 0;
            keyboardPadding.requestLayout();
        }
    }

    @Override
    public void onKeyboardShown(boolean applied) {
        super.onKeyboardShown(applied);
        if (keyboardPadding != null) {
            // The 200dp spacer gives the scroll view room to bring the lower fields above the
            // keyboard. onKeyboardHidden sets it back to 0.
            final int h = DimensionUtils.dpToPx(200);
            // Layout is requested only when the height actually changes, so repeated keyboard
            // events do not force extra passes.
            if (keyboardPadding.getLayoutParams().height != h) {
                keyboardPadding.getLayoutParams().height = h;
                keyboardPadding.requestLayout();
            }
            // lets start pending scrolling to the just selected field
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The target is cleared after scrolling, so a later keyboard show does not
                    // jump back to the same field.
                    if (pendingScrollTarget != null) {
                        ColorUtils.scrollToView(getMainActivity(), scrollView, pendingScrollTarget);
                        pendingScrollTarget = null;
                    }
                }
            }, 100L);
        }
    }

    @Override
    public void releaseViews() {
        // Hiding the keyboard through one input and dismissing the popup keeps neither attached
        // once the views are released.
        if (nameInput != null)
            DimensionUtils.hideKeyboard(getMainActivity(), nameInput.getInputView());
        if (countryPopup != null)
            countryPopup.dismiss();
    }

    @Override
    public void onUserVisible() {
        // Both visibility callbacks send a fresh country request, each of which sets
        // countriesRequested and shows the progress bar.
        loadCountries();
    }

    @Override
    public void onUserHidden() {
        loadCountries();
    }

    /**
     * If the keyboard is already up, scroll now. Otherwise remember the field, and onKeyboardShown
     * scrolls to it after the keyboard padding has been laid out.
     */
    public static void scrollToField(final SetPinUserDataFragment fragment, final View target) {
        if ((fragment.getMainActivity() != null) && fragment.getMainActivity().isKeyboardShown()) {
            ColorUtils.scrollToView(fragment.getMainActivity(), fragment.scrollView, target);
        } else
            fragment.pendingScrollTarget = target;
    }

    /**
     * Ids other than the two radio ids leave both colours as they are.
     */
    public static void highlightGender(final SetPinUserDataFragment fragment, final int viewId) {
        switch (viewId) {
            case R.id.setPinFemaleRadio:
                fragment.femaleRadio.setTextColor(fragment.accentColor);
                fragment.maleRadio.setTextColor(fragment.darkGray);
                break;
            case R.id.setPinMaleRadio:
                fragment.femaleRadio.setTextColor(fragment.darkGray);
                fragment.maleRadio.setTextColor(fragment.accentColor);
                break;
        }

    }

    /**
     * The radios and the Next button change only their enabled state, not their alpha, so they
     * keep full opacity while disabled.
     */
    public final void setFormEnabled(final boolean enabled) {
        nameInput.setEnabled(enabled);
        dateInput.setEnabled(enabled);
        countryContainer.setEnabled(enabled);
        postcodeInput.setEnabled(enabled);
        femaleRadio.setEnabled(enabled);
        maleRadio.setEnabled(enabled);
        facebookButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        datePickerButton.setEnabled(enabled);
        float alpha = enabled ? 1 : 0.4f;
        nameInput.setAlpha(alpha);
        dateInput.setAlpha(alpha);
        countryContainer.setAlpha(alpha);
        postcodeInput.setAlpha(alpha);
        facebookButton.setAlpha(alpha);
        datePickerButton.setAlpha(alpha);
    }

    /**
     * The gender is passed through EnumTables.toZeroBased first; zero-based 0 selects male, 1
     * selects female, and anything else gives -1.
     */
    public final int genderToRadioId(final int gender) {
        switch (EnumTables.toZeroBased(gender)) {
            case 0:
                return R.id.setPinMaleRadio;
            case 1:
                return R.id.setPinFemaleRadio;
            default:
                return -1;
        }
    }

    /**
     * Returns null for a missing birth date; otherwise uses the same dd.MM.yyyy pattern that
     * onDateSet writes and normalizeDate reads back.
     */
    public final String formatDate(final Calendar calendar) {
        if (calendar != null)
            return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(calendar.getTime());
        return null;
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The login session's pending action is saved under "action" next to the form values that
        // setupViews restores.
        outState.putInt("action", requestLoader.pendingAction);
        outState.putInt("selectedRadioId", getSelectedGenderId());
        outState.putString("userName", nameInput.getText());
        outState.putString("userDate", dateInput.getText());
        outState.putString("userCountry", countryInput.getText().toString());
        outState.putString("userPostcode", postcodeInput.getText());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestLoader.release();
    }

    @Override
    public void bindViews(@NonNull final View view, final @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The login session's callback manager sees the activity result before the base class
        // handles it.
        requestLoader.callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.setPinUserDataNextButton:
                // The date is sent to the API in its normalized yyyy-MM-dd form, not as typed; an
                // unreadable date becomes "" and fails the empty check below.
                final String name = nameInput.getText();
                final String date = normalizeDate(dateInput.getText());
                final String countryName = countryInput.getText().toString();
                // The country is resolved by exact name match against the loaded list. Any name
                // that does not match, including the "-" placeholder, leaves the id at 0.
                long country = 0;
                if (!TextUtils.isEmpty(countryName) && !countries.isEmpty()) {
                    for (Country item : countries) {
                        if (countryName.equals(item.name)) {
                            country = item.countryId;
                            break;
                        }
                    }
                }
                String postcode = postcodeInput.getText();
                final String postcodeCountryName = countryInput.getText().toString();

                // check if the postcode does match country validation pattern
                if (!TextUtils.isEmpty(postcode)) {
                    // The validation pattern comes from the country whose name matches the field;
                    // without a match or a pattern the postcode is kept as typed.
                    String postcodeValidation = null;
                    if (!TextUtils.isEmpty(postcodeCountryName) && !countries.isEmpty()) {
                        for (Country item : countries) {
                            if (postcodeCountryName.equals(item.name)) {
                                postcodeValidation = item.postalCodeValidation;
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(postcodeValidation)) {
                        try {
                            // String.matches must cover the whole postcode, so a valid prefix
                            // followed by extra characters still fails. A malformed pattern throws
                            // and is treated the same as a mismatch.
                            if (!postcode.matches(postcodeValidation))
                                postcode = ""; // the postcode does not match the country pattern
                        } catch (Exception error) {
                            postcode = ""; // invalid pattern
                        }
                    }
                } else {
                    postcode = "";
                }

                // Female is sent as 2 and male as 1; 4 marks no selection and is rejected just
                // below.
                int gender;
                switch (getSelectedGenderId()) {
                    case R.id.setPinFemaleRadio:
                        gender = 2;
                        break;
                    case R.id.setPinMaleRadio:
                        gender = 1;
                        break;
                    default:
                        gender = 4;
                }
                // The current avatar file id and layout are sent back unchanged, or 0 and null
                // when no profile is loaded.
                long pictureId = userData != null ? userData.avatar.fileId : 0;
                ImageLayout pictureLayout = userData != null ? userData.avatar.options : null;

                boolean invalidInput = false;

                // The checks do not stop at the first failure, so every invalid field is marked in
                // one pass.
                if ((gender != 1) && (gender != 2)) {
                    invalidInput = true;
                    femaleRadio.setTextColor(redColor);
                    maleRadio.setTextColor(redColor);
                }
                if (TextUtils.isEmpty(name)) {
                    nameInput.setError(true);
                    invalidInput = true;
                }

                if (TextUtils.isEmpty(date)) {
                    dateInput.setError(true);
                    invalidInput = true;
                } else {
                    // A date the parser rejects is handled like one that is too young, so it also
                    // shows the date error message.
                    final Calendar calendar = DimensionUtils.parseDate(date);
                    boolean tooYoung = (calendar == null);
                    if (!tooYoung) {
                        final Calendar restriction = Calendar.getInstance();
                        // The cutoff is today minus 13 years; a birth date later than that cutoff
                        // is rejected, so someone 12 years and 364 days old fails and someone who
                        // turned 13 today passes.
                        restriction.add(Calendar.YEAR, -13);
                        tooYoung = calendar.after(restriction);
                    }
                    if (tooYoung) {
                        dateInput.setError(true);
                        showErrorResource(R.string.window_set_pin_user_data_date_error);
                        invalidInput = true;
                    }
                }

                if (country == 0) {
                    underlineView.setBackgroundColor(redColor);
                    invalidInput = true;
                }
                // This also catches postcodes that were cleared above for failing the country
                // pattern.
                if (TextUtils.isEmpty(postcode)) {
                    postcodeInput.setError(true);
                    invalidInput = true;
                }

                // Only a fully valid form hides the keyboard, locks the fields, shows progress and
                // sends the request; onRequestDone unlocks them again.
                if (!invalidInput) {
                    DimensionUtils.hideKeyboard(getMainActivity(), postcodeInput.getInputView());
                    setFormEnabled(false);
                    showErrorResource(0);
                    showProgress();

                    // Besides country, gender, date, name, postcode and the avatar values, the
                    // other parameters of setInformation are sent as null.
                    final ApiRequest request = ApiRequests.setInformation(country, null, null, gender, date, name, null, null, postcode, pictureId, pictureLayout);
                    getMainActivity().requestQueue.executeAsync(request, new ChangeErrorRequestCallback(this, this));
                }
                break;
            case R.id.setPinFacebookView:
                // Passes true, whereas the result callback of the login session passes false.
                loadFacebookData(true);
                break;
            case R.id.datePickerButton:
                final String normalizedDate = normalizeDate(dateInput.getText());
                Calendar calendar;
                // The picker opens on 1 January 2000 unless the field already holds a parsable
                // date. Month is zero-based, matching both Calendar and DatePickerDialog.
                int year = 2000;
                int month = 0;
                int day = 1;
                if (!TextUtils.isEmpty(normalizedDate) && ((calendar = DimensionUtils.parseDate(normalizedDate)) != null)) {
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                new DatePickerDialog(getMainActivity(), this, year, month, day).show();
                break;
        }
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        // Calendar.getInstance keeps the current time of day; only the date part matters, because
        // the formatter prints no time.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        // Written as dd.MM.yyyy, the day-first order that normalizeDate expects. Example: 1990,
        // month index 2, day 5 gives 05.03.1990.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        dateInput.setText(dateFormat.format(calendar.getTime()));
        dateInput.setError(false);
        showErrorResource(0);
    }

    /**
     * Any other id, including -1, leaves both radios as they are.
     */
    public final void selectRadio(final int id) {
        switch (id) {
            case R.id.setPinFemaleRadio:
                femaleRadio.setChecked(true);
                break;
            case R.id.setPinMaleRadio:
                maleRadio.setChecked(true);
                break;
        }
    }

    /**
     * Female is checked first; since each radio's listener clears the other, only one can be
     * checked in any case.
     */
    public final int getSelectedGenderId() {
        if (femaleRadio.isChecked())
            return R.id.setPinFemaleRadio;
        else if (maleRadio.isChecked())
            return R.id.setPinMaleRadio;
        else
            return -1;
    }

    public final void showErrorResource(final int resourceId) {
        // Resource id 0 means no error and ends up hiding the error view.
        showError((resourceId != 0) ? getString(resourceId) : null);
    }

    public final void showError(final String error) {
        // A null error hides the view; any other string, even an empty one, shows it.
        errorView.setVisibility((error != null) ? View.VISIBLE : View.GONE);
        errorView.setText(error);
    }

    public final void showProgress() {
        // Progress and error share the same space, so showing progress hides any error.
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Result handler given to the login session in onCreate.
     */
    public OwnedResponseHandler requestCallback = new OwnedResponseHandler(this) {
        @Override
        public void onFinished(final ApiResult result) {
            // A finished login asks for the Facebook profile data with loginAutomatically set to
            // false.
            loadFacebookData(false);
        }

        @Override
        public boolean shouldRetry(final Exception error) {
            // Shows the error message, or a fixed text when no exception is given, and always
            // answers true to a retry.
            Toast.makeText(getMainActivity(), error != null ? error.getMessage() : "ups!", Toast.LENGTH_SHORT).show();
            return true;
        }
    };



    public final void loadFacebookData(final boolean loginAutomatically) {
        // The form is locked and progress shown before the request; PersonalDataCallback handles
        // the response.
        setFormEnabled(false);
        showErrorResource(0);
        showProgress();
        final ApiRequest request = new ApiRequest("Account/getInformationFromFacebook", null, null, null);
        getMainActivity().requestQueue.executeAsync(request, new PersonalDataCallback(this, this, loginAutomatically));
    }

    // converts a day-month-year input into yyyy-MM-dd, or "" when it is not a valid date
    public final String normalizeDate(String date) {
        if (TextUtils.isEmpty(date))
            return date;
        // Each run of digits is copied as it stands and each run of non-digits after a digit
        // becomes one "-", so "5/3/1990" becomes "5-3-1990". Leading separators are dropped, since
        // lastChar starts false.
        final StringBuilder normalized = new StringBuilder();
        boolean lastChar = false;
        int fields = 0;
        for (int i = 0; i < date.length(); ++i) {
            final Character c = date.charAt(i);
            if (Character.isDigit(c)) { // this is a number
                normalized.append(c);
                lastChar = true;
            } else if (lastChar) { // separator after a number
                normalized.append('-');
                ++fields;
                lastChar = false;
                // The loop stops at the third separator, so in "05.03.1990.12" the trailing ".12"
                // is never read.
                if (fields == 3)
                    break;
            }
        }

        date = "";
        // A trailing "-" leaves an empty last piece that split discards, so "05.03.1990." still
        // yields three parts.
        String[] parts = normalized.toString().split("-");
        if (parts.length >= 3) {
            // The pieces are reordered year-month-day for the parser. Example: "05.03.1990" gives
            // parts 05, 03, 1990, then "1990-03-05", which is reformatted to 1990-03-05.
            final Calendar calendar = DimensionUtils.parseDate(parts[2] + "-" + parts[1] + "-" + parts[0]);
            if (calendar != null)
                date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        }

        return date;
    }

    public final void loadCountries() {
        showProgress();
        countriesRequested = true;
        // countriesRequested is set before sending, so the country field's click handler does not
        // start a second load while this one is running.
        getMainActivity().requestQueue.executeAsync(ApiRequests.getCountries(5), new SetPinCountriesCallback(this, this));
    }

    public static void onRequestDone(final SetPinUserDataFragment fragment) {
        // Unlocks the form and hides progress; error text shown by other steps stays.
        fragment.setFormEnabled(true);
        fragment.hideProgress();
    }

    public static void onRequestFailed(final SetPinUserDataFragment fragment) {
        // Clears the request flag so a later tap on the country field requests again; the form's
        // enabled state is not changed here.
        fragment.hideProgress();
        fragment.countriesRequested = false;
    }

    public static void setCountries(final SetPinUserDataFragment fragment, final JSONArray countriesArray) {
        // Parsed into a new list first, so the fragment's list is only cleared once parsing is
        // finished.
        final ArrayList<Country> countries = new ArrayList<>();
        if (countriesArray != null) {
            for (int i = 0; i < countriesArray.length(); ++i) {
                try {
                    // Entries that fail to parse are skipped, so the stored list may be shorter
                    // than the JSON array.
                    countries.add(new Country(countriesArray.getJSONObject(i)));
                } catch (Exception ignored) {
                    // skip invalid entries
                }
            }
        }
        // A null array leaves the country list empty, which makes the country check fail on the
        // next Next tap.
        fragment.countries.clear();
        fragment.countries.addAll(countries);
    }

}
