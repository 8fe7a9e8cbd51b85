/*
 * Handles a shop-list response for the shop map. Each callback first hides the map's progress
 * indicator, and results go to handleShopsResponse. A cached result sets compactMode, after which
 * onFinished calls onUserHidden instead of handling the shops again. A failure returns true only
 * for a subclass that is also a NearbyPlacesCallback.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.data.EnumTables;

public class ResultCallback extends OwnedResponseHandler {

   public final ShopMapFragment owner;

   public ResultCallback(ShopMapFragment owner, BaseLocationFragment source) {
      super(source);
      this.owner = owner;
   }

   @Override
   public boolean shouldRetry(Exception ex) {
      ShopMapFragment.hideProgress(this.owner);
      int errorCode = this.getErrorCode(ex);
      EnumTables.toZeroBased(errorCode);

      return (Object) this instanceof NearbyPlacesCallback;
   }

   @Override
   public void onProgress(int messageResId) {
      ShopMapFragment.hideProgress(this.owner);
   }

   @Override
   public void onResult(ApiResult result) {
      ShopMapFragment.hideProgress(this.owner);
      if (result != null) {
         // compactMode stays set for the onFinished check below.
         if (result.fromCache) {
            this.owner.compactMode = true;
         }

         ShopMapFragment.handleShopsResponse(this.owner, result.getJsonArray());
      }
   }

   @Override
   public void onFinished(ApiResult result) {
      ShopMapFragment.hideProgress(this.owner);
      // Once compactMode is set, the finished result is not handled here; onUserHidden runs
      // instead.
      if (this.owner.compactMode) {
         this.owner.onUserHidden();
      } else {
         ShopMapFragment.handleShopsResponse(this.owner, result.getJsonArray());
      }

   }
}
