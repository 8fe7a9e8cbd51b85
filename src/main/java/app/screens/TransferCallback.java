/*
 * Passes the JSON array from a response to PlacesSearchWindow.setIndustries for the owning search
 * window. onResult does this only for a non-null response, and onFinished does it as well.
 */
package app.screens;

import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class TransferCallback extends OwnedResponseHandler {
    @Override
    public void onResult(final ApiResult response) {
            if (response != null)
                PlacesSearchWindow.setIndustries(owner,response.getJsonArray());
    }

    @Override
    public void onFinished(final ApiResult response) {
        PlacesSearchWindow.setIndustries(owner,response.getJsonArray());
    }


    /**
     * The screen goes to the superclass, and owner is kept for setIndustries.
     */
    public TransferCallback(final PlacesSearchWindow owner, final BaseLocationFragment screen) {
        super(screen);
        this.owner = owner;
    }

    public final PlacesSearchWindow owner;
}
