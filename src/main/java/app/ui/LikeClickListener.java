/*
 * Starts a like request for a company when its like button is tapped, but only while the container
 * is enabled. The adapter's click listener must be the companies window's handler. Through it, the
 * window's pendingLikes map, keyed by company id, blocks a second request for the same company.
 * The button is switched to a progress state and disabled, a progress bar is shown and the window
 * is marked loading, and only then is the request sent with a LikeRequestCallback.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicInteger;

import pl.elnezo.tapon.mobile.views.widgets.LikeButton;
import pl.elnezo.tapon.mobile.views.widgets.ShapeProgressDrawable;

import api.request.ApiRequests;
import app.model.Company;
import app.screens.CompaniesWindow;
import app.screens.LikeRequestCallback;
import androidx.core.view.ViewCompat;

public class LikeClickListener implements View.OnClickListener {

    public final Company item;
    public final CompaniesAdapter owner;
    public final ViewGroup container;

    public LikeClickListener(CompaniesAdapter owner, ViewGroup container, Company item) {
        this.owner = owner;
        this.container = container;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if(container.isEnabled()) {
            CompaniesAdapter.CompanyClickListener listener = owner.clickListener;
            if(listener != null) {
                Company company = item;
                CompaniesWindow.CompanyHandler handler = (CompaniesWindow.CompanyHandler) listener;
                // ignore taps while a like request for this company is pending
                if (handler.owner.pendingLikes.get(company.id) == null) {
                    LikeButton button = (LikeButton) v;
                    ShapeProgressDrawable.IndicatorState state = ShapeProgressDrawable.IndicatorState.PROGRESS;
                    button.progressDrawable.changeState(state);
                    // Flags the button as having transient state, so the list does not recycle
                    // this view while the request runs.
                    ViewCompat.setHasTransientState(button, true);
                    button.setEnabled(false);
                    CompaniesWindow window;
                    CompaniesWindow.PendingLike request = (window = handler.owner).new PendingLike(company, button);
                    window.pendingLikes.put(company.id, request);
                    CompaniesWindow screen = handler.owner;
                    (screen.companies.isEmpty() ? screen.progressBar : screen.footerProgressBar).setVisibility(View.VISIBLE);
                    screen.loading = true;
                    screen.getMainActivity().requestQueue.executeAsync(ApiRequests.markCompanyAsFavourite(request.company.id, true), new LikeRequestCallback(screen, screen, request));
                }
            }
        }
    }
}
