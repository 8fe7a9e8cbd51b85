/*
 * Opens a popup menu with an "all industries" entry followed by each industry from the search
 * filter, then applies the picked entry. Item id 0 means all, and id i+1 maps to industries[i].
 * The choice updates the filter label and the selected flags on the shared Category objects held
 * in filterData.
 */
package app.screens;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.model.Category;
import pl.elnezo.tapon.mobile.R;

public class IndustryFilterClickListener implements View.OnClickListener {
    public final PlacesSearchWindow parent;
    public final PlacesSearchWindow.SearchFilter filterData;
    public final TextView filterLabel;

    public IndustryFilterClickListener(final PlacesSearchWindow parent,
                                       final PlacesSearchWindow.SearchFilter filterData,
                                       final TextView filterLabel) {
        this.parent = parent;
        this.filterData = filterData;
        this.filterLabel = filterLabel;
    }

    @Override
    public void onClick(final View v) {
        final PopupMenu popup = new PopupMenu(parent.getMainActivity(), v);
        popup.getMenu().add(0, 0, 0, R.string.window_places_search_filter_industry_all);

        // Ids are offset by one so that id 0 stays free for the "all" entry; with three industries
        // the ids are 1, 2 and 3.
        for (int i = 0; i < filterData.industries.size(); i++) {
            popup.getMenu().add(0, i + 1, 0, filterData.industries.get(i).name);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // Choosing "all" clears every selected flag instead of setting them, so no single
                // industry stays marked.
                if (item.getItemId() == 0) {
                    filterLabel.setText(R.string.window_places_search_filter_industry_all);

                    for (int i = 0; i < filterData.industries.size(); i++) {
                        final Category category = filterData.industries.get(i);
                        category.selected = false;
                    }
                } else {
                    // This undoes the offset: item id 2 selects industries[1], and the loop leaves
                    // exactly that one category selected.
                    final int index = item.getItemId() - 1;
                    filterLabel.setText(filterData.industries.get(index).name);

                    for (int i = 0; i < filterData.industries.size(); i++) {
                        final Category category = filterData.industries.get(i);

                        if (i == index) {
                            category.selected = true;
                        } else {
                            category.selected = false;
                        }
                    }
                }

                return true;
            }
        });

        popup.show();
    }
}
