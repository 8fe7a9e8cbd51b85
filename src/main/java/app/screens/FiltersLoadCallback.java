/*
 * Receives the promotions request for a MyPromotionsWindow, and each callback first clears that
 * window's loading and refresh indicators. A result served from cache sets owner.cached, and its
 * JSON array is added at once. On finish, a window that saw cached data reloads its promotions;
 * otherwise the finished result's array is added directly. shouldRetry always returns false, so a
 * failed request is not retried.
 */
package app.screens;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FiltersLoadCallback extends OwnedResponseHandler {
    public final MyPromotionsWindow owner;

    public FiltersLoadCallback(MyPromotionsWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult result) {
        MyPromotionsWindow.resetLoading(owner);
        MyPromotionsWindow.stopRefreshing(owner);
        if (result != null) {

            if (result.fromCache) {
                owner.cached = true;
            }
            MyPromotionsWindow.addPromotions(owner, result.getJsonArray());
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        MyPromotionsWindow.resetLoading(owner);
        MyPromotionsWindow.stopRefreshing(owner);
        // cached is set in onResult when an earlier delivery came from the cache.
        if (owner.cached) {
            owner.reloadPromotions(false);
        } else {
            MyPromotionsWindow.addPromotions(owner, result.getJsonArray());
        }
    }

    @Override
    public boolean shouldRetry(Exception e) {
        MyPromotionsWindow.resetLoading(owner);
        MyPromotionsWindow.stopRefreshing(owner);
        int error = getErrorCode(e);
        int errorIndex = EnumTables.toZeroBased(error);
        return false;
    }

    @Override
    public void onProgress(int percent) {
        MyPromotionsWindow.resetLoading(owner);
        MyPromotionsWindow.stopRefreshing(owner);
    }
}
