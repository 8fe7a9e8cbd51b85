/*
 * Shows a popup menu anchored to a loyalty card's menu button. The popup is built on the main
 * activity of the LoyaltyCardsWindow reached through the adapter's itemClickCallback. Clicks on
 * its entries go to a CompanyMenuItemListener that holds that window and the company.
 */
package app.ui;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import pl.elnezo.tapon.mobile.R;

import app.model.Company;
import app.screens.CompanyMenuItemListener;
import app.screens.LoyaltyCardsWindow;
import app.screens.LoyaltyCardsWindow.CompanyListener;

public class LoyaltyCardMenuClickListener implements View.OnClickListener
{
    public final LoyaltyCardsAdapter owner;
    public final Company item;

    public LoyaltyCardMenuClickListener(LoyaltyCardsAdapter owner, Company item)
    {
        super();
        
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public void onClick(View v)
    {
        // itemClickCallback must be a CompanyListener. Its fragment supplies the activity the
        // popup is built on.
        if (this.owner.itemClickCallback != null)
        {
            final Company item = this.item;
            final CompanyListener listener = (CompanyListener) this.owner.itemClickCallback;
            final LoyaltyCardsWindow parent = listener.fragment;
            
            final PopupMenu menu = new PopupMenu(parent.getMainActivity(), v);

            // The remove-from-my-programs entry, with item id 1, is added only when the company
            // has no transactions and has favourite shops. Otherwise the popup is still shown,
            // with no entries.
            if (!item.hasTransactions && item.hasFavouriteShops)
                menu.getMenu().add(Menu.NONE, 1, 0, R.string.window_loyalty_cards_adapter_remove_from_my_programs);
            
            menu.setOnMenuItemClickListener(new CompanyMenuItemListener(parent, item));
            menu.show();

        }
    }

}
