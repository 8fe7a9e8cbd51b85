/*
 * Click handler for the date field of ReceiptsSearchWindow. It opens a popup menu with four date
 * ranges, anchored to the clicked view. The chosen item writes a dateFilter value into the
 * SearchFilter given at construction and shows the matching label in dateView. Both are changed in
 * place, so the search window sees the choice through its own filter object.
 */
package app.screens;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import pl.elnezo.tapon.mobile.R;

public class SearchDateClickListener
    implements View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        // Item ids 0 to 3 are the ones added below, and the id picks the filter value. For
        // example, item 2 sets dateFilter to 2 and shows the month label. Only the "all" entry
        // differs: id 0 maps to 4.
        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuitem)
            {
                switch (menuitem.getItemId())
                {
                case 0:
                    filter.dateFilter = 4;
                    dateView.setText(R.string.window_receipts_search_filter_date_all);
                    return true;
                case 1:
                    filter.dateFilter = 1;
                    dateView.setText(R.string.window_receipts_search_filter_date_week);
                    return true;
                case 2:
                    filter.dateFilter = 2;
                    dateView.setText(R.string.window_receipts_search_filter_date_month);
                    return true;
                case 3:
                    filter.dateFilter = 3;
                    dateView.setText(R.string.window_receipts_search_filter_date_year);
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
        menu.add(0, 0, 0, R.string.window_receipts_search_filter_date_all);
        menu.add(0, 1, 0, R.string.window_receipts_search_filter_date_week);
        menu.add(0, 2, 0, R.string.window_receipts_search_filter_date_month);
        menu.add(0, 3, 0, R.string.window_receipts_search_filter_date_year);
        popupmenu.setOnMenuItemClickListener(listener);
        popupmenu.show();
    }

    public final TextView dateView;
    public final ReceiptsSearchWindow.SearchFilter filter;
    public final ReceiptsSearchWindow owner;

    public SearchDateClickListener(ReceiptsSearchWindow receiptssearchwindow, ReceiptsSearchWindow.SearchFilter searchfilter, TextView textview)
    {
        owner = receiptssearchwindow;
        filter = searchfilter;
        dateView = textview;
    }
}
