/*
 * Builds the form that creates a new savings goal or edits one passed in the fragment arguments.
 * The form has a name, an amount limited by the profile currency, an optional planned end date and
 * an optional photo. setupViews wires every view and listener, then fills the fields from saved
 * instance state first, or else from the goal being edited; onSaveInstanceState writes the same
 * keys back. Picked photos arrive through imagePickListener and updateImage redraws the photo
 * ring, while imageChanged with a null imageFile records that a photo was removed. The confirm
 * button validates, disables the form and sends an add or save request whose callback receives
 * this window.
 */
package app.screens;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import app.camera.ImagePicker;
import app.camera.SdkHolder;
import app.dialog.OverlayDialog;
import app.model.ActionBarConfig;
import app.model.Currency;
import app.model.CurrencyDto;
import app.model.SavingsGoal;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DecimalInputFilter;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.GradientRingDrawable;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

public class ShoppingGoalCreatorWindow extends BaseLocationFragment {
    /**
     * Display and entry format for the date field, in the device locale; the confirm handler
     * parses the field back with this same pattern, so both uses must stay in step.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    /**
     * Format of the plannedEndDate value sent with the request; Locale.US keeps the digits ASCII
     * whatever the device language.
     */
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Goal being edited, read from the "shoppingGoal" argument; null means create mode, which
     * selects the add request, the create title and button text, and shows the date info view.
     */
    public SavingsGoal shoppingGoal;

    public View progressBar;

    public View addImageContainer;

    public View removeImageButton;

    public TextView errorText;

    public ImageView imageView;

    public EditText nameField;

    public EditText valueField;

    public TextView dateField;

    public View dateContainer;

    public View removeDateButton;

    public TextView nameInfoView;

    public TextView valueInfoView;

    public Button confirmButton;

    public View keyboardPadding;

    /**
     * Photo picked on this device and not yet sent; null when none was picked or it was removed.
     */
    public File imageFile;

    /**
     * True once the user picked or removed a photo; combined with a null imageFile it tells
     * setupViews and the save path that the server photo is gone rather than untouched.
     */
    public boolean imageChanged;

    public ImagePicker imagePicker;

    public int textColor;

    public int placeholderColor;

    public int accentColor;

    public int tangoColor;

    public int errorColor;

    /**
     * Ring drawn behind imageView: 5dp accent-to-tango when a photo is shown, 2dp placeholder
     * color when empty.
     */
    public GradientRingDrawable photoDrawable;

