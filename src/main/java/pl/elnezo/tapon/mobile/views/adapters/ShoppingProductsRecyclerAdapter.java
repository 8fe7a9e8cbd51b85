/*
 * Shows a shopping list's products in a RecyclerView, with an optional header row above them, and
 * sends per-item changes to the server. The adapter turns each ListItem into a row and sets fonts,
 * colours, quantity text, corner rounding and comment editors from the item's isPurchased and
 * isDeleted flags and from selectionMode. Click handlers find the tapped item at click time
 * through an ItemLocator. They change flags on that item and then call back into the owning
 * ShoppingListDetailsWindow, reached through listener, to rebuild the list or fire API requests.
 * The nested ProductItemAnimator, ProductSpacingDecoration and PredictiveLinearLayoutManager work
 * with this adapter. The animator blends background colour and corner shape between layouts, and
 * the decoration spaces purchased and unpurchased rows apart.
 */
package pl.elnezo.tapon.mobile.views.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.FontLoader;

import app.camera.SdkHolder;

import com.squareup.picasso.RequestCreator;

import app.data.EnumTables;

import app.model.Currency;
import app.model.ListItem;

import app.net.ApiClient;
import app.net.ApiRequest;

import app.screens.DeviceRequestCallback;
import app.screens.ItemToggleCallback;
import app.screens.TextUtilsHelper;
import app.screens.PinSetCallback;
import app.screens.ShoppingListDetailsWindow;
import app.screens.ShoppingListDetailsWindow.ShoppingListFragmentListener;

import app.ui.FadeMoveItemAnimator;
import app.ui.ItemProvider;

import app.util.ColorEvaluators;
import app.util.ColorUtils;
import app.util.NumberFormatter;
import app.util.DimensionUtils;

import androidx.collection.ArrayMap;

import app.math.MathUtils;

import androidx.transition.TransitionManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;
import pl.elnezo.tapon.mobile.views.widgets.TfTextView;

/**
 * Implements ItemProvider so that ItemLocator can turn a view's adapter position back into a
 * ListItem, with header rows giving null.
 */
public class ShoppingProductsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemProvider<ListItem> {

    /**
     * Used to inflate rows, resolve resources and hide the keyboard; the constructor resolves
     * colours, fonts and strings from it once.
     */
    public Context context;
    /**
     * While null, every click and long-click handler does nothing. When set, it must be a
     * ShoppingListFragmentListener, because each handler casts it to that type to reach its
     * window.
     */
    public StableIdAdapter listener;
    /**
     * The list passed to the constructor is kept as is, not copied, so changes the caller makes to
     * it show after the next rebind or rebuild.
     */
    public ArrayList<ListItem> items;

    /**
     * Read in onBindViewHolder and in the comment focus listener. Changing it affects each row
     * only when that row is bound again or its focus changes.
     */
    public boolean selectionMode;

    /**
     * Colours resolved once in the constructor so that binding does not look them up for every
     * row.
     */
    public int primaryColor;
    public int priceColor;
    public int selectedBackgroundColor;
    public int uncheckedIconColor;
    public int secondaryTextColor;
    public int primaryTextColor;
    public int whiteColor;
    public Typeface mediumTypeface;
    public Typeface regularTypeface;
    public Typeface lightTypeface;
    /**
     * Pixel sizes converted from dp in the constructor. The spacing values are read by
     * ProductSpacingDecoration and cornerRadius by the corner logic in onBindViewHolder.
     */
    public int iconSize;
    public int tightSpacing;
    public int smallSpacing;
    public int groupSpacing;
    public int cornerRadius;
    /**
     * Short unit labels chosen by the unit switch in onBindViewHolder.
     */
    public String unitItemShort;
    public String unitKilogramShort;
    public String unitDecagramShort;
    public String unitGramShort;
    public String unitLiterShort;
    public String unitMilliliterShort;
    public String unitMeterShort;
    public String unitCentimeterShort;

    /**
     * When non-null, one header row at adapter position 0 shows this exact view, and all product
     * positions shift down by one.
     */
    public View headerView;

    /**
     * Only stores the context and list and pre-resolves resources. listener and headerView are
     * left null until the caller sets them.
     */
    public ShoppingProductsRecyclerAdapter(Context context, ArrayList<ListItem> items) {

        this.context = context;
        this.items = items;

        primaryColor = ColorUtils.getColor(context, R.color.medium_aquamarine);
        priceColor = ColorUtils.getColor(this.context, R.color.orange);
        selectedBackgroundColor = ColorUtils.getColor(this.context, R.color.gray_100);
        uncheckedIconColor = ColorUtils.getColor(this.context, R.color.gray_250);

        secondaryTextColor = ColorUtils.getColor(this.context, R.color.gray_550);
        primaryTextColor = ColorUtils.getColor(this.context, R.color.gray_750);
        whiteColor = ColorUtils.getColor(this.context, R.color.white);
        mediumTypeface = FontLoader.fromAsset(this.context, "roboto-medium.ttf");
        regularTypeface = FontLoader.fromAsset(this.context, "roboto-regular.ttf");
        lightTypeface = FontLoader.fromAsset(this.context, "roboto-light.ttf");

        iconSize = DimensionUtils.dpToPx(36);
        tightSpacing = DimensionUtils.dpToPx(2);
        smallSpacing = DimensionUtils.dpToPx(4);
        groupSpacing = DimensionUtils.dpToPx(15);
        cornerRadius = DimensionUtils.dpToPx(5);

        unitItemShort = this.context.getString(R.string.unit_item_short);
        unitKilogramShort = this.context.getString(R.string.unit_kilogram_short);
        unitDecagramShort = this.context.getString(R.string.unit_decagram_short);
        unitGramShort = this.context.getString(R.string.unit_gram_short);
        unitLiterShort = this.context.getString(R.string.unit_liter_short);
        unitMilliliterShort = this.context.getString(R.string.unit_milliliter_short);
        unitMeterShort = this.context.getString(R.string.unit_meter_short);
        unitCentimeterShort = this.context.getString(R.string.unit_centimeter_short);

    }

