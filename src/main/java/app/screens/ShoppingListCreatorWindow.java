/*
 * Shows a form for creating a new shopping list, or a copy of one passed as JSON in the arguments,
 * with an optional place for a nearby reminder and an optional date and time reminder. setupViews
 * binds the views and fills the form from saved state, from the copy or from defaults, and only
 * then attaches the listeners. The confirm handler validates the fields and sends a create or copy
 * request; the callbacks for that request are given this window. A global layout listener keeps
 * two animations going: the form panel slides to a vertically centered offset while the confetti
 * background follows its progress, and the confirm button is moved up by keyboard and layout
 * measurements. Form state, the chosen place and whether the location warning was shown are saved
 * in onSaveInstanceState under the same keys that setupViews reads back.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.camera.FallbackLocationListener;
import app.math.MathUtils;
import app.model.ActionBarConfig;
import app.model.ShoppingPlace;
import app.model.ShoppingList;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import androidx.core.view.ViewCompat;

public class ShoppingListCreatorWindow extends BaseLocationFragment {

    /**
     * The two display formats use the device locale and hold exactly what the user sees and edits;
     * the confirm handler and the picker handlers parse that text back with them, so parse and
     * format must stay in step.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * Request format for remindAtDate; Locale.US keeps the digits and separators the same whatever
     * the device locale is.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Each animator is non-null while its animation is tracked; the global layout listener starts
     * a new one only when the field is null.
     */
    public ObjectAnimator panelAnimator;
    public ObjectAnimator buttonAnimator;
    public ViewGroup contentContainer;
    public ViewGroup contentFrameContainer;
    public TextView shopNameView;
    public TextView selectShopView;
    public View removeShopView;
    public View remindNearbyContainer;
    public SwitchCompat remindNearbySwitch;
    public SwitchCompat remindSwitch;
    public View remindContainer;
    public TextView periodTimeView;
    public TextView periodDateView;
    public View confirmButton;
    public HintEditText listNameView;
    public TextView errorInfoView;
    public SwitchCompat advanceSwitch;
    public View progressView;
    public NestedScrollView scrollView;
    public View advanceContainer;
    public TextView advanceInfoView;
    public View keyboardPaddingView;
    public TextView periodTimeNameView;
    public TextView periodDateNameView;
    /**
     * Chosen place, set first from a copied list's coordinates, then from saved state, then from a
     * place chooser result, and cleared by the remove button. Its coordinates are sent only when
     * the nearby reminder switch is on.
     */
    public ShoppingPlace selectedPlace;
    public ShoppingList shoppingListForCopy;
    /**
     * Set once the missing-location dialog has been shown and saved with the state, so the dialog
     * appears at most once per form, even across recreation.
     */
    public boolean geoWarningShown;
    public int inactiveTextColor;
    public int activeTextColor;
    public int errorTextColor;
    public ConfettiDrawable backgroundDrawable;
    /**
     * Writes the picked time as HH:mm text, so hour 9 and minute 5 become 09:05. It also sets the
     * label back to the active color, which clears a red error mark left by the confirm handler.
     */
    public final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar c = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, hourOfDay,
                    Calendar.MINUTE, minute);
            periodTimeView.setText(TIME_FORMAT.format(c.getTime()));
            periodTimeNameView.setTextColor(activeTextColor);
        }
    };
    /**
     * DatePicker months are zero-based like Calendar.MONTH, so month passes through unchanged; the
     * label color reset likewise clears a date error.
     */
    public final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar c = CalendarUtils.createCalendar(Calendar.YEAR, year,
                    Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            periodDateView.setText(DATE_FORMAT.format(c.getTime()));
            periodDateNameView.setTextColor(activeTextColor);
        }
    };

    /**
     * Builds the action bar settings for this window and stores them in layoutFlags.
     */
    public ShoppingListCreatorWindow() {
        // The back button style is set to BACK and the messages button is shown.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultColors();
        builder.setDefaultTextStyle();
        MyActionBar.LeftButtonAction buttonType = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style backButtonStyle = builder.style;
        backButtonStyle.type = buttonType;
        backButtonStyle.showMessagesButton = true;
        this.layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_shopping_list_creator;
    }

    @Override
    public void onKeyboardShown(boolean incon) {
        super.onKeyboardShown(incon);

        if (keyboardPaddingView != null) {
            // Without an activity the limit falls to 0, leaving the 200 dp minimum.
            int topLimit = getMainActivity() != null
                    ? (int) getMainActivity().drawerOffset - getMainActivity().screenInfo.bottomBarHeight : 0;
            int minHeight = Math.max(DimensionUtils.dpToPx(200),
                    topLimit);

            if (keyboardPaddingView.getLayoutParams().height != minHeight) {
                keyboardPaddingView.getLayoutParams().height = minHeight;
                keyboardPaddingView.requestLayout();
            }
        }
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public void setupViews(View v, Bundle savedInstanceState) {
        scrollView = v.findViewById(R.id.mainScrollView);
        contentContainer = v.findViewById(R.id.contentContainer);
        contentFrameContainer = v.findViewById(R.id.contentFrameContainer);
        progressView = v.findViewById(R.id.smallProgressBar);
        errorInfoView = v.findViewById(R.id.errorInfoView);
        listNameView = v.findViewById(R.id.listNameView);
        advanceInfoView = v.findViewById(R.id.advanceInfoView);
        advanceSwitch = v.findViewById(R.id.advanceSwitchView);
        advanceContainer = v.findViewById(R.id.advanceContainer);
        shopNameView = v.findViewById(R.id.shopNameView);
        selectShopView = v.findViewById(R.id.selectShopView);
        removeShopView = v.findViewById(R.id.removeShopView);
        remindNearbyContainer = v.findViewById(R.id.remindNearbyContainer);
        remindNearbySwitch = v.findViewById(R.id.remindNearbySwitchView);
        remindSwitch = v.findViewById(R.id.remindSwitchView);
        remindContainer = v.findViewById(R.id.remindContainer);
        periodTimeNameView = v.findViewById(R.id.periodTimeNameView);
        periodTimeView = v.findViewById(R.id.periodTimeView);
        periodDateNameView = v.findViewById(R.id.periodDateNameView);
        periodDateView = v.findViewById(R.id.periodDateView);
        confirmButton = v.findViewById(R.id.shoppingListCreatorConfirmButton);
        keyboardPaddingView = v.findViewById(R.id.keyboardPaddingView);

        inactiveTextColor = ColorUtils.getColor(getMainActivity(), R.color.gray_400);
        activeTextColor = ColorUtils.getColor(getMainActivity(), R.color.gray_750);
        errorTextColor = ColorUtils.getColor(getMainActivity(), R.color.red);
        // The confetti drawable is drawn behind the scroll view; animatePanel drives its vertical
        // progress.
        backgroundDrawable = new ConfettiDrawable(20, -1019604940L, 0.2F);
        scrollView.setBackground(backgroundDrawable);

        Bundle args = getArguments();
        if (args != null) {
            String list = args.getString("shoppingListForCopy");
            // The copy arrives as a JSON string under shoppingListForCopy; with no arguments the
            // window creates a new list.
            shoppingListForCopy = ShoppingList.fromJson(list);
        }

        // Registered before the views are filled, so the first layout pass starts the panel and
        // button animations; releaseViews removes it.
        contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // NaN marks a copied list without coordinates. ShoppingPlace takes longitude first.
        if (shoppingListForCopy != null
                && !Double.isNaN(shoppingListForCopy.longitude) && !Double.isNaN(shoppingListForCopy.latitude)) {
            selectedPlace = new ShoppingPlace(shoppingListForCopy.longitude, shoppingListForCopy.latitude);
        }
        if (savedInstanceState != null) {
            // Saved state wins over the copied coordinates even when the saved place is null, so a
            // place the user removed stays removed after recreation.
            selectedPlace = (ShoppingPlace) savedInstanceState.getSerializable("LARGE_DATA_place");
            geoWarningShown = savedInstanceState.getBoolean("geoInfo");
        }
        // Request code 1 carries a place under selectedPlace, as picked in the chooser that
        // selectShopView opens; a null value keeps the current place.
        if (getRestoredRequestCode() == 1) {
            ShoppingPlace selectedPlace = (ShoppingPlace) getRestoredData().getSerializable("selectedPlace");
            if (selectedPlace != null) {
                this.selectedPlace = selectedPlace;
            }
        }

        // Scrolling moves the panel relative to the screen, so the button offset is recomputed on
        // each scroll and set directly, without animation. The larger of the two non-positive
        // offsets is the smaller upward shift.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                confirmButton.setTranslationY(Math.max(getKeyboardOverlap(), getKeyboardTranslation()));
            }
        });


        // Window header
        setHeaderText(shoppingListForCopy != null ? getString(R.string.window_shopping_list_creator_copy_title) : getString(R.string.window_shopping_list_creator_title));

        if (savedInstanceState != null) {
            // Restored with previous data - Fill form with values

            // Name
            listNameView.setText(savedInstanceState.getString("name"));

            // Advance
            boolean advance = savedInstanceState.getBoolean("advance");
            advanceSwitch.setChecked(advance);
            advanceInfoView.setTextColor(advance ? activeTextColor : inactiveTextColor);
            advanceContainer.setVisibility(advance ? View.VISIBLE : View.GONE);

            if (selectedPlace != null) {
                shopNameView.setText(selectedPlace.name);
                selectShopView.setText(R.string.window_shopping_list_creator_change);
                removeShopView.setVisibility(View.VISIBLE);
            } else {
                shopNameView.setText(R.string.window_shopping_list_creator_default_place_name);
                selectShopView.setText(R.string.window_shopping_list_creator_select);
                removeShopView.setVisibility(View.GONE);
            }
            boolean remindNearby = savedInstanceState.getBoolean("remindNearby");
            remindNearbySwitch.setChecked(remindNearby);
            remindNearbyContainer.setVisibility(remindNearby ? View.VISIBLE : View.GONE);

            boolean remind = savedInstanceState.getBoolean("remind");
            remindSwitch.setChecked(remind);
            remindContainer.setVisibility(remind ? View.VISIBLE : View.GONE);

            periodTimeView.setText(savedInstanceState.getString("time"));
            periodDateView.setText(savedInstanceState.getString("date"));

            // The restored panel is placed at its centered offset at once, so animatePanel finds
            // nothing to move and returns early.
            contentFrameContainer.setTranslationY(getCenteredTranslation());
        } else {
            if (shoppingListForCopy != null) {
                // Create as copy

                boolean hasPlace = selectedPlace != null;
                // A copied list without a reminder gives null here.
                Calendar remindDate = shoppingListForCopy.getReminderCalendar();
                boolean hasReminder = remindDate != null;

                String copyListText = getString(R.string.window_shopping_list_creator_copy);
                // A copy is named after its source followed by the copy suffix.
                String title = shoppingListForCopy.name + " " + copyListText;
                listNameView.setText(title);
                // The whole name is selected and the keyboard opened, so typing replaces the
                // suggested name at once.
                listNameView.getInputView().selectAll();
                listNameView.getInputView().requestFocus();
                DimensionUtils.showKeyboard(getMainActivity(), listNameView.getInputView());

                // The advanced section opens when the copy has a place or a reminder, so its
                // copied settings are visible.
                boolean advance = hasPlace || hasReminder;
                advanceSwitch.setChecked(advance);
                advanceInfoView.setTextColor(advance ? activeTextColor : inactiveTextColor);
                advanceContainer.setVisibility(advance ? View.VISIBLE : View.GONE);

                if (hasPlace) {
                    shopNameView.setText(selectedPlace.name);
                    selectShopView.setText(R.string.window_shopping_list_creator_change);
                    removeShopView.setVisibility(View.VISIBLE);
                } else {
                    shopNameView.setText(R.string.window_shopping_list_creator_default_place_name);
                    selectShopView.setText(R.string.window_shopping_list_creator_select);
                    removeShopView.setVisibility(View.GONE);
                }
                remindNearbyContainer.setVisibility(hasPlace ? View.VISIBLE : View.GONE);
                remindNearbySwitch.setChecked(hasPlace);

                // With no reminder, the hidden pickers still get a default of one hour from now,
                // so turning the switch on later shows a usable time and date.
                if (!hasReminder) {
                    remindDate = Calendar.getInstance();
                    remindDate.add(Calendar.HOUR_OF_DAY, 1);
                }
                String timeValue = TIME_FORMAT.format(remindDate.getTime());
                String dateValue = DATE_FORMAT.format(remindDate.getTime());

                remindSwitch.setChecked(hasReminder);
                remindContainer.setVisibility(hasReminder ? View.VISIBLE : View.GONE);
                periodTimeView.setText(timeValue);
                periodDateView.setText(dateValue);

                // The panel starts 300 dp above its place and animatePanel slides it down to the
                // centered offset. This value is also the start of the background progress range.
                contentFrameContainer.setTranslationY(-DimensionUtils.dpToPx(300));
            } else {
                // Create new

                String creationDate = DATE_FORMAT.format(Calendar.getInstance().getTime());
                String creationName = getString(R.string.window_shopping_list_creator_default_list_name) + " " + creationDate;

                listNameView.setText(creationName);
                listNameView.getInputView().selectAll();
                listNameView.getInputView().requestFocus();
                DimensionUtils.showKeyboard(getMainActivity(), listNameView.getInputView());

                advanceSwitch.setChecked(false);
                advanceInfoView.setTextColor(inactiveTextColor);
                advanceContainer.setVisibility(View.GONE);

                shopNameView.setText(R.string.window_shopping_list_creator_default_place_name);
                selectShopView.setText(R.string.window_shopping_list_creator_select);
                removeShopView.setVisibility(View.GONE);

                remindNearbyContainer.setVisibility(View.GONE);
                remindNearbySwitch.setChecked(false);

                // The reminder defaults to one hour ahead. Adding to HOUR_OF_DAY carries into the
                // date, so at 23:30 the pickers show 00:30 on the next day.
                Calendar remindDate = Calendar.getInstance();
                remindDate.add(Calendar.HOUR_OF_DAY, 1);
                String timeValue = TIME_FORMAT.format(remindDate.getTime());
                String dateValue = DATE_FORMAT.format(remindDate.getTime());

                remindSwitch.setChecked(false);
                remindContainer.setVisibility(View.GONE);
                periodTimeView.setText(timeValue);
                periodDateView.setText(dateValue);

                contentFrameContainer.setTranslationY(-DimensionUtils.dpToPx(300));
            }
        }

        advanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                advanceContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                advanceInfoView.setTextColor(isChecked ? activeTextColor : inactiveTextColor);
            }
        });
        selectShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current place, if any, is passed as JSON under startPlace; a restored result
                // with request code 1 is read in setupViews.
                PlaceChooserFragment w = new PlaceChooserFragment();
                Bundle args = new Bundle();
                if (selectedPlace != null) {
                    args.putString("startPlace", selectedPlace.toJson().toString());
                }
                w.setArguments(args);
                getMainActivity().showWindow(w, true);
            }
        });
        removeShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the place row to its empty texts and color, which also clears the error
                // color that the confirm handler sets when a nearby reminder has no place.
                shopNameView.setText(R.string.window_shopping_list_creator_default_place_name);
                selectShopView.setText(R.string.window_shopping_list_creator_select);
                removeShopView.setVisibility(View.GONE);
                selectedPlace = null;
                shopNameView.setTextColor(activeTextColor);
            }
        });
        remindNearbySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                remindNearbyContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // The check runs only when the switch is turned on and the warning has not yet
                // been shown. The flag is set before the dialog opens, so toggling again does not
                // show it twice.
                if (isChecked && !geoWarningShown) {
                    boolean gps = FallbackLocationListener.isLocationEnabled(getMainActivity());
                    UserProfile profile = getMainActivity().session.getUserProfile();
                    // Geolocation counts as available only with a profile whose localizerState is
                    // 1 and whose fast access panel is enabled.
                    boolean geoLocation = profile != null && profile.localizerState == 1 && profile.isFastAccessPanelEnabled();
                    String message = null;
                    // The message depends on the case: both missing, only GPS missing, or only
                    // geolocation missing. With both available, message stays null and no dialog
                    // is shown.
                    if (!geoLocation && !gps) {
                        message = getString(R.string.info_missing_gps_and_geolocation);
                    } else if (geoLocation && !gps) {
                        message = getString(R.string.info_missing_gps);
                    } else if (!geoLocation) {
                        message = getString(R.string.info_missing_geolocation);
                    }
                    if (!geoLocation || !gps) {
                        geoWarningShown = true;
                        DimensionUtils.showMessageDialog(getMainActivity(), getString(R.string.window_shopping_list_creator_missing_title), message, getString(R.string.window_shopping_list_creator_understand), new CancelDismissClickListener(ShoppingListCreatorWindow.this));
                    }
                }
            }
        });
        remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                remindContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        periodTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing HH:mm gives a date on the epoch day, but only hour and minute are read,
                // so the picker opens at the time shown.
                final Calendar c = Calendar.getInstance();
                String currentValue = periodTimeView.getText().toString();
                try {
                    c.setTime(TIME_FORMAT.parse(currentValue));
                } catch (Exception e) {
                    // Unparsable text keeps the current time
                }
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(getMainActivity(),
                        timeSetListener, hour, minute, true);
                timePickerDialog.show();
            }
        });
        periodDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker at the shown date, read back from the dd.MM.yyyy text.
                final Calendar c = Calendar.getInstance();
                String currentValue = periodDateView.getText().toString();
                try {
                    c.setTime(DATE_FORMAT.parse(currentValue));
                } catch (Exception e) {
                    // Unparsable text keeps the current date
                }
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getMainActivity(),
                        dateSetListener, year, month, day);
                datePickerDialog.show();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the form, builds the reminder timestamp and marks every invalid field.
                // Only when no field is invalid does it disable the form and send one request.
                boolean remind = remindSwitch.isChecked();
                boolean remindNearby = remindNearbySwitch.isChecked();

                // Coordinates stay NaN unless a place is chosen and the nearby switch is on. NaN
                // both keeps them out of the request and triggers the missing-place error below.
                double longitude = Double.NaN, latitude = Double.NaN;
                if (selectedPlace != null && remindNearby) {
                    longitude = selectedPlace.longitude;
                    latitude = selectedPlace.latitude;
                }
                String name = listNameView.getText();
                String reminderTime = remind ? periodTimeView.getText().toString() : null;
                String reminderDate = remind ? periodDateView.getText().toString() : null;
                String reminderDateTime = null;
                // Time and date are parsed separately and merged: the hour and minute from the
                // time are set on the parsed date, whose seconds are zero. So 18:30 on any date
                // becomes yyyy-MM-dd 18:30:00. Any parse failure leaves reminderDateTime null.
                if (remind) {
                    try {
                        Date time = TIME_FORMAT.parse(reminderTime);
                        Date date = DATE_FORMAT.parse(reminderDate);
                        Calendar timeCalendar = Calendar.getInstance();
                        timeCalendar.setTime(time);
                        Calendar dateCalendar = Calendar.getInstance();
                        dateCalendar.setTime(date);
                        dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
                        dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
                        reminderDateTime = DATE_TIME_FORMAT.format(dateCalendar.getTime());
                    } catch (Exception e) {
                        reminderDateTime = null;
                    }
                }

                // Every check runs instead of stopping at the first, so all invalid fields are
                // marked at once. Reminder errors also open the advanced section so the red labels
                // can be seen.
                boolean errors = false;
                if (TextUtils.isEmpty(name)) {
                    listNameView.setError(true);
                    errors = true;
                }
                // A nearby reminder needs a place; without one the place name turns red.
                if (remindNearby && (Double.isNaN(latitude) || Double.isNaN(longitude))) {
                    shopNameView.setTextColor(errorTextColor);
                    errors = true;
                }
                if (remind && TextUtils.isEmpty(reminderTime)) {
                    periodTimeNameView.setTextColor(errorTextColor);
                    advanceSwitch.setChecked(true);
                    errors = true;
                }
                if (remind && TextUtils.isEmpty(reminderDate)) {
                    periodDateNameView.setTextColor(errorTextColor);
                    advanceSwitch.setChecked(true);
                    errors = true;
                }
                // Text that is present but cannot be parsed reaches this check and marks both
                // labels.
                if (remind && TextUtils.isEmpty(reminderDateTime)) {
                    periodTimeNameView.setTextColor(errorTextColor);
                    periodDateNameView.setTextColor(errorTextColor);
                    advanceSwitch.setChecked(true);
                    errors = true;
                }
                if (!errors) {
                    // Call server to add new list

                    progressView.setVisibility(View.VISIBLE);
                    // The form stays disabled until setFormEnabled(true) runs, as resetForm and
                    // resetFormAfterError do.
                    setFormEnabled(false);

                    if (shoppingListForCopy != null) {
                        HashMap<String, String> params = new HashMap<>();
                        // The name is added here only when putIdAndCheckEmpty, which also receives
                        // the source list id, returns false.
                        if (!TextUtilsHelper.putIdAndCheckEmpty(shoppingListForCopy.id, params, "id", name)) {
                            params.put("name", String.valueOf(name));
                        }
                        // Coordinates and the reminder timestamp are sent only when present, so an
                        // unused reminder adds no parameters.
                        if (!Double.isNaN(longitude) && !Double.isNaN(latitude)) {
                            MapUtils.putDoubles(longitude, params, "remindAtPlaceLongitude", latitude, "remindAtPlaceLatitude");
                        }
                        if (!TextUtils.isEmpty(reminderDateTime)) {
                            params.put("remindAtDate", String.valueOf(reminderDateTime));
                        }
                        // Copy and create differ only in endpoint and callback class; both
                        // callbacks are given this window.
                        getMainActivity().requestQueue.executeAsync(
                                new ApiRequest(
                                        "Account/Checklist/copy",
                                        params,
                                        null,
                                        null
                                ),
                                new ListOpenCallback(ShoppingListCreatorWindow.this, ShoppingListCreatorWindow.this)
                        );
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("name", String.valueOf(name));
                        if (!Double.isNaN(longitude) && !Double.isNaN(latitude)) {
                            MapUtils.putDoubles(longitude, params, "remindAtPlaceLongitude", latitude, "remindAtPlaceLatitude");
                        }
                        if (!TextUtils.isEmpty(reminderDateTime)) {
                            params.put("remindAtDate", String.valueOf(reminderDateTime));
                        }
                        getMainActivity().requestQueue.executeAsync(
                                new ApiRequest(
                                        "Account/Checklist/create",
                                        params,
                                        null,
                                        null
                                ),
                                new ShoppingListCreateCallback(ShoppingListCreatorWindow.this, ShoppingListCreatorWindow.this)
                        );
                    }
                }
            }
        });

        // Initial state is hidden
        hideProgress();
        // Together with the hideProgress call above, this leaves a new or restored form with no
        // spinner and no error line.
        showError(null);
    }

    @Override
    public void onKeyboardHidden(boolean zero) {
        super.onKeyboardHidden(zero);

        if (keyboardPaddingView != null) {
            keyboardPaddingView.getLayoutParams().height = 0;
            keyboardPaddingView.requestLayout();
        }
    }

    @Override
    public void releaseViews() {
        if (contentContainer != null && contentContainer.getViewTreeObserver().isAlive()) {
            ColorUtils.removeOnGlobalLayoutListener(contentContainer.getViewTreeObserver(), globalLayoutListener);
        }
        if (listNameView != null) {
            DimensionUtils.hideKeyboard(getMainActivity(), listNameView.getInputView());
        }
    }

    @Override
    public void onUserVisible() {
        animatePanel();
    }

    /**
     * Slides the panel to its centered offset. Each run ends by calling animatePanel again, which
     * stops once the translation equals the centered value; if the layout changed meanwhile, for
     * example because the keyboard opened, the next run moves to the new target. It returns early
     * without an activity, since measuring needs one.
     */
    public final void animatePanel() {
        if (getMainActivity() == null) {
            return;
        }
        final float max = getCenteredTranslation();
        if (contentFrameContainer.getTranslationY() == max) {
            return;
        }

        if (panelAnimator != null) {
            panelAnimator.cancel();
        }
        panelAnimator = ObjectAnimator.ofFloat(contentFrameContainer, View.TRANSLATION_Y, max);
        panelAnimator.setDuration(300);
        // Background progress maps the panel offset from its -300 dp start to half the slide
        // distance. With startY -900 and endY 800, an offset of 0 gives 900 / 1700, about 0.53.
        // Clamping keeps the interpolator's overshoot inside 0 to 1.
        final float startY = -DimensionUtils.dpToPx(300);
        final float endY = getSlideDistance() / 2;
        panelAnimator.setInterpolator(new OvershootInterpolator());
        panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float currentY = ((float) animation.getAnimatedValue());
                    float progress = (currentY - startY) / (endY - startY);
                    backgroundDrawable.setYProgress(MathUtils.clamp(progress, 0, 1));
                } catch (Exception e) {
                }
            }
        });
        panelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field first lets the next call and the global layout listener start
                // a new animator.
                panelAnimator = null;
                if (getMainActivity() != null) {
                    animatePanel();
                }
            }
        });
        panelAnimator.start();
    }

    /**
     * Runs on every global layout of the content and starts an animation only for a part that has
     * none in progress, so repeated layouts do not restart running animations.
     */
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (panelAnimator == null) {
                animatePanel();
            }
            if (buttonAnimator == null) {
                animateConfirmButton(ShoppingListCreatorWindow.this);
            }
        }
    };

    /**
     * Returns a zero or negative offset for the confirm button: minus the free space between the
     * bottom of the panel and the top of the bottom bar. The panel bottom is the top offset plus
     * 80 dp plus the measured panel height plus its translation, less the scroll. With screen
     * 2000, bottom bar 100, top offset 60, 80 dp as 240, panel 1000, translation 200 and scroll 0,
     * the space is 1900 - 1500 = 400, so the result is -400. A panel reaching the bar gives 0.
     */
    public final float getKeyboardTranslation() {
        float y = 0;
        if (getMainActivity() != null && ViewCompat.isLaidOut(contentFrameContainer)) {
            // The panel is remeasured at its laid-out width with an unbounded height to get its
            // full content height.
            int childWidthSpecLarge = View.MeasureSpec.makeMeasureSpec(contentFrameContainer.getWidth(), View.MeasureSpec.EXACTLY);
            int childWidthSpecSmall = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentFrameContainer.measure(childWidthSpecLarge, childWidthSpecSmall);

            float currentPanelY = contentFrameContainer.getTranslationY();
            float currentOffsetY = contentFrameContainer.getMeasuredHeight();
            float currentY = scrollView.getScrollY();

            y = -Math.max(0.0F, (float) getMainActivity().screenInfo.height - getMainActivity().screenInfo.bottomBarHeight
                    - ((float) getMainActivity().screenInfo.topOffset + DimensionUtils.dpToPx(80)
                    + currentOffsetY + currentPanelY - currentY
            )
            );
        }
        return y;
    }

    /**
     * Returns minus the part of the screen below the visible display frame, after subtracting
     * topOffset. With screen height 2000, frame bottom 1200 and topOffset 60, 800 - 60 gives -740,
     * while a small difference such as 50 gives 0. An empty frame, a missing view or a missing
     * activity returns 0.
     */
    public final float getKeyboardOverlap() {
        Rect r = new Rect();
        if (getView() != null && getMainActivity() != null) {
            getView().getRootView().getWindowVisibleDisplayFrame(r);
            if (r.height() > 0) {
                int screenHeight = getMainActivity().screenInfo.height;
                int keyboardHeight = getMainActivity().screenInfo.topOffset;

                int heightDifference = screenHeight - (r.bottom);

                return -Math.max(0, heightDifference - keyboardHeight);
            }
        }

        return 0;
    }

    /**
     * Animates the confirm button to the larger of the two offsets, which is the smaller upward
     * shift: -740 and -400 give -400. A running animation is cancelled first, and nothing starts
     * when the button is already in place. Being static, it reads and writes the given window's
     * fields directly.
     */
    public static void animateConfirmButton(ShoppingListCreatorWindow window) {
        if (window.getMainActivity() != null) {
            float max = Math.max(window.getKeyboardOverlap(), window.getKeyboardTranslation());
            if (window.confirmButton.getTranslationY() != max) {
                if (window.buttonAnimator != null) {
                    window.buttonAnimator.cancel();
                }
                window.buttonAnimator = ObjectAnimator.ofFloat(window.confirmButton, View.TRANSLATION_Y, max);
                window.buttonAnimator.setDuration(300);
                window.buttonAnimator.setInterpolator(new OvershootInterpolator());
                window.buttonAnimator.addListener(new ConfirmButtonAnimationListener(window));
                window.buttonAnimator.start();
            }
        }
    }

    /**
     * Returns the top offset that centers the panel within getSlideDistance, which serves as both
     * the measure width and the available height, leaving 80 dp and, with the keyboard shown, 200
     * dp more. With 1600, a 900 panel and 80 dp as 240, (1600 - 900 - 240) / 2 = 230. With the
     * keyboard and 200 dp as 600 the result is -70, clamped to 0. It needs an attached activity.
     */
    public final float getCenteredTranslation() {
        int availableWidth = getSlideDistance();
        int availableHeight = getSlideDistance();

        int childWidthSpecLarge = View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY);
        int childWidthSpecSmall = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentFrameContainer.measure(childWidthSpecLarge, childWidthSpecSmall);

        int heightToScreenTop = (availableHeight - contentFrameContainer.getMeasuredHeight() - (getMainActivity().isKeyboardShown() ? DimensionUtils.dpToPx(200) : 0) - DimensionUtils.dpToPx(80)) / 2;

        return Math.max(heightToScreenTop, 0);
    }

    /**
     * Switches the inputs and the confirm button together, so while a request is pending it cannot
     * be sent again and its fields cannot be changed.
     */
    public final void setFormEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        listNameView.setEnabled(enabled);
        advanceSwitch.setEnabled(enabled);
        selectShopView.setEnabled(enabled);
        removeShopView.setEnabled(enabled);
        remindNearbySwitch.setEnabled(enabled);
        remindSwitch.setEnabled(enabled);
        periodTimeView.setEnabled(enabled);
        periodDateView.setEnabled(enabled);
    }

    /**
     * INVISIBLE keeps the progress view's space in the layout, so showing it again does not shift
     * the form.
     */
    public final void hideProgress() {
        progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * A null or empty message hides the error line; any other text shows it.
     */
    public final void showError(String message) {
        errorInfoView.setText(message);
        errorInfoView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Both static helpers hide the progress and re-enable the form, taking the window as an
     * argument.
     */
    public static void resetFormAfterError(ShoppingListCreatorWindow instance) {
        instance.hideProgress();
        instance.setFormEnabled(true);
    }

    public static void resetForm(ShoppingListCreatorWindow instance) {
        instance.hideProgress();
        instance.setFormEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("name", listNameView.getText());
        outState.putBoolean("advance", advanceSwitch.isChecked());
        outState.putSerializable("LARGE_DATA_place", selectedPlace);
        outState.putBoolean("remindNearby", remindNearbySwitch.isChecked());
        outState.putBoolean("remind", remindSwitch.isChecked());
        outState.putString("time", periodTimeView.getText().toString());
        outState.putString("date", periodDateView.getText().toString());
        outState.putBoolean("geoInfo", geoWarningShown);
        super.onSaveInstanceState(outState);
    }
}
