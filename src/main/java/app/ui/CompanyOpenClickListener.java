/*
 * Opens the company profile for a place row when it is clicked. The adapter's selectionListener
 * must be a ShopWebListener, and its outer PlacesSearchWindow shows the profile of the place's
 * company. Clicks are ignored while no listener is set.
 */
package app.ui;

import android.view.View;

import app.model.Place;
import app.screens.PlacesSearchWindow;
import app.screens.PlacesSearchWindow.ShopWebListener;

public class CompanyOpenClickListener implements View.OnClickListener
{
    public final PlacesListAdapter owner;
    public final Place item;

    public CompanyOpenClickListener(PlacesListAdapter owner, Place item)
    {
        super();
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public void onClick(View v)
    {
        if (this.owner.selectionListener != null)
        {
            final ShopWebListener listener = (ShopWebListener) this.owner.selectionListener;
            final PlacesSearchWindow window = listener.outer;

            window.showCompanyProfile(this.item.company);
        }
    }

}
