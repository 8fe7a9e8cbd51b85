/*
 * Copies the filter values edited in a dialog into the fragment's live search filter when a dialog
 * button is pressed. It then restarts the search and dismisses the dialog.
 */
package app.screens;

import android.content.DialogInterface;

public class FilterDialogClickListener implements DialogInterface.OnClickListener {
    public final PlacesSearchWindow fragment;
    public final PlacesSearchWindow.SearchFilter source;

    public FilterDialogClickListener(PlacesSearchWindow fragment, PlacesSearchWindow.SearchFilter source) {
        this.fragment = fragment;
        this.source = source;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlacesSearchWindow fragment = this.fragment;
        PlacesSearchWindow.SearchFilter filter = this.source;
        fragment.searchFilter.isFavourite = filter.isFavourite;
        fragment.searchFilter.distanceFilter = filter.distanceFilter;
        // The source list is read by the same index as the fragment's list, so it must hold at
        // least as many industries, in the same order.
        for (int i = 0; i < fragment.searchFilter.industries.size(); i++) {
            fragment.searchFilter.industries.get(i).selected = filter.industries.get(i).selected;
        }
        fragment.restartSearch(false);
        dialog.dismiss();
    }
}