    /**
     * Maps an adapter position to a list index by subtracting the header count. For example, with
     * a header and 3 items, position 0 gives null, 1 gives items[0], 3 gives items[2], and 4 is
     * out of range and gives null.
     */
    @Override
    public ListItem getItem(int position) {

        int headerCount = getHeaderCount();
        if (position >= headerCount && position < getItemCount()) {
            return items.get(position - headerCount);
        }

        return null;

    }

    @Override
    public int getItemCount() {
        return items.size() + getHeaderCount();
    }

    /**
     * Gives type 1 for the header row and 0 for product rows; onCreateViewHolder relies on these
     * two values.
     */
    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        if (headerCount <= 0) {
            return 0;
        }

        return position < headerCount ? 1 : 0;
    }

    /**
     * Header rows, and any position without an item, report id 0.
     */
    @Override
    public long getItemId(int position) {
        ListItem item = getItem(position);
        return item != null ? item.id : 0;
    }

    /**
     * Either 0 or 1, so every header check in this file compares against at most one leading row.
     */
    public final int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps headerView itself rather than an inflated copy, so only one
        // header row can be shown.
        if (viewType == 1) {
            return new PlaceholderViewHolder(headerView);
        }
        View contentView;
        contentView = LayoutInflater.from(context).inflate(R.layout.item_shopping_list_product, parent, false);
        ProductViewHolder holder = new ProductViewHolder(contentView);
        // The locator resolves the item on each event instead of capturing it here, because a
        // recycled holder shows different items over time.
        ItemLocator<ListItem> locator = new ItemLocator<>(this, (RecyclerView) parent, holder.itemView);
        // Tapping an unpurchased row flips isDeleted. While isDeleted is set, binding shows the
        // editable comment box and turns the expand icon by 180 degrees.
        holder.itemBox.setOnClickListener(new ItemClickListener(locator) {
            @Override
            public void onItemClick(View v, ListItem item) {
                ShoppingProductsRecyclerAdapter adapter = ShoppingProductsRecyclerAdapter.this;
                // Purchased rows ignore this tap, and like the other handlers it needs canEdit, no
                // edit mode on the window, and an item that is not isSelected.
                if (!item.isPurchased && adapter.listener != null) {
                    ShoppingListFragmentListener listener = (ShoppingListFragmentListener) adapter.listener;
                    if (ShoppingListDetailsWindow.canEdit(listener.window) && !listener.window.isEditMode && !item.isSelected) {

                        item.isDeleted = !item.isDeleted;
                        if (item.isDeleted) {
                            // Copies the saved comment into the editor's backing field on opening,
                            // so the editor starts from the stored text.
                            item.originalComment = item.comment;
                        } else {
                            // On closing, the comment editor may still hold focus and the
                            // keyboard; both are released before the list is rebuilt.
                            if (v.hasFocus()) {
                                v.clearFocus();
                                DimensionUtils.hideKeyboard(listener.window.getMainActivity(), v);
                            }
                        }

                        // The new flags only show after the window rebuilds the list, so no notify
                        // call is made here.
                        listener.window.rebuildProductList(listener.window.shoppingList);

                    }
                }
            }
        });

        // Toggles the purchased state at once in the UI, then sends the new state to the server.
        holder.selectionIcon.setOnClickListener(new ItemClickListener(locator) {
            @Override
            public void onItemClick(View v, ListItem item) {

                // Prevent multiple request
                if (ShoppingProductsRecyclerAdapter.this.listener != null) {

                    ShoppingListFragmentListener listener = (ShoppingListFragmentListener) ShoppingProductsRecyclerAdapter.this.listener;
                    if (ShoppingListDetailsWindow.canEdit(listener.window) && !listener.window.isEditMode && !item.isSelected) {
                        DimensionUtils.hideKeyboard(listener.window.getMainActivity(), listener.window.productsRecycler);
                        // The flag flips before the rebuild, so the row moves to its new styling
                        // right away. The request below then carries the new value.
                        item.isPurchased = !item.isPurchased;
                        listener.window.rebuildProductList(listener.window.shoppingList);
                        listener.window.updateConfirmButton(true);
                        ShoppingListDetailsWindow window = listener.window;
                        window.showWindowProgress();
                        // isSelected is set before the request goes out, so the shared guard in
                        // every handler refuses further taps on this item while it stays set.
                        item.isSelected = true;
                        window.isLoading = true;
                        ApiClient apiClient = window.getMainActivity().requestQueue;
                        long id = item.id;
                        boolean purchased = item.isPurchased;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", String.valueOf(id));
                        // The state is sent as the text of the boolean, "true" or "false", for the
                        // value after the toggle.
                        params.put("state", String.valueOf(purchased));
                        apiClient.executeAsync(new ApiRequest("Account/Checklist/Item/isPurchased", params, null, null),
                                new ItemToggleCallback(window, window, item));
                    }

                }

            }
        });


        // In selection mode binding shows this icon, and a tap passes the item to the window's
        // removeItem under the same guard as the other handlers.
        holder.deleteIcon.setOnClickListener(new ItemClickListener(locator) {
            @Override
            public void onItemClick(View v, ListItem item) {
                if (ShoppingProductsRecyclerAdapter.this.listener != null) {
                    ShoppingListFragmentListener listener = (ShoppingListFragmentListener) ShoppingProductsRecyclerAdapter.this.listener;
                    if (ShoppingListDetailsWindow.canEdit(listener.window) && !listener.window.isEditMode && !item.isSelected) {
                        ShoppingListDetailsWindow.removeItem(listener.window, item);
                    }
                }
            }
        });


        // Saves the text typed into the comment editor, which the text watcher keeps in
        // originalComment. An empty text clears the comment on the server instead.
        holder.editIcon.setOnClickListener(new ItemClickListener(locator) {
            @Override
            public void onItemClick(View v, ListItem item) {
                if (ShoppingProductsRecyclerAdapter.this.listener != null) {

                    ShoppingListFragmentListener listener = (ShoppingListFragmentListener) ShoppingProductsRecyclerAdapter.this.listener;
                    if (ShoppingListDetailsWindow.canEdit(listener.window) && !listener.window.isEditMode && !item.isSelected) {
                        DimensionUtils.hideKeyboard(listener.window.getMainActivity(), listener.window.productsRecycler);
                        v.clearFocus();
                        ShoppingListDetailsWindow window = listener.window;
                        // Covers both null and zero-length text. Only the id is sent, to the clear
                        // endpoint.
                        if (TextUtils.isEmpty(item.originalComment)) {
                            window.showWindowProgress();
                            item.isSelected = true;
                            window.isLoading = true;
                            ApiClient apiClient = window.getMainActivity().requestQueue;
                            long id = item.id;
                            HashMap<String, String> params = new HashMap<>();
                            params.put("id", String.valueOf(id));
                            apiClient.executeAsync(new ApiRequest("Account/Checklist/Item/clearComment", params, null, null),
                                    new DeviceRequestCallback(window, window, item));
                        } else {
                            window.showWindowProgress();
                            item.isSelected = true;
                            window.isLoading = true;
                            ApiClient apiClient = window.getMainActivity().requestQueue;
                            long id = item.id;
                            String comment = item.originalComment;
                            HashMap<String, String> params = new HashMap<>();
                            // The id is not put into the map here; the helper receives the id,
                            // map, key and comment, and the comment is added only when it returns
                            // false.
                            if (!TextUtilsHelper.putIdAndCheckEmpty(id, params, "id", comment)) {
                                params.put("comment", String.valueOf(comment));
                            }
                            apiClient.executeAsync(new ApiRequest("Account/Checklist/Item/setComment", params, null, null),
                                    new PinSetCallback(window, window, item));
                        }
                    }

                }
            }
        });


        // Opens the window's product dialog for the tapped item. Unlike the other handlers, it
        // checks only that listener is set.
        holder.number.setOnClickListener(new ItemClickListener(locator) {
            @Override
            public void onItemClick(View v, ListItem item) {
                if (listener != null) {
                    ShoppingListDetailsWindow window = ((ShoppingListFragmentListener) listener).window;
                    Collator collator = ShoppingListDetailsWindow.COLLATOR;
                    window.showProductDialog(item, false);
                }
            }
        });

        // A long press on a row switches the window's selection mode, animating the layout change
        // and giving haptic feedback.
        holder.itemBox.setOnLongClickListener(new ItemClickListener(locator) {
            @Override
            public boolean onItemLongClick(View v, ListItem item) {
                boolean result = false;
                if (ShoppingProductsRecyclerAdapter.this.listener != null) {
                    ShoppingListFragmentListener listener = (ShoppingListFragmentListener) ShoppingProductsRecyclerAdapter.this.listener;
                    if (ShoppingListDetailsWindow.canEdit(listener.window) && !listener.window.isEditMode && !item.isSelected) {
                        TransitionManager.beginDelayedTransition(listener.window.productsRecycler, null);
                        listener.window.toggleSelectionMode();

                        listener.window.productsRecycler.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        // Returning true consumes the long press so the ordinary click on itemBox
                        // does not also fire. When the guard fails, false lets the event through.
                        result = true;
                    }
                }

                return result;
            }
        });


        // Writes every edit straight into originalComment of the row's current item. That is the
        // value the edit icon later sends.
        holder.comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                ListItem item = locator.get();
                if (item != null) {
                    item.originalComment = s.toString();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The edit icon shows only while the editor has focus on an unpurchased row outside
        // selection mode. onBindViewHolder repeats the same rule so rebinding keeps it.
        holder.comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ListItem item = locator.get();
                if (item != null) {
                    if (hasFocus && !item.isPurchased && !selectionMode) {
                        holder.editIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.editIcon.setVisibility(View.GONE);
                        // Losing focus, or gaining it in a state where editing is not allowed,
                        // also hides the keyboard.
                        DimensionUtils.hideKeyboard(context, v);
                    }
                }
            }
        });

        return holder;

    }

    /**
     * Every view property set in one branch below is also set in the other, because recycled
     * holders carry over whatever the previous item left.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {

        // Header rows need no binding, since they show headerView as it is.
        if (!(rawHolder instanceof ProductViewHolder)) return;

        ListItem item = getItem(position);
        final ProductViewHolder productHolder = (ProductViewHolder) rawHolder;

        // Clears the previous item's logo before the new image request, so a recycled row does not
        // show the wrong image while loading.
        productHolder.logo.setImageResource(R.drawable.empty_drawable);
        productHolder.selectionIcon.setVisibility(View.GONE);

        productHolder.name.setText(item.name);


        // A price of zero or less is shown as "---" instead of a formatted amount.
        productHolder.value.setText(item.price > 0 ? NumberFormatter.formatNumber(Currency.PLN, item.price, true) : "---");

        String unit = null;
        int significantDigits = 0;
        // Chooses the unit label and how many decimals the quantity may show. Cases 0 and 4 both
        // use the item label, and any value with no case leaves unit null.
        switch (EnumTables.toZeroBased(item.unit)) {
            case 0:
            case 4:
                unit = unitItemShort;
                break;
            case 1:
                unit = unitKilogramShort;
                significantDigits = 2;
                break;
            case 2:
                unit = unitDecagramShort;
                significantDigits = 1;
                break;
            case 3:
                unit = unitGramShort;
                break;
            case 5:
                unit = unitLiterShort;
                significantDigits = 2;
                break;
            case 6:
                unit = unitMilliliterShort;
                break;
            case 7:
                unit = unitMeterShort;
                significantDigits = 2;
                break;
            case 8:
                unit = unitCentimeterShort;
                break;
        }


        String numberText;
        if (unit == null) {
            // Unknown unit: only the item unit is shown, without the quantity
            numberText = unitItemShort;
        } else {
            // Quantities of 100 or more, and whole numbers, drop all decimals. For example, 1.5 in
            // the case-1 unit gives "1.50", 2.0 gives "2", and 150.25 gives "150".
            if (item.quantity >= 100 || item.quantity == (long) item.quantity) {
                significantDigits = 0;
            }

            // The format uses the device locale, so the decimal separator may be a comma or a
            // point.
            if (significantDigits == 2) {
                numberText = String.format(Locale.getDefault(), "%.2f %s", item.quantity, unit);
            } else if (significantDigits == 1) {
                numberText = String.format(Locale.getDefault(), "%.1f %s", item.quantity, unit);
            } else {
                numberText = String.format(Locale.getDefault(), "%.0f %s", item.quantity, unit);
            }
        }


        productHolder.number.setText(numberText);
        // originalComment is the editor's text, while noEditableComment below shows the saved
        // comment field.
        productHolder.comment.setText(item.originalComment);
        // Moves the cursor to the end of a non-empty comment so typing continues after the
        // existing text.
        if (!TextUtils.isEmpty(item.originalComment))
            productHolder.comment.setSelection(productHolder.comment.getText().length());

        productHolder.noEditableComment.setText(item.comment);

        // In selection mode every row swaps its check icon for the delete icon and dims its
        // content to half opacity.
        if (selectionMode) {
            productHolder.selectionIcon.setVisibility(View.GONE);
            productHolder.deleteIcon.setVisibility(View.VISIBLE);
            productHolder.itemContentContainer.setAlpha(0.5f);
        } else {
            productHolder.selectionIcon.setVisibility(View.VISIBLE);
            productHolder.deleteIcon.setVisibility(View.GONE);
            productHolder.itemContentContainer.setAlpha(1f);
        }

        // Rounds the top corners for the first product row, and for any row whose previous item is
        // not purchased. For example, with [A open, B purchased, C purchased], A and B get rounded
        // tops and C a square top, joining it to B.
        int topCornerRadius;
        if (position < getHeaderCount() || position >= getItemCount()) {
            topCornerRadius = 0;
        } else if (position == getHeaderCount()) {
            topCornerRadius = cornerRadius;
        } else {
            ListItem previousItem = getItem(position - 1);
            if (previousItem == null || previousItem.isPurchased) {
                topCornerRadius = 0;
            } else {
                topCornerRadius = cornerRadius;
            }

        }

        // Rounds the bottom corners unless this row and the next are both purchased, so
        // consecutive purchased rows form one block. For example, with [A open, B purchased, C
        // purchased], B is square at the bottom and C, the last row, is rounded.
        int bottomCornerRadius;
        if (position < getHeaderCount() || position >= getItemCount()) {
            bottomCornerRadius = 0;
        } else if (position == getItemCount() - 1) {
            bottomCornerRadius = cornerRadius;
        } else {
            ListItem currentItem = getItem(position);
            ListItem nextItem = getItem(position + 1);

            if (currentItem != null && nextItem != null && currentItem.isPurchased && nextItem.isPurchased) {
                bottomCornerRadius = 0;
            } else {
                bottomCornerRadius = cornerRadius;
            }

        }

        // Sets both top corners to one radius and both bottom corners to another; the item
        // animator later reads them back as a RectF through getRoundCorners.
        productHolder.itemBox.setCorners(topCornerRadius, topCornerRadius, bottomCornerRadius, bottomCornerRadius);


        // Hidden first, then decided again after the focus check near the end of binding.
        productHolder.editIcon.setVisibility(View.GONE);

        String imageUrl = null;
        int logoErrorResId = 0;

        // Purchased rows get the grey background, light fonts, grey tints, the inactive category
        // icon and disabled editors, and show only the saved comment.
        if (item.isPurchased) {

            productHolder.itemBox.setBaseBackgroundColor(selectedBackgroundColor);
            productHolder.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
            productHolder.selectionIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            productHolder.expandIcon.setVisibility(View.INVISIBLE);

            productHolder.value.setTextColor(secondaryTextColor);
            productHolder.value.setTypeface(lightTypeface);

            productHolder.name.setTextColor(secondaryTextColor);
            productHolder.name.setTypeface(lightTypeface);

            productHolder.number.setTypeface(lightTypeface);

            productHolder.noteInfo2.setTypeface(lightTypeface);

            productHolder.valueInfo.setTypeface(lightTypeface);

            productHolder.noEditableComment.setTypeface(lightTypeface);

            productHolder.logo.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_IN);

            productHolder.note.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_IN);
            productHolder.note.setImageResource(R.drawable.ic_note_36dp);

            ColorUtils.setBackground(productHolder.number, R.drawable.btn_bg_rect_and_oval_gray_stroke, true);
            productHolder.number.setTextColor(secondaryTextColor);


            int width = iconSize;
            int height = iconSize;
            // The icon URL asks for the icon at iconSize square. Without a category or icon the
            // URL stays null, and the default drawable is used below.
            if (item.category != null && item.category.inactiveIcon != null)
                imageUrl = item.category.inactiveIcon.getShowUrlWithSize(width, height);


            logoErrorResId = R.drawable.ic_default_product_36dp;

            // Both the comment editor and the quantity button are disabled on purchased rows, so
            // the handlers attached to them cannot be triggered.
            productHolder.comment.setEnabled(false);
            productHolder.number.setEnabled(false);
            productHolder.number.setClickable(false);

            productHolder.editableCommentContainer.setVisibility(View.GONE);

            // With no saved comment, the whole comment area is collapsed so the row keeps its
            // compact height.
            if (TextUtils.isEmpty(item.comment)) {
                productHolder.noEditableCommentContainer.setVisibility(View.GONE);
                productHolder.commentContainer.setVisibility(View.GONE);
            } else {
                productHolder.noEditableCommentContainer.setVisibility(View.VISIBLE);
                productHolder.commentContainer.setVisibility(View.VISIBLE);
            }

        } else {

            // Unpurchased rows get the white background, the primary colours, medium fonts and the
            // active category icon, and their comment area follows isDeleted.
            productHolder.itemBox.setBaseBackgroundColor(whiteColor);
            productHolder.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
            productHolder.selectionIcon.setColorFilter(uncheckedIconColor, PorterDuff.Mode.SRC_IN);
            productHolder.expandIcon.setVisibility(View.VISIBLE);

            productHolder.value.setTextColor(priceColor);
            productHolder.value.setTypeface(mediumTypeface);

            productHolder.name.setTextColor(primaryTextColor);
            productHolder.name.setTypeface(mediumTypeface);

            productHolder.number.setTypeface(mediumTypeface);

            productHolder.noteInfo2.setTypeface(regularTypeface);

            productHolder.valueInfo.setTypeface(regularTypeface);

            productHolder.noEditableComment.setTypeface(regularTypeface);

            productHolder.logo.setColorFilter(null);

            productHolder.note.setColorFilter(null);
            productHolder.note.setImageResource(R.drawable.ic_note_cyan_36dp);

            ColorUtils.setBackground(productHolder.number, R.drawable.btn_bg_rect_and_oval_light_aquamarine, true);
            productHolder.number.setTextColor(primaryColor);

            int width = iconSize;
            int height = iconSize;
            if (item.category != null && item.category.activeIcon != null)
                imageUrl = item.category.activeIcon.getShowUrlWithSize(width, height);


            logoErrorResId = R.drawable.ic_default_product_cyan_36dp;

            // With isDeleted set, only the editable comment box is shown, even when the saved
            // comment is empty.
            if (item.isDeleted) {
                productHolder.noEditableCommentContainer.setVisibility(View.GONE);
                productHolder.editableCommentContainer.setVisibility(View.VISIBLE);
                productHolder.commentContainer.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(item.comment)) {
                    productHolder.noEditableCommentContainer.setVisibility(View.GONE);
                    productHolder.commentContainer.setVisibility(View.GONE);
                } else {
                    productHolder.noEditableCommentContainer.setVisibility(View.VISIBLE);
                    productHolder.commentContainer.setVisibility(View.VISIBLE);
                }
                productHolder.editableCommentContainer.setVisibility(View.GONE);
            }

            // Selection mode disables the editors. Otherwise the quantity is always editable, and
            // the comment only while the row's editor is open.
            if (selectionMode) {
                productHolder.comment.setEnabled(false);
                productHolder.number.setEnabled(false);
                productHolder.number.setClickable(false);
            } else {
                productHolder.number.setEnabled(true);
                productHolder.number.setClickable(true);
                if (item.isDeleted) {
                    productHolder.comment.setEnabled(true);
                } else {
                    productHolder.comment.setEnabled(false);
                }
            }

        }

        // Uses the same visibility rule as the focus listener, applied to whatever focus the
        // recycled editor still holds.
        if (productHolder.comment.hasFocus() && !item.isPurchased && !selectionMode) {
            productHolder.editIcon.setVisibility(View.VISIBLE);
        } else {
            productHolder.editIcon.setVisibility(View.GONE);
        }


        // Cancels any image load still running for this ImageView, so a slow earlier request
        // cannot overwrite the new item's logo.
        SdkHolder.getInstance(context).cancelRequest(productHolder.logo);
        // The request fits the image to the view, shows an empty drawable while loading, and falls
        // back to the tinted default product icon on error.
        if (!TextUtils.isEmpty(imageUrl)) {
            RequestCreator request = SdkHolder.getInstance(context).load(imageUrl);
            request.fit();
            request.placeholder(R.drawable.empty_drawable);
            request.error(logoErrorResId);
            request.into(productHolder.logo, null);
        } else {
            productHolder.logo.setImageResource(logoErrorResId);
        }


        // Turns the expand arrow upside down while the comment editor is open.
        productHolder.expandIcon.setRotation(item.isDeleted ? 180 : 0);


        // Set on every bind to the done icon tinted white.
        productHolder.editIcon.setImageResource(R.drawable.ic_done_black_24dp);
        productHolder.editIcon.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);

    }

    /**
     * Holder info for the item animator. It extends the standard position data with the row's
     * background colour and corner rectangle so colour and shape changes can be animated.
     */
    public static class ChangeInfo extends RecyclerView.ItemAnimator.ItemHolderInfo {

        public int backgroundColor;
        /**
         * Filled with set() rather than reassigned, so each info keeps its own rectangle, separate
         * from the view's.
         */
        public RectF roundCorners = new RectF();

        public ChangeInfo() {
            super();
        }

    }

    /**
     * Adds a background-colour and corner animation to each product row's change animation, and
     * keeps track of the running ones so they can be ended or continued.
     */
    public static class ProductItemAnimator extends FadeMoveItemAnimator {

        /**
         * One entry per holder with a running colour and corner animation. Entries are removed in
         * the set's end listener, which also runs when the set is cancelled.
         */
        public ArrayMap<RecyclerView.ViewHolder, AnimatorHolder> pendingAnimations = new ArrayMap<>();

        @Override
        public void endAnimations() {

            if (!pendingAnimations.isEmpty()) {
                // Goes backwards because each cancel fires onAnimationEnd, which removes that
                // entry from the map while the loop is running.
                for (int i = pendingAnimations.size() - 1; i >= 0; i--) {
                    AnimatorHolder animation = pendingAnimations.valueAt(i);
                    animation.animatorSet.cancel();
                }
            }

            super.endAnimations();
        }

        /**
         * Runs the default change animation and, alongside it, animates background colour and
         * corners from the pre-layout values to the post-layout values. It returns true only for
         * product rows.
         */
        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {

            // Header rows carry plain holder info and no itemBox, so they are left out and
            // reported as not animated.
            if (!(newHolder instanceof PlaceholderViewHolder) && !(oldHolder instanceof PlaceholderViewHolder)) {

                super.animateChange(oldHolder, newHolder, preLayoutInfo, postLayoutInfo);

                // Only two holder types exist, so any holder that is not a placeholder is a
                // product row. The info casts hold because obtainHolderInfo always creates
                // ChangeInfo.
                ProductViewHolder holder = (ProductViewHolder) newHolder;
                ShoppingProductsRecyclerAdapter.ChangeInfo postLayout = (ShoppingProductsRecyclerAdapter.ChangeInfo) postLayoutInfo;
                ShoppingProductsRecyclerAdapter.ChangeInfo preLayout = (ShoppingProductsRecyclerAdapter.ChangeInfo) preLayoutInfo;

                int startColor = preLayout.backgroundColor;
                RectF startCorners = preLayout.roundCorners;

                // If this holder is still animating, the old set is cancelled and the new one
                // starts from its current colour and corners, so the row does not jump back to the
                // pre-layout state.
                AnimatorHolder currentAnimation = pendingAnimations.getOrDefault(newHolder, null);
                if (currentAnimation != null) {
                    currentAnimation.animatorSet.cancel();
                    startColor = (int) currentAnimation.colorAnimator.getAnimatedValue();
                    startCorners = (RectF) currentAnimation.cornersAnimator.getAnimatedValue();
                }

                // Delayed by the remove duration while additions are still pending; otherwise it starts at once.
                long delay = (hasPendingAdds() ? getRemoveDuration() : 0);

                // Applies the start values at once, so the row looks right during any start delay
                // before the animators run.
                holder.itemBox.setBaseBackgroundColor(startColor);
                holder.itemBox.setRoundCorners(startCorners);

                ObjectAnimator colorAnimator = ObjectAnimator.ofInt(holder.itemBox, RippleLinearLayout.baseBackgroundColorProperty, startColor, postLayout.backgroundColor);
                colorAnimator.setEvaluator(ColorEvaluators.EVALUATOR);

                // Both rectangles are copied because RECT_EVALUATOR returns one shared rectangle,
                // and a start value taken from a running animator would otherwise change as it
                // runs.
                ObjectAnimator cornersAnimator = ObjectAnimator.ofObject(holder.itemBox, RippleLinearLayout.roundCornersProperty, RECT_EVALUATOR,
                        new RectF(startCorners), new RectF(postLayout.roundCorners));

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(colorAnimator, cornersAnimator);
                animatorSet.setDuration(getChangeDuration());
                animatorSet.setStartDelay(delay);
                // Removing the entry on end, including after a cancel, is what lets isRunning
                // report false once all change animations finish.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pendingAnimations.remove(newHolder);
                    }
                });
                animatorSet.start();

                AnimatorHolder animatorHolder = new AnimatorHolder(animatorSet, colorAnimator, cornersAnimator);
                // Stored after start() so the entry exists for endAnimation and the next
                // animateChange on this holder.
                pendingAnimations.put(newHolder, animatorHolder);

                return true;
            }

            return false;
        }

        /**
         * Records the row's colour and corners after layout, which become the end values in
         * animateChange.
         */
        @Override
        public RecyclerView.ItemAnimator.ItemHolderInfo recordPostLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder) {
            RecyclerView.ItemAnimator.ItemHolderInfo info = super.recordPostLayoutInformation(state, viewHolder);
            boolean isProduct = viewHolder instanceof ProductViewHolder;

            if (isProduct) {
                ProductViewHolder productHolder = (ProductViewHolder) viewHolder;
                ShoppingProductsRecyclerAdapter.ChangeInfo changeInfo = (ShoppingProductsRecyclerAdapter.ChangeInfo) info;
                changeInfo.backgroundColor = productHolder.itemBox.getBaseBackgroundColor();
                changeInfo.roundCorners.set(productHolder.itemBox.getRoundCorners());
                return changeInfo;
            }

            return info;
        }

        /**
         * Records the row's colour and corners before layout, which become the start values in
         * animateChange unless an animation is already running.
         */
        @Override
        public RecyclerView.ItemAnimator.ItemHolderInfo recordPreLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder, int changeFlags, List<Object> payloads) {
            RecyclerView.ItemAnimator.ItemHolderInfo info = super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
            boolean isProduct = viewHolder instanceof ProductViewHolder;

            if (isProduct) {
                ProductViewHolder productHolder = (ProductViewHolder) viewHolder;
                ShoppingProductsRecyclerAdapter.ChangeInfo changeInfo = (ShoppingProductsRecyclerAdapter.ChangeInfo) info;
                changeInfo.backgroundColor = productHolder.itemBox.getBaseBackgroundColor();
                changeInfo.roundCorners.set(productHolder.itemBox.getRoundCorners());

                return changeInfo;
            }

            return info;
        }

        /**
         * Makes RecyclerView create ChangeInfo for every holder, which the casts in the record
         * methods and animateChange depend on.
         */
        @Override
        public RecyclerView.ItemAnimator.ItemHolderInfo obtainHolderInfo() {
            return new ShoppingProductsRecyclerAdapter.ChangeInfo();
        }

        /**
         * Includes the colour and corner sets, so RecyclerView treats animations as running until
         * those finish too.
         */
        @Override
        public boolean isRunning() {
            return super.isRunning() || !pendingAnimations.isEmpty();
        }

        /**
         * Cancels only the given holder's colour and corner set; cancelling fires the listener
         * that removes its entry. Afterwards the default end handling runs.
         */
        @Override
        public void endAnimation(RecyclerView.ViewHolder item) {

            if (!pendingAnimations.isEmpty()) {

                // Goes backwards so that the removal done by the cancelled set's listener does not
                // shift entries that have not been checked yet.
                for (int i = pendingAnimations.size() - 1; i >= 0; i--) {
                    Object key = pendingAnimations.keyAt(i);

                    if (item == key) {
                        AnimatorHolder animatorHolder = pendingAnimations.valueAt(i);
                        animatorHolder.animatorSet.cancel();
                    }
                }

            }

            super.endAnimation(item);

        }

        /**
         * Interpolates each edge of the corner rectangle on its own. It returns one shared
         * instance on every call, so any caller that keeps the value must copy it.
         */
        public static final TypeEvaluator RECT_EVALUATOR = new TypeEvaluator() {
            public RectF tempRect = new RectF();

            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                RectF start = (RectF) startValue;
                RectF end = (RectF) endValue;
                tempRect.set(lerp(start.left, end.left, fraction),
                        lerp(start.top, end.top, fraction),
                        lerp(start.right, end.right, fraction),
                        lerp(start.bottom, end.bottom, fraction));
                return tempRect;
            }

            // Combines end, start and fraction through MathUtils.scaledDifferencePlus, applied to
            // one edge at a time.
            public final float lerp(float start, float end, float percent) {
                return MathUtils.scaledDifferencePlus(end, start, percent, start);
            }
        };

        /**
         * Keeps the set so it can be cancelled, and both animators so their current values can be
         * read when a new change interrupts them.
         */
        public static class AnimatorHolder {
            public Animator animatorSet;
            public ObjectAnimator colorAnimator;
            public ObjectAnimator cornersAnimator;

            public AnimatorHolder(Animator animatorSet, ObjectAnimator colorAnimator, ObjectAnimator cornersAnimator) {
                this.animatorSet = animatorSet;
                this.colorAnimator = colorAnimator;
                this.cornersAnimator = cornersAnimator;
            }
        }

    }

    /**
     * Sets only the top gap of each row from its purchased state and that of the row above. The
     * first product and the header get none.
     */
    public static class ProductSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int topSpacing = 0;
            // Views that are not bound to a position, such as those being removed, get no spacing.
            if (parent.getChildAdapterPosition(view) != -1) {
                int itemPosition = parent.getChildAdapterPosition(view);

                if (parent.getAdapter() instanceof ShoppingProductsRecyclerAdapter) {
                    ShoppingProductsRecyclerAdapter adapter = (ShoppingProductsRecyclerAdapter) parent.getAdapter();

                    if (itemPosition < adapter.getHeaderCount() || itemPosition >= adapter.getItemCount()) {
                        topSpacing = 0;
                    } else if (itemPosition == adapter.getHeaderCount()) {
                        topSpacing = 0;
                    } else {

                        // For example, with rows [A open, B purchased, C purchased]: B follows an
                        // open row and gets groupSpacing (15dp), C follows a purchased row and
                        // gets tightSpacing (2dp), and an open row gets smallSpacing (4dp).
                        ListItem item = adapter.getItem(itemPosition);
                        if (item == null || item.isPurchased) {
                            ListItem previousItem = adapter.getItem(itemPosition - 1);
                            if (previousItem != null && previousItem.isPurchased) {
                                topSpacing = adapter.tightSpacing;
                            } else {
                                topSpacing = adapter.groupSpacing;
                            }

                        } else {
                            topSpacing = adapter.smallSpacing;
                        }
                    }

                }

            }

            // Only the top offset is set, so each gap belongs to the lower row of each pair.
            outRect.set(0, topSpacing, 0, 0);
        }
    }

    /**
     * Holds headerView unchanged. onBindViewHolder skips it, and the item animator does not
     * animate its changes.
     */
    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Default constructor.
         *
         * @param itemView The {@link View} being hosted in this ViewHolder
         */
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Looks up the views of item_shopping_list_product once, so binding and the click handlers use
     * the fields instead of searching the view tree.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides the inherited itemView field but is given the same view in the constructor.
         */
        public View itemView;
        public ImageView logo;
        public TextView name;
        public TextView value;
        public TextView number;
        public TextView noteInfo2;
        public TextView valueInfo;
        public ImageView selectionIcon;
        public ImageView deleteIcon;
        public ImageView expandIcon;
        public ImageView editIcon;
        public ImageView note;

        public View editableCommentContainer;
        public View noEditableCommentContainer;
        public EditText comment;
        public TfTextView noEditableComment;
        public RippleLinearLayout itemBox;
        public View commentContainer;
        public View itemContentContainer;

        /**
         * itemBox must be a RippleLinearLayout, since binding and the animator call its corner and
         * background methods.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            itemBox = itemView.findViewById(R.id.itemBoxView);

            logo = itemView.findViewById(R.id.logoView);
            name = itemView.findViewById(R.id.nameView);
            value = itemView.findViewById(R.id.valueView);
            number = itemView.findViewById(R.id.numberView);
            noteInfo2 = itemView.findViewById(R.id.noteInfo2View);
            valueInfo = itemView.findViewById(R.id.valueInfoView);
            selectionIcon = itemView.findViewById(R.id.selectionIconView);
            deleteIcon = itemView.findViewById(R.id.deleteIconView);
            expandIcon = itemView.findViewById(R.id.expandIconView);
            editIcon = itemView.findViewById(R.id.editIconView);
            note = itemView.findViewById(R.id.noteView);


            comment = itemView.findViewById(R.id.commentView);
            noEditableComment = itemView.findViewById(R.id.noEditableCommentView);
            editableCommentContainer = itemView.findViewById(R.id.editableCommentContainer);
            noEditableCommentContainer = itemView.findViewById(R.id.noEditableCommentContainer);
            commentContainer = itemView.findViewById(R.id.commentContainer);
            itemContentContainer = itemView.findViewById(R.id.itemContentContainer);
        }
    }

    /**
     * A vertical, top-to-bottom list manager paired with ProductItemAnimator.
     */
    public static class PredictiveLinearLayoutManager extends LinearLayoutManager {

        public PredictiveLinearLayoutManager(Context context) {
            super(context, VERTICAL, false);
        }

        /**
         * Returning true makes RecyclerView run a pre-layout pass, so the animator gets pre-layout
         * info for rows moving in and out.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return true;
        }

    }

    /**
     * Ties a row view to its list and data source so handlers can find the row's current item each
     * time an event arrives.
     */
    public static class ItemLocator<T> {
        public ItemProvider<T> provider;
        public RecyclerView recyclerView;
        public View view;

        public ItemLocator(ItemProvider<T> provider, RecyclerView recyclerView, View view) {
            this.provider = provider;
            this.recyclerView = recyclerView;
            this.view = view;
        }

        /**
         * Gives null when the view has no adapter position, for example during removal, or when
         * the provider has no item at that position.
         */
        public T get() {
            int position = recyclerView.getChildAdapterPosition(view);
            if (position != -1) {
                return provider.getItem(position);
            }

            return null;
        }

    }

    /**
     * Base for the row handlers. It finds the item first and calls the hooks only when one is
     * found, so overrides always get a non-null item.
     */
    public static class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {
        public ItemLocator<ListItem> locator;

        public ItemClickListener(ItemLocator<ListItem> locator) {
            this.locator = locator;
        }

        /**
         * Clicks on rows with no current item are dropped without calling the hook.
         */
        @Override
        public void onClick(View v) {
            ListItem item = locator.get();
            if (item != null) {
                onItemClick(v, item);
            }
        }

        public void onItemClick(View v, ListItem item) {

        }

        /**
         * Reports false when no item is found, so the long press is not consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            boolean result = false;
            ListItem item = locator.get();
            if (item != null) {
                result = onItemLongClick(v, item);
            }

            return result;
        }

        /**
         * Not consuming is the default, so handlers that override only onItemClick leave long
         * presses to the system.
         */
        public boolean onItemLongClick(View v, ListItem item) {
            return false;
        }
    }

    /**
     * Has no members and serves only as the declared type of listener; the handlers cast listener
     * to ShoppingListFragmentListener.
     */
    public interface StableIdAdapter {

    }
}
