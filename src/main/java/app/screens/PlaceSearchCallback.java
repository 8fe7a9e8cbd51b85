/*
 * Handles the place search reply for PlaceChooserFragment. Every callback first calls
 * onSearchFinished on the window. onResult and onFinished then pass the reply's JSON array to
 * showSearchResults.
 */
package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class PlaceSearchCallback extends OwnedResponseHandler {

    public final PlaceChooserFragment window;

    public PlaceSearchCallback(PlaceChooserFragment placeChooserFragment, BaseLocationFragment fragment) {
        super(fragment);
        window = placeChooserFragment;
    }

    @Override
    public void onProgress(int httpStatusCode) {
        PlaceChooserFragment.onSearchFinished(window);
    }

    @Override
    public void onResult(ApiResult response) {
        PlaceChooserFragment.onSearchFinished(window);
        // onResult can receive a null result, so results are shown only when one arrives.
        if (response != null) {
            PlaceChooserFragment.showSearchResults(window, response.getJsonArray());
        }
    }

    @Override
    public void onFinished(ApiResult response) {
        PlaceChooserFragment.onSearchFinished(window);
        PlaceChooserFragment.showSearchResults(window, response.getJsonArray());
    }

    @Override
    public boolean shouldRetry(Exception e) {
        PlaceChooserFragment.onSearchFinished(window);
        // Returns true only when this handler is also a RetryableError.
        return (Object) this instanceof RetryableError;
    }
}
