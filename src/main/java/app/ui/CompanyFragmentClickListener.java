/*
 * Opens a VipRebateWindow for one company when its loyalty-card row is clicked. One listener is
 * built per bound item. A click reaches the hosting fragment through the adapter's
 * itemClickCallback, and that fragment's main activity shows the window.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Company;
import app.screens.BaseLocationFragment;
import app.screens.LoyaltyCardsWindow.CompanyListener;
import app.screens.VipRebateWindow;

public class CompanyFragmentClickListener implements View.OnClickListener
{
    public final LoyaltyCardsAdapter owner;
    public final Company item;

    public CompanyFragmentClickListener(LoyaltyCardsAdapter owner, Company item)
    {
        super();
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public void onClick(View v)
    {
        // itemClickCallback must be a CompanyListener whose fragment is a BaseLocationFragment.
        // Otherwise the casts fail.
        if (this.owner.itemClickCallback != null)
        {
            final Company item = this.item;
            final CompanyListener listener = (CompanyListener) this.owner.itemClickCallback;
            
            final BaseLocationFragment fragment = ((BaseLocationFragment) listener.fragment);

            final VipRebateWindow window = new VipRebateWindow();
            final Bundle args = new Bundle();
            // Only the company id goes to the window, in its arguments Bundle under the key
            // companyId.
            args.putLong("companyId", item.id);
            window.setArguments(args);
            
            fragment.getMainActivity().showWindow(
                    window,
                    true
            );
            
        }
    }
}
