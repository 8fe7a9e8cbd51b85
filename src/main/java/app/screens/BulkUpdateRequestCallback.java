/*
 * Completes a bulk enable or disable of a company's channels shown in FiltersWindow. Every
 * callback first calls finishRefresh on the window. On success each channel in companyChannels
 * takes the enabled value captured at construction, then the adapter is notified and system offers
 * are refreshed. Two error indexes show the server message through the main activity and return
 * true; all others return whether this handler is a NearbyPlacesCallback.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.CompanyChannels;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class BulkUpdateRequestCallback
    extends OwnedResponseHandler
{

    @Override
    public void onProgress(int progress)
    {
        FiltersWindow.finishRefresh(window);
    }

    @Override
    public boolean shouldRetry(Exception exception)
    {
        FiltersWindow.finishRefresh(window);
        // The error code is mapped through EnumTables.toZeroBased before matching, so the case
        // labels are zero-based indexes, not raw codes.
        switch (EnumTables.toZeroBased(getErrorCode(exception)))
        {
        default:
            return (Object) this instanceof NearbyPlacesCallback;

        case 268:
        case 269:
            window.getMainActivity().showMessage(exception.getMessage(), 34816, true);
            break;
        }
        return true;
    }

    @Override
    public void onFinished(ApiResult apiresult)
    {
        FiltersWindow.finishRefresh(window);
        // The flags are set only in onFinished, so a failed request leaves them unchanged.
        for (int i = 0; i < companyChannels.channels.size(); i++)
        {
            companyChannels.channels.get(i).isEnabled = enabled;
        }
        // Rows are redrawn once, after every flag is set, so one notification covers the whole
        // batch.
        window.adapter.notifyDataSetChanged();
        window.refreshSystemOffers();
    }

    public final FiltersWindow window;
    public final CompanyChannels companyChannels;
    public final boolean enabled;

    public BulkUpdateRequestCallback(FiltersWindow filterswindow, BaseLocationFragment basefragment, CompanyChannels companychannels, boolean isEnabled)
    {
        super(basefragment);
        window = filterswindow;
        companyChannels = companychannels;
        enabled = isEnabled;
    }
}
