/*
 * Shows a form for editing one shopping list: its name, a place to be reminded near, and a date
 * and time reminder. The list arrives as JSON in the arguments, and setupViews fills the form from
 * it. Saved instance state replaces the form values, and a place picked in the place chooser
 * replaces the place. The confirm button checks the inputs and sends them in one save request, and
 * the form stays disabled until finishSaving runs. Going back with unsaved changes asks before
 * leaving, and a content update about this list opens the removed dialog.
 */
package app.screens;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.camera.FallbackLocationListener;
import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.ShoppingPlace;
import app.model.ShoppingList;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.socket.ContentUpdate;
import app.socket.SocketPackage;
import app.util.DimensionUtils;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;

public class ShoppingListSettingsWindow extends BaseLocationFragment {

    /**
     * The time and date formats match what the form shows and parses. The combined format is the
     * value sent to the server and is fixed to Locale.US, so it does not change with the device
     * locale.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public View progressBar;
    public TextView errorInfoView;
    public View confirmButton;
    public HintEditText listNameInput;
    public TextView shopNameView;
    public TextView selectShopView;
    public View removeShopView;
    public View remindNearbyContainer;
    public SwitchCompat remindNearbySwitch;
    public SwitchCompat remindSwitch;
    public View remindContainer;
    public TextView periodTimeLabel;
    public TextView periodTimeValue;
    public TextView periodDateLabel;
    public TextView periodDateValue;
    public View keyboardPadding;

    public ShoppingList shoppingList;
    public ShoppingPlace place;

    public int normalColor;
    public int errorColor;
    public boolean geoInfoShown;

    /**
     * Writes the picked time into the form and resets the label color, clearing any error mark
     * left by the confirm check.
     */
    public final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar cal = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, hourOfDay, Calendar.MINUTE, minute);
            periodTimeValue.setText(timeFormat.format(cal.getTime()));
            periodTimeLabel.setTextColor(normalColor);
        }
    };
    public final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, like Calendar.MONTH, so monthOfYear is passed
            // through without adjustment.
            Calendar cal = CalendarUtils.createCalendar(Calendar.YEAR, year, Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            periodDateValue.setText(dateFormat.format(cal.getTime()));
            periodDateLabel.setTextColor(normalColor);
        }
    };

    /**
     * Sets up the action bar: a back button, the settings title, search, menu, logo and messages
     * button.
     */
    public ShoppingListSettingsWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();

        ActionBarConfig.Style options = builder.style;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.titleResId = R.string.window_shopping_list_settings_title;
        options.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_shopping_list_settings;
    }

    @Override
    public void bindViews(View root, Bundle savedInstanceState) {
    }

    /**
     * The order of steps matters. The place comes from the list's coordinates, is then overwritten
     * by saved state, and is then overwritten by a chooser result. Each later source wins over the
     * earlier ones.
     */
    @Override
    public void setupViews(View root, Bundle savedInstanceState) {
        progressBar = root.findViewById(R.id.smallProgressBar);
        errorInfoView = (TextView) root.findViewById(R.id.errorInfoView);
        listNameInput = (HintEditText) root.findViewById(R.id.listNameView);
        shopNameView = (TextView) root.findViewById(R.id.shopNameView);
        selectShopView = (TextView) root.findViewById(R.id.selectShopView);
        removeShopView = root.findViewById(R.id.removeShopView);
        remindNearbyContainer = root.findViewById(R.id.remindNearbyContainer);
        remindNearbySwitch = (SwitchCompat) root.findViewById(R.id.remindNearbySwitchView);
        remindSwitch = (SwitchCompat) root.findViewById(R.id.remindSwitchView);
        remindContainer = root.findViewById(R.id.remindContainer);
        periodTimeLabel = (TextView) root.findViewById(R.id.periodTimeNameView);
        periodTimeValue = (TextView) root.findViewById(R.id.periodTimeView);
        periodDateLabel = (TextView) root.findViewById(R.id.periodDateNameView);
        periodDateValue = (TextView) root.findViewById(R.id.periodDateView);
        confirmButton = root.findViewById(R.id.shoppingListSettingsConfirmButton);
        keyboardPadding = root.findViewById(R.id.keyboardPaddingView);

        normalColor = ColorUtils.getColor(getMainActivity(), R.color.gray_750);
        errorColor = ColorUtils.getColor(getMainActivity(), R.color.red);

        Bundle args = getArguments();
        if (args != null) {
            shoppingList = ShoppingList.fromJson(args.getString("jsonList"));
        }
        // NaN in either coordinate means the list has no place.
        if (shoppingList != null
                && !Double.isNaN(shoppingList.latitude)
                && !Double.isNaN(shoppingList.longitude)) {
            // ShoppingPlace takes longitude first, then latitude.
            place = new ShoppingPlace(shoppingList.longitude, shoppingList.latitude);
        }

        if (savedInstanceState != null) {
            // The place is overwritten even when the saved value is null, so a place the user
            // removed stays removed after the screen is recreated.
            place = (ShoppingPlace) savedInstanceState.getSerializable("LARGE_DATA_place");
            geoInfoShown = savedInstanceState.getBoolean("geoInfo");
        }
        int requestCode = getRestoredRequestCode();
        // a place picked in the place chooser
        if (requestCode == 1) {
            Bundle result = getRestoredData();
            ShoppingPlace possiblePlace = (ShoppingPlace) result.getSerializable("selectedPlace");
            if (possiblePlace != null) {
                place = possiblePlace;
            }
        }

        // With saved state the widgets come from it, and otherwise from the list. The second
        // branch needs shoppingList to be non-null.
        if (savedInstanceState != null) {
            listNameInput.setText(savedInstanceState.getString("name"));

            boolean hasPlace = place != null;
            if (hasPlace) {
                shopNameView.setText(place.name);
                selectShopView.setText(R.string.window_shopping_list_settings_change);
                removeShopView.setVisibility(View.VISIBLE);
            } else {
                shopNameView.setText(R.string.window_shopping_list_settings_default_place_name);
                selectShopView.setText(R.string.window_shopping_list_settings_select);
                removeShopView.setVisibility(View.GONE);
            }

            boolean nearbySwitchChecked = savedInstanceState.getBoolean("remindNearby");
            remindNearbySwitch.setChecked(nearbySwitchChecked);
            remindNearbyContainer.setVisibility(nearbySwitchChecked ? View.VISIBLE : View.GONE);

            boolean remindSwitchChecked = savedInstanceState.getBoolean("remind");
            remindSwitch.setChecked(remindSwitchChecked);
            remindContainer.setVisibility(remindSwitchChecked ? View.VISIBLE : View.GONE);

            periodTimeValue.setText(savedInstanceState.getString("time"));
            periodDateValue.setText(savedInstanceState.getString("date"));
        } else {
            listNameInput.setText(shoppingList.name);

            boolean hasPlace = place != null;
            if (hasPlace) {
                shopNameView.setText(place.name);
                selectShopView.setText(R.string.window_shopping_list_settings_change);
                removeShopView.setVisibility(View.VISIBLE);
            } else {
                shopNameView.setText(R.string.window_shopping_list_settings_default_place_name);
                selectShopView.setText(R.string.window_shopping_list_settings_select);
                removeShopView.setVisibility(View.GONE);
            }

            boolean nearbySwitchChecked = shoppingList.hasLocation();
            remindNearbySwitch.setChecked(nearbySwitchChecked);
            remindNearbyContainer.setVisibility(nearbySwitchChecked ? View.VISIBLE : View.GONE);

            // With no reminder, the fields show one hour from now while the switch stays off. At
            // 14:20, for example, the time shows 15:20 and the date shows today.
            Calendar cal = shoppingList.getReminderCalendar();
            boolean hasReminder = cal != null;
            if (!hasReminder) {
                cal = Calendar.getInstance();
                cal.add(Calendar.HOUR_OF_DAY, 1);
            }

            String timeStr = timeFormat.format(cal.getTime());
            String dateStr = dateFormat.format(cal.getTime());

            remindSwitch.setChecked(hasReminder);
            remindContainer.setVisibility(hasReminder ? View.VISIBLE : View.GONE);

            periodTimeValue.setText(timeStr);
            periodDateValue.setText(dateStr);
        }

        // The chooser opens at the current place if there is one. Its pick returns through the
        // restored request code 1 handled above.
        selectShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceChooserFragment fragmentPlaceChooser = new PlaceChooserFragment();
                Bundle args = new Bundle();
                if (place != null) {
                    args.putString("startPlace", place.toJson().toString());
                }
                fragmentPlaceChooser.setArguments(args);
                getMainActivity().showWindow(fragmentPlaceChooser, true);
            }
        });
        removeShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the place also clears the error color that confirm sets when the nearby
                // reminder has no place.
                shopNameView.setText(R.string.window_shopping_list_settings_default_place_name);
                selectShopView.setText(R.string.window_shopping_list_settings_select);
                removeShopView.setVisibility(View.GONE);
                place = null;
                shopNameView.setTextColor(normalColor);
            }
        });
        remindNearbySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                remindNearbyContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                // The warning appears at most once per screen instance, and geoInfoShown is saved
                // so it is not shown again after the screen is recreated.
                if (isChecked && !geoInfoShown) {
                    boolean hasGps = FallbackLocationListener.isLocationEnabled(getMainActivity());
                    UserProfile current = getMainActivity().session.getUserProfile();
                    boolean hasLocalizer = false;
                    // The localizer counts as available only when its state is 1 and the fast
                    // access panel is enabled.
                    if (current != null && current.localizerState == 1 && current.isFastAccessPanelEnabled()) {
                        hasLocalizer = true;
                    }

                    String message = null;
                    // The three branches cover every case where something is missing: both, only
                    // GPS, or only the localizer. The dialog below opens only in those cases, so
                    // message is never null when it is shown.
                    if (!hasLocalizer && !hasGps) {
                        message = getString(R.string.info_missing_gps_and_geolocation);
                    } else if (hasLocalizer && !hasGps) {
                        message = getString(R.string.info_missing_gps);
                    } else if (!hasLocalizer) {
                        message = getString(R.string.info_missing_geolocation);
                    }
                    if (!hasLocalizer || !hasGps) {
                        geoInfoShown = true;
                        DimensionUtils.showMessageDialog(getMainActivity(),
                                getString(R.string.window_shopping_list_place_chooser_missing_title),
                                message,
                                getString(R.string.window_shopping_list_place_chooser_understand),
                                new GeoInfoCloseListener(ShoppingListSettingsWindow.this));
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
        periodTimeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the time shown in the field. If that text cannot be
                // parsed it starts from now, and only the hour and minute are read. The picker
                // uses a 24-hour clock.
                Calendar cal = Calendar.getInstance();
                String timeStr = periodTimeValue.getText().toString();
                try {
                    Date time = timeFormat.parse(timeStr);
                    cal.setTime(time);
                } catch (Exception e) {
                    // unparsable text: start from the current time
                }

                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);

                TimePickerDialog timePicker = new TimePickerDialog(getMainActivity(), timeSetListener, hour, minute, true);
                timePicker.show();
            }
        });
        periodDateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the date shown in the field, or from today if that text
                // cannot be parsed.
                Calendar cal = Calendar.getInstance();
                String timeStr = periodDateValue.getText().toString();
                try {
                    Date time = dateFormat.parse(timeStr);
                    cal.setTime(time);
                } catch (Exception e) {
                    // unparsable text: start from today
                }

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePicker = new DatePickerDialog(getMainActivity(), dateSetListener, year, month, day);
                datePicker.show();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a list the id is sent as 0.
                long listId = shoppingList != null ? shoppingList.id : 0L;
                boolean remindChecked = remindSwitch.isChecked();
                boolean nearbyChecked = remindNearbySwitch.isChecked();
                // Coordinates are kept only while the nearby switch is on and a place is set.
                // Otherwise they are NaN and are left out of the request.
                double lon = place != null && nearbyChecked ? place.longitude : Double.NaN;
                double lat = place != null && nearbyChecked ? place.latitude : Double.NaN;
                String listName = listNameInput.getText();
                String time = remindChecked ? periodTimeValue.getText().toString() : null;
                String date = remindChecked ? periodDateValue.getText().toString() : null;
                // remindDate is null when the reminder is off or when either text fails to parse
                // in combineDateTime.
                String remindDate = remindChecked ? combineDateTime(time, date) : null;

                boolean hasError = false;
                if (TextUtils.isEmpty(listName)) {
                    listNameInput.setError(true);
                    hasError = true;
                }
                // The nearby reminder is on but no place is set, so the shop name is shown in the
                // error color.
                if (nearbyChecked && (Double.isNaN(lat) || Double.isNaN(lon))) {
                    shopNameView.setTextColor(errorColor);
                    hasError = true;
                }
                if (remindChecked && TextUtils.isEmpty(time)) {
                    periodTimeLabel.setTextColor(errorColor);
                    hasError = true;
                }
                if (remindChecked && TextUtils.isEmpty(date)) {
                    periodDateLabel.setTextColor(errorColor);
                    hasError = true;
                }
                // This catches text that is present but unparsable. A time of "ab", for example,
                // passes the emptiness check but makes combineDateTime return null, so both labels
                // are marked.
                if (remindChecked && TextUtils.isEmpty(remindDate)) {
                    periodTimeLabel.setTextColor(errorColor);
                    periodDateLabel.setTextColor(errorColor);
                    hasError = true;
                }

                // Every failed check is marked at the same time, and nothing is sent while any of
                // them fails. On success the form stays disabled until finishSaving re-enables it.
                if (!hasError) {
                    progressBar.setVisibility(View.VISIBLE);
                    setFormEnabled(false);

                    ApiClient api = getMainActivity().requestQueue;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(listId));
                    params.put("name", String.valueOf(listName));
                    if (!Double.isNaN(lon) && !Double.isNaN(lat)) {
                        MapUtils.putDoubles(lon, params, "remindAtPlaceLongitude", lat, "remindAtPlaceLatitude");
                    }
                    if (!TextUtils.isEmpty(remindDate)) {
                        params.put("remindAtDate", String.valueOf(remindDate));
                    }

                    // The save request goes through the activity's shared ApiClient, and
                    // ShoppingListSaveCallback receives the reply.
                    api.executeAsync(new ApiRequest("Account/Checklist/save", params, null, null),
                            new ShoppingListSaveCallback(ShoppingListSettingsWindow.this, ShoppingListSettingsWindow.this));
                }
            }
        });

        // Sets the starting state: the progress bar is hidden, and the error info view is hidden
        // because its text is null.
        progressBar.setVisibility(View.INVISIBLE);
        errorInfoView.setText((String) null);
        errorInfoView.setVisibility(TextUtils.isEmpty(null) ? View.GONE : View.VISIBLE);
    }

    /**
     * Reverses the busy state set by confirm: it hides the progress bar and re-enables every
     * input.
     */
    public static void finishSaving(ShoppingListSettingsWindow self) {
        self.progressBar.setVisibility(View.INVISIBLE);
        self.setFormEnabled(true);
    }

    @Override
    public void onKeyboardHidden(boolean keyboardVisible) {
        super.onKeyboardHidden(keyboardVisible);
        // Removing the spacer lets the layout return to its normal height once the keyboard is
        // gone.
        if (keyboardPadding != null) {
            ViewGroup.LayoutParams lp = keyboardPadding.getLayoutParams();
            lp.height = 0;
            keyboardPadding.requestLayout();
        }
    }

    @Override
    public void onKeyboardShown(boolean keyboardVisible) {
        super.onKeyboardShown(keyboardVisible);
        if (keyboardPadding != null) {
            // A fixed spacer of 200 dp stands in for the keyboard height. The size check avoids
            // asking for a new layout when the height is already set.
            int keyboardHeight = DimensionUtils.dpToPx(200);
            if (keyboardPadding.getLayoutParams().height != keyboardHeight) {
                keyboardPadding.getLayoutParams().height = keyboardHeight;
                keyboardPadding.requestLayout();
            }
        }
    }

    @Override
    public void focusInput() {
        if (listNameInput != null) {
            DimensionUtils.showKeyboard(getMainActivity(), listNameInput.getInputView());
        }
    }

    @Override
    public boolean togglePanel(final boolean val) {
        boolean wasShown = false;
        if (getMainActivity() != null) {
            if (getMainActivity().isKeyboardShown()) {
                getMainActivity().dismissKeyboardOrContent();
            } else {
                // This branch compares every form value with the loaded list and needs
                // shoppingList to be non-null.
                boolean nameChanged = !listNameInput.getText().equals(shoppingList.name);
                double lon = place != null ? place.longitude : Double.NaN;
                double lat = place != null ? place.latitude : Double.NaN;
                // Coordinates that differ by at most 1e-6 degrees count as the same place. For
                // example, 52.2297001 against 52.2297 differs by 1e-7 and is unchanged.
                boolean placeChanged = Math.abs(lon - shoppingList.longitude) > 1e-06 || Math.abs(lat - shoppingList.latitude) > 1e-06;
                boolean remindNearbyChanged = remindNearbySwitch.isChecked() != shoppingList.hasLocation();

                boolean remindChecked = remindSwitch.isChecked();
                String time = remindChecked ? periodTimeValue.getText().toString() : null;
                String date = remindChecked ? periodDateValue.getText().toString() : null;
                String remindDate = remindChecked ? combineDateTime(time, date) : null;

                boolean remindChanged = false;
                // Turning the reminder on or off counts as a change, whatever the time and date
                // say.
                if (remindDate == null && shoppingList.getReminderCalendar() != null
                        || remindDate != null && shoppingList.getReminderCalendar() == null) {
                    remindChanged = true;
                }
                // When both reminders exist, they are compared as strings in the server format. If
                // formatting throws, the reminder is treated as unchanged.
                if (!remindChanged && remindDate != null) {
                    try {
                        remindChanged = !remindDate.equals(dateTimeFormat.format(shoppingList.getReminderCalendar().getTime()));
                    } catch (Exception e) {
                        // keep the reminder as unchanged
                    }
                }

                // When any change is found, the dialog takes over and this call returns true.
                // Leaving then happens only through the dialog's exit button.
                boolean needSaveDialog = nameChanged || placeChanged || remindNearbyChanged || remindChanged;
                if (needSaveDialog) {
                    wasShown = true;
                    DimensionUtils.showConfirmDialog(getMainActivity(),
                            getString(R.string.window_shopping_list_settings_title),
                            getString(R.string.window_shopping_list_settings_save_question),
                            getString(R.string.window_shopping_list_settings_exit), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Exit runs the base togglePanel directly, which skips this
                                    // change check and discards the edits.
                                    ShoppingListSettingsWindow.super.togglePanel(val);
                                    dialog.dismiss();
                                }
                            },
                            getString(R.string.window_shopping_list_settings_cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        }
        // Returning wasShown first keeps the base handling from running while the confirm dialog
        // is open.
        return wasShown || super.togglePanel(val);
    }

    @Override
    public void onUserVisible() {
    }

    @Override
    public void onResultReceived(SocketPackage event) {
        // content update about this shopping list
        if (shoppingList != null && event.commandName == 4) {
            ContentUpdate content = ContentUpdate.fromJson(event.getPayloadJson());
            // Reacts only to an update whose type converts to 2 and whose packageId equals this
            // list's id. That update opens the removed dialog.
            if (content != null && EnumTables.toZeroBased(content.updateType) == 2
                    && shoppingList.id == content.packageId) {
                showRemovedDialog();
            }
        }
    }

    /**
     * Joins the two texts into the server format. The date is parsed at midnight, and only the
     * hour and minute are copied from the time, so the seconds are always 00. A time of 15:20, for
     * example, gives the parsed day in yyyy-MM-dd form followed by 15:20:00. Any parse failure,
     * including null text, returns null.
     */
    public final String combineDateTime(String timeStr, String dateStr) {
        try {
            Date time = timeFormat.parse(timeStr);
            Date date = dateFormat.parse(dateStr);
            Calendar timeCal = Calendar.getInstance();
            timeCal.setTime(time);
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(date);
            dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
            dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
            return dateTimeFormat.format(dateCal.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lists every input that confirm disables during a save and finishSaving turns back on.
     */
    public final void setFormEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        listNameInput.setEnabled(enabled);
        selectShopView.setEnabled(enabled);
        removeShopView.setEnabled(enabled);
        remindNearbySwitch.setEnabled(enabled);
        remindSwitch.setEnabled(enabled);
        periodTimeValue.setEnabled(enabled);
        periodDateValue.setEnabled(enabled);
    }

    public final void showRemovedDialog() {
        // On close it pops back to window 1 and then one more window, leaving the deleted list's
        // screens. The check skips this when the fragment is no longer attached to an activity.
        DimensionUtils.showMessageDialog(getMainActivity(),
                getString(R.string.oops_name),
                getString(R.string.info_shopping_list_was_removed),
                getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getMainActivity() != null) {
                            getMainActivity().popWindowsTo(1, true, true);
                            getMainActivity().popWindow();
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("name", listNameInput.getText());
        outState.putSerializable("LARGE_DATA_place", place);
        outState.putBoolean("remindNearby", remindNearbySwitch.isChecked());
        outState.putBoolean("remind", remindSwitch.isChecked());
        outState.putString("time", periodTimeValue.getText().toString());
        outState.putString("date", periodDateValue.getText().toString());
        outState.putBoolean("geoInfo", geoInfoShown);
        super.onSaveInstanceState(outState);
    }
}