    public ShoppingGoalCreatorWindow() {
        // Action bar settings for this screen, built and stored in layoutFlags.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Receives the day chosen in the picker opened from dateContainer; monthOfYear is zero-based
     * like Calendar.MONTH, so it is passed through unchanged, and the day is set afterwards on the
     * created calendar.
     */
    public final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = CalendarUtils.createCalendar(Calendar.YEAR, year, Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Writes the day in dateFormat and shows the remove button, since the field now holds
            // a date.
            dateField.setText(dateFormat.format(calendar.getTime()));
            removeDateButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Receives the file saved by imagePicker after a camera or gallery pick; setting imageChanged
     * lets the edit path pass the new photo on as a change.
     */
    public ImagePicker.OnFileSavedListener imagePickListener = new ImagePicker.OnFileSavedListener() {
        @Override
        public void onFileSaved(File file) {
            imageFile = file;
            imageChanged = true;
            updateImage();
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.window_shopping_goal_creator;
    }

    @Override
    public void bindViews(View fragment, Bundle savedInstanceState) {

    }

    @Override
    public void onKeyboardShown(boolean shouldApply) {
        super.onKeyboardShown(shouldApply);

        // Resize padding to match keyboard
        if (keyboardPadding != null) {
            // Padding is drawerOffset less the bottom bar height, floored at 200dp. For example,
            // an offset of 900 and a bar of 100 give 800px; if 200dp is 600px on the device, 800
            // is used. With no activity, the floor applies.
            int paddingSize = 0;
            if (getMainActivity() != null) {
                paddingSize = (int) getMainActivity().drawerOffset - getMainActivity().screenInfo.bottomBarHeight;
            }

            paddingSize = Math.max(DimensionUtils.dpToPx(200), paddingSize);

            // Skips requestLayout when the spacer already has the wanted height.
            if (keyboardPadding.getLayoutParams().height != paddingSize) {
                keyboardPadding.getLayoutParams().height = paddingSize;
                keyboardPadding.requestLayout();
            }
        }
    }

    @Override
    public void onKeyboardHidden(boolean shouldApply) {
        super.onKeyboardHidden(shouldApply);

        // Reset keyboard padding
        if (keyboardPadding != null) {
            // Collapses the spacer grown in onKeyboardShown.
            keyboardPadding.getLayoutParams().height = 0;
            keyboardPadding.requestLayout();
        }
    }

    @Override
    public void setupViews(View fragment, Bundle savedInstanceState) {
        progressBar = fragment.findViewById(R.id.smallProgressBar);
        errorText = (TextView) fragment.findViewById(R.id.errorInfoView);
        imageView = (ImageView) fragment.findViewById(R.id.imageView);

        ImageView addImageIcon = (ImageView) fragment.findViewById(R.id.addImageInfoView);
        addImageContainer = fragment.findViewById(R.id.addImageInfoContainer);
        removeImageButton = fragment.findViewById(R.id.removeImageView);

        nameInfoView = (TextView) fragment.findViewById(R.id.nameInfoView);
        nameField = (EditText) fragment.findViewById(R.id.nameView);
        valueInfoView = (TextView) fragment.findViewById(R.id.valueInfoView);
        valueField = (EditText) fragment.findViewById(R.id.valueView);
        dateField = (TextView) fragment.findViewById(R.id.dateView);
        dateContainer = fragment.findViewById(R.id.dateContainer);
        View dateInfoView = fragment.findViewById(R.id.dateInfoView);

        removeDateButton = fragment.findViewById(R.id.removeDateView);
        confirmButton = (Button) fragment.findViewById(R.id.shoppingGoalCreatorConfirmButton);
        keyboardPadding = fragment.findViewById(R.id.keyboardPaddingView);

        // Prepare image picker
        imagePicker = new ImagePicker();
        // Attached with imagePickListener, so results forwarded from onActivityResult and
        // onRequestPermissionsResult below reach updateImage.
        imagePicker.attach(getMainActivity(), this, imagePickListener);

        // Colors
        textColor = ColorUtils.getColor(getMainActivity(), R.color.gray_800);
        int iconColor = ColorUtils.getColor(getMainActivity(), R.color.gray_400);
        placeholderColor = ColorUtils.getColor(getMainActivity(), R.color.gray_200);
        errorColor = ColorUtils.getColor(getMainActivity(), R.color.red);
        accentColor = ColorUtils.getColor(getMainActivity(), R.color.orange);
        tangoColor = ColorUtils.getColor(getMainActivity(), R.color.tango);

        // Photo drawable
        photoDrawable = new GradientRingDrawable(getResources().getDisplayMetrics().density);

        imageView.setBackground(photoDrawable);

        // Get user profile currency
        UserProfile profile = getMainActivity().session.getUserProfile();
        // With no profile, an empty CurrencyDto is used, so the amount limit, the digits and the
        // hint come from whatever Currency derives from it.
        CurrencyDto currency = profile != null ? profile.currency : new CurrencyDto(new JSONObject());
        Currency valueCurrency = new Currency(currency);

        // Check if editing existing goal
        Bundle args = getArguments();
        if (args != null) {
            // Must be read before the title, the button text, the date info visibility and the
            // field prefill below, which all branch on it.
            shoppingGoal = (SavingsGoal) args.getSerializable("shoppingGoal");
        }

        // Date field is only changed through the date picker
        dateField.setEnabled(false);
        dateField.setClickable(false);
        dateField.setFocusable(false);
        dateField.setFocusableInTouchMode(false);
        dateField.setLongClickable(false);

        // Limit input field values
        valueField.setFilters(new InputFilter[] { new DecimalInputFilter(0.0, valueCurrency.getMaxAmount(),
            valueCurrency.digits) });

        // Click on date field
        dateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on the date already in the field. When the field is empty or
                // unparsable, the parse throws and c stays at the current time.
                Calendar c = Calendar.getInstance();

                String string = dateField.getText().toString();

                try {
                    c.setTime(dateFormat.parse(string));
                } catch (Exception e) {
                    // Use today date
                }

                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(getMainActivity(), dateSetListener, year, month, day).show();
            }
        });

        // Click on remove date
        removeDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text makes the confirm handler's parse fail, so no plannedEndDate
                // is sent.
                dateField.setText(null);
                removeDateButton.setVisibility(View.GONE);
            }
        });

        // Reset label color when editing
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Resets the label from the error color set by the confirm validation as soon as
                // the user types.
                nameInfoView.setTextColor(textColor);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        valueField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same reset for the amount label.
                valueInfoView.setTextColor(textColor);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Click on image view
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayDialog dialog = new OverlayDialog(getMainActivity());

                dialog.setSourceView(v);
                // The ids given here distinguish the camera and gallery items for the item
                // listener set below.
                dialog.addItem(loadDrawable(R.drawable.ic_camera_cyan_32dp), 0x01, getString(R.string.camera));
                dialog.addItem(loadDrawable(R.drawable.ic_gallery_cyan_32dp), 0x02, getString(R.string.gallery));
                dialog.itemListener = new StepCallbackListener(ShoppingGoalCreatorWindow.this);
                dialog.show();
            }
        });

        // Remove image view
        removeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to remove when there is no local file and the photo was already changed,
                // there is no goal, or the goal has no photo URL. Otherwise the local file is
                // dropped and imageChanged marks a removal. When editing a goal with a server
                // photo, the first tap clears it and later taps return here.
                if (imageFile == null && (imageChanged || shoppingGoal == null || TextUtils.isEmpty(shoppingGoal.getPhotoUrl(1)))) {
                    return;
                }

                imageFile = null;
                imageChanged = true;
                updateImage();
            }
        });

        // The date info view shows only in create mode.
        dateInfoView.setVisibility(shoppingGoal == null ? View.VISIBLE : View.GONE);

        // Restore state
        if (savedInstanceState != null) {
            // Image picker restore
            imagePicker.restoreState(savedInstanceState);

            // Restore image file
            imageFile = (File) savedInstanceState.getSerializable("image");
            // Restored along with the file, so a removal or new pick survives recreation.
            imageChanged = savedInstanceState.getBoolean("imageChanged");
        }

        if (shoppingGoal != null) {
            setHeaderText(getString(R.string.window_shopping_goal_creator_edit_title));
            confirmButton.setText(R.string.window_shopping_goal_creator_save);
        } else {
            setHeaderText(getString(R.string.window_shopping_goal_creator_title));
            confirmButton.setText(R.string.window_shopping_goal_creator_create);
        }

        // A restored local file wins over the server photo. Otherwise the server photo is loaded
        // only if the goal has one and the user has not changed or removed it, and the remove/add
        // controls and the ring are set to the same states updateImage uses.
        if (imageFile != null) {
            updateImage();
        } else {
            boolean hasImage = false;

            if (shoppingGoal != null) {
                // Asks for the photo sized for the 150dp view.
                String url = shoppingGoal.getPhotoUrl(DimensionUtils.dpToPx(150));
                if (!TextUtils.isEmpty(url) && !imageChanged) {
                    SdkHolder.getInstance(getMainActivity()).load(url).into(imageView, null);
                    hasImage = true;
                }
            }

            removeImageButton.setVisibility(hasImage ? View.VISIBLE : View.GONE);
            addImageContainer.setVisibility(hasImage ? View.GONE : View.VISIBLE);
            photoDrawable.setStrokeWidth(DimensionUtils.dpToPx(hasImage ? 5 : 2));
            photoDrawable.setColors(hasImage ? accentColor : placeholderColor, hasImage ? tangoColor : placeholderColor);
        }

        // Saved text takes precedence over the goal's stored values, so edits survive recreation;
        // the goal's values are used only on the first open.
        if (savedInstanceState != null) {
            // Restore from saved instance
            nameField.setText(savedInstanceState.getString("name"));
            valueField.setText(savedInstanceState.getString("value"));
            dateField.setText(savedInstanceState.getString("date"));
        } else if (shoppingGoal != null) {
            nameField.setText(shoppingGoal.name);
            // Locale.US with two decimals gives a dot separator, so 12.5 becomes "12.50", which
            // Double.valueOf in the confirm handler parses back.
            valueField.setText(String.format(Locale.US, "%.2f", Double.valueOf(shoppingGoal.value)));

            // Assign date
            try {
                // Any failure here only leaves the date empty.
                Calendar cal = shoppingGoal.getPlannedEndCalendar();
                if (cal != null) {
                    dateField.setText(dateFormat.format(cal.getTime()));
                }
            } catch (Exception e) {
                // Leave the date empty
            }
        }

        // Must follow the fills above, since it reads the final date text.
        removeDateButton.setVisibility(TextUtils.isEmpty(dateField.getText().toString()) ? View.GONE : View.VISIBLE);

        // Button click
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString();
                String valueString = valueField.getText().toString();
                // An empty or unparsable amount stays 0.0 and then fails the check below.
                double value = 0.0;
                String plannedDate = null;

                try {
                    value = Double.valueOf(valueString);
                } catch (Exception e) {
                    // Keep zero value
                }

                try {
                    String string = dateField.getText().toString();
                    // Converts the shown day from dateFormat to isoDateFormat; an empty field
                    // throws and leaves plannedDate null.
                    plannedDate = isoDateFormat.format(dateFormat.parse(string));
                } catch (Exception e) {
                    // No planned date
                }

                File image = imageFile;
                boolean fail = false;

                // Both checks run, so every invalid label turns red at once.
                if (TextUtils.isEmpty(name)) {
                    nameInfoView.setTextColor(errorColor);
                    fail = true;
                }

                if (value <= 0.0) {
                    valueInfoView.setTextColor(errorColor);
                    fail = true;
                }

                if (!fail) {
                    // The form stays disabled with progress shown; re-enabling goes through the
                    // static restoreForm helpers below.
                    progressBar.setVisibility(View.VISIBLE);
                    setFormEnabled(false);

                    if (shoppingGoal != null) {
                        long id = shoppingGoal.id;

                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", String.valueOf(id));
                        params.put("name", String.valueOf(name));
                        params.put("value", String.valueOf(value));

                        if (!TextUtils.isEmpty(plannedDate)) {
                            params.put("plannedEndDate", String.valueOf(plannedDate));
                        }

                        // Edit path: the save request carries no file; the photo, the goal id and
                        // imageChanged go to WishPhotoCallback instead.
                        getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Wish/save", params, null, null),
                             new WishPhotoCallback(ShoppingGoalCreatorWindow.this, ShoppingGoalCreatorWindow.this, id, image, imageChanged));
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("name", String.valueOf(name));
                        params.put("value", String.valueOf(value));

                        if (!TextUtils.isEmpty(plannedDate)) {
                            params.put("plannedEndDate", String.valueOf(plannedDate));
                        }

                        // Create path: the picked photo, if any, is passed with the add request
                        // itself.
                        getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Wish/add", params, null, image),
                             new ErrorMessageCallback(ShoppingGoalCreatorWindow.this, ShoppingGoalCreatorWindow.this));
                    }
                }
            }
        });

        // Icons
        addImageIcon.setColorFilter(iconColor);

        // Field hints
        String hintValue = NumberFormatter.formatNumber(valueCurrency, 0.0, true).toString();
        // Hint shows zero formatted in the profile currency.
        valueField.setHint(hintValue);
        dateField.setHint("dd.mm.yyyy");
        // Starts with progress hidden and no error line, since showError(null) hides the view.
        hideProgress();
        showError(null);
    }

    /**
     * Shows the local photo through the Picasso instance with an empty placeholder, or clears the
     * view. It also switches the remove/add controls and the ring between the thick accent style
     * and the thin placeholder style.
     */
    public final void updateImage() {
        if (imageFile != null) {
            removeImageButton.setVisibility(View.VISIBLE);
            addImageContainer.setVisibility(View.GONE);

            photoDrawable.setStrokeWidth(DimensionUtils.dpToPx(5));
            photoDrawable.setColors(accentColor, tangoColor);

            Picasso loader = SdkHolder.getInstance(getMainActivity());
            File file = imageFile;
            RequestCreator request = loader.load(file);
            request.placeholder(R.drawable.empty_drawable);
            request.into(imageView, null);
        } else {
            removeImageButton.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(null);

            photoDrawable.setStrokeWidth(DimensionUtils.dpToPx(2));
            photoDrawable.setColors(placeholderColor, placeholderColor);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (imagePicker != null) {
            // Saves the picker's camera URI. The other keys must match those setupViews reads
            // back.
            outState.putParcelable("cameraImageUri", imagePicker.photoUri);
        }

        // Save fields data
        outState.putString("name", nameField.getText().toString());
        outState.putString("value", valueField.getText().toString());
        outState.putString("date", dateField.getText().toString());
        outState.putSerializable("image", imageFile);
        outState.putBoolean("imageChanged", imageChanged);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            // Forwards results to the picker attached in setupViews.
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imagePicker != null) {
            // Only the request code is passed on to the picker.
            imagePicker.onRequestPermissionsResult(requestCode);
        }
    }

    @Override
    public void onUserVisible() {

    }

    @Override
    public void releaseViews() {
        if (nameField != null) {
            // Hides the keyboard opened on the form when the views are released.
            DimensionUtils.hideKeyboard(getMainActivity(), nameField);
        }
    }

    /**
     * Disabled while a request runs and re-enabled by the restore helpers.
     */
    public final void setFormEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        nameField.setEnabled(enabled);
        valueField.setEnabled(enabled);
        imageView.setEnabled(enabled);
        dateContainer.setEnabled(enabled);
        removeImageButton.setEnabled(enabled);
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Null or empty text hides the error line; any other text shows it.
     */
    public final void showError(String errorMessage) {
        errorText.setText(errorMessage);
        errorText.setVisibility(TextUtils.isEmpty(errorMessage) ? View.GONE : View.VISIBLE);
    }

    /**
     * The three restore helpers do the same thing: they hide progress and re-enable the form.
     */
    public static void restoreForm(ShoppingGoalCreatorWindow owner) {
        owner.hideProgress();
        owner.setFormEnabled(true);
    }

    public static void restoreFormAfterError(ShoppingGoalCreatorWindow owner) {
        owner.hideProgress();
        owner.setFormEnabled(true);
    }

    public static void restoreFormAfterCancel(ShoppingGoalCreatorWindow owner) {
        owner.hideProgress();
        owner.setFormEnabled(true);
    }
}
