/*
 * Handles the response to a gift card PIN window's shop lookup. Each callback first re-enables PIN
 * input. A received result is parsed into a Place, stored as the window's shop, and shown in a
 * summary with the company currency and the card value.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.Place;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class LoadCallback extends OwnedResponseHandler {

   public final GiftCardPinWindow owner;

   public LoadCallback(GiftCardPinWindow owner, BaseLocationFragment source) {
      super(source);
      this.owner = owner;
   }

   @Override
   public boolean shouldRetry(Exception ex) {
      GiftCardPinWindow.enablePinInput(owner);
      int errorCode = getErrorCode(ex);
      EnumTables.toZeroBased(errorCode);

      // The result depends only on the runtime class: it is false for a plain LoadCallback and
      // true only for a subclass that is also a NearbyPlacesCallback.
      return (Object) this instanceof NearbyPlacesCallback;
   }

   @Override
   public void onProgress(int messageResId) {
      GiftCardPinWindow.enablePinInput(owner);
   }

   @Override
   public void onFinished(ApiResult result) {
      GiftCardPinWindow.enablePinInput(owner);
      // The local variable shadows the field and refers to the same window.
      GiftCardPinWindow owner = this.owner;
      owner.shop = Place.fromJson(result.getJsonObject());
      owner.showSummary(owner.company.currency, owner.value, owner.shop);
   }

   @Override
   public void onResult(ApiResult result) {
      GiftCardPinWindow.enablePinInput(owner);
      // Only onResult checks for null; onFinished parses whatever result it receives.
      if (result != null) {
         GiftCardPinWindow owner = this.owner;
         owner.shop = Place.fromJson(result.getJsonObject());
         owner.showSummary(owner.company.currency, owner.value, owner.shop);
      }
   }
}
