/*
 * Handles the folders request started from AddReceiptFragment. Each callback first calls
 * onListLoadFinished on the owner, and successful responses pass their JSON object to
 * applyFoldersResponse. In shouldRetry, an error code other than 1 puts the error message into the
 * owner's infoView and returns true.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class AddReceiptRequestCallback extends OwnedResponseHandler
{
  public final AddReceiptFragment owner;

  @Override
  public void onProgress(int progress)
  {
    AddReceiptFragment.onListLoadFinished(owner);
  }

  @Override
  public boolean shouldRetry(Exception error)
  {
    AddReceiptFragment.onListLoadFinished(this.owner);
    int errorCode = getErrorCode(error);
    // Code 1 skips the info text and returns whether this handler is a NearbyPlacesCallback; every
    // other code shows the message and returns true.
    if (errorCode != 1)
    {
      owner.infoView.setText(error.getMessage());
      return true;
    }
    int errorIndex = EnumTables.toZeroBased(errorCode);
    return (Object) this instanceof NearbyPlacesCallback;
  }

  @Override
  public void onResult(ApiResult result)
  {
    AddReceiptFragment.onListLoadFinished(owner);
    // A null result is ignored here, while onFinished passes its result on without this check.
    if (result != null)
      AddReceiptFragment.applyFoldersResponse(owner, result.getJsonObject());
  }

  @Override
  public void onFinished(ApiResult result)
  {
    AddReceiptFragment.onListLoadFinished(owner);
    AddReceiptFragment.applyFoldersResponse(this.owner, result.getJsonObject());
  }

  public AddReceiptRequestCallback(AddReceiptFragment fragment, BaseLocationFragment parentFragment)
  {
    super(parentFragment);
    this.owner = fragment;
  }
}
