/*
 * Shows one shopping list and lets the user search, add, sort, select and share its products. The
 * list is fetched by listId, then bindList fills the header (animated total, done/total count,
 * sharing) and rebuildProductList fills the RecyclerView with pending items before purchased ones.
 * A bottom panel slides up over the screen with a search box; edits are debounced by 500 ms before
 * a suggestion request, and mergeSuggestions combines server names with matching list items in
 * displayedItems. The flags isLoading, isProductBusy, isDialogOpen and activeAnimator gate user
 * actions, mostly through canEdit. Static methods take the window as their first argument so
 * request callbacks can apply results; setupViews must have run first, since it creates the lists
 * and adapters they refill.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.camera.ImagePicker;
import app.data.EnumTables;
import app.dialog.OverlayDialog;
import app.dialog.ProductUnitDialog;
import app.json.JsonUtils;
import app.model.ActionBarConfig;
import app.model.Currency;
import app.model.ListItem;
import app.model.ShoppingList;
import app.model.Tier;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.socket.ContentUpdate;
import app.socket.SocketPackage;
import app.data.HtmlBuilder;
import app.ui.ShoppingProductAdapter;
import app.util.AnimatedNumberText;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.ConfettiDrawable;
import app.widget.MorphingCrossDrawable;
import app.widget.PressCircleDrawable;
import api.request.ApiRequests;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.adapters.ShoppingProductsRecyclerAdapter;
import pl.elnezo.tapon.mobile.views.widgets.AnimatedButton;
import pl.elnezo.tapon.mobile.views.widgets.MaterialProgressBar;

public class ShoppingListDetailsWindow extends BaseLocationFragment {

    // Sort modes, also used as context menu item ids
    private static final int SORT_BY_ADD_DATE = 1;

    /**
     * Also the sortMode value that makes sortItems use NameComparator; SORT_BY_FIELD selects
     * FieldComparator and SORT_BY_ADD_DATE selects TimeComparator.
     */
    private static final int SORT_BY_NAME = 2;

    private static final int SORT_BY_FIELD = 3;

    /**
     * Request code for the voice recognizer; onActivityResult sends this code to the search box
     * and passes every other code to imagePicker.
     */
    private static final int SPEECH_REQUEST_CODE = 200;

    /**
     * Options menu item ids; onOptionsItemSelected switches on the literal values 1 to 7, so
     * renumbering a constant means changing its case label as well. These ids may repeat the sort
     * ids because the sort ids belong to the separate context menu.
     */
    private static final int MENU_ADD_PRODUCT = 1;

    private static final int MENU_ADD_RECEIPT = 2;

    private static final int MENU_SELECT = 3;

    private static final int MENU_COPY = 4;

    private static final int MENU_SHARE = 5;

    private static final int MENU_SETTINGS = 6;

    private static final int MENU_SORT = 7;

    /**
     * ListView inside the sliding panel that shows displayedItems through suggestionsAdapter.
     */
    public ListView productsListView;

    /**
     * Created once from the default locale when the class is initialised, so a later locale change
     * is not picked up while the process lives.
     */
    public static final Collator COLLATOR = Collator.getInstance(Locale.getDefault());

    /**
     * Read from the "listId" argument and passed to ApiRequests.getChecklist on both the first
     * load and each refresh.
     */
    public long listId;

    /**
     * Null until the first load succeeds or a saved copy is restored. Once set, this class never
     * sets it back to null, so most handlers check it only at entry.
     */
    public ShoppingList shoppingList;

    /**
     * Comes from the arguments, or from saved state when present. Once a list is available it
     * opens the search panel one time and is then cleared.
     */
    public boolean addProductOnStart;

    /**
     * True while a list load, refresh or item removal is in flight; canEdit and the options menu
     * refuse to act while it is set.
     */
    public boolean isLoading;

    /**
     * The last trimmed query a suggestion task was scheduled for, or "" after the box is cleared.
     * The watcher compares against it to skip repeated queries, and merges use it as the prefix.
     */
    public String searchQuery;

    public int sortMode = SORT_BY_ADD_DATE;

    /**
     * The no-argument constructor binds to the Looper of the thread that builds the fragment, so
     * debounced searches run on that thread.
     */
    public Handler searchHandler = new Handler();

    /**
     * The scheduled debounce runnable, or null when none is waiting. onListRefreshed treats a
     * non-null value as a search in progress and leaves displayedItems unchanged.
     */
    public Runnable pendingSearchTask;

    /**
     * Names from the last suggestion response, kept so a list refresh can merge them again with
     * the new items.
     */
    public ArrayList<ListItem> suggestedItems;

    /**
     * Backing list of suggestionsAdapter, which was built with this instance. Every update clears
     * and refills it in place, then calls notifyDataSetChanged, rather than replacing the field.
     */
    public ArrayList<ListItem> displayedItems;

    /**
     * Backing list of productsAdapter: pending items first, then purchased ones, each group sorted
     * by sortMode. Only rebuildProductList refills it.
     */
    public ArrayList<ListItem> listItems;

    public ShoppingProductAdapter suggestionsAdapter;

    public RecyclerView productsRecycler;

    public ShoppingProductsRecyclerAdapter productsAdapter;

    public ImagePicker imagePicker;

    public ApiRequest loadRequest;

    /**
     * Null means no suggestion request is outstanding. onSearchFinished resets it, and
     * onListRefreshed leaves displayedItems alone while it is set.
     */
    public ApiRequest searchRequest;

    /**
     * Runs on every edit of the search box: it refreshes the icon and underline, restores the full
     * list when the box is empty, and otherwise shows the typed text and schedules a debounced
     * suggestion search.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSearchIcon();

            // Also refreshed here, so that text set by code keeps the underline colour in line
            // with focus.
            underlineView.setBackgroundColor(searchInputView.hasFocus() ? highlightColor : grayColor);
            // Before the list has loaded, or after detaching, only the icon and underline change.
            if (getMainActivity() != null && shoppingList != null) {
                String rawQuery = s.toString();

                // Whitespace-only input trims to "" and is handled as a cleared box, so "   "
                // restores the full list.
                String query = TextUtils.isEmpty(rawQuery) ? "" : rawQuery.trim();
                // For a cleared box the full list comes back and any waiting task is cancelled, so
                // a late search cannot overwrite it.
                if (TextUtils.isEmpty(query)) {
                    displayedItems.clear();
                    displayedItems.addAll(shoppingList.items);

                    searchQuery = query;
                    suggestionsAdapter.notifyDataSetChanged();

                    cancelPendingSearch();
                    return;
                }

                // The same trimmed query as the last scheduled one does nothing. For example,
                // typing "milk " after "milk" sends no second request.
                if (query.equals(searchQuery)) {
                    return;
                }

                // While suggestions are pending, the list shows only the typed text as a single
                // entry, so it can be tapped and added at once.
                displayedItems.clear();
                ListItem dummyItem = new ListItem(query);
                displayedItems.add(dummyItem);
                suggestionsAdapter.notifyDataSetChanged();

                // Cancelling the previous task means only the last edit within any 500 ms window
                // reaches the server.
                cancelPendingSearch();

                boolean emptyQuery = TextUtils.isEmpty(query);

                // At this point the query is non-empty and differs from searchQuery, so this
                // branch is taken and a fresh task is created before it is posted.
                if (!emptyQuery && !query.equals(searchQuery) || emptyQuery && !TextUtils.isEmpty(searchQuery)) {
                    searchQuery = query;
                    pendingSearchTask = new SuggestionQueryTask(ShoppingListDetailsWindow.this, query);
                }

                searchHandler.postDelayed(pendingSearchTask, 500);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Toggled only by toggleSelectionMode, which pushes it into productsAdapter and hides the
     * confirm and messages buttons.
     */
    public boolean isSelectionMode;

    /**
     * True between showing and dismissing the product dialog; suggestion taps are ignored
     * meanwhile, so two dialogs cannot stack.
     */
    public boolean isDialogOpen;

    /**
     * Set while product details for a tapped suggestion are fetched; onItemStatusError clears it.
     */
    public boolean isProductBusy;

    /**
     * Handles taps in the suggestions list: it either edits the item directly or fetches product
     * details first.
     */
    public ShoppingProductAdapter.ItemListener suggestionClickListener = new ItemTapCallback(this) {
        public void onItemClick(View view, final ListItem item) {
            // A tap is dropped if editing is blocked, if this item is already being processed
            // (isSelected), or if a dialog is open.
            if (!canEdit(ShoppingListDetailsWindow.this) || item.isSelected || isDialogOpen) {
                return;
            }

            // An item with a positive quantity opens the unit dialog at once; zero or less
            // triggers a details lookup by name first.
            if (item.quantity > 0.0) {
                showProductDialog(item, false);
            } else {
                // The window is marked busy and the item marked as in progress, so repeated taps
                // are rejected until a callback clears both.
                isProductBusy = true;
                showWindowProgress();
                item.isSelected = true;

                ApiClient apiClient = getMainActivity().requestQueue;
                String productName = item.name;
                HashMap<String, String> map = new HashMap<>();
                // String.valueOf turns a null name into the text "null" rather than failing.
                map.put("name", String.valueOf(productName));
                Settings settings = new Settings(5, -1L, false, false);
                ApiRequest request = new ApiRequest("Product/Suggester/getDetails", map, settings, null);
                apiClient.executeAsync(request, new WishSaveCallback(ShoppingListDetailsWindow.this, ShoppingListDetailsWindow.this, item));
            }
        }
    };

    public TextView productsNumberView;

    public View productsListContainer;

    public TextView shareInfoView;

    public ImageView shareIconView;

    public TextView shareCountView;

    public View shareContainer;

    /**
     * Floating button whose cross drawable morphs between open and closed; its label switches
     * between the add-product and add-receipt strings.
     */
    public AnimatedButton confirmButton;

    /**
     * Animates the header total from its previous value to
     * shoppingList.expectedTotalPurchaseAmount, formatted by productSearchListener.
     */
    public AnimatedNumberText totalAmountCounter;

    public ImageView searchIconView;

    public EditText searchInputView;

    /**
     * Set to 160 dp while the keyboard is shown and to 0 when it hides, so list content can scroll
     * above the keyboard.
     */
    public View keyboardPaddingView;

    public View keyboardPadding2View;

    public View underlineView;

    /**
     * Underline colour used when the search box has no focus; highlightColor is used while it has
     * focus.
     */
    public int grayColor;

    public int highlightColor;

    /**
     * Becomes true only when the expand animation ends, and false in resetBottomPanel, so it stays
     * true for the whole collapse animation.
     */
    public boolean isEditMode;

    /**
     * Computed once in setupViews; it decides between the mic icon and no icon, and whether
     * tapping the icon starts voice search.
     */
    public boolean isVoiceAvailable;

    public View infoContainer;

    public View listProgressBar;

    /**
     * Full-window spinner shown during the first load in onUserVisible and hidden by
     * hideWindowProgress or at the end of setupViews.
     */
    public View windowProgressBar;

    public ShoppingProductsRecyclerAdapter.StableIdAdapter productItemListener = new ShoppingListFragmentListener(this);

    /**
     * Action bar spinner added in bindViews; showWindowProgress and hideProgress toggle it for
     * refreshes and item requests.
     */
    public MaterialProgressBar progressBar;

    /**
     * Hidden in selection mode and shown again on leaving it.
     */
    public View messagesButton;

    /**
     * Non-null only while the panel slides; each animation end listener resets it to null.
     * canEdit, the confirm button and togglePanel wait for it.
     */
    public ObjectAnimator activeAnimator;

    /**
     * Formats the animated total as PLN, or as "---" once the activity is gone.
     */
    public AnimatedNumberText.ValueFormatter productSearchListener = new AnimatedNumberText.ValueFormatter() {
        @Override
        public CharSequence format(double searchNotFinishedValue) {
            if (getMainActivity() == null) {
                return "---";
            } else {
                return NumberFormatter.formatNumber(Currency.PLN, searchNotFinishedValue, true);
            }
        }
    };

    /**
     * Photo that was saved while the activity was missing or paused; onResume opens it once and
     * clears the field.
     */
    public File pendingPhotoFile;

    /**
     * Opens the receipt screen at once when the activity is present and not paused; otherwise it
     * stores the file for onResume.
     */
    public ImagePicker.OnFileSavedListener photoListener = new ImagePicker.OnFileSavedListener() {
        @Override
        public void onFileSaved(File file) {
            if (getMainActivity() == null || getMainActivity().paused) {
                pendingPhotoFile = file;
            } else {
                showPhotoPreview(file);
            }
        }
    };

    /**
     * Sets up the action bar with back, title, search, menu and logo, plus messages and menu
     * buttons. bindList later compares the list name with layoutFlags.style.text to decide whether
     * to update the title.
     */
    public ShoppingListDetailsWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultColors();
        builder.setDefaultTextStyle();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.showMessagesButton = true;
        builder.style.showMenuButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Empties the search box. With clear false the watcher is detached during setText, so no list
     * reset or search cancel runs; with clear true it stays attached, restores the full list and
     * cancels any waiting search. Afterwards the list scrolls to the top if it has entries.
     */
    public static void clearSearch(final ShoppingListDetailsWindow fragment, final boolean clear) {
        if (!clear) {
            fragment.searchInputView.removeTextChangedListener(fragment.searchWatcher);
        }

        fragment.searchInputView.setText("");

        if (!clear) {
            fragment.searchInputView.addTextChangedListener(fragment.searchWatcher);
        }

        if (!fragment.suggestionsAdapter.isEmpty()) {
            fragment.productsListView.setSelection(0);
        }
    }

    /**
     * Ends the first-load state: it clears isLoading and hides the full-window spinner, leaving
     * the action bar spinner untouched.
     */
    public static void hideWindowProgress(final ShoppingListDetailsWindow fragment) {
        fragment.isLoading = false;
        fragment.windowProgressBar.setVisibility(View.GONE);
    }

    /**
     * Applies the first load. A response that fails to parse keeps any existing list; if there is
     * still no list, the screen is closed.
     */
    public static void onListLoaded(final ShoppingListDetailsWindow fragment, final JSONObject object) {
        final ShoppingList shoppingList = ShoppingList.parse(object);
        if (shoppingList != null) {
            fragment.shoppingList = shoppingList;
        }
        if (fragment.shoppingList != null) {

            // Passing true lets a title change run the window overlay transition.
            fragment.bindList(fragment.shoppingList, true);

            // Opens the search panel once, as requested at start, unless it is already open.
            if (fragment.addProductOnStart) {
                if (!fragment.isEditMode) {
                    fragment.expandSearch();
                }
                fragment.addProductOnStart = false;
            }

            // Shows the whole list in the suggestions view, replacing anything shown for an
            // earlier query.
            fragment.displayedItems.clear();
            fragment.displayedItems.addAll(fragment.shoppingList.items);
            fragment.suggestionsAdapter.notifyDataSetChanged();
        } else {
            fragment.getMainActivity().popWindow();
        }
    }

    /**
     * Clears the loading state after a failed request and hides the action bar spinner.
     */
    public static void onLoadError(final ShoppingListDetailsWindow fragment) {
        fragment.isLoading = false;
        fragment.hideProgress();
    }

    /**
     * Applies a refreshed list. A response that fails to parse leaves the current list in place.
     * Otherwise isDeleted, isSynced and originalComment are copied from old items to new ones
     * matched by name, ignoring case, so those fields keep their values across the refresh. For
     * example, old "Milk" marked deleted makes new "milk" deleted too; old items with no match are
     * dropped.
     */
    public static void onListRefreshed(final ShoppingListDetailsWindow fragment, final JSONObject object) {
        final ShoppingList shoppingList = ShoppingList.parse(object);
        if (shoppingList != null) {
            ShoppingList oldList = fragment.shoppingList;
            fragment.shoppingList = shoppingList;
            if (oldList != null) {
                for (int i = 0; i < oldList.items.size(); i++) {
                    ListItem oldItem = oldList.items.get(i);
                    ListItem item = fragment.findItemByName(fragment.shoppingList.items, oldItem.name);
                    if (item != null) {
                        item.isDeleted = oldItem.isDeleted;
                        item.isSynced = oldItem.isSynced;
                        item.originalComment = oldItem.originalComment;
                    }
                }
            }

            fragment.bindList(fragment.shoppingList, true);

            // A waiting debounce or an open request will rebuild displayedItems when it finishes,
            // so the view is only rebuilt here when neither exists.
            if (fragment.searchRequest == null && fragment.pendingSearchTask == null) {
                if (TextUtils.isEmpty(fragment.searchQuery)) {
                    fragment.displayedItems.clear();
                    fragment.displayedItems.addAll(fragment.shoppingList.items);
                } else {
                    fragment.displayedItems.clear();
                    // Re-merges with the last suggestions, so list entries in the view are the
                    // refreshed objects rather than stale ones.
                    ArrayList<ListItem> list = fragment.mergeSuggestions(fragment.shoppingList.items, fragment.suggestedItems, fragment.searchQuery);
                    fragment.displayedItems.addAll(list);
                }
                fragment.suggestionsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears the outstanding-request marker so later refreshes may rebuild the suggestions, and
     * hides the spinner.
     */
    public static void onSearchFinished(final ShoppingListDetailsWindow fragment) {
        fragment.searchRequest = null;
        fragment.hideProgress();
    }

    /**
     * Turns an array of names into suggestion items; an entry that getString rejects is skipped.
     */
    public static void onSuggestionsLoaded(final ShoppingListDetailsWindow fragment, final JSONArray array) {
        ArrayList<ListItem> suggestionList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                String itemName = array.getString(i);
                suggestionList.add(new ListItem(itemName));
            } catch (Exception ignored) {
            }
        }

        // Kept so onListRefreshed can merge these names again later.
        fragment.suggestedItems.clear();
        fragment.suggestedItems.addAll(suggestionList);

        fragment.displayedItems.clear();
        // shoppingList is set here, because the watcher schedules searches only when a list exists
        // and this class never clears it.
        ArrayList<ListItem> list = fragment.mergeSuggestions(fragment.shoppingList.items, fragment.suggestedItems, fragment.searchQuery);
        fragment.displayedItems.addAll(list);
        fragment.suggestionsAdapter.notifyDataSetChanged();
    }

    /**
     * Completion of a save: it hides the spinner, releases the item's in-progress mark and clears
     * isLoading. The next five handlers apply the same steps to other item actions.
     */
    public static void onItemSaved(final ShoppingListDetailsWindow fragment, final ListItem item) {
        fragment.hideProgress();
        item.isSelected = false;
        fragment.isLoading = false;
    }

    public static void onItemChanged(final ShoppingListDetailsWindow fragment, final ListItem item) {
        fragment.hideProgress();
        item.isSelected = false;
        fragment.isLoading = false;
    }

    public static void onItemCleared(final ShoppingListDetailsWindow fragment, final ListItem item) {
        fragment.hideProgress();
        item.isSelected = false;
        fragment.isLoading = false;
    }

    /**
     * Tells the user that the item no longer exists; what closing the dialog does is left to
     * ItemRemovedCloseClickListener.
     */
    public static void showItemRemovedError(final ShoppingListDetailsWindow fragment) {
        DimensionUtils.showMessageDialog(
                fragment.getMainActivity(),
                fragment.getString(R.string.oops_name),
                fragment.getString(R.string.info_shopping_list_item_was_removed),
                fragment.getString(R.string.close),
                new ItemRemovedCloseClickListener(fragment));
    }

    public static void onItemAdded(final ShoppingListDetailsWindow fragment, final ListItem item) {
        fragment.hideProgress();
        item.isSelected = false;
        fragment.isLoading = false;
    }

    public static void onItemMoved(final ShoppingListDetailsWindow fragment, final ListItem item) {
        fragment.hideProgress();
        item.isSelected = false;
        fragment.isLoading = false;
    }

    public static void onItemToggled(final ShoppingListDetailsWindow fragment, final ListItem item) {
        fragment.hideProgress();
        item.isSelected = false;
        fragment.isLoading = false;
    }

    /**
     * Error path for a suggestion tap: it clears isProductBusy, the flag that tap set, instead of
     * isLoading.
     */
    public static void onItemStatusError(final ShoppingListDetailsWindow fragment, final ListItem item) {
        fragment.hideProgress();
        item.isSelected = false;
        fragment.isProductBusy = false;
    }

    /**
     * Reads a product details response, using defaults for missing keys, then opens the unit
     * dialog with details marked as loaded. Of the parsed values, baseUnit, isSellAsPackage and
     * category are written to the item.
     */
    public static void fillProductDetails(final ShoppingListDetailsWindow fragment, final ListItem item, final JSONObject object) {
        try {
            final long productId = object.optLong("id");
            final String name = JsonUtils.optStringOrDefault(object, "name", "");
            final String comment = JsonUtils.optStringOrDefault(object, "comment", "");
            final double price = object.optDouble("price", 0.0);
            final double quantity = object.optDouble("quantity", 0.0);
            final boolean isPurchased = object.optBoolean("isPurchased");
            final boolean isSellAsPackage = object.optBoolean("isSellAsPackage");

            final JSONObject categoryObj = object.optJSONObject("category");
            Tier category = null;
            // A missing or empty category object leaves the category null.
            if (!JsonUtils.isEmptyObject(categoryObj)) {
                category = new Tier(categoryObj);
            }

            int unit = EnumTables.parseMeasurementUnit(JsonUtils.optStringOrNull(object, "unit"));
            int baseUnit = EnumTables.parseMeasurementUnit(JsonUtils.optStringOrNull(object, "baseUnit"));

            if (name != null && name.length() > 0) {
                CharSequence filteredName = DimensionUtils.filterText(name);
                String normalizedName = filteredName.toString();
            }

            item.baseUnit = baseUnit;
            item.isSellAsPackage = isSellAsPackage;
            item.category = category;

        } catch (final Exception ignore) {

        }

        // Runs even after an exception, so the dialog always opens, possibly with only some fields
        // applied.
        fragment.showProductDialog(item, true);
    }

    /**
     * All five conditions must hold. For example, during a panel slide activeAnimator is non-null,
     * so every tap is refused until the animation ends.
     */
    public static boolean canEdit(ShoppingListDetailsWindow owner) {
        return owner.getMainActivity() != null && !owner.isLoading && !owner.isProductBusy && owner.activeAnimator == null && owner.shoppingList != null;
    }

    /**
     * Removes an item on the server. The item is marked as in progress and isLoading is set, which
     * blocks further edits until DeleteErrorCallback reports back.
     */
    public static void removeItem(final ShoppingListDetailsWindow fragment, final ListItem item) {
        fragment.showWindowProgress();
        item.isSelected = true;
        fragment.isLoading = true;

        ApiClient apiClient = fragment.getMainActivity().requestQueue;
        long itemId = item.id;
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(itemId));
        apiClient.executeAsync(new ApiRequest("Account/Checklist/Item/remove", params, null, null), new DeleteErrorCallback(fragment, fragment, item));
    }

    /**
     * Hides the panel by moving it down one full screen height, enables the share area again and
     * sets the confirm button without animation. It runs at the end of setupViews and when a
     * collapse animation ends.
     */
    public final void resetBottomPanel() {
        isEditMode = false;
        productsListContainer.setTranslationY(getMainActivity().screenInfo.height);
        shareContainer.setEnabled(true);
        updateConfirmButton(false);
    }

    /**
     * Adds the action bar spinner: a square of 48 dp minus 12 dp, that is 36 dp, with 8 dp
     * margins, a 2 dp border and a white colour.
     */
    @Override
    public void bindViews(View root, Bundle savedInstanceState) {
        final int iconColor = ColorUtils.getColor(getMainActivity(), R.color.white);
        final int barSize = DimensionUtils.dpToPx(48);
        final int padding = DimensionUtils.dpToPx(8);

        progressBar = new MaterialProgressBar(getMainActivity(), null);
        final int size = barSize - DimensionUtils.dpToPx(12);
        final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);

        iconParams.setMargins(padding, padding, padding, padding);

        progressBar.setLayoutParams(iconParams);
        progressBar.setBorderSize(DimensionUtils.dpToPx(2));
        progressBar.setColor(iconColor);

        getActionBar().addRightView(progressBar);
        messagesButton = getActionBar().getMessagesButton();
    }

    /**
     * Opens the unit dialog for an item; detailsLoaded is handed on as the callback's isNew flag.
     * On dismiss the keyboard returns in edit mode and is hidden otherwise. The view check covers
     * a dismiss that arrives after the views are gone.
     */
    public final void showProductDialog(ListItem item, boolean detailsLoaded) {
        ProductUnitDialog dialog = new ProductUnitDialog(getMainActivity(), item, detailsLoaded);
        dialog.listener = new ChecklistScreenCallback(this, item, detailsLoaded);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogOpen = false;
                if (getMainActivity() != null && getView() != null) {
                    if (isEditMode) {
                        searchInputView.requestFocus();
                        DimensionUtils.showKeyboard(getMainActivity(), searchInputView);
                    } else {
                        DimensionUtils.hideKeyboard(getMainActivity(), getView());
                    }
                }
            }
        });
        dialog.show();
        // Set right after show, so taps in the suggestions list stay blocked until the dismiss
        // listener clears it.
        isDialogOpen = true;
    }

    /**
     * Sorts in place by the current mode; a sortMode outside the three constants leaves the order
     * unchanged.
     */
    public final void sortItems(ArrayList<ListItem> listItems) {
        if (sortMode == SORT_BY_ADD_DATE) {
            Collections.sort(listItems, new TimeComparator(this));
        } else if (sortMode == SORT_BY_NAME) {
            Collections.sort(listItems, new NameComparator(this));
        } else if (sortMode == SORT_BY_FIELD) {
            Collections.sort(listItems, new FieldComparator(this));
        }
    }

    /**
     * Ids 1 to 7 are the MENU_ constants added in onPrepareOptionsMenu. Nothing happens while a list is
     * missing or any request is in flight.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (shoppingList == null || isLoading || isProductBusy) {
            return false;
        }
        switch (item.getItemId()) {
            case 1:
                if (!isEditMode) {
                    expandSearch();
                }
                break;
            case 2:
                showAddProductMenu(null);
                break;
            case 3:
                toggleSelectionMode();
                break;
            // The copy screen receives the whole list as JSON under "shoppingListForCopy".
            case 4: {
                ShoppingList list = shoppingList;
                ShoppingListCreatorWindow creatorWindow = new ShoppingListCreatorWindow();
                Bundle args = new Bundle();
                args.putString("shoppingListForCopy", list.toJson().toString());
                creatorWindow.setArguments(args);
                getMainActivity().showWindow(creatorWindow, true);
                break;
            }
            case 5:
                openShareDialog(shoppingList);
                break;
            case 6: {
                ShoppingList list = shoppingList;
                ShoppingListSettingsWindow settingsWindow = new ShoppingListSettingsWindow();
                Bundle bundle = new Bundle();
                bundle.putString("jsonList", list.toJson().toString());
                settingsWindow.setArguments(bundle);
                getMainActivity().showWindow(settingsWindow, true);
                break;
            }
            case 7:
                // Opens the sort context menu registered on the recycler in setupViews;
                // onContextItemSelected handles the choice.
                productsRecycler.showContextMenu();
                break;
            default:
                break;
        }
        // Returns false even when an item was handled.
        return false;
    }

    /**
     * Reloads the list from the server by listId with isLoading set and the action bar spinner
     * shown; SyncCallback delivers the result.
     */
    public final void refreshList() {
        isLoading = true;
        showWindowProgress();
        ApiClient apiClient = getMainActivity().requestQueue;
        ApiRequest request = ApiRequests.getChecklist(listId, 5);
        apiClient.executeAsync(request, new SyncCallback(this, this));
    }

    /**
     * Syncs the confirm button with the state: hidden without a list, invisible in selection mode.
     * With pending items it shows the add-product label, otherwise the add-receipt label. In edit
     * mode it is closed with cross state 2; otherwise it is closed only when pending items exist,
     * and open otherwise, with state 1. Example: all items purchased gives an open button labelled
     * add receipt.
     */
    public final void updateConfirmButton(boolean withAnim) {
        int confirmVisibility;
        if (shoppingList == null) {
            confirmButton.setVisibility(View.INVISIBLE);
        } else {
            MorphingCrossDrawable crossDrawable;
            int crossMode;
            if (isSelectionMode) {
                confirmVisibility = View.INVISIBLE;
            } else {
                confirmVisibility = View.VISIBLE;
            }

            confirmButton.setVisibility(confirmVisibility);
            if (shoppingList.hasPendingItems()) {
                confirmButton.setText(R.string.window_shopping_list_details_menu_add_product);
            } else {
                confirmButton.setText(R.string.window_shopping_list_details_menu_add_receipt);
            }

            if (isEditMode) {
                if (withAnim) {
                    confirmButton.animateToClosed();
                } else {
                    confirmButton.setFraction(0.0F);
                }

                // A non-morphing drawable stops the method here, after the fraction is set but
                // before any cross state is applied.
                Drawable drawable = confirmButton.getDrawable();
                if (!(drawable instanceof MorphingCrossDrawable)) {
                    return;
                }

                crossDrawable = (MorphingCrossDrawable) drawable;
                crossMode = 2;
            } else {
                boolean state;

                if (shoppingList.hasPendingItems()) {
                    state = !shoppingList.items.isEmpty();
                } else {
                    state = false;
                }

                if (state) {
                    if (withAnim) {
                        confirmButton.animateToClosed();
                    } else {
                        confirmButton.setFraction(0.0F);
                    }
                } else {
                    if (!withAnim) {
                        confirmButton.setFraction(1.0F);
                    } else {
                        confirmButton.animateToOpen();
                    }
                }

                Drawable drawable = confirmButton.getDrawable();
                if (!(drawable instanceof MorphingCrossDrawable)) {
                    return;
                }

                crossDrawable = (MorphingCrossDrawable) drawable;
                crossMode = 1;
            }

            crossDrawable.applyState(crossMode, true);
        }
    }

    /**
     * Builds the options menu from the state. Outside selection mode, sort needs more than one
     * item and no edit mode, add product needs no edit mode, select needs items, and copy needs
     * ownership; add receipt is always added there. Share (owner only) and settings appear in
     * every case. Example: an owner in selection mode sees only share and settings.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (shoppingList != null) {
            if (!isSelectionMode) {
                if (!isEditMode && shoppingList.items.size() > 1) {
                    menu.add(Menu.NONE, MENU_SORT, Menu.NONE, R.string.window_shopping_list_details_menu_sort);
                }

                if (!isEditMode) {
                    menu.add(Menu.NONE, MENU_ADD_PRODUCT, Menu.NONE, R.string.window_shopping_list_details_menu_add_product);
                }

                menu.add(Menu.NONE, MENU_ADD_RECEIPT, Menu.NONE, R.string.window_shopping_list_details_menu_add_receipt);

                if (!isEditMode && !isSelectionMode && !shoppingList.items.isEmpty()) {
                    menu.add(Menu.NONE, MENU_SELECT, Menu.NONE, R.string.window_shopping_list_details_menu_edit_list);
                }

                if (shoppingList.owner) {
                    menu.add(Menu.NONE, MENU_COPY, Menu.NONE, R.string.window_shopping_list_details_menu_copy_list);
                }
            }

            if (shoppingList.owner) {
                menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.window_shopping_list_details_menu_share);
            }

            menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.window_shopping_list_details_menu_settings);
        }
    }

    /**
     * Reacts to pushed updates for this list's id. A zero-based update type of 0 refreshes the
     * list unless a load is running, 2 shows the removal dialog, and other types are ignored.
     */
    @Override
    public void onResultReceived(SocketPackage socketPackage) {
        if (shoppingList != null && socketPackage.commandName == 4) {
            ContentUpdate update = ContentUpdate.fromJson(socketPackage.getPayloadJson());
            if (update != null) {
                int action = EnumTables.toZeroBased(update.updateType);
                if (action != 0) {
                    if (action == 2 && shoppingList.id == update.packageId) {
                        showListRemovedError();
                    }
                } else if (!isLoading && shoppingList.id == update.packageId) {
                    refreshList();
                }
            }
        }
    }

    /**
     * Finds the views, creates the lists before the adapters that wrap them, restores the
     * arguments and saved state, and wires every listener. A restored list is bound at once;
     * otherwise the list-dependent views stay hidden until onUserVisible loads it.
     */
    @Override
    public void setupViews(View root, Bundle savedInstanceState) {
        productsListContainer = root.findViewById(R.id.productsListContainer);
        productsListView = (ListView) root.findViewById(R.id.shoppingListProductsListView);
        productsRecycler = (RecyclerView) root.findViewById(R.id.productsContainer);
        windowProgressBar = root.findViewById(R.id.windowProgressBar);
        listProgressBar = root.findViewById(R.id.listProgressBar);
        confirmButton = (AnimatedButton) root.findViewById(R.id.shoppingListConfirmButton);
        searchIconView = (ImageView) root.findViewById(R.id.searchShoppingProductIconView);
        searchInputView = (EditText) root.findViewById(R.id.searchShoppingProductInputView);
        keyboardPaddingView = root.findViewById(R.id.keyboardPaddingView);
        keyboardPadding2View = root.findViewById(R.id.keyboardPadding2View);
        underlineView = root.findViewById(R.id.editTextUnderlineView);
        View backgroundView = root.findViewById(R.id.backgroundView);

        grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_200);
        highlightColor = ColorUtils.getColor(getMainActivity(), R.color.medium_aquamarine);

        // Created here before any adapter or callback uses them, and refilled in place afterwards.
        suggestedItems = new ArrayList<>();
        displayedItems = new ArrayList<>();
        listItems = new ArrayList<>();

        imagePicker = new ImagePicker();
        imagePicker.attach(getMainActivity(), this, photoListener);

        Bundle arguments = getArguments();
        if (arguments != null) {
            listId = arguments.getLong("listId");
            addProductOnStart = arguments.getBoolean("addProductOnStart");
        }

        // A saved list replaces nothing loaded yet, and the saved addProductOnStart overrides the
        // argument value.
        if (savedInstanceState != null) {
            shoppingList = (ShoppingList) savedInstanceState.getSerializable("LARGE_DATA_shoppingList");
            imagePicker.restoreState(savedInstanceState);
            addProductOnStart = savedInstanceState.getBoolean("onStart");
        }

        backgroundView.setBackground(new ConfettiDrawable(20, 70933L, 0.2F));
        searchIconView.setBackground(new PressCircleDrawable(869059788, true));

        isVoiceAvailable = DimensionUtils.isVoiceSearchAvailable(getMainActivity());

        productsAdapter = new ShoppingProductsRecyclerAdapter(getMainActivity(), listItems);
        productsAdapter.listener = productItemListener;
        productsAdapter.selectionMode = isSelectionMode;
        productsAdapter.notifyDataSetChanged();
        // Must stay before setAdapter, because RecyclerView.Adapter refuses a stable-id change
        // once observers are registered.
        productsAdapter.setHasStableIds(true);

        RecyclerView.LayoutManager layoutManager = new ShoppingProductsRecyclerAdapter.PredictiveLinearLayoutManager(getMainActivity());
        // Prefetch is turned off for this layout manager.
        layoutManager.setItemPrefetchEnabled(false);
        productsRecycler.setLayoutManager(layoutManager);
        productsRecycler.setItemAnimator(new ShoppingProductsRecyclerAdapter.ProductItemAnimator());
        productsRecycler.addItemDecoration(new ShoppingProductsRecyclerAdapter.ProductSpacingDecoration());
        productsRecycler.setAdapter(productsAdapter);

        LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        // Inflated with the recycler as parent only for layout params, not attached, and then
        // handed to the adapter as its header.
        View header = inflater.inflate(R.layout.header_shopping_list_deatils, productsRecycler, false);

        infoContainer = header.findViewById(R.id.shoppingListInfoContainer);
        TextView estimatedAmountView = (TextView) header.findViewById(R.id.shoppingListEstimatedAmountView);
        productsNumberView = (TextView) header.findViewById(R.id.shoppingListProductsNumberView);
        shareContainer = header.findViewById(R.id.shareContainer);
        shareInfoView = (TextView) header.findViewById(R.id.shareInfoView);
        shareIconView = (ImageView) header.findViewById(R.id.shareIconView);
        shareCountView = (TextView) header.findViewById(R.id.shareCountView);

        shareContainer.setBackground(new PressCircleDrawable(869059788, true));

        productsAdapter.headerView = header;

        suggestionsAdapter = new ShoppingProductAdapter(getMainActivity(), displayedItems);
        suggestionsAdapter.listener = suggestionClickListener;
        productsListView.setAdapter(suggestionsAdapter);

        // Button icon: a cross that morphs over an empty 24 dp drawable, tinted white.
        MorphingCrossDrawable crossDrawable = new MorphingCrossDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.empty_drawable_24dp, null));
        crossDrawable.setInnerRatio(0.6F);
        crossDrawable.setColorFilter(ColorUtils.getColor(getMainActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        confirmButton.setDrawable(crossDrawable);
        confirmButton.setFraction(0.0F);
        // With no pending items outside edit mode, the button opens the camera or gallery menu
        // (unless loading). Otherwise it toggles the search panel, but never while one slide is
        // still running.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shoppingList != null) {
                    if (!shoppingList.hasPendingItems() && !isEditMode) {
                        if (!isLoading) {
                            showAddProductMenu(view);
                        }
                        return;
                    }

                    if (activeAnimator == null) {
                        if (isEditMode) {
                            collapseSearch();
                        } else {
                            expandSearch();
                        }
                    }
                }
            }
        });

        // Any IME action, with or without a KeyEvent, hides the keyboard and drops focus;
        // returning true consumes it.
        searchInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                DimensionUtils.hideKeyboard(getMainActivity(), v);
                v.clearFocus();
                return true;
            }
        });
        searchInputView.addTextChangedListener(searchWatcher);
        searchInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                underlineView.setBackgroundColor(hasFocus ? highlightColor : grayColor);
            }
        });
        // With an empty box the icon starts voice search when available. With text it clears the
        // box through the watcher, which restores the full list and cancels the pending search.
        searchIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(getSearchText(false))) {
                    if (isVoiceAvailable) {
                        DimensionUtils.hideKeyboard(getMainActivity(), view);

                        Context context = getMainActivity();
                        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        // Asks the recognizer for the device's default language as a BCP 47 tag.
                        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.search_voice_info));

                        // Devices with no recognizer activity get a toast instead of a crash.
                        try {
                            startActivityForResult(speechIntent, SPEECH_REQUEST_CODE);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getMainActivity(), R.string.search_voice_is_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    clearSearch(ShoppingListDetailsWindow.this, true);
                }
            }
        });

        // A list with no active shares opens the user chooser to start sharing; otherwise the
        // share window opens to manage the existing shares.
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShoppingList list;
                if (shoppingList != null) {
                    if (shoppingList.listActiveShares().isEmpty()) {
                        openShareDialog(shoppingList);
                    } else {
                        list = shoppingList;
                        ShoppingListShareWindow w = new ShoppingListShareWindow();
                        Bundle args = new Bundle();
                        args.putString("jsonList", list.toJson().toString());
                        w.setArguments(args);
                        getMainActivity().showWindow(w, true);
                    }
                }
            }
        });

        // The counter starts at 0 when no list is loaded yet, so the first bindList animates up
        // from zero.
        final double expectedTotalAmount;

        if (shoppingList == null) {
            expectedTotalAmount = 0.0;
        } else {
            expectedTotalAmount = shoppingList.expectedTotalPurchaseAmount;
        }

        totalAmountCounter = new AnimatedNumberText(estimatedAmountView, expectedTotalAmount, productSearchListener);

        // A restored list is bound without a transition, because the window is only being
        // recreated.
        if (shoppingList != null) {
            setHeaderText(shoppingList.name);

            bindList(shoppingList, false);
        } else {
            // Without a list, the confirm button, the info header and the share area stay hidden
            // until the first load binds them.
            confirmButton.setVisibility(View.INVISIBLE);
            infoContainer.setVisibility(View.GONE);
            shareContainer.setVisibility(View.INVISIBLE);
        }

        hideProgress();

        windowProgressBar.setVisibility(View.GONE);
        listProgressBar.setVisibility(View.GONE);
        // Always starts with the panel off screen and not in edit mode, even after a restore.
        resetBottomPanel();
        updateSearchIcon();
        // Enables the sort context menu on the recycler; onDestroy unregisters it.
        registerForContextMenu(productsRecycler);
    }

    /**
     * With no list, it does a first load behind the full-window spinner, handled by
     * DeleteRequestCallback. With a list, it refreshes and then opens the search panel once if
     * asked at start.
     */
    @Override
    public void onUserVisible() {
        if (shoppingList == null) {
            isLoading = true;
            windowProgressBar.setVisibility(View.VISIBLE);
            ApiClient apiClient = getMainActivity().requestQueue;
            ApiRequest request = ApiRequests.getChecklist(listId, 5);
            apiClient.executeAsync(request, new DeleteRequestCallback(this, this));
        } else {
            refreshList();
            if (addProductOnStart) {
                if (!isEditMode) {
                    expandSearch();
                }
                addProductOnStart = false;
            }
        }
    }

    /**
     * Saves the photo URI, the list and the start flag so setupViews can restore them; the list is
     * stored as a Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (imagePicker != null) {
            outState.putParcelable("cameraImageUri", imagePicker.photoUri);
        }
        outState.putSerializable("LARGE_DATA_shoppingList", shoppingList);
        outState.putBoolean("onStart", addProductOnStart);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows a camera or gallery chooser with ids 1 and 2, anchored to sourceView, which is null
     * when opened from the options menu; ScreenStateListener handles the choice.
     */
    public final void showAddProductMenu(View sourceView) {
        OverlayDialog overlay = new OverlayDialog(getMainActivity());
        overlay.setSourceView(sourceView);
        overlay.addItem(loadDrawable(R.drawable.ic_camera_cyan_32dp), 1, getString(R.string.camera));
        overlay.addItem(loadDrawable(R.drawable.ic_gallery_cyan_32dp), 2, getString(R.string.gallery));
        overlay.itemListener = new ScreenStateListener(this);
        overlay.show();
    }

    /**
     * Drops focus and the keyboard, then slides the panel down one screen height with
     * acceleration. Edit mode ends only in resetBottomPanel once the slide finishes. Needs a
     * non-null shoppingList.
     */
    public final void collapseSearch() {
        productsListContainer.clearFocus();
        DimensionUtils.hideKeyboard(getMainActivity(), productsListContainer);

        activeAnimator = ObjectAnimator.ofFloat(productsListContainer, View.TRANSLATION_Y, new float[]{getMainActivity().screenInfo.height});
        activeAnimator.setInterpolator(new AccelerateInterpolator());
        activeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activeAnimator = null;
                resetBottomPanel();
            }
        });
        activeAnimator.start();

        // Same rule as updateConfirmButton outside edit mode: closed when pending items exist,
        // open otherwise.
        if (shoppingList.hasPendingItems() && !shoppingList.items.isEmpty()) {
            confirmButton.animateToClosed();
        } else {
            confirmButton.animateToOpen();
        }

        Drawable drawable = confirmButton.getDrawable();
        if (drawable instanceof MorphingCrossDrawable) {
            MorphingCrossDrawable crossDrawable = (MorphingCrossDrawable) drawable;
            crossDrawable.animateToState(1);
        }
    }

    /**
     * Returns the first item whose name equals productName after lower-casing both in the default
     * locale, or null. For example, "Milk" matches "milk".
     */
    public final ListItem findItemByName(ArrayList<ListItem> items, String productName) {
        for (ListItem item : items) {
            if (item.name.toLowerCase().equals(productName.toLowerCase())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Fills the header and the product list from a list. Callers pass the current shoppingList,
     * which also supplies the total animated here over 300 ms.
     */
    public final void bindList(ShoppingList list, boolean transition) {
        boolean clear;
        String text;
        String description;
        ArrayList<?> sharedWith;
        updateConfirmButton(true);

        infoContainer.setVisibility(View.VISIBLE);

        totalAmountCounter.animateTo(shoppingList.expectedTotalPurchaseAmount, 300);

        // Done count over all items, such as "3/7".
        description = list.countCompletedItems() + "/" + list.items.size();
        productsNumberView.setText(description);

        sharedWith = list.listActiveShares();

        shareContainer.setVisibility(View.VISIBLE);
        if (sharedWith.isEmpty()) {
            shareIconView.setImageResource(R.drawable.ic_share_cyan_36dp);
            shareInfoView.setText(R.string.window_shopping_list_details_share);
            shareCountView.setVisibility(View.INVISIBLE);
            shareCountView.setText(null);
        } else {
            shareIconView.setImageResource(R.drawable.ic_persons_cyan_36dp);

            // The person count comes from sharedWith and picks one of three plural strings by
            // EnumTables.toZeroBased(pluralForm); the "+N" badge below counts listActiveShares
            // instead.
            int numberOfPersons = list.sharedWith.size();
            int numberOfPersonsForm = EnumTables.toZeroBased(DimensionUtils.pluralForm(numberOfPersons));

            if (numberOfPersonsForm == 1) {
                description = HtmlBuilder.builderOf(numberOfPersons, " ").append(getString(R.string.one_person)).toString();
            } else if (numberOfPersonsForm == 2) {
                description = HtmlBuilder.builderOf(numberOfPersons, " ").append(getString(R.string.two_four_persons)).toString();
            } else {
                description = HtmlBuilder.builderOf(numberOfPersons, " ").append(getString(R.string.other_persons)).toString();
            }

            shareInfoView.setText(description);

            shareCountView.setVisibility(View.VISIBLE);
            description = "+" + sharedWith.size();
            shareCountView.setText(description);
        }

        description = this.layoutFlags.style.text;
        text = list.name;
        // Null and empty both count as empty, so an empty title and a null name cause no update.
        clear = TextUtils.isEmpty(description);
        // Update the header only when the list name differs from the shown title
        if ((clear != TextUtils.isEmpty(text)) || (!clear && !description.equals(text))) {
            setHeaderText(list.name);
            getMainActivity().setWindowOverlay(transition);
        }

        // Done last, so the product list reflects the current sortMode and selection flag.
        rebuildProductList(list);
    }

    /**
     * Builds the suggestions view. Suggestions come first, with same-named list items replacing
     * them. For a non-empty query, list items starting with it that are not already included are
     * placed before them in name order, and the query itself goes first if no entry has that exact
     * name. Example: items [Milk, Mint tea, Bread], suggestions [milk, millet], query "mi" gives
     * [mi, Mint tea, Milk, millet].
     */
    public final ArrayList<ListItem> mergeSuggestions(ArrayList<ListItem> items, ArrayList<ListItem> suggestions, String query) {
        ArrayList<ListItem> newItems = new ArrayList<>();

        for (int i = 0; i < suggestions.size(); i++) {
            ListItem findItem = findItemByName(items, suggestions.get(i).name);
            if (findItem == null) {
                findItem = suggestions.get(i);
            }
            newItems.add(findItem);
        }

        if (!TextUtils.isEmpty(query)) {
            ArrayList<ListItem> matchingItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                // Case-insensitive prefix test; items already present from the suggestions are
                // skipped, so none appears twice.
                if (!newItems.contains(item) && item.name.toLowerCase().startsWith(query.toLowerCase())) {
                    matchingItems.add(item);
                }
            }
            Collections.sort(matchingItems, new NameComparator(this));

            newItems.addAll(0, matchingItems);

            // A new item for the typed text lets the user add a name that matches nothing yet.
            if (findItemByName(newItems, query) == null) {
                newItems.add(0, new ListItem(query));
            }
        }

        return newItems;
    }

    /**
     * Splits items into pending and purchased, sorts each group by sortMode and puts pending
     * first. For example [Bread (bought), Milk, Eggs] sorted by name becomes [Eggs, Milk, Bread].
     */
    public final void rebuildProductList(ShoppingList list) {
        ArrayList<ListItem> allItems = new ArrayList<>();
        ArrayList<ListItem> purchasedItems = new ArrayList<>();
        ArrayList<ListItem> pendingItems = new ArrayList<>();

        for (int i = 0; i < list.items.size(); i++) {
            ListItem item = list.items.get(i);

            if (item.isPurchased) {
                purchasedItems.add(item);
            } else {
                pendingItems.add(item);
            }
        }

        sortItems(pendingItems);

        sortItems(purchasedItems);

        allItems.addAll(pendingItems);
        allItems.addAll(purchasedItems);

        listItems.clear();
        listItems.addAll(allItems);

        // The adapter reads the selection flag while binding, so it is set before the change is
        // announced.
        productsAdapter.selectionMode = isSelectionMode;
        productsAdapter.notifyDataSetChanged();
        productsAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the action bar spinner, not the full-window one.
     */
    public final void showWindowProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the receipt screen for a saved photo file; false is passed to showWindow here, while
     * the other screens opened in this file pass true.
     */
    public final void showPhotoPreview(File file) {
        AddReceiptFragment fragment = new AddReceiptFragment();
        Bundle args = new Bundle();
        args.putSerializable("file", file);
        fragment.setArguments(args);
        getMainActivity().showWindow(fragment, false);
    }

    /**
     * Tells the user the list was deleted elsewhere; closing the dialog also closes this screen
     * while the activity exists.
     */
    public final void showListRemovedError() {
        DimensionUtils.showMessageDialog(getMainActivity(), getString(R.string.oops_name), getString(R.string.info_shopping_list_was_removed), getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getMainActivity() != null) {
                    getMainActivity().popWindow();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the user chooser with the list as JSON under "jsonList".
     */
    public final void openShareDialog(ShoppingList list) {
        UserChooserWindow fragment = new UserChooserWindow();
        Bundle args = new Bundle();
        args.putString("jsonList", list.toJson().toString());
        fragment.setArguments(args);
        getMainActivity().showWindow(fragment, true);
    }

    /**
     * Returns true exactly while isLoading is set.
     */
    @Override
    public boolean supportsActionBar() {
        return isLoading;
    }

    /**
     * Switches selection mode and rebuilds so the adapter gets the new flag. The left action bar
     * button becomes cancel on entry and back on exit, and the confirm and messages buttons hide
     * or show to match.
     */
    public final void toggleSelectionMode() {
        isSelectionMode = !isSelectionMode;

        rebuildProductList(shoppingList);
        DimensionUtils.hideKeyboard(getMainActivity(), productsRecycler);

        if (isSelectionMode) {
            if (getActionBar() != null) {
                getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.CANCEL);
            }

            confirmButton.setVisibility(View.INVISIBLE);
            messagesButton.setVisibility(View.GONE);
        } else {
            if (getActionBar() != null) {
                getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.BACK);
            }

            confirmButton.setVisibility(View.VISIBLE);
            messagesButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back handling in priority order: swallow it during a slide; in edit mode dismiss the
     * keyboard first and collapse on the next press; leave selection mode; otherwise defer to the
     * base class.
     */
    @Override
    public boolean togglePanel(boolean fromUser) {
        if (getMainActivity() == null) {
            return false;
        }

        if (activeAnimator != null) {
            return true;
        }

        if (isEditMode) {
            if (!getMainActivity().isKeyboardShown()) {
                collapseSearch();
            } else {
                getMainActivity().dismissKeyboardOrContent();
            }
            return true;
        }

        if (isSelectionMode) {
            toggleSelectionMode();
            return true;
        }

        return super.togglePanel(fromUser);
    }

    /**
     * Uses the untrimmed text, so a box holding only spaces shows the clear icon. Resource 0
     * removes the image when voice search is unavailable.
     */
    public final void updateSearchIcon() {
        if (TextUtils.isEmpty(getSearchText(false))) {
            if (!isVoiceAvailable) {
                searchIconView.setImageResource(0);
            } else {
                searchIconView.setImageResource(R.drawable.ic_mic_black_24dp);
            }
        } else {
            searchIconView.setImageResource(R.drawable.ic_clear_black_24dp);
        }
    }

    /**
     * Shrinks both padding views back to zero height once the keyboard hides.
     */
    @Override
    public void onKeyboardHidden(boolean applyAdditionalHeight) {
        super.onKeyboardHidden(applyAdditionalHeight);

        if (keyboardPaddingView != null) {
            keyboardPaddingView.getLayoutParams().height = 0;
            keyboardPaddingView.requestLayout();
        }

        if (keyboardPadding2View != null) {
            keyboardPadding2View.getLayoutParams().height = 0;
            keyboardPadding2View.requestLayout();
        }
    }

    @Override
    public void onKeyboardShown(boolean applyAdditionalHeight) {
        super.onKeyboardShown(applyAdditionalHeight);

        // Both padding views become 160 dp tall; requestLayout runs only when the height actually
        // changes.
        final int padding = DimensionUtils.dpToPx(160);

        if (keyboardPaddingView != null) {
            if (keyboardPaddingView.getLayoutParams().height != padding) {
                keyboardPaddingView.getLayoutParams().height = padding;
                keyboardPaddingView.requestLayout();
            }
        }

        if (keyboardPadding2View != null) {
            if (keyboardPadding2View.getLayoutParams().height != padding) {
                keyboardPadding2View.getLayoutParams().height = padding;
                keyboardPadding2View.requestLayout();
            }
        }
    }

    /**
     * Cancels the debounce so a search task cannot run against released views, and hides the
     * keyboard first.
     */
    @Override
    public void releaseViews() {
        if (productsListView != null) {
            DimensionUtils.hideKeyboard(getMainActivity(), productsListView);
        }

        cancelPendingSearch();
        loadRequest = null;
    }

    /**
     * The first voice result is put into the search box, which runs the watcher like typed text. A
     * null or empty result list is swallowed by the catch. Other request codes go to imagePicker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SPEECH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    final ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    searchInputView.setText(list.get(0));
                } catch (final Exception ignored) {
                }
            }
        } else if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Context menu ids equal the SORT_ constants, so each choice stores the mode and reorders the
     * list; the event is always passed on to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (shoppingList != null) {
            switch (item.getItemId()) {
                case SORT_BY_ADD_DATE:
                    sortMode = SORT_BY_ADD_DATE;
                    rebuildProductList(shoppingList);
                    break;

                case SORT_BY_NAME:
                    sortMode = SORT_BY_NAME;
                    rebuildProductList(shoppingList);
                    break;

                case SORT_BY_FIELD:
                    sortMode = SORT_BY_FIELD;
                    rebuildProductList(shoppingList);
                    break;

                default:
                    break;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Menu order is name, add date, category; without a list no menu items are added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (shoppingList == null) {
            return;
        }

        menu.setHeaderTitle(R.string.window_shopping_list_details_menu_sort);
        menu.add(0, SORT_BY_NAME, 0, R.string.window_shopping_list_details_menu_sort_by_name);
        menu.add(0, SORT_BY_ADD_DATE, 0, R.string.window_shopping_list_details_menu_sort_by_add_date);
        menu.add(0, SORT_BY_FIELD, 0, R.string.window_shopping_list_details_menu_sort_by_category);
    }

    /**
     * Undoes the registerForContextMenu call made in setupViews.
     */
    @Override
    public void onDestroy() {
        if (productsRecycler != null) {
            unregisterForContextMenu(productsRecycler);
        }
        super.onDestroy();
    }

    /**
     * Only the request code reaches imagePicker; permissions and results are not passed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (imagePicker != null) {
            imagePicker.onRequestPermissionsResult(requestCode);
        }
    }

    /**
     * Opens a photo saved while paused, once, then clears it so a later resume does not reopen it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingPhotoFile != null) {
            showPhotoPreview(pendingPhotoFile);
            pendingPhotoFile = null;
        }
    }

    /**
     * Removes the posted task and nulls the field, which tells onListRefreshed that no search is
     * waiting.
     */
    public final void cancelPendingSearch() {
        if (pendingSearchTask != null) {
            searchHandler.removeCallbacks(pendingSearchTask);
            pendingSearchTask = null;
        }
    }

    /**
     * Slides the panel up to 0 with deceleration. Edit mode, the disabled share area, focus and
     * the keyboard are applied only when the animation ends; the button is closed at once with
     * cross state 2.
     */
    public final void expandSearch() {
        activeAnimator = ObjectAnimator.ofFloat(productsListContainer, View.TRANSLATION_Y, new float[]{0.0F});
        activeAnimator.setInterpolator(new DecelerateInterpolator());
        activeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activeAnimator = null;
                isEditMode = true;
                productsListContainer.setTranslationY(0.0F);
                shareContainer.setEnabled(false);
                updateConfirmButton(false);
                searchInputView.requestFocus();
                DimensionUtils.showKeyboard(getMainActivity(), searchInputView);
            }
        });
        activeAnimator.start();

        confirmButton.animateToClosed();

        Drawable drawable = confirmButton.getDrawable();
        if (drawable instanceof MorphingCrossDrawable) {
            MorphingCrossDrawable crossDrawable = (MorphingCrossDrawable) drawable;
            crossDrawable.animateToState(2);
        }
    }

    /**
     * Trims only when withTrim is true and the text is non-empty; every call in this class passes
     * false.
     */
    public final String getSearchText(boolean withTrim) {
        String text = searchInputView.getText().toString();
        return withTrim && !TextUtils.isEmpty(text) ? text.trim() : text;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_shopping_list_details;
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Base for the suggestion tap listener; it stores the window, though the anonymous subclass
     * reaches the outer instance directly.
     */
    public abstract static class ItemTapCallback implements ShoppingProductAdapter.ItemListener {
        public final ShoppingListDetailsWindow owner;

        public ItemTapCallback(ShoppingListDetailsWindow owner) {
            this.owner = owner;
        }

        public abstract void onItemClick(View view, ListItem item);
    }

    /**
     * Listener given to productsAdapter; it keeps a reference to the window.
     */
    public static class ShoppingListFragmentListener implements ShoppingProductsRecyclerAdapter.StableIdAdapter {
        public final ShoppingListDetailsWindow window;

        public ShoppingListFragmentListener(ShoppingListDetailsWindow window) {
            this.window = window;
        }
    }

    /**
     * Dialog listener for one item; isNew holds the detailsLoaded flag that showProductDialog
     * passes in.
     */
    public static class ChecklistScreenCallback implements ProductUnitDialog.ProductEditListener {
        public final ShoppingListDetailsWindow window;
        public final ListItem item;
        public final boolean isNew;

        public ChecklistScreenCallback(ShoppingListDetailsWindow window, ListItem item, boolean isNew) {
            this.window = window;
            this.item = item;
            this.isNew = isNew;
        }
    }
}
