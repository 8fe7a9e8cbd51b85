/*
 * Copies a checkbox state into a search filter's isFavourite flag. Only the filter is kept; the
 * window argument is not stored.
 */
package app.screens;

import android.widget.CompoundButton;

public class FavouriteFilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final PlacesSearchWindow.SearchFilter filter;

    public FavouriteFilterCheckListener(PlacesSearchWindow window, PlacesSearchWindow.SearchFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.filter.isFavourite = isChecked;
    }
}
