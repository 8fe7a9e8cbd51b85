/*
 * Shows a dialog to set the quantity and measurement unit of a shopping list item and sends the
 * result to the server. The constructor seeds unitType and quantity from the item, and onCreate
 * builds the views and fills them through updateQuantityText and updateUnitText. UnitMenuListener
 * changes unitType from the spinner popup and refreshes both texts. A TextWatcher keeps quantity
 * in step with the typed text and enables confirm only for positive values. Confirm then queues
 * either an add or a setQuantity request through the owning window's request queue.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;

import app.camera.SdkHolder;
import app.data.EnumTables;
import app.model.ListItem;
import app.model.Tier;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.screens.ListItemAddCallback;
import app.screens.ShoppingListItemCallback;
import app.screens.ShoppingListDetailsWindow;
import app.screens.ShoppingListDetailsWindow.ChecklistScreenCallback;
import app.util.ColorUtils;
import app.util.DimensionUtils;

import com.squareup.picasso.RequestCreator;

import androidx.appcompat.app.AppCompatDialog;

import java.util.HashMap;
import java.util.Locale;

import pl.elnezo.tapon.mobile.R;

public class ProductUnitDialog extends AppCompatDialog implements View.OnClickListener {
    /**
     * Chooses only the confirm button's text; which request confirm sends is decided by the
     * listener's isNew flag instead.
     */
    public boolean addMode;
    public Button confirmButton;
    public ImageView categoryIcon;
    public ProductEditListener listener;
    public TextView nameView;
    public EditText quantityInput;
    /**
     * Parsed value of the quantity field, never negative after a text change; 0 means the text is
     * empty or not a number.
     */
    public double quantity;
    public ListItem product;
    /**
     * Unit code read from the item and sent on confirm; UnitMenuListener sets it to one of 1, 2,
     * 3, 4, 6, 7, 8 or 9.
     */
    public int unitType;
    public TextView unitSpinner;
    public View underline;
    public String itemUnitLabel;
    public String kilogramLabel;
    public String decagramLabel;
    public String gramLabel;
    public String literLabel;
    public String milliliterLabel;
    public String meterLabel;
    public String centimeterLabel;

    public interface ProductEditListener {
    }

    public ProductUnitDialog(Context context, ListItem listItem, boolean addMode) {
        super(context, 0);
        this.product = listItem;
        int unit = listItem.unit;
        this.unitType = unit;
        double itemQuantity = listItem.quantity;
        this.quantity = itemQuantity;
        this.addMode = addMode;
        // A stored unit of 10 starts the dialog on unit 1 instead.
        if (unit == 10) {
            this.unitType = 1;
        }
        // Zero or negative quantities start at 1, so the field opens with a value that enables
        // confirm.
        if (itemQuantity <= 0.0d) {
            this.quantity = 1.0d;
        }
    }

    /**
     * Changes the keyboard type only when it differs from the current one, so repeated refreshes
     * with the same unit leave the field's input type alone.
     */
    public final void setInputType(int inputType) {
        if (this.quantityInput.getInputType() != inputType) {
            this.quantityInput.setInputType(inputType);
        }
    }

    public final void updateQuantityText() {
        String str;
        // 2 = number input, 8194 = decimal number input
        int inputType = 2;
        // Units labelled kilograms, decagrams, liters and meters take decimals; grams,
        // milliliters, centimeters and the remaining cases take whole numbers.
        switch (EnumTables.toZeroBased(this.unitType)) {
            case 0:
            case 3:
            case 4:
            case 6:
            case 8:
                // %.0f rounds to a whole number, for example 2.5 becomes 3.
                str = String.format(Locale.US, "%.0f", Double.valueOf(this.quantity));
                break;
            case 1:
            case 2:
            case 5:
            case 7: {
                double value = this.quantity;
                // Example: 1.5 prints as 1.5, while 2.0 prints as 2 and 12345.6 prints as 12345,
                // since whole values and values of 10000 or more drop the fraction by casting to
                // long.
                str = !(value >= 10000.0d) && value != (long) value ? String.valueOf(value)
                        : String.format(Locale.US, "%d", Long.valueOf((long) value));
                inputType = 8194;
                break;
            }
            default:
                str = String.format(Locale.US, "%.0f", Double.valueOf(this.quantity));
                break;
        }
        setInputType(inputType);
        // setText fires the TextWatcher, so quantity is reparsed from the shown text; after a
        // rounding from 2.5 to 3, the stored quantity becomes 3.
        this.quantityInput.setText(str);
        // Selecting the whole text lets the next keystroke replace the value instead of appending
        // to it.
        if (!TextUtils.isEmpty(this.quantityInput.getText())) {
            EditText editText = this.quantityInput;
            editText.setSelection(0, editText.getText().length());
        }
    }

    public final void updateUnitText() {
        String str;
        // Uses the same zero-based codes as updateQuantityText; codes 0 and 4 and any unknown code
        // show the item label.
        switch (EnumTables.toZeroBased(this.unitType)) {
            case 1:
                str = this.kilogramLabel;
                break;
            case 2:
                str = this.decagramLabel;
                break;
            case 3:
                str = this.gramLabel;
                break;
            case 5:
                str = this.literLabel;
                break;
            case 6:
                str = this.milliliterLabel;
                break;
            case 7:
                str = this.meterLabel;
                break;
            case 8:
                str = this.centimeterLabel;
                break;
            default:
                str = this.itemUnitLabel;
                break;
        }
        this.unitSpinner.setText(str);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.productCancelView) {
            if (id != R.id.productConfirmView) {
                if (id == R.id.productUnitSpinnerView) {
                    // Menu item ids 0 to 7 are turned into unit codes by UnitMenuListener, and the
                    // item entry is always first.
                    PopupMenu popupMenu = new PopupMenu(getContext(), view);
                    popupMenu.getMenu().add(0, 0, 0, this.itemUnitLabel);
                    // Items sold as a package offer only the item unit unless their base unit is
                    // 10. Example: base unit 6 adds liters and milliliters, while base unit 10
                    // adds all three groups.
                    if (!this.product.isSellAsPackage || this.product.baseUnit == 10) {
                        int baseUnit = this.product.baseUnit;
                        if (baseUnit == 2 || baseUnit == 10) {
                            popupMenu.getMenu().add(0, 1, 0, this.kilogramLabel);
                            popupMenu.getMenu().add(0, 2, 0, this.decagramLabel);
                            popupMenu.getMenu().add(0, 3, 0, this.gramLabel);
                        }
                        int baseUnit2 = this.product.baseUnit;
                        if (baseUnit2 == 6 || baseUnit2 == 10) {
                            popupMenu.getMenu().add(0, 4, 0, this.literLabel);
                            popupMenu.getMenu().add(0, 5, 0, this.milliliterLabel);
                        }
                        int baseUnit3 = this.product.baseUnit;
                        if (baseUnit3 == 8 || baseUnit3 == 10) {
                            popupMenu.getMenu().add(0, 6, 0, this.meterLabel);
                            popupMenu.getMenu().add(0, 7, 0, this.centimeterLabel);
                        }
                    }
                    popupMenu.setOnMenuItemClickListener(new UnitMenuListener(this));
                    popupMenu.show();
                    return;
                }
                return;
            }
            // Without a listener, confirm just hides the keyboard and closes the dialog.
            if (this.listener != null) {
                double quantity = this.quantity;
                int unitType = this.unitType;
                // The listener is cast without a check, so it must be a ChecklistScreenCallback.
                ChecklistScreenCallback callback = (ChecklistScreenCallback) this.listener;
                // Nothing is sent when the activity is gone or unitType is 0, yet the dialog still
                // closes below.
                if (callback.window.getMainActivity() != null && unitType != 0) {
                    ShoppingListDetailsWindow.clearSearch(callback.window, true);
                    // isNew chooses between adding the item to the checklist by id and name and
                    // updating an existing item by its own id; each request gets its own callback
                    // holding the window and item.
                    if (callback.isNew) {
                        ShoppingListDetailsWindow window = callback.window;
                        ListItem item = callback.item;
                        // The item is marked busy and the window as loading before the
                        // request is queued.
                        window.showWindowProgress();
                        item.isSelected = true;
                        window.isLoading = true;
                        ApiClient apiClient = window.getMainActivity().requestQueue;
                        long checklistId = window.shoppingList.id;
                        String name = item.name;
                        String unit = EnumTables.measurementUnitName(unitType);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("checklistId", String.valueOf(checklistId));
                        params.put("name", String.valueOf(name));
                        params.put("quantity", String.valueOf(quantity));
                        // The unit goes into the add request only when its name is non-empty,
                        // while the setQuantity request always includes it.
                        if (!TextUtils.isEmpty(unit)) {
                            params.put("unit", String.valueOf(unit));
                        }
                        apiClient.executeAsync(new ApiRequest("Account/Checklist/Item/add", params, null, null), new ListItemAddCallback(window, window, item));
                    } else {
                        ShoppingListDetailsWindow window = callback.window;
                        ListItem item = callback.item;
                        window.showWindowProgress();
                        item.isSelected = true;
                        window.isLoading = true;
                        ApiClient apiClient = window.getMainActivity().requestQueue;
                        long itemId = item.id;
                        String unit = EnumTables.measurementUnitName(unitType);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", String.valueOf(itemId));
                        params.put("quantity", String.valueOf(quantity));
                        params.put("unit", String.valueOf(unit));
                        apiClient.executeAsync(new ApiRequest("Account/Checklist/Item/setQuantity", params, null, null), new ShoppingListItemCallback(window, window, item));
                    }
                }
            }
        }
        // Reached by both cancel and confirm; the spinner returns earlier, so the dialog stays
        // open while its popup shows.
        DimensionUtils.hideKeyboard(getContext(), this.quantityInput);
        dismiss();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getWindow() != null) {
            InsetDrawable insetDrawable = new InsetDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.bg_round_rect_white_10dp, null), DimensionUtils.dpToPx(24));
            getWindow().setBackgroundDrawable(insetDrawable);
        }
        setContentView(R.layout.dialog_shopping_product_unit);
        this.categoryIcon = (ImageView) findViewById(R.id.productCategoryIconView);
        this.nameView = (TextView) findViewById(R.id.productNameView);
        this.unitSpinner = (TextView) findViewById(R.id.productUnitSpinnerView);
        this.quantityInput = (EditText) findViewById(R.id.productQuantityView);
        this.underline = findViewById(R.id.productQuantityUnderlineView);
        this.confirmButton = (Button) findViewById(R.id.productConfirmView);
        this.confirmButton.setText(this.addMode ? R.string.window_shopping_list_details_dialog_add : R.string.window_shopping_list_details_dialog_save);
        this.itemUnitLabel = getContext().getString(R.string.unit_item);
        this.kilogramLabel = getContext().getString(R.string.unit_kilogram);
        this.decagramLabel = getContext().getString(R.string.unit_decagram);
        this.gramLabel = getContext().getString(R.string.unit_gram);
        this.literLabel = getContext().getString(R.string.unit_liter);
        this.milliliterLabel = getContext().getString(R.string.unit_milliliter);
        this.meterLabel = getContext().getString(R.string.unit_meter);
        this.centimeterLabel = getContext().getString(R.string.unit_centimeter);
        final int focusedColor = ColorUtils.getColor(getContext(), R.color.medium_aquamarine);
        final int unfocusedColor = ColorUtils.getColor(getContext(), R.color.gray_200);
        this.unitSpinner.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        findViewById(R.id.productCancelView).setOnClickListener(this);
        // Registered before updateQuantityText runs at the end of onCreate, so the first filled-in
        // text already passes through this parser.
        this.quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    // Example: "1.5" gives 1.5, while empty text or "abc" throws and gives 0. "-2"
                    // and "NaN" are cut to 0 below, which leaves confirm disabled at 40% opacity.
                    ProductUnitDialog.this.quantity = Double.valueOf(charSequence.toString()).doubleValue();
                } catch (Exception e) {
                    ProductUnitDialog.this.quantity = 0.0d;
                }
                if (Double.isNaN(ProductUnitDialog.this.quantity) || ProductUnitDialog.this.quantity < 0.0d) {
                    ProductUnitDialog.this.quantity = 0.0d;
                }
                ProductUnitDialog.this.confirmButton.setEnabled(ProductUnitDialog.this.quantity > 0.0d);
                ProductUnitDialog.this.confirmButton.setAlpha(ProductUnitDialog.this.quantity > 0.0d ? 1.0f : 0.4f);
            }
        });
        this.quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                ProductUnitDialog.this.underline.setBackgroundColor(hasFocus ? focusedColor : unfocusedColor);
            }
        });
        ListItem listItem = this.product;
        int iconSize = DimensionUtils.dpToPx(36);
        Tier tier = listItem.category;
        // A missing category or icon leaves the URL null, which falls through to the default icon.
        String showUrlWithSize = (tier == null || tier.activeIcon == null) ? null : tier.activeIcon.getShowUrlWithSize(iconSize, iconSize);
        if (!TextUtils.isEmpty(showUrlWithSize)) {
            // Clears any previous image before loading; the default icon is also used if the load
            // fails.
            this.categoryIcon.setImageResource(0);
            RequestCreator imageRequest = SdkHolder.getInstance(getContext()).load(showUrlWithSize);
            imageRequest.fit();
            imageRequest.error(R.drawable.ic_default_product_cyan_36dp);
            imageRequest.into(this.categoryIcon, null);
        } else {
            this.categoryIcon.setImageResource(R.drawable.ic_default_product_cyan_36dp);
        }
        this.nameView.setText(this.product.name);
        updateQuantityText();
        updateUnitText();
        // Focus and keyboard come last, once the field holds its selected starting text.
        this.quantityInput.requestFocus();
        DimensionUtils.showKeyboard(getContext(), this.quantityInput);
    }
}
