package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Loads receipt folders into AddReceiptFragment. Every outcome first ends its list-loading state.
 */
public class AddReceiptRequestCallback extends OwnedResponseHandler
{
  public final AddReceiptFragment owner;

  @Override
  public void onProgress(int paramInt)
  {
    AddReceiptFragment.onListLoadFinished(owner);
  }

  @Override
  public boolean shouldRetry(Exception paramException)
  {
    AddReceiptFragment.onListLoadFinished(this.owner);
    int i = getErrorCode(paramException);
    // Any code other than 1 puts the server message in the info view and counts as handled. Code 1
    // counts as handled only for a NearbyPlacesCallback.
    if (i != 1)
    {
      AddReceiptFragment localAddReceiptFragment = owner;
      String str = paramException.getMessage();
      localAddReceiptFragment.infoView.setText(str);
      return true;
    }
    int j = EnumTables.toZeroBased(i);
    return (Object) this instanceof NearbyPlacesCallback;
  }

  @Override
  public void onResult(ApiResult paramApiResult)
  {
    AddReceiptFragment.onListLoadFinished(owner);
    // A null result leaves the folders as they are. onFinished has no such check.
    if (paramApiResult != null)
      AddReceiptFragment.applyFoldersResponse(owner, paramApiResult.getJsonObject());
  }

  @Override
  public void onFinished(ApiResult paramApiResult)
  {
    AddReceiptFragment.onListLoadFinished(owner);
    AddReceiptFragment.applyFoldersResponse(this.owner, paramApiResult.getJsonObject());
  }

  public AddReceiptRequestCallback(AddReceiptFragment paramAddReceiptFragment, BaseLocationFragment paramBaseFragment)
  {
    super(paramBaseFragment);
    this.owner = paramAddReceiptFragment;
  }
}
