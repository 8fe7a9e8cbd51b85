/*
 * Opens the nearby list's context menu for a long-pressed shop row. NearbyFragment is reached
 * through the adapter's itemCallback, which must be a ShopListener. The row is identified only by
 * the pressed view.
 */
package app.ui;

import android.view.View;
import android.widget.ListView;

import app.model.Place;
import app.screens.NearbyFragment;
import app.screens.NearbyFragment.ShopListener;

public class NearbyLongClickListener implements View.OnLongClickListener
{
    public final NearbyShopAdapter owner;

    public NearbyLongClickListener(NearbyShopAdapter owner, Place item) {
        super();
        this.owner = owner;
    }
    
    @Override
    public boolean onLongClick(View v)
    {
        if (this.owner.itemCallback != null)
        {
            final ShopListener listener = (ShopListener) this.owner.itemCallback;
            final NearbyFragment fragment = listener.fragment;
            
            // A loading fragment or a null listView returns false; a missing callback returns true
            // below, which consumes the press.
            if (!fragment.loading)
            {
                final ListView listView = fragment.listView;

                if (listView != null)
                    return listView.showContextMenuForChild(v);
            }

            return false;
        }
        
        return true;
    }

}
