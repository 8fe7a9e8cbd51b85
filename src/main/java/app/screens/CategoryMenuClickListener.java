/*
 * Shows a popup of category filters when its view is tapped and applies the choice to the shared
 * filter. The menu holds a fixed "all" entry with id 1, then one entry per category in
 * filterHolder.categories with id index plus 2. The selection handler maps ids back to list
 * positions, so the list must keep its order between building the menu and the tap. A choice sets
 * the label text and rewrites the isHidden flag of every category in that list.
 */
package app.screens;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.model.PurchaseCategory;
import pl.elnezo.tapon.mobile.R;

public class CategoryMenuClickListener implements View.OnClickListener {

    public final ReceiptsSearchWindow.SearchFilter filterHolder;
    public final ReceiptsSearchWindow activity;
    public final TextView categoryView;

    public CategoryMenuClickListener(ReceiptsSearchWindow activity, ReceiptsSearchWindow.SearchFilter filterHolder, TextView categoryView) {
        this.activity = activity;
        this.filterHolder = filterHolder;
        this.categoryView = categoryView;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(activity.getMainActivity(), v);
        // Id 1 is reserved for the "all" entry; category ids start at 2 so they never collide with
        // it or with id 0.
        popup.getMenu().add(0, 1, 0, R.string.window_receipts_search_filter_category_all);

        for (int i = 0; i < filterHolder.categories.size(); i++) {
            popup.getMenu().add(0, i + 2, 0, filterHolder.categories.get(i).name);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == 0) {
                    categoryView.setText(R.string.window_receipts_search_filter_category_none);

                    for (int i = 0; i < filterHolder.categories.size(); i++) {
                        PurchaseCategory category = filterHolder.categories.get(i);
                        category.isHidden = false;
                    }
                }
                else if (item.getItemId() == 1) {
                    categoryView.setText(R.string.window_receipts_search_filter_category_all);

                    for (int i = 0; i < filterHolder.categories.size(); i++) {
                        PurchaseCategory category = filterHolder.categories.get(i);
                        category.isHidden = true;
                    }
                }
                else {
                    // Example: with categories [A, B, C], tapping B gives id 3, so selected is 1;
                    // B gets isHidden true and A and C get false.
                    int selected = item.getItemId() - 2;
                    categoryView.setText(filterHolder.categories.get(selected).name);

                    for (int i = 0; i < filterHolder.categories.size(); i++) {
                        PurchaseCategory category = filterHolder.categories.get(i);
                        if (i == selected) {
                            category.isHidden = true;
                        }
                        else {
                            category.isHidden = false;
                        }
                    }
                }
                return true;
            }
        });

        popup.show();
    }
}
