/*
 * Opens the search list's context menu for a long-pressed place row. The item argument is not
 * stored; the row is identified only by the pressed view passed to showContextMenuForChild.
 */
package app.ui;

import android.view.View;
import android.widget.ListView;

import app.model.Place;
import app.screens.PlacesSearchWindow;
import app.screens.PlacesSearchWindow.ShopWebListener;

public class ListContextMenuLongClickListener implements View.OnLongClickListener
{
    public final PlacesListAdapter owner;

    public ListContextMenuLongClickListener(PlacesListAdapter owner, Place item) {
        super();
        this.owner = owner;
    }
    
    @Override
    public boolean onLongClick(View v)
    {
        if (this.owner.selectionListener != null)
        {
            final ShopWebListener listener = (ShopWebListener) this.owner.selectionListener;
            final PlacesSearchWindow window = listener.outer;
            
            // While the window is loading, or when its listView is null, the press is reported as
            // not consumed.
            if (!window.loading)
            {
                final ListView listView = window.listView;

                if (listView != null)
                    return listView.showContextMenuForChild(v);
            }

            return false;
        }
        
        // With no selectionListener set, true is returned, so the press is consumed and no menu
        // appears.
        return true;
    }

}
