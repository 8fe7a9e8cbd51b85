/*
 * Shows a dialog where the user picks promotional coupon filters under two tabs, one for type 1
 * filters and one for type 2 filters. The constructor works on copies of the given filters.
 * onCreate builds the list and shows whichever tab categoryMode picks. showCategories and
 * showCompanies refill the visibleItems list that the adapter draws from, then call updateTabs to
 * restyle the tab labels. On confirm, the selected items of the shown tab are matched by name
 * against the owning screen's filters, and offers reload only when some selection flag flipped.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import app.screens.CallbackAdapter;
import app.model.PromotionalCouponFilter;
import app.ui.PromoCouponsFilterAdapter;
import app.util.ColorUtils;
import app.util.DimensionUtils;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.Iterator;

import pl.elnezo.tapon.mobile.R;

public class CouponFilterDialog extends AppCompatDialog implements View.OnClickListener {
    public String categoryLabel;
    public boolean categoryMode;
    public RecyclerView filterList;
    public CouponFilterListener listener;
    public ViewTreeObserver treeObserver;
    public int unselectedColor;
    /**
     * Holds new copies of the filters of both types, so tab switches and taps change only these
     * objects and never the ones passed to the constructor.
     */
    public ArrayList<PromotionalCouponFilter> allItems;
    /**
     * Subset of allItems for the shown tab. The adapter holds this same list, so it is changed in
     * place and followed by notify calls rather than replaced.
     */
    public ArrayList<PromotionalCouponFilter> visibleItems;
    public PromoCouponsFilterAdapter adapter;
    public PromoCouponsFilterAdapter.ItemListener itemListener = new FilterListener(this);
    // Keeps the filter list at least half the screen tall.
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Example: a 1920 px tall display gives 960 px, which wins over 100 dp unless the
            // screen density makes 100 dp larger.
            int halfHeight = CouponFilterDialog.this.getContext().getResources().getDisplayMetrics().heightPixels / 2;
            CouponFilterDialog couponFilterDialog = CouponFilterDialog.this;
            int height = Math.max(halfHeight, DimensionUtils.dpToPx(100));
            // Writing the height and requesting layout only when it differs stops each layout pass
            // from scheduling another one.
            if (height != couponFilterDialog.filterList.getLayoutParams().height) {
                couponFilterDialog.filterList.getLayoutParams().height = height;
                couponFilterDialog.filterList.requestLayout();
            }
        }
    };
    public TextView categoryView;
    public TextView companyView;
    public String companyLabel;
    public int selectedColor;

    public CouponFilterDialog(Context context, ArrayList<PromotionalCouponFilter> filters) {
        super(context, 0);
        boolean hasSelectedCompany = false;
        this.allItems = new ArrayList<>();
        // Each filter is rebuilt from its JSON form, giving new objects whose selection can change
        // while the dialog is open.
        for (PromotionalCouponFilter filter : filters) {
            this.allItems.add(new PromotionalCouponFilter(filter.toJson()));
        }
        this.visibleItems = new ArrayList<>();
        for (PromotionalCouponFilter filter : this.allItems) {
            if (filter.type == 2 && filter.isSelected) {
                hasSelectedCompany = true;
                break;
            }
        }
        // Start on the company tab only when a company filter is already selected.
        this.categoryMode = !hasSelectedCompany;
    }

    /**
     * Collects selected filters from the shown tab only, so selections in the hidden tab never
     * count; an empty tab yields an empty list.
     */
    public final ArrayList<PromotionalCouponFilter> getSelectedItems() {
        ArrayList<PromotionalCouponFilter> arrayList = new ArrayList<>();
        int size = this.visibleItems.size();
        for (int i = 0; i < size; i++) {
            PromotionalCouponFilter promotionalCouponFilter = this.visibleItems.get(i);
            if (promotionalCouponFilter.isSelected) {
                arrayList.add(promotionalCouponFilter);
            }
        }
        return arrayList;
    }

    /**
     * Requires onCreate to have run, since it notifies the adapter and restyles the tab views. The
     * old rows are removed using the size taken before clearing, then the type 1 filters are
     * inserted from position 0.
     */
    public final void showCategories(boolean clearSelection) {
        this.categoryMode = true;
        int size = this.visibleItems.size();
        this.visibleItems.clear();
        this.adapter.notifyItemRangeRemoved(0, size);
        Iterator<PromotionalCouponFilter> it = this.allItems.iterator();
        while (it.hasNext()) {
            PromotionalCouponFilter next = it.next();
            if (next.type == 1) {
                this.visibleItems.add(next);
            }
            // The clear runs for every filter, not just type 1 ones, so switching tabs with
            // clearSelection drops the selections in both tabs.
            if (clearSelection) {
                next.isSelected = false;
            }
        }
        this.adapter.notifyItemRangeInserted(0, this.visibleItems.size());
        updateTabs();
    }

    /**
     * Mirror of showCategories for type 2 filters, with the same order of removal and insertion
     * notifications.
     */
    public final void showCompanies(boolean clearSelection) {
        this.categoryMode = false;
        int size = this.visibleItems.size();
        this.visibleItems.clear();
        this.adapter.notifyItemRangeRemoved(0, size);
        Iterator<PromotionalCouponFilter> it = this.allItems.iterator();
        while (it.hasNext()) {
            PromotionalCouponFilter next = it.next();
            if (next.type == 2) {
                this.visibleItems.add(next);
            }
            if (clearSelection) {
                next.isSelected = false;
            }
        }
        this.adapter.notifyItemRangeInserted(0, this.visibleItems.size());
        updateTabs();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the tab already shown does nothing; tapping the other tab switches to it and
        // clears every selection.
        if (id != R.id.confirmButton) {
            if (id == R.id.filterCategoryView) {
                if (this.categoryMode) {
                    return;
                }
                showCategories(true);
                return;
            } else if (id == R.id.filterCompanyView && this.categoryMode) {
                showCompanies(true);
                return;
            } else {
                return;
            }
        }
        CouponFilterListener couponFilterListener = this.listener;
        if (couponFilterListener != null) {
            ArrayList<PromotionalCouponFilter> selectedItems = getSelectedItems();
            // The listener is cast without a check, so it must be a CallbackAdapter.
            CallbackAdapter callbackAdapter = (CallbackAdapter) couponFilterListener;
            if (callbackAdapter.owner.getMainActivity() != null) {
                boolean changed = false;
                Iterator<PromotionalCouponFilter> it = callbackAdapter.owner.filters.iterator();
                while (it.hasNext()) {
                    PromotionalCouponFilter next = it.next();
                    // selectionChanged starts as the old flag and flips on a name match, so it
                    // ends true exactly when the old and new flags differ. Example: selected A
                    // that is not chosen stays true; unselected B that is chosen flips to true;
                    // selected C that is chosen flips to false.
                    boolean selectionChanged = next.isSelected;
                    next.isSelected = false;
                    Iterator<PromotionalCouponFilter> selectedIterator = selectedItems.iterator();
                    while (true) {
                        if (!selectedIterator.hasNext()) {
                            break;
                        }
                        if (next.name.equals(selectedIterator.next().name)) {
                            selectionChanged = !selectionChanged;
                            next.isSelected = true;
                            break;
                        }
                    }
                    if (selectionChanged) {
                        changed = true;
                    }
                }
                // Offers reload only when at least one owner filter's selection flipped, so
                // confirming an unchanged selection just closes the dialog.
                if (changed) {
                    callbackAdapter.owner.reloadOffers(false);
                }
            }
        }
        // The dialog closes on confirm whether or not a listener or activity is present.
        dismiss();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getWindow() != null) {
            // The inset is 0 on KitKat and later and 24 dp on older releases.
            InsetDrawable insetDrawable = new InsetDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.bg_round_rect_white_10dp, null), DimensionUtils.dpToPx(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 0 : 24));
            getWindow().setBackgroundDrawable(insetDrawable);
        }
        setContentView(R.layout.dialog_promotional_coupons_filters);
        View dialogContainer = findViewById(R.id.dialogContainer);
        View confirmButton = findViewById(R.id.confirmButton);
        this.filterList = (RecyclerView) findViewById(R.id.filterRecyclerView);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
        flexboxLayoutManager.setFlexDirection(0);
        flexboxLayoutManager.setFlexWrap(1);
        flexboxLayoutManager.setJustifyContent(4);
        // The adapter is given the visibleItems list itself, which showCategories and
        // showCompanies fill later.
        PromoCouponsFilterAdapter promoCouponsFilterAdapter = new PromoCouponsFilterAdapter(getContext(), this.visibleItems);
        this.adapter = promoCouponsFilterAdapter;
        promoCouponsFilterAdapter.listener = this.itemListener;
        this.filterList.setItemAnimator(new DefaultItemAnimator());
        this.filterList.setLayoutManager(flexboxLayoutManager);
        this.filterList.setAdapter(this.adapter);
        this.categoryLabel = getContext().getString(R.string.window_promotional_coupons_dialog_category);
        this.companyLabel = getContext().getString(R.string.window_promotional_coupons_dialog_company);
        this.categoryView = (TextView) findViewById(R.id.filterCategoryView);
        this.companyView = (TextView) findViewById(R.id.filterCompanyView);
        confirmButton.setOnClickListener(this);
        this.categoryView.setOnClickListener(this);
        this.companyView.setOnClickListener(this);
        this.selectedColor = ColorUtils.getColor(getContext(), R.color.white);
        this.unselectedColor = ColorUtils.getColor(getContext(), R.color.medium_aquamarine);
        // The observer is kept so dismiss knows the listener was added; it removes it from the
        // container's current observer, since this one is merged into the window's on attach.
        ViewTreeObserver viewTreeObserver = dialogContainer.getViewTreeObserver();
        this.treeObserver = viewTreeObserver;
        viewTreeObserver.addOnGlobalLayoutListener(this.layoutListener);
        // The tab is filled only after the adapter, tab views, labels and colors exist, because
        // showCategories and showCompanies use all of them through updateTabs.
        if (this.categoryMode) {
            showCategories(false);
        } else {
            showCompanies(false);
        }
        // Scrolls to the first selected filter in the shown tab so it is visible on open. With
        // none selected, the list stays at the top.
        int size = this.visibleItems.size();
        for (int i = 0; i < size; i++) {
            if (this.visibleItems.get(i).isSelected) {
                flexboxLayoutManager.scrollToPosition(i);
                return;
            }
        }
    }

    @Override
    public void dismiss() {
        ViewTreeObserver viewTreeObserver = this.treeObserver;
        // treeObserver is set only in onCreate, so a dialog dismissed before it is created skips
        // the removal.
        if (viewTreeObserver != null) {
            viewTreeObserver = findViewById(R.id.dialogContainer).getViewTreeObserver();
            ColorUtils.removeOnGlobalLayoutListener(viewTreeObserver, this.layoutListener);
        }
        super.dismiss();
    }

    // Changes the tab parent's background while keeping its padding.
    public final void setTabBackground(View view, int backgroundRes) {
        // Setting a background drawable can apply that drawable's own padding, so the parent's
        // padding is read first and written back afterwards. A resource of 0 removes the
        // background. A tab whose parent is not a View is left unchanged.
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (parent != null) {
            int paddingLeft = parent.getPaddingLeft();
            int paddingTop = parent.getPaddingTop();
            int paddingRight = parent.getPaddingRight();
            int paddingBottom = parent.getPaddingBottom();
            parent.setBackgroundResource(backgroundRes);
            parent.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    public final void updateTabs() {
        setTabBackground(this.categoryView, this.categoryMode ? R.drawable.btn_bg_rect_and_oval_left_alpha : 0);
        setTabBackground(this.companyView, this.categoryMode ? 0 : R.drawable.btn_bg_rect_and_oval_right_alpha);
        this.categoryView.setTextColor(this.categoryMode ? this.selectedColor : this.unselectedColor);
        this.companyView.setTextColor(this.categoryMode ? this.unselectedColor : this.selectedColor);
        // Example: on the categories tab with 3 filters chosen, the category tab shows its label
        // followed by (3) and the company tab shows its plain label; with none chosen, both tabs
        // show plain labels.
        int selectedCount = getSelectedItems().size();
        this.categoryView.setText(this.categoryMode && selectedCount > 0 ? this.categoryLabel + " (" + selectedCount + ")" : this.categoryLabel);
        this.companyView.setText(!this.categoryMode && selectedCount > 0 ? this.companyLabel + " (" + selectedCount + ")" : this.companyLabel);
    }

    /**
     * onClick casts any listener to CallbackAdapter, so only that type can be set here.
     */
    public interface CouponFilterListener {
    }

    /**
     * The item listener handed to the filter adapter, which reaches this dialog through it.
     */
    public static class FilterListener implements PromoCouponsFilterAdapter.ItemListener {
        public final CouponFilterDialog dialog;

        public FilterListener(CouponFilterDialog dialog) {
            this.dialog = dialog;
        }
    }
}
