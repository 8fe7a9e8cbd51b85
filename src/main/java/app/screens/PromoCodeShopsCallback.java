/*
 * Loads shops for PromotionalCodeFragment. Every callback first ends loading and stops refreshing.
 * An early result appends its shops and sets reloadAll when it came from the cache. The finished
 * reply then either reloads everything or appends its own shops.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PromoCodeShopsCallback extends OwnedResponseHandler {
    public final PromotionalCodeFragment fragment;

    public PromoCodeShopsCallback(PromotionalCodeFragment fragment, BaseLocationFragment owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResult result) {
        PromotionalCodeFragment.finishLoading(this.fragment);
        this.fragment.stopRefreshing();
        if (result != null) {
            // A cached result sets reloadAll, so the finished reply calls reload(false) instead of
            // appending more shops after the cached ones.
            if (result.fromCache) {
                this.fragment.reloadAll = true;
            }
            PromotionalCodeFragment.appendShops(this.fragment, result.getJsonArray());
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        PromotionalCodeFragment.finishLoading(this.fragment);
        this.fragment.stopRefreshing();
        PromotionalCodeFragment fragment = this.fragment;
        // With reloadAll set, the finished reply's own shops are not appended; reload(false)
        // fetches the list again.
        if (fragment.reloadAll) {
            fragment.reload(false);
        } else {
            PromotionalCodeFragment.appendShops(this.fragment, result.getJsonArray());
        }
    }

    @Override
    public void onProgress(int progress) {
        PromotionalCodeFragment.finishLoading(this.fragment);
        this.fragment.stopRefreshing();
    }

    @Override
    public boolean shouldRetry(Exception error) {
        PromotionalCodeFragment.finishLoading(this.fragment);
        this.fragment.stopRefreshing();
        int errorCode = getErrorCode(error);
        int mapped = EnumTables.toZeroBased(errorCode);
        // Returns true only when this handler is also a NearbyPlacesCallback, whatever the mapped
        // error code is.
        return (Object) this instanceof NearbyPlacesCallback;
    }
}
