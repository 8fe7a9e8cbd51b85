/*
 * Handles the prize-list response for a company profile. Every callback first calls
 * onPrizesRequestFailed. A failure then hides the prizes overlay, while progress, result and
 * finish refresh it. A cached result sets refreshingPrizes, which makes onFinished request a fresh
 * load instead of applying the page; otherwise onFinished applies the page.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ProfileCallback extends OwnedResponseHandler {

   public final CompanyProfileFragment owner;

   public ProfileCallback(CompanyProfileFragment owner, BaseLocationFragment source) {
      super(source);
      this.owner = owner;
   }

   @Override
   public boolean shouldRetry(Exception ex) {
      CompanyProfileFragment fragment = owner;
      CompanyProfileFragment.onPrizesRequestFailed(fragment);
      OverlayCallbacks overlay = fragment.prizesFragment();

      // The cast assumes the overlay is a PrizesFragment; any other implementation throws
      // ClassCastException.
      if (overlay != null) {
         ((PrizesFragment) overlay).onHide();
      }
      int errorCode = getErrorCode(ex);
      EnumTables.toZeroBased(errorCode);

      // False for a plain ProfileCallback; true only for a subclass that is also a
      // NearbyPlacesCallback.
      return (Object) this instanceof NearbyPlacesCallback;
   }

   @Override
   public void onProgress(int messageResId) {
      CompanyProfileFragment fragment = owner;
      CompanyProfileFragment.onPrizesRequestFailed(fragment);
      CompanyProfileFragment.refreshFragment(fragment, fragment.prizesFragment());
   }

   @Override
   public void onResult(ApiResult result) {
      CompanyProfileFragment fragment = owner;
      CompanyProfileFragment.onPrizesRequestFailed(fragment);
      CompanyProfileFragment.refreshFragment(fragment, fragment.prizesFragment());

      if (result != null) {
         // Cached data is shown at once, and the flag asks for a fresh load later.
         if (result.fromCache) {
            owner.refreshingPrizes = true;
         }
         CompanyProfileFragment.onPrizesPageLoaded(owner, result.getJsonArray());
      }
   }

   @Override
   public void onFinished(ApiResult result) {
      CompanyProfileFragment fragment = owner;
      CompanyProfileFragment.onPrizesRequestFailed(fragment);
      CompanyProfileFragment.refreshFragment(fragment, fragment.prizesFragment());

      // refreshingPrizes is the flag that onResult sets when it received a cached result.
      if (owner.refreshingPrizes) {
         CompanyProfileFragment.refreshPrizes(owner, false);
      } else {
         CompanyProfileFragment.onPrizesPageLoaded(owner, result.getJsonArray());
      }
   }
}
