/*
 * Click handler for the distance field of PlacesSearchWindow. It opens a popup menu with four
 * distance ranges, anchored to the clicked view. The chosen item writes a distanceFilter value
 * into the SearchFilter given at construction and shows the matching label in distanceView. Both
 * are changed in place, so the search window sees the choice through its own filter object.
 */
package app.screens;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import pl.elnezo.tapon.mobile.R;

public class SearchDistanceClickListener
    implements View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        // Item ids 0 to 3 are the ones added below, and the id picks the filter value. For
        // example, item 1 sets distanceFilter to 1 and shows the "ten" label. Only the "all" entry
        // differs: id 0 maps to 4.
        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuitem)
            {
                switch (menuitem.getItemId())
                {
                case 0:
                    filter.distanceFilter = 4;
                    distanceView.setText(R.string.window_places_search_filter_distance_all);
                    return true;
                case 1:
                    filter.distanceFilter = 1;
                    distanceView.setText(R.string.window_places_search_filter_distance_ten);
                    return true;
                case 2:
                    filter.distanceFilter = 2;
                    distanceView.setText(R.string.window_places_search_filter_distance_hundred);
                    return true;
                case 3:
                    filter.distanceFilter = 3;
                    distanceView.setText(R.string.window_places_search_filter_distance_thousand);
                    return true;
                default:
                    // Unknown ids are consumed without changing the filter or the label.
                    return true;
                }
            }
        };
        // The popup uses the owner's main activity as context and is anchored to the clicked view.
        PopupMenu popupmenu = new PopupMenu(owner.getMainActivity(), view);
        Menu menu = popupmenu.getMenu();
        // These ids must match the switch above: each new option needs both a menu.add and a case.
        menu.add(0, 0, 0, R.string.window_places_search_filter_distance_all);
        menu.add(0, 1, 0, R.string.window_places_search_filter_distance_ten);
        menu.add(0, 2, 0, R.string.window_places_search_filter_distance_hundred);
        menu.add(0, 3, 0, R.string.window_places_search_filter_distance_thousand);
        popupmenu.setOnMenuItemClickListener(listener);
        popupmenu.show();
    }

    public final TextView distanceView;
    public final PlacesSearchWindow.SearchFilter filter;
    public final PlacesSearchWindow owner;

    public SearchDistanceClickListener(PlacesSearchWindow placessearchwindow, PlacesSearchWindow.SearchFilter searchfilter, TextView textview)
    {
        owner = placessearchwindow;
        filter = searchfilter;
        distanceView = textview;
    }
}
