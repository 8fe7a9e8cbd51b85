/*
 * Refresh handler for LoyaltyCardsWindow. Each callback hides the window's loading indicator, and
 * only success calls refreshCards. Errors show no message, and shouldRetry returns whether this
 * handler is a NearbyPlacesCallback.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class RefreshRequestCallback
    extends OwnedResponseHandler
{

    @Override
    public void onProgress(int i)
    {
        LoyaltyCardsWindow.hideLoading(owner);
    }

    @Override
    public boolean shouldRetry(Exception exception)
    {
        LoyaltyCardsWindow.hideLoading(owner);
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onFinished(ApiResult apiresult)
    {
        LoyaltyCardsWindow.hideLoading(owner);
        // Runs only on success, so a failed request leaves the cards as they were.
        owner.refreshCards();
    }

    public final LoyaltyCardsWindow owner;

    public RefreshRequestCallback(LoyaltyCardsWindow loyaltycardswindow, BaseLocationFragment basefragment)
    {
        super(basefragment);
        owner = loyaltycardswindow;
    }
}
