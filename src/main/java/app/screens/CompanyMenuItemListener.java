/*
 * Reacts to the company popup menu. The item with id 1 shows the cards list's refresh spinner,
 * flags the window as loading, and sends a markCompanyAsFavourite request with false for this
 * company; a RefreshRequestCallback bound to the window handles the reply.
 */
package app.screens;

import android.view.MenuItem;

import api.request.ApiRequests;
import app.model.Company;
import androidx.appcompat.widget.PopupMenu;

public class CompanyMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final LoyaltyCardsWindow window;
    public final Company company;

    public CompanyMenuItemListener(LoyaltyCardsWindow window, Company company) {
        this.window = window;
        this.company = company;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 1) {
            LoyaltyCardsListFragment overlay = window.getCardsFragment();
            // The cards fragment may be absent, in which case the request is still sent without
            // the spinner.
            if (overlay != null) {
                overlay.refreshLayout.setRefreshing(true);
            }
            window.loading = true;
            window.getMainActivity().requestQueue.executeAsync(ApiRequests.markCompanyAsFavourite(company.id, false), new RefreshRequestCallback(window, window));
        }
        // Every item is reported as handled, including ids other than 1.
        return true;
    }
}
