/*
 * A screen for editing the signed-in user's profile: name, birth date, gender, country and
 * postcode. setupViews binds the widgets and fills them from saved instance state if there is any,
 * otherwise from the session's UserProfile. Tapping the country row loads the country list or
 * shows it as a popup, and the Facebook button and the login session both lead to
 * loadFromFacebook. The save button checks every field and only then sends an update request.
 * While that request or the country load runs, the form is dimmed and a progress view is shown,
 * and the static helpers at the end let callbacks update the list, clear the request flag and
 * re-enable the form.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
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

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

import app.model.ActionBarConfig;
import app.model.Country;
import app.model.UserProfile;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.DimensionUtils;
import app.util.FacebookLogin;
import app.util.ColorUtils;
import app.data.EnumTables;
import api.request.ApiRequests;
import app.net.ApiRequest;
import app.widget.PressCircleDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.ConfigurableScrollView;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;

/**
 * Handles its own clicks for save, Facebook and the date picker, and gets the picked date through
 * onDateSet. It extends BaseLocationFragment, which supplies the keyboard, panel and action bar
 * hooks overridden here.
 */
public class EditUserDataWindow extends BaseLocationFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    public HintEditText nameInput;
    public HintEditText dateInput;
    public HintEditText postcodeInput;
    public RadioButton femaleRadio;
    public RadioButton maleRadio;
    public View progressView;
    public TextView errorView;
    public View saveButton;
    public View facebookButton;
    public ImageView datePickerButton;

    public View countryContainer;
    public TextView countryView;
    public View underlineView;

    /**
     * The profile taken from the session in setupViews. It may be null, and then the form starts
     * empty and the Facebook row stays hidden.
     */
    public UserProfile userData;

    public ConfigurableScrollView scrollView;
    /**
     * A field that was tapped or focused while the keyboard was still hidden. onKeyboardShown
     * scrolls to it once the keyboard is up and then clears it.
     */
    public View pendingFocusView = null;

    /**
     * Country list used by the popup, by the name-to-id lookup on save and by the postcode pattern
     * lookup in togglePanel. updateCountries clears and refills this same list object rather than
     * replacing it.
     */
    public ArrayList<Country> countries;
    /**
     * True from requestCountries until finishCountriesLoad. While it is set, a click on the
     * country row does not send another request.
     */
    public boolean countriesRequested;
    /**
     * Created on the first country click that finds countries loaded. A new popup is built only
     * while this is null.
     */
    public ListPopupWindow countryPopup;

    public FacebookLogin.LoginSession loginSession;

    /**
     * Colours resolved once in setupViews. Accent marks a chosen gender or country, gray an empty
     * country, dark gray the unchosen gender, and error the fields that failed validation.
     */
    public int accentColor;
    public int grayColor;
    public int darkGrayColor;
    public int errorColor;

    /**
     * A spacer below the form that is 200dp tall while the keyboard is up and 0 otherwise, so the
     * lowest fields can still scroll above the keyboard.
     */
    public View keyboardPaddingView;

    {
        // Instance initializer that builds the action bar config before any lifecycle call: a back
        // button, the edit-profile title, and search, menu and logo shown.
        ActionBarConfig.Builder abb = new ActionBarConfig.Builder();
        abb.showBackButton = true;
        abb.showTitle = true;
        abb.showSearch = true;
        abb.showMenu = true;
        abb.showLogo = true;

        abb.setDefaultTextStyle();
        abb.setDefaultColors();
        ActionBarConfig.Style header = abb.style;
        header.type = MyActionBar.LeftButtonAction.BACK;
        header.titleResId = R.string.window_edit_user_data_title;
        layoutFlags = abb.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_edit_user_data;
    }

    @Override
    public void bindViews(View contentView, Bundle savedInstanceState) {

    }

    /**
     * Callback handed to the Facebook login session in onCreate. On an error it shows the message,
     * or a fallback text when there is none, and asks for a retry by returning true. When it
     * finishes, profile data is fetched from Facebook without a confirmation step.
     */
    public OwnedResponseHandler requestCallback = new OwnedResponseHandler(this) {
        @Override
        public boolean shouldRetry(Exception error) {
            Toast.makeText(getMainActivity(), (error == null) ? "ups!" : error.getMessage(), Toast.LENGTH_SHORT).show();
            return true;
        }

        @Override
        public void onFinished(ApiResult result) {
            loadFromFacebook(false);
        }
    };


    @Override
    public boolean supportsActionBar() {
        // The action bar is offered only while a country request is pending or after countries
        // have loaded.
        return countriesRequested || (countries != null && !countries.isEmpty());
    }

    @Override
    public void onKeyboardHidden(boolean translucentNavigation) {
        super.onKeyboardHidden(translucentNavigation);
        if (this.keyboardPaddingView != null) {
            // Removes the extra space that onKeyboardShown adds below the form.
            this.keyboardPaddingView.getLayoutParams().height = 0;
            this.keyboardPaddingView.requestLayout();
        }
    }

    @Override
    public void onKeyboardShown(boolean translucentStatusBar) {
        super.onKeyboardShown(translucentStatusBar);
        if (this.keyboardPaddingView != null) {
            // The padding is set and re-laid out only when its height differs, so repeated
            // keyboard events do not force extra layouts.
            int height = DimensionUtils.dpToPx(200);

            if (this.keyboardPaddingView.getLayoutParams().height != height) {
                this.keyboardPaddingView.getLayoutParams().height = height;
                this.keyboardPaddingView.requestLayout();
            }

            // The 100ms delay lets the layout with the new padding take effect before scrolling to
            // the field that was tapped while the keyboard was hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingFocusView != null) {
                        ColorUtils.scrollToView(getVisibleDisplayRect(), scrollView, pendingFocusView);
                        pendingFocusView = null;
                    }
                }
            }, 100);
        }
    }

    @Override
    public void releaseViews() {
        // Hides the keyboard and closes an open country popup, so neither outlives the views.
        if (this.nameInput != null) {
            DimensionUtils.hideKeyboard(getMainActivity(), this.nameInput.getInputView());
        }
        if (this.countryPopup != null) {
            this.countryPopup.dismiss();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setupViews(View contentView, Bundle savedInstanceState) {

        // All views are looked up before any listener is attached, because the listeners and the
        // setters further down use these fields.
        scrollView = (ConfigurableScrollView) contentView.findViewById(R.id.contentScrollView);

        keyboardPaddingView = contentView.findViewById(R.id.keyboardPaddingView);

        nameInput = (HintEditText) contentView.findViewById(R.id.nameView);
        dateInput = (HintEditText) contentView.findViewById(R.id.dateView);
        postcodeInput = (HintEditText) contentView.findViewById(R.id.postcodeView);
        femaleRadio = (RadioButton) contentView.findViewById(R.id.editUserFemaleRadio);
        maleRadio = (RadioButton) contentView.findViewById(R.id.editUserMaleRadio);
        errorView = (TextView) contentView.findViewById(R.id.errorInfoView);
        progressView = contentView.findViewById(R.id.smallProgressBar);
        saveButton = contentView.findViewById(R.id.editUserDataSaveButton);
        facebookButton = contentView.findViewById(R.id.editUserFacebookView);
        datePickerButton = (ImageView) contentView.findViewById(R.id.datePickerButton);

        View facebookContainer = contentView.findViewById(R.id.facebookContainer);

        countryView = (TextView) contentView.findViewById(R.id.countryView);
        countryContainer = contentView.findViewById(R.id.countryContainer);
        underlineView = contentView.findViewById(R.id.underlineView);

        accentColor = ColorUtils.getColor(getMainActivity(), R.color.colorAccent);
        grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_300);
        darkGrayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_750);
        errorColor = ColorUtils.getColor(getMainActivity(), R.color.red);

        // Starts empty, so the first country click sends a request instead of opening an empty
        // popup.
        countries = new ArrayList<>();

        int inputType = InputType.TYPE_CLASS_TEXT;

        // Only the name field gets word capitalisation. The date is typed as free text and
        // normalizeDate reads it later.
        nameInput.setInputType(inputType | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        dateInput.setInputType(InputType.TYPE_CLASS_TEXT);
        postcodeInput.setInputType(InputType.TYPE_CLASS_TEXT);

        nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        dateInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        postcodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Checking one gender radio unchecks the other one and recolours both. Unchecking does
        // nothing, which also clears the red error colour set on save.
        femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    maleRadio.setChecked(false);
                    updateGenderColors(EditUserDataWindow.this, buttonView.getId());
                }
            }
        });

        maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    femaleRadio.setChecked(false);
                    updateGenderColors(EditUserDataWindow.this, buttonView.getId());
                }
            }
        });

        // Automatic scroll-to-focus is turned off. Scrolling is done only through scrollToField,
        // which waits for the keyboard when it is not up yet.
        scrollView.setScrollToChildAfterFocus(false);

        // Each field scrolls into view on a tap as well as on gaining focus, because tapping a
        // field that already has focus does not raise a focus change.
        nameInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToField(EditUserDataWindow.this, nameInput.getInputView());
            }
        });
        dateInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToField(EditUserDataWindow.this, dateInput.getInputView());
            }
        });
        postcodeInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToField(EditUserDataWindow.this, postcodeInput.getInputView());
            }
        });

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToField(EditUserDataWindow.this, nameInput.getInputView());
                }
            }
        });
        dateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToField(EditUserDataWindow.this, dateInput.getInputView());
                }
            }
        });
        postcodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToField(EditUserDataWindow.this, postcodeInput.getInputView());
                }
            }
        });

        datePickerButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        // Gives the date icon a circular pressed-state background drawn in the given colour.
        datePickerButton.setBackground(new PressCircleDrawable(0x33cccccc, true));

        Drawable maleIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_man_black_24dp, null);
        // getDrawable may return null, so each tint is applied only when an icon exists. The radio
        // is then given a null end drawable.
        if (maleIcon != null) {
            maleIcon.setColorFilter(0xff6065bf, PorterDuff.Mode.SRC_IN);
        }
        Drawable femaleIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_female_black_24dp, null);
        if (femaleIcon != null) {
            femaleIcon.setColorFilter(0xfff5989d, PorterDuff.Mode.SRC_IN);
        }

        femaleRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, femaleIcon, null);
        maleRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, maleIcon, null);

        countryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The underline is accent-coloured only for a real country name. It turns gray
                // when the text is empty or the "-" placeholder that setupViews shows for a
                // profile without a country.
                underlineView.setBackgroundColor((s.length() > 0 && !"-".equals(s.toString())) ? accentColor : grayColor);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        countryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does nothing when the fragment has no activity or a popup already exists.
                if (getMainActivity() != null && countryPopup == null) {

                    // The first click on an empty list that is not already loading only starts the
                    // request and returns. The popup opens on a later click, once countries have
                    // arrived.
                    if (!countriesRequested && countries.isEmpty()) {
                        requestCountries();
                        return;
                    }

                    countryPopup = new ListPopupWindow(getMainActivity());

                    countryPopup.setAnchorView(view);

                    // The adapter shows names in the same order as countries, so a position in the
                    // popup matches the same index in both lists.
                    ArrayList<String> countryNames = new ArrayList<>();
                    for (Country country : countries) {
                        countryNames.add(country.name);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getMainActivity(),
                            android.R.layout.simple_list_item_1, countryNames);

                    countryPopup.setAdapter(adapter);
                    countryPopup.setOnItemClickListener(new PostcodeItemClickListener(EditUserDataWindow.this, countryNames));
                    countryPopup.setOnDismissListener(new EditUserDataPopupDismissListener(EditUserDataWindow.this));
                    countryPopup.show();
                }
            }
        });


        // set data
        userData = getMainActivity().session.getUserProfile();

        // Saved state wins over the profile, so text the user typed survives a rotation or a
        // restore. The keys match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            selectGender(savedInstanceState.getInt("selectedRadioId", -1));

            nameInput.setText(savedInstanceState.getString("userName"));
            dateInput.setText(savedInstanceState.getString("userDate"));
            countryView.setText(savedInstanceState.getString("userCountry"));
            postcodeInput.setText(savedInstanceState.getString("userPostcode"));

        } else if (userData != null) {

            // genderToRadioId gives -1 for an unknown gender, and selectGender then leaves both
            // radios unchecked.
            selectGender(genderToRadioId(userData.gender));

            nameInput.setText(userData.fullName);
            dateInput.setText(formatDisplayDate(userData.getBirthDateCalendar()));
            // An empty country name is shown as "-", which the text watcher treats as "no country"
            // and keeps the underline gray.
            countryView.setText(TextUtils.isEmpty(userData.getCountryName()) ? "-" : userData.getCountryName());
            postcodeInput.setText(userData.postalCode);
        }

        saveButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        datePickerButton.setOnClickListener(this);

        // The Facebook row is shown only when a profile exists and its social account is
        // connected.
        boolean enableFacebookButton = userData != null && userData.social.connected;

        if (enableFacebookButton) {
            facebookContainer.setVisibility(View.VISIBLE);
        } else {
            facebookContainer.setVisibility(View.GONE);
        }

        // Ends in a known idle state: form enabled, progress hidden and error text hidden
        // (resource id 0 means no message).
        setFormEnabled(true);

        this.hideProgress();

        showErrorRes(0);
    }

    /**
     * If the keyboard is up, the field is scrolled into view now. Otherwise the view is kept in
     * pendingFocusView and scrolled after the next onKeyboardShown.
     */
    public static void scrollToField(EditUserDataWindow window, View view) {
        // A null activity also takes the else branch, so the view is kept until the next
        // onKeyboardShown.
        if (window.getMainActivity() != null && window.getMainActivity().isKeyboardShown()) {
            ColorUtils.scrollToView(window.getVisibleDisplayRect(), window.scrollView, view);
        } else {
            window.pendingFocusView = view;
        }
    }

    /**
     * Enables or disables every input and button together so nothing can be edited while a request
     * runs. Only the text fields, the country row, the Facebook button and the date icon are
     * dimmed to 40% alpha. The radios and the save button keep full alpha.
     */
    public final void setFormEnabled(boolean enabled) {
        nameInput.setEnabled(enabled);
        dateInput.setEnabled(enabled);
        countryContainer.setEnabled(enabled);
        postcodeInput.setEnabled(enabled);
        femaleRadio.setEnabled(enabled);
        maleRadio.setEnabled(enabled);
        facebookButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        datePickerButton.setEnabled(enabled);

        float alpha = enabled ? 1f : 0.4f;

        nameInput.setAlpha(alpha);
        dateInput.setAlpha(alpha);
        countryContainer.setAlpha(alpha);
        postcodeInput.setAlpha(alpha);
        facebookButton.setAlpha(alpha);
        datePickerButton.setAlpha(alpha);
    }

    public final void showProgress() {
        // The error text is hidden whenever progress appears, so the two are never shown at the
        // same moment.
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        // INVISIBLE rather than GONE keeps the progress view's space, so the layout does not jump
        // when it toggles.
        progressView.setVisibility(View.INVISIBLE);
    }

    public final void loadFromFacebook(boolean showConfirmation) {
        // The form is locked and earlier errors cleared before the request goes out. enableForm is
        // the helper that unlocks it again.
        setFormEnabled(false);

        showErrorRes(0);
        showProgress();

        // showConfirmation is passed on to the response callback. The Facebook button passes true,
        // and the finish of the login callback passes false.
        getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/getInformationFromFacebook", null, null, null), new PersonDetailsCallback(this, this, showConfirmation));
    }

    public final void requestCountries() {
        showProgress();

        // The flag is set before the async call so that a country click in the meantime does not
        // start a second request.
        countriesRequested = true;
        getMainActivity().requestQueue.executeAsync(ApiRequests.getCountries(5), new PromoCallback(this, this));
    }


    // Turns free-form "day.month.year" input into "yyyy-MM-dd", or "" when it is not a valid date
    public final String normalizeDate(String input) {
        // Null or empty input gives "".
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        StringBuilder formatted = new StringBuilder();

        // Keeps digits and turns each run of non-digits that follows a digit into a single '-'.
        // Leading separators are skipped, and the loop stops at the third separator. Example:
        // "5.3.1990" becomes "5-3-1990", and "05/03/1990 10:00" becomes "05-03-1990-" before the
        // break.
        boolean dateStrDigit = false;
        int dateStrAppends = 0;
        for (int i = 0; i < input.length(); i++) {
            Character cc = input.charAt(i);

            final boolean digit = Character.isDigit(cc);

            if (digit) {
                formatted.append(cc);
                dateStrDigit = true;
            } else if (dateStrDigit) {
                formatted.append('-');
                dateStrAppends++;
                if (dateStrAppends == 3) {
                    break;
                }
                dateStrDigit = false;
            }
        }


        // split drops trailing empty strings, so a separator left by the break does not add a
        // part.
        String[] parts = formatted.toString().split("-");

        // The first three parts are read as day, month and year and reordered to year-month-day
        // for DimensionUtils.parseDate. Reformatting pads the values, so "1990-3-5" comes out as
        // "1990-03-05" when the parser accepts it. Fewer than three parts, or a date the parser
        // rejects, gives "".
        if (parts.length >= 3) {
            StringBuilder dateStr = new StringBuilder();
            dateStr.append(parts[2]).append('-').append(parts[1]).append('-').append(parts[0]);

            Calendar calendar = DimensionUtils.parseDate(dateStr.toString());
            if (calendar != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                return sdf.format(calendar.getTime());
            }
        }

        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwards the result to the Facebook callback manager before the base class so the login
        // flow can finish.
        loginSession.callbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the id of the checked radio, or -1 when neither is checked.
     */
    public final int getSelectedRadioId() {
        if (femaleRadio.isChecked()) {
            return R.id.editUserFemaleRadio;
        }
        if (maleRadio.isChecked()) {
            return R.id.editUserMaleRadio;
        }
        return -1;
    }

    public final int genderToRadioId(int gender) {
        // The gender is converted with EnumTables.toZeroBased first. Index 0 maps to male, 1 to
        // female, and any other value to -1.
        switch (EnumTables.toZeroBased(gender)) {
            case 0:
                return R.id.editUserMaleRadio;
            case 1:
                return R.id.editUserFemaleRadio;
            default:
                return -1;
        }
    }

    public final void selectGender(int radioId) {
        // -1 or any unknown id leaves both radios as they are.
        switch (radioId) {
            case R.id.editUserFemaleRadio:
                femaleRadio.setChecked(true);
                break;
            case R.id.editUserMaleRadio:
                maleRadio.setChecked(true);
                break;
            default:
                return;
        }
    }

    public final String formatDisplayDate(Calendar calendar) {
        if (calendar != null) {
            // Dates are shown as day.month.year, the same order that normalizeDate expects when it
            // reads the field back. A null calendar gives null.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            return sdf.format(calendar.getTime());
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the login session's pending action along with the form values. The restore side
        // for these form keys is in setupViews.
        outState.putInt("action", loginSession.pendingAction);
        outState.putInt("selectedRadioId", getSelectedRadioId());
        outState.putString("userName", nameInput.getText());
        outState.putString("userDate", dateInput.getText());
        outState.putString("userCountry", countryView.getText().toString());
        outState.putString("userPostcode", postcodeInput.getText());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session is built here, not in setupViews, so it exists for onActivityResult,
        // onSaveInstanceState and onDestroy. It is then restored from the same saved bundle.
        loginSession = new FacebookLogin.LoginSession(getMainActivity(), this, requestCallback,
                getString(R.string.window_edit_user_data_in_progress));

        loginSession.restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the login session that was created in onCreate.
        loginSession.release();
    }

    public final void showErrorRes(int errorResId) {

        // 0 means "no error" and hides the error view. Any other value is read as a string
        // resource.
        showErrorMessage(errorResId == 0 ? null : getString(errorResId));
    }

    public final void showErrorMessage(String message) {
        // Null hides the view, and any other text is shown.
        errorView.setVisibility((message == null) ? View.GONE : View.VISIBLE);
        errorView.setText(message);
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.datePickerButton: {
                // The picker opens on the typed date if it normalises and parses. Otherwise it
                // opens on year 2000, month index 0 and day 1, because Calendar months start at 0.
                Calendar calendar = null;

                String dateStr = normalizeDate(dateInput.getText());
                if (!TextUtils.isEmpty(dateStr)) {
                    calendar = DimensionUtils.parseDate(dateStr);
                }

                int year;
                int month;
                int day;

                if (calendar == null) {
                    year = 2000;
                    month = 0;
                    day = 1;
                } else {
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(getMainActivity(), this, year, month, day);
                datePickerDialog.show();
                break;
            }
            case R.id.editUserFacebookView:
                loadFromFacebook(true);
                break;

            case R.id.editUserDataSaveButton:

                // Every check runs even after an earlier one fails, so all invalid fields are
                // marked in one pass. The request is sent only if none failed.
                boolean fieldError = false;

                String name = nameInput.getText();
                String birthdate = normalizeDate(dateInput.getText());
                String countryName = countryView.getText().toString();
                // Stays 0 when the shown name matches no loaded country, which covers the "-"
                // placeholder and an empty list. The country check below then fails.
                long countryId = 0;

                if (!TextUtils.isEmpty(countryName) && !countries.isEmpty()) {
                    for (Country c : countries) {
                        if (countryName.equals(c.name)) {
                            countryId = c.countryId;
                            break;
                        }
                    }
                }

                String postcode = postcodeInput.getText();


                // Male is sent as 1, female as 2, and no choice as 4. The value 4 fails the gender
                // check below.
                int gender;
                switch (getSelectedRadioId()) {
                    case R.id.editUserMaleRadio:
                        gender = 1;
                        break;
                    case R.id.editUserFemaleRadio:
                        gender = 2;
                        break;
                    default:
                        gender = 4;
                        break;
                }


                long siteId = 0;
                if (userData != null) {
                    // The avatar's file id from the stored profile is sent as the siteId argument,
                    // and 0 when there is no profile.
                    siteId = userData.avatar.fileId;
                }

                if (gender != 1 && gender != 2) {
                    femaleRadio.setTextColor(errorColor);
                    maleRadio.setTextColor(errorColor);
                    fieldError = true;
                }

                if (TextUtils.isEmpty(name)) {
                    nameInput.setError(true);
                    fieldError = true;
                }

                if (TextUtils.isEmpty(birthdate)) {
                    dateInput.setError(true);
                    fieldError = true;
                } else {
                    // true when the date is unparseable or the user is younger than 13
                    boolean older = true;

                    Calendar calendar = DimensionUtils.parseDate(birthdate);

                    if (calendar != null) {
                        Calendar today = Calendar.getInstance();
                        today.add(Calendar.YEAR, -13);
                        older = calendar.after(today);
                    }

                    if (older) {
                        dateInput.setError(true);
                        showErrorRes(R.string.window_edit_user_data_date_error);
                        fieldError = true;
                    }
                }
                // An unknown country shows as a red underline, because the country row is a plain
                // TextView with no error state.
                if (countryId == 0) {
                    underlineView.setBackgroundColor(errorColor);
                    fieldError = true;
                }

                if (TextUtils.isEmpty(postcode)) {
                    postcodeInput.setError(true);
                    fieldError = true;
                }

                if (!fieldError) {
                    // The keyboard is hidden and the form locked before the update request is
                    // sent. ProgramLoadCallback gets the window for handling the result.
                    DimensionUtils.hideKeyboard(getMainActivity(), postcodeInput.getInputView());
                    setFormEnabled(false);
                    showErrorRes(0);
                    showProgress();
                    getMainActivity().requestQueue.executeAsync(ApiRequests.setInformation(countryId, null, null, gender, birthdate, name, null, null, postcode, siteId, null), new ProgramLoadCallback(this, this));
                }
                break;
        }
    }

    /**
     * This method is called to notify you that the selected date has been set.
     *
     * @param view       the view associated with this listener
     * @param year       The year that was set
     * @param month      the month that was set (0-11) for compatibility with
     *                   {@link java.util.Calendar}.
     * @param dayOfMonth The day of the month that was set.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        // Calendar.getInstance keeps the current time of day, and only year, month and day are
        // replaced. The picker's month is zero-based, the same as Calendar's.
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(year, month, dayOfMonth);

        String datetime = formatDisplayDate(selectedCalendar);

        dateInput.setText(datetime);
        // A picked date is valid as far as the field goes, so its error mark and the error text
        // are cleared. The age check runs again on save.
        dateInput.setError(false);
        showErrorRes(0);
    }

    public static void updateGenderColors(EditUserDataWindow window, int id) {
        // The chosen radio gets the accent colour and the other dark gray. Any other id leaves
        // both colours unchanged.
        switch (id) {
            case R.id.editUserFemaleRadio: {
                window.femaleRadio.setTextColor(window.accentColor);
                window.maleRadio.setTextColor(window.darkGrayColor);
                break;
            }
            case R.id.editUserMaleRadio:
                window.femaleRadio.setTextColor(window.darkGrayColor);
                window.maleRadio.setTextColor(window.accentColor);
                break;
        }
    }

    @Override
    public void onUserVisible() {
        // Starts a country request every time the screen becomes visible.
        requestCountries();
    }

    @Override
    public void onUserHidden() {
        // Also starts a country request.
        requestCountries();
    }

    @Override
    public boolean togglePanel(final boolean focusedPanel) {
        if (getMainActivity() == null) {
            return false;
        }

        // While the keyboard is up, the back/panel action only dismisses it and the screen stays
        // open.
        if (getMainActivity().isKeyboardShown()) {
            getMainActivity().dismissKeyboardOrContent();
        } else {

            boolean modified = false;

            // Compares what the form holds with the stored profile to decide whether leaving needs
            // confirmation. Without a profile, modified stays false and the panel toggles at once.
            UserProfile profile = getMainActivity().session.getUserProfile();
            if (profile != null) {

                String name = nameInput.getText();
                String birthdate = normalizeDate(dateInput.getText());
                String countryName = countryView.getText().toString();
                String postcodeStr = postcodeInput.getText();
                // Holds the country view's text, not the postcode. It picks the country whose
                // postcode pattern is used below.
                String postalCode = countryView.getText().toString();


                // When the selected country has a postcode pattern, a postcode that does not match
                // it, or a pattern that throws, counts as "" for the comparison. An empty field
                // also counts as "".
                if (!TextUtils.isEmpty(postcodeStr)) {
                    String postcodeValidation = null;

                    if (!TextUtils.isEmpty(postalCode) && !countries.isEmpty()) {
                        for (Country country : countries) {
                            if (postalCode.equals(country.name)) {
                                postcodeValidation = country.postalCodeValidation;
                                break;
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(postcodeValidation)) {
                        try {
                            if (!postcodeStr.matches(postcodeValidation)) {
                                postcodeStr = "";
                            }
                        } catch (Exception e) {
                            postcodeStr = "";
                        }
                    }
                } else {
                    postcodeStr = "";
                }

                int gender;
                switch (getSelectedRadioId()) {
                    case R.id.editUserMaleRadio:
                        gender = 1;
                        break;
                    case R.id.editUserFemaleRadio:
                        gender = 2;
                        break;
                    default:
                        gender = 4;
                        break;
                }


                boolean nameChanged = !profile.fullName.equals(name);


                Calendar profileBirthDateCalendar = profile.getBirthDateCalendar();

                // The profile date is formatted as yyyy-MM-dd, the same format normalizeDate
                // returns, so the two strings compare directly. A missing profile date becomes "".
                String profileDate = "";
                if (profileBirthDateCalendar != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    profileDate = sdf.format(profileBirthDateCalendar.getTime());
                }
                boolean birthdateChanged = !birthdate.equals(profileDate);


                // A country change counts only when the profile has a country name and the field
                // holds something other than that name and other than the "-" placeholder.
                boolean countryChanged = profile.getCountryName() != null &&
                        !profile.getCountryName().equals(countryName) && !countryName.equals("-");

                boolean postcodeChanged = !profile.postalCode.equals(postcodeStr);

                // The selected gender code (1, 2 or 4) is compared directly with profile.gender.
                boolean genderChanged = profile.gender != gender;

                modified = nameChanged || birthdateChanged || countryChanged || postcodeChanged || genderChanged;
            }

            if (modified) {

                // Unsaved changes ask for confirmation. Only the confirm button goes on to the
                // base togglePanel, and cancel just closes the dialog.
                DimensionUtils.showConfirmDialog(getMainActivity(),
                        getString(R.string.window_edit_user_data_title),
                        getString(R.string.window_edit_user_data_exit_question),
                        getString(R.string.window_edit_user_data_exit_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditUserDataWindow.super.togglePanel(focusedPanel);
                                dialog.dismiss();
                            }
                        },
                        getString(R.string.window_edit_user_data_exit_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
            } else {
                super.togglePanel(focusedPanel);
            }
        }
        // Returns true whenever an activity exists, including when only the keyboard was dismissed
        // or the dialog was shown.
        return true;
    }

    public static void updateCountries(EditUserDataWindow owner, JSONArray jsonArray) {
        // Builds the new list first and skips entries whose Country constructor throws. A null
        // array leaves the country list empty.
        ArrayList<Country> array = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    array.add(new Country(jsonArray.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        }

        // Clears and refills the same list object, so anything holding owner.countries sees the
        // new entries.
        owner.countries.clear();
        owner.countries.addAll(array);
    }

    public static void finishCountriesLoad(EditUserDataWindow owner) {
        owner.hideProgress();
        // Clearing the flag lets the next country click or visibility change start a new request.
        owner.countriesRequested = false;
    }

    public static void enableForm(EditUserDataWindow owner) {
        // Unlocks the form and hides progress together, undoing what loadFromFacebook and the save
        // path did.
        owner.setFormEnabled(true);
        owner.hideProgress();
    }
}
