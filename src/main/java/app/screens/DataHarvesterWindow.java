/*
 * Builds and submits a dynamic join form for a company's loyalty program. When the window becomes
 * visible, loadJoinForm requests the form definition. renderForm then turns each FormField into an
 * inflated row tagged with a FieldHolder; panels nest their own rows. On submit, collectValues
 * walks those rows into a field-id-to-string map and isFormValid checks it before the entries are
 * posted. The loaded form, the entered values and the scroll offset survive recreation through
 * onSaveInstanceState and setupViews, and the loading and canSubmit flags decide whether requests
 * go out and whether the button submits or closes.
 */
package app.screens;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.camera.SdkHolder;
import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Form;
import app.model.FormField;
import app.model.FormFieldLink;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.util.ClickableLinkSpan;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.FontLoader;
import com.squareup.picasso.RequestCreator;
import androidx.transition.TransitionManager;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class DataHarvesterWindow extends BaseLocationFragment {
    /**
     * Spacer at the bottom of the content; the keyboard callbacks resize it so the lowest inputs
     * can still scroll above the soft keyboard.
     */
    public View keyboardPaddingView;
    public ScrollView scrollView;
    public ViewGroup contentContainer;
    public View headerInfoContainer;
    public TextView info1View;
    public TextView info2View;
    public ViewGroup inputsContainer;
    public View invalidFormInfoContainer;
    public Button submitButton;
    public TextView errorInfoView;
    public View progressBar;

    /**
     * Styling values resolved once in setupViews and reused by every createFieldView call, so
     * field views can only be built after setupViews has run.
     */
    public Typeface typeface;
    public int errorColor;
    public int grayColor;
    public int accentColor;
    public int iconSize;
    public int spacingSmall;

    /**
     * Loaded form definition; while it is null, supportsActionBar depends on loading alone and
     * loadJoinForm may still issue a request.
     */
    public Form form;
    public String formType;
    public Company company;
    /**
     * Set by loadJoinForm before the request goes out and cleared by stopLoading, so a second
     * visibility change cannot start a duplicate request.
     */
    public boolean loading;
    /**
     * True only after renderForm has built every field; when false, the submit button closes the
     * window instead of submitting.
     */
    public boolean canSubmit;

    public static final int DEFAULT_ARG = 0;

    /**
     * Configures the top bar with back, title, search, menu and logo, and stores the built result
     * in layoutFlags for the base class.
     */
    public DataHarvesterWindow() {
        // top action bar
        ActionBarConfig.Builder abConfig = new ActionBarConfig.Builder();
        abConfig.showBackButton = true;
        abConfig.showTitle = true;
        abConfig.showSearch = true;
        abConfig.showMenu = true;
        abConfig.showLogo = true;
        abConfig.setDefaultTextStyle();
        abConfig.setDefaultColors();
        abConfig.style.type = MyActionBar.LeftButtonAction.BACK;
        layoutFlags = abConfig.build();
    }

    /**
     * Puts the window back into its idle state after a submit round trip: the button becomes
     * clickable again and the spinner is hidden.
     */
    public static void showFormReady(DataHarvesterWindow window) {
        window.setSubmitEnabled(true);
        window.hideProgress();
    }

    /**
     * Clears the loading flag so a later loadJoinForm call can retry, and hides the spinner.
     */
    public static void stopLoading(DataHarvesterWindow window) {
        window.loading = false;
        window.hideProgress();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_data_harvester;
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        // View lookups must come first, because everything below, including renderForm and the
        // submit listener, dereferences these fields.
        scrollView = (ScrollView) rootView.findViewById(R.id.contentScrollView);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.contentContainer);
        headerInfoContainer = rootView.findViewById(R.id.headerInfoContainer);
        info1View = (TextView) rootView.findViewById(R.id.info1View);
        info2View = (TextView) rootView.findViewById(R.id.info2View);
        inputsContainer = (ViewGroup) rootView.findViewById(R.id.inputsContainer);
        errorInfoView = (TextView) rootView.findViewById(R.id.errorInfoView);
        progressBar = rootView.findViewById(R.id.smallProgressBar);
        submitButton = (Button) rootView.findViewById(R.id.formButton);
        invalidFormInfoContainer = rootView.findViewById(R.id.invalidFormInfoContainer);
        keyboardPaddingView = rootView.findViewById(R.id.keyboardPaddingView);

        errorColor = ColorUtils.getColor(getMainActivity(), R.color.red);
        grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_800);
        accentColor = ColorUtils.getColor(getMainActivity(), R.color.dull_cyan);
        iconSize = DimensionUtils.dpToPx(36);
        typeface = FontLoader.fromAsset(getMainActivity(), "roboto-regular.ttf");
        spacingSmall = getResources().getDimensionPixelSize(R.dimen.spacing_small);

        // values stays null on a first start, so createFieldView then falls back to each field's
        // own value.
        HashMap<String, String> values = null;
        int scrollY = 0;
        Bundle arg = getArguments();
        if (arg != null) {
            company = Company.parse(arg.getString("jsonCompany"));
            arg.getLong("formId");
            formType = arg.getString("formType");
        }
        if (savedInstanceState != null) {
            // The class loader is set before reading Serializable extras, so that Form and its
            // nested model types can be resolved when the bundle is unparcelled.
            savedInstanceState.setClassLoader(DataHarvesterWindow.class.getClassLoader());
            form = (Form) savedInstanceState.getSerializable("form");
            values = (HashMap<String, String>) savedInstanceState.getSerializable("formData");
            scrollY = savedInstanceState.getInt("scroll");
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can arrive after the window is detached, when there is no activity to
                // pop or to send the request through.
                if (getMainActivity() == null) {
                    return;
                }
                HashMap<String, String> data;
                // A rendered form is validated twice: collectFormData(true, true) colours the
                // invalid labels, and isFormValid gives the pass or fail answer; a null map counts
                // as invalid.
                if (canSubmit) {
                    data = collectFormData(true, true);
                    boolean valid = data == null ? false : isFormValid(form.fields, data);
                    if (!valid) return;
                }
                else {
                    // canSubmit is false when the form never rendered or contained an unsupported
                    // field, and in that case the button reads "close" and simply leaves the
                    // window.
                    getMainActivity().popWindow();
                    return;
                }
                getMainActivity().dismissKeyboardOrContent();
                if ("companyJoinFormType".equals(formType)) {
                    // A missing company is sent as id 0.
                    long companyId = company == null ? 0 : company.id;
                    // The button stays disabled until something re-enables it. showFormReady
                    // re-enables it and hides the progress bar.
                    setSubmitEnabled(false);
                    errorInfoView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    final ApiClient apiClient = getMainActivity().requestQueue;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("companyId", String.valueOf(companyId));
                    // Each non-empty answer is posted under a bracketed key holding the field id.
                    // For example, field id 12 with the value "abc" becomes data[12]=abc, while
                    // empty or null answers such as unchecked radio buttons are not sent.
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        if (TextUtils.isEmpty(entry.getValue())) continue;
                        params.put("data[" + entry.getKey() + "]", String.valueOf(entry.getValue()));
                    }
                    apiClient.executeAsync(new ApiRequest("Company/Loyalty/Program/JoinForm/fill", params, null, null),
                            new JoinFormCallback(DataHarvesterWindow.this, DataHarvesterWindow.this));
                }
            }
        });

        // Resets the visual state on every view creation. Header and button use INVISIBLE rather
        // than GONE, so they keep their space until renderForm decides on them.
        setSubmitEnabled(true);
        hideProgress();
        setError(null);
        headerInfoContainer.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.INVISIBLE);
        invalidFormInfoContainer.setVisibility(View.GONE);
        // Only a form restored from saved state is rendered here; on a first start the form
        // arrives later through loadJoinForm.
        if (form != null) {
            setHeaderText(TextUtils.isEmpty(form.windowTitle) ?
                    getString(R.string.window_data_harvester_title)
                    : form.windowTitle);
            renderForm(form, values);
        }

        final int finalScrollY = scrollY;
        // Posted so the scroll runs after the restored field rows have been laid out; scrolling
        // immediately would be clamped to the content height that exists before layout.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, finalScrollY);
            }
        });
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {

    }

    @Override
    public boolean supportsActionBar() {
        // The action bar is supported while the form request is running or once a form exists.
        return loading || form != null;
    }

    @Override
    public void onKeyboardHidden(boolean shouldApply) {
        super.onKeyboardHidden(shouldApply);
        if (keyboardPaddingView != null) {
            // Collapses the spacer back to zero height once the keyboard is gone.
            keyboardPaddingView.getLayoutParams().height = 0;
            keyboardPaddingView.requestLayout();
        }
    }

    @Override
    public void onKeyboardShown(boolean keyboard) {
        super.onKeyboardShown(keyboard);
        if (keyboardPaddingView != null) {
            // 200dp of extra scrollable room. requestLayout is called only when the height
            // actually changes, which avoids repeated layout passes on repeated callbacks.
            int paddingPx = DimensionUtils.dpToPx(200);
            if (keyboardPaddingView.getLayoutParams().height != paddingPx) {
                keyboardPaddingView.getLayoutParams().height = paddingPx;
                keyboardPaddingView.requestLayout();
            }
        }
    }

    @Override
    public void releaseViews() {
        if (headerInfoContainer != null) {
            // Hides the soft keyboard through a view that is still attached before the window's
            // views are released.
            DimensionUtils.hideKeyboard(getMainActivity(), headerInfoContainer);
        }
    }

    @Override
    public void onUserVisible() {
        // Both visibility changes call loadJoinForm, and its guards make every call after the
        // first one a no-op once a form is loaded or a request is pending.
        loadJoinForm();
    }

    @Override
    public void onUserHidden() {
        loadJoinForm();
    }

    // Field kinds after EnumTables.toZeroBased: 0 text, 1 integer, 2 decimal, 3 date, 4 date and time,
    // 5 checkbox, 6 radio button, 7 panel, 8 label.
    public final void collectValues(HashMap<String, String> values, ViewGroup fieldsContainer, boolean checkValid, boolean ignoreCheckBoxes) {
        // Maps a group name (fieldName) to whether any checkbox or radio button in that group is
        // selected. The map is local to this call, so groups are only formed among siblings in the
        // same container.
        HashMap<String, Boolean> radioGroupCheck = new HashMap<>();
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            final View fieldView = fieldsContainer.getChildAt(i);
            if (fieldView != null && fieldView.getTag() instanceof FieldHolder) {
                FieldHolder holder = (FieldHolder) fieldView.getTag();
                // labels carry no value
                if (holder.item.type == 9) {
                    continue;
                }
                // panels: collect their nested fields
                else if (holder.item.type == 8) {
                    // A panel adds its nested answers into the same flat map, keyed by field id,
                    // so nesting does not change the keys.
                    collectValues(values, holder.fieldsContainer, checkValid, ignoreCheckBoxes);
                    continue;
                }
                String key = String.valueOf(holder.item.id);
                String value = null;
                // Types not listed here leave value null. A date that fails to parse becomes null
                // as well, through toIsoDate.
                switch (EnumTables.toZeroBased(holder.item.type)) {
                    case 0:
                    case 1:
                    case 2:
                        value = holder.valueView.getText().toString();
                        break;
                    case 3:
                        value = toIsoDate(holder.valueView.getText().toString());
                        break;
                    case 4: {
                        String date = holder.valueView.getText().toString();
                        String time = holder.value2View.getText().toString();
                        // Combines the dd.MM.yyyy date with the HH:mm time into yyyy-MM-dd
                        // HH:mm:ss, with seconds forced to zero. An empty or unparsable time
                        // throws inside the try, so a date without a valid time leaves the value
                        // null.
                        if (!TextUtils.isEmpty(date)) {
                            try {
                                Date dateValue = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(date);
                                Date timeValue = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(time);
                                Calendar c = Calendar.getInstance();
                                c.setTime(dateValue);
                                c.set(Calendar.HOUR_OF_DAY, timeValue.getHours());
                                c.set(Calendar.MINUTE, timeValue.getMinutes());
                                c.set(Calendar.SECOND, 0);
                                value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(c.getTime());
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                        break;
                    }
                    case 5:
                        // For checkbox and radio layouts, the title view is the button itself, so
                        // its checked state is read through labelView.
                        value = String.valueOf(((CompoundButton) holder.labelView).isChecked());
                        break;
                    case 6: {
                        // A checked radio button yields its defaultValue, or "true" when that is
                        // empty. An unchecked one yields null, so only the selected option of a
                        // group contributes an answer.
                        value = ((CompoundButton) holder.labelView).isChecked() ?
                                TextUtils.isEmpty(holder.item.defaultValue) ?
                                        String.valueOf(true)
                                        : String.valueOf(holder.item.defaultValue)
                                : null;
                        break;
                    }
                }

                switch (EnumTables.toZeroBased(holder.item.type)) {
                    case 5:
                        // Once any member of a group has set the group to true, later members
                        // cannot reset it. For example, with two unchecked boxes followed by one
                        // checked box, the group ends at true.
                        if (!TextUtils.isEmpty(holder.item.fieldName)) {
                            Boolean isChecked = radioGroupCheck.get(holder.item.fieldName);
                            if (isChecked == null || !isChecked) {
                                radioGroupCheck.put(holder.item.fieldName, Boolean.valueOf(value));
                            }
                        }
                        // Checkboxes always store "true" or "false", while unchecked radio buttons
                        // store nothing.
                        values.put(key, value);
                        break;
                    case 6:
                        if (!TextUtils.isEmpty(holder.item.fieldName)) {
                            Boolean isSelected = radioGroupCheck.get(holder.item.fieldName);
                            if (isSelected == null || !isSelected) {
                                radioGroupCheck.put(holder.item.fieldName, !TextUtils.isEmpty(value));
                            }
                        }
                        if (!TextUtils.isEmpty(value)) {
                            values.put(key, value);
                        }
                        break;
                    default:
                        values.put(key, value);
                        break;
                }

                if (checkValid && isValueInvalid(holder.item, value)) {
                    TextView invalidView = null;
                    switch (EnumTables.toZeroBased(holder.item.type)) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            invalidView = holder.labelView;
                            break;
                        case 5:
                        case 6:
                            // Grouped options are not coloured one by one; the group pass below
                            // colours them only when the whole group is unset.
                            invalidView = !TextUtils.isEmpty(holder.item.fieldName) ? null : holder.labelView;
                            break;
                    }
                    if (invalidView != null) {
                        invalidView.setTextColor(errorColor);
                    }
                }
            }
        }
        // Second pass: every required checkbox or radio button whose group has no selected member
        // gets the error colour, so a required choice is flagged as a whole.
        if (checkValid && !radioGroupCheck.isEmpty()) {
            for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
                final View fieldView = fieldsContainer.getChildAt(i);
                if (fieldView != null && fieldView.getTag() instanceof FieldHolder) {
                    FieldHolder holder = (FieldHolder) fieldView.getTag();
                    switch (EnumTables.toZeroBased(holder.item.type)) {
                        case 5:
                        case 6:
                            Boolean isSet = radioGroupCheck.get(holder.item.fieldName);
                            if (holder.item.required && isSet != null && !isSet) {
                                holder.labelView.setTextColor(errorColor);
                            }
                            break;
                    }
                }
            }
        }
    }

    public final View createFieldView(FormField field, ViewGroup container, HashMap<String, String> filledData) {
        // A value saved through onSaveInstanceState, looked up by field id, wins over the value in
        // the form definition.
        String savedValue = filledData == null ? null : filledData.get(String.valueOf(field.id));
        // Each supported kind inflates its own row layout and attaches a FieldHolder as the view
        // tag; collectValues and lastFieldKey later find the field again through that tag.
        // Unsupported kinds fall through to null.
        switch (EnumTables.toZeroBased(field.type)) {
            case 0:
            case 1:
            case 2: {
                ViewGroup view = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(
                        R.layout.item_data_harvester_field_string,
                        container, false);
                FieldHolder holder = new FieldHolder(view, field);
                view.setTag(holder);

                String value = savedValue == null ? field.getEffectiveValue() : savedValue;

                holder.labelView.setText(field.title);
                holder.labelView.setVisibility(TextUtils.isEmpty(field.title) ? View.GONE : View.VISIBLE);

                holder.valueView.setHint(field.placeholder);
                holder.valueView.setText(value);
                holder.valueView.setEnabled(!field.readOnly);
                // The text-change watcher is attached after setText, so filling in the initial
                // value does not trigger it.
                holder.valueView.addTextChangedListener(new ColorResetWatcher(this, holder));

                switch (EnumTables.toZeroBased(field.type)) {
                    case 1:
                        holder.valueView.setInputType(InputType.TYPE_CLASS_NUMBER);
                        holder.valueView.setMaxLines(1);
                        break;
                    case 2:
                        holder.valueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        holder.valueView.setMaxLines(1);
                        break;
                    case 0:
                        holder.valueView.setInputType(InputType.TYPE_CLASS_TEXT);
                        holder.valueView.setMaxLines(1);
                        break;
                }

                // The icon URL is requested at iconSize pixels wide. Loading failures and the
                // loading state both show an empty drawable, so a broken icon leaves a blank
                // space.
                String iconUrl = field.icon == null ? null : field.icon.getShowUrlWithWidth(iconSize);
                if (!TextUtils.isEmpty(iconUrl)) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(iconUrl);
                    request.fit();
                    request.placeholder(R.drawable.empty_drawable);
                    request.error(R.drawable.empty_drawable);
                    request.into(holder.iconView, null);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }

                bindFieldLinks(holder);
                return view;
            }
            case 3:
            case 4: {
                // The raw type 5 selects the layout that has a second time input; the same raw
                // check decides below whether value2View is used.
                ViewGroup view = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(
                        field.type == 5 ?
                                R.layout.item_data_harvester_field_date_time
                                : R.layout.item_data_harvester_field_date,
                        container, false);
                FieldHolder holder = new FieldHolder(view, field);
                view.setTag(holder);

                String value = savedValue == null ? field.getEffectiveValue() : savedValue;

                holder.labelView.setText(field.title);
                holder.labelView.setVisibility(TextUtils.isEmpty(field.title) ? View.GONE : View.VISIBLE);

                if (!TextUtils.isEmpty(field.placeholder)) {
                    holder.valueView.setHint(field.placeholder);
                }

                String date = null;
                String time = null;
                // A stored yyyy-MM-dd HH:mm:ss value is split into a dd.MM.yyyy date and an HH:mm
                // time for display. A value that cannot be parsed leaves both inputs empty rather
                // than showing the raw string.
                if (field.type == 5) {
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            Date dateValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(value);
                            date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(dateValue);
                            time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(dateValue);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    holder.valueView.setText(date);
                } else {
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            // Plain dates are stored as yyyy-MM-dd and shown as dd.MM.yyyy, which
                            // is the reverse of toIsoDate.
                            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(value);
                            date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(d);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    holder.valueView.setText(date);
                }

                holder.valueView.setEnabled(!field.readOnly);
                holder.valueView.setInputType(InputType.TYPE_CLASS_TEXT);
                holder.valueView.setMaxLines(1);
                holder.valueView.addTextChangedListener(new ColorTextWatcher(this, holder));
                // Both date inputs open pickers on click instead of relying on typed text, and
                // they keep text input type with a single line.
                holder.valueView.setOnClickListener(new BirthDateClickListener(this, holder));

                if (field.type == 5) {
                    holder.value2View.setText(time);
                    holder.value2View.setEnabled(!field.readOnly);
                    holder.value2View.setInputType(InputType.TYPE_CLASS_TEXT);
                    holder.value2View.setMaxLines(1);
                    holder.value2View.addTextChangedListener(new TextColorWatcher(this, holder));
                    holder.value2View.setOnClickListener(new TimePickerClickListener(this, holder));
                }

                String iconUrl = field.icon == null ? null : field.icon.getShowUrlWithWidth(iconSize);
                if (!TextUtils.isEmpty(iconUrl)) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(iconUrl);
                    request.fit();
                    request.placeholder(R.drawable.empty_drawable);
                    request.error(R.drawable.empty_drawable);
                    request.into(holder.iconView, null);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }

                bindFieldLinks(holder);
                return view;
            }
            case 5: {
                ViewGroup view = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(
                        R.layout.item_data_harvester_field_checkbox,
                        container, false);
                FieldHolder holder = new FieldHolder(view, field);
                view.setTag(holder);

                String value = savedValue == null ? field.getEffectiveValue() : savedValue;

                holder.labelView.setText(field.title);
                CheckBox checkBox = (CheckBox) holder.labelView;

                // checked for "true" or "1"
                boolean isValueSet = false;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        isValueSet = Boolean.valueOf(value);
                    }
                    catch (Exception e) {
                        // ignore
                    }
                    if (!isValueSet) {
                        try {
                            isValueSet = Integer.valueOf(value) == 1;
                        }
                        catch (Exception e) {
                            // ignore
                        }
                    }
                }
                checkBox.setChecked(isValueSet);
                checkBox.setTypeface(typeface);
                checkBox.setEnabled(!field.readOnly);
                checkBox.setOnCheckedChangeListener(new RadioCheckListener(this, holder));

                // lastFieldKey reads the previous row, because this view has not been added yet.
                // An option with the same group name as the row above gets no top padding, so the
                // options of a group stack tightly. Two rows with null names also count as equal.
                if (TextUtils.equals(field.fieldName, lastFieldKey(container))) {
                    holder.root.setPadding(spacingSmall, 0, spacingSmall, 0);
                } else {
                    holder.root.setPadding(spacingSmall, spacingSmall, spacingSmall, 0);
                }

                bindFieldLinks(holder);
                return view;
            }
            case 6: {
                ViewGroup view = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(
                        R.layout.item_data_harvester_field_radiobuton,
                        container, false);
                FieldHolder holder = new FieldHolder(view, field);
                view.setTag(holder);

                // A radio button reads field.value rather than getEffectiveValue. It is checked
                // only when that value equals its defaultValue, which is also the answer
                // collectValues reports for it.
                String value = savedValue == null ? field.value : savedValue;

                holder.labelView.setText(field.title);
                RadioButton radioButton = (RadioButton) holder.labelView;
                radioButton.setChecked(!TextUtils.isEmpty(value) && value.equals(field.defaultValue));
                radioButton.setTypeface(typeface);
                radioButton.setEnabled(!field.readOnly);
                radioButton.setOnCheckedChangeListener(new RadioCheckListener(this, holder));

                if (TextUtils.equals(field.fieldName, lastFieldKey(container))) {
                    holder.root.setPadding(spacingSmall, 0, spacingSmall, 0);
                } else {
                    holder.root.setPadding(spacingSmall, spacingSmall, spacingSmall, 0);
                }

                bindFieldLinks(holder);
                return view;
            }
            case 7: {
                ViewGroup view = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(
                        R.layout.item_data_harvester_field_panel,
                        container, false);
                FieldHolder holder = new FieldHolder(view, field);
                view.setTag(holder);

                holder.labelView.setText(field.title);
                holder.labelView.setVisibility(TextUtils.isEmpty(field.title) ? View.GONE : View.VISIBLE);
                bindFieldLinks(holder);

                // Sub-fields are built into the panel's own container. A single unsupported
                // sub-field makes the whole panel return null, which renderForm treats as an
                // invalid form.
                for (int i = 0; i < field.subFields.size(); i++) {
                    View fieldView = createFieldView(field.subFields.get(i), holder.fieldsContainer, filledData);
                    if (fieldView == null) {
                        return null;
                    }
                    holder.fieldsContainer.addView(fieldView);
                }

                return view;
            }
            case 8: {
                ViewGroup view = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(
                        R.layout.item_data_harvester_field_label,
                        container, false);
                FieldHolder holder = new FieldHolder(view, field);
                view.setTag(holder);

                holder.labelView.setText(field.title);
                holder.labelView.setVisibility(TextUtils.isEmpty(field.title) ? View.GONE : View.VISIBLE);

                bindFieldLinks(holder);
                return view;
            }
        }
        return null;
    }

    public final void bindFieldLinks(FieldHolder holder) {
        // A field without a title or a label view has no text to attach links to.
        if (TextUtils.isEmpty(holder.item.title) || holder.labelView == null) return;
        for (int i = 0; i < holder.item.links.size(); i++) {
            final FormFieldLink link = holder.item.links.get(i);
            // Each link with both a phrase and a URL turns that phrase inside the label into an
            // accent-coloured clickable span, which opens the URL in a WebViewWindow under the
            // link's window title.
            if (TextUtils.isEmpty(link.phrase) || TextUtils.isEmpty(link.url)) continue;
            ClickableLinkSpan.setClickableText(holder.labelView, link.phrase, accentColor, true, new ClickableLinkSpan.SpanClickAction() {
                @Override
                public void onSpanClicked() {
                    WebViewWindow webWindow = new WebViewWindow();
                    Bundle arg = new Bundle();
                    arg.putString("url", link.url);
                    arg.putString("windowTitle", link.windowTitle);
                    webWindow.setArguments(arg);
                    getMainActivity().showWindow(webWindow, true);
                }
            });
        }
    }

    public final String lastFieldKey(ViewGroup fieldsContainer) {
        // Returns the group name of the row most recently added to the container, or null when the
        // container is empty or that row has no FieldHolder tag.
        if (fieldsContainer.getChildCount() == 0) return null;
        View v = fieldsContainer.getChildAt(fieldsContainer.getChildCount() - 1);
        if (v != null && v.getTag() instanceof FieldHolder) {
            FieldHolder holder = (FieldHolder) v.getTag();
            return holder.item.fieldName;
        }
        return null;
    }

    public final void renderForm(Form form, HashMap<String, String> filledData) {
        // Cleared first, so every early return below leaves the button in close mode.
        canSubmit = false;

        // Animates the visibility and content changes made to the container after this call.
        TransitionManager.beginDelayedTransition(
                contentContainer,
                null
        );

        boolean hasInfo1 = !TextUtils.isEmpty(form.title);
        boolean hasInfo2 = !TextUtils.isEmpty(form.description);
        if (!hasInfo1 && !hasInfo2) {
            headerInfoContainer.setVisibility(View.GONE);
        } else {
            headerInfoContainer.setVisibility(View.VISIBLE);
            info1View.setText(form.title);
            info2View.setText(form.description);
            info1View.setVisibility(hasInfo1 ? View.VISIBLE : View.GONE);
            info2View.setVisibility(hasInfo2 ? View.VISIBLE : View.GONE);
        }

        // Clears previous rows, so rendering again replaces the fields instead of appending them.
        inputsContainer.removeAllViews();
        for (int i = 0; i < form.fields.size(); i++) {
            View fieldView = createFieldView(form.fields.get(i), inputsContainer, filledData);
            // One unsupported field discards the rows already built, shows the invalid-form notice
            // and turns the button into a close button.
            if (fieldView == null) {
                inputsContainer.removeAllViews();
                invalidFormInfoContainer.setVisibility(View.VISIBLE);
                headerInfoContainer.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.window_data_harvester_close);
                return;
            }
            inputsContainer.addView(fieldView);
        }

        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.window_data_harvester_next);

        invalidFormInfoContainer.setVisibility(View.GONE);

        canSubmit = true;
    }

    /**
     * Checks the same rules as collectValues but against the collected map, without touching the
     * views, and stops at the first failure. Checkboxes and radio buttons without a group name are
     * not checked here.
     */
    public final boolean isFormValid(ArrayList<FormField> formFields, HashMap<String, String> data) {
        HashMap<String, Boolean> radioGroupCheck = new HashMap<>();
        for (FormField field : formFields) {
            String value;
            switch (EnumTables.toZeroBased(field.type)) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    value = data.get(String.valueOf(field.id));
                    if (isValueInvalid(field, value)) {
                        return false;
                    }
                    break;
                case 5:
                    if (!TextUtils.isEmpty(field.fieldName)) {
                        Boolean isChecked = radioGroupCheck.get(field.fieldName);
                        if (isChecked == null || !isChecked) {
                            value = data.get(String.valueOf(field.id));
                            radioGroupCheck.put(field.fieldName, Boolean.valueOf(value));
                        }
                    }
                    break;
                case 6:
                    if (!TextUtils.isEmpty(field.fieldName)) {
                        Boolean isSelected = radioGroupCheck.get(field.fieldName);
                        if (isSelected == null || !isSelected) {
                            value = data.get(String.valueOf(field.id));
                            radioGroupCheck.put(field.fieldName, !TextUtils.isEmpty(value));
                        }
                    }
                    break;
                case 7: {
                    // Panels recurse with the same flat map, because nested answers are keyed by
                    // field id just like top-level ones.
                    if (!isFormValid(field.subFields, data)) {
                        return false;
                    }
                    break;
                }
            }
        }
        // Any required group member whose group ended up with no selection fails the whole form.
        if (!radioGroupCheck.isEmpty()) {
            for (FormField field : formFields) {
                switch (EnumTables.toZeroBased(field.type)) {
                    case 5:
                    case 6:
                        Boolean isSet = radioGroupCheck.get(field.fieldName);
                        if (field.required && isSet != null && !isSet) {
                            return false;
                        }
                        break;
                }
            }
        }
        return true;
    }

    public final boolean isValueInvalid(FormField field, String value) {
        // An empty or null value is invalid only when the field is required. A non-empty value is
        // checked only for numeric kinds: "12a" or an out-of-range integer fails the integer
        // check, and "3,5" fails the decimal check while "3.5" passes.
        if (TextUtils.isEmpty(value)) {
            return field.required;
        }
        switch (EnumTables.toZeroBased(field.type)) {
            case 1:
                try {
                    Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return true;
                }
                break;
            case 2:
                try {
                    Double.parseDouble(value);
                } catch (Exception e) {
                    return true;
                }
                break;
        }
        return false;
    }

    public final void loadJoinForm() {
        // The request is sent only when there is no form yet, no request is already pending, and
        // the window was opened for a join form.
        if (form == null && !loading && "companyJoinFormType".equals(formType)) {
            long companyId = company == null ? 0 : company.id;
            errorInfoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loading = true;
            final ApiClient apiClient = getMainActivity().requestQueue;
            HashMap<String, String> params = new HashMap<>();
            params.put("companyId", String.valueOf(companyId));
            apiClient.executeAsync(new ApiRequest("Company/Loyalty/Program/JoinForm/get", params, null, null),
                    new HarvesterCallback(this, this));
        }
    }

    public final void setError(String error) {
        // Passing null hides the message; any other string, including an empty one, shows it.
        errorInfoView.setVisibility(error == null ? View.GONE : View.VISIBLE);
        errorInfoView.setText(error);
    }

    public final void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        // A disabled button is dimmed to 40% opacity.
        float alpha = enabled ? 1f : 0.4f;
        submitButton.setAlpha(alpha);
    }

    /**
     * Converts a displayed dd.MM.yyyy date to yyyy-MM-dd. Empty or unparsable input returns null,
     * so such a field is treated as empty by isValueInvalid.
     */
    public final String toIsoDate(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                Date dateValue = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(value);
                return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dateValue);
            } catch (Exception e) {
                // ignore
            }
        }
        return null;
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public final HashMap<String, String> collectFormData(boolean showError, boolean ignoreCheckBoxes) {
        // Returns null when no form has been loaded or the views do not exist yet; callers treat
        // null as "nothing to submit".
        if (form == null || inputsContainer == null) return null;
        HashMap<String, String> values = new HashMap<>();
        collectValues(values, inputsContainer, showError, ignoreCheckBoxes);
        return values;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("form", form);
        // Collected with showError false, so saving state never colours labels. The values restore
        // the inputs on recreation through the filledData argument of createFieldView.
        outState.putSerializable("formData", collectFormData(false, false));
        outState.putInt("scroll", scrollView.getScrollY());
        super.onSaveInstanceState(outState);
    }

    /**
     * Caches the row's views once per field. Ids missing from a given row layout stay null, so
     * callers use only the views that belong to that field's kind.
     */
    public class FieldHolder {
        public ViewGroup root;
        public FormField item;
        public TextView labelView;
        public TextView valueView;
        public TextView value2View;
        public ImageView iconView;
        public ViewGroup fieldsContainer;

        public FieldHolder(ViewGroup root, FormField item) {
            this.item = item;
            this.root = root;
            labelView = (TextView) root.findViewById(R.id.titleView);
            valueView = (TextView) root.findViewById(R.id.nameView);
            value2View = (TextView) root.findViewById(R.id.name2View);
            iconView = (ImageView) root.findViewById(R.id.iconView);
            fieldsContainer = (ViewGroup) root.findViewById(R.id.fieldsContainer);
        }
    }
}
