/*
 * Opens the phone dialer with a shop's telephone number when its dial control is clicked. The
 * CompanyShopsWindow that starts the dialer activity is reached through the adapter's
 * selectionListener.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.model.Place;
import app.screens.CompanyShopsWindow;
import app.screens.CompanyShopsWindow.ShopCallback;

public class DialClickListener implements View.OnClickListener
{
    public final ShopListAdapter owner;
    public final Place item;

    public DialClickListener(ShopListAdapter owner, Place item) {
        super();
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public void onClick(View v)
    {
        // Nothing happens unless selectionListener is set, and it must be a ShopCallback.
        if (this.owner.selectionListener != null)
        {
            final Place place = this.item;
            final ShopCallback listener = (ShopCallback) this.owner.selectionListener;
            final CompanyShopsWindow fragment = listener.fragment;
            
            try
            {
                // ACTION_DIAL only fills in the number in the dialer; the user still has to place
                // the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);

                callIntent.setData(Uri.parse("tel:" + place.telephone));

                // Any exception from starting the activity, such as no app handling the intent, is
                // caught, so the click then has no visible effect.
                fragment.startActivity(callIntent);
            }
            catch (Exception ex)
            {
            }

        }
    }

}
