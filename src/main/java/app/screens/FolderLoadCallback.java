/*
 * Delivers a folder-details response to ReceiptsFolderDetailsFragment. Each callback first calls
 * onFirstLoadDone on the owner. onResult and onFinished then hand the JSON object to
 * handleFolderResponse, and onResult does so only when the result is non-null. shouldRetry has no
 * error-specific handling and returns whether this handler is a NearbyPlacesCallback.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FolderLoadCallback extends OwnedResponseHandler
{
  public final ReceiptsFolderDetailsFragment owner;

  public FolderLoadCallback(ReceiptsFolderDetailsFragment fragment, BaseLocationFragment parentFragment)
  {
    super(parentFragment);
    this.owner = fragment;
  }

  @Override
  public void onProgress(int progress)
  {
    ReceiptsFolderDetailsFragment.onFirstLoadDone(this.owner);
  }

  @Override
  public void onResult(ApiResult result)
  {
    ReceiptsFolderDetailsFragment.onFirstLoadDone(this.owner);
    // onResult may receive null, so the guard is here; onFinished reads its result directly.
    if (result != null)
      ReceiptsFolderDetailsFragment.handleFolderResponse(this.owner, result.getJsonObject());
  }

  @Override
  public void onFinished(ApiResult result)
  {
    ReceiptsFolderDetailsFragment.onFirstLoadDone(this.owner);
    ReceiptsFolderDetailsFragment.handleFolderResponse(this.owner, result.getJsonObject());
  }

  @Override
  public boolean shouldRetry(Exception error)
  {
    ReceiptsFolderDetailsFragment.onFirstLoadDone(this.owner);
    return (Object) this instanceof NearbyPlacesCallback;
  }
}
