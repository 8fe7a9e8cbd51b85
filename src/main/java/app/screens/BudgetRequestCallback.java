package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Loads folder details into ReceiptsFolderDetailsFragment. Every outcome marks the first load as
 * done.
 */
public class BudgetRequestCallback extends OwnedResponseHandler
{
  public final ReceiptsFolderDetailsFragment owner;

  public BudgetRequestCallback(ReceiptsFolderDetailsFragment paramReceiptsFolderDetailsFragment, BaseLocationFragment paramBaseFragment)
  {
    super(paramBaseFragment);
    this.owner = paramReceiptsFolderDetailsFragment;
  }

  @Override
  public void onProgress(int paramInt)
  {
    ReceiptsFolderDetailsFragment.onFirstLoadDone(this.owner);
  }

  @Override
  public void onResult(ApiResult paramApiResult)
  {
    ReceiptsFolderDetailsFragment.onFirstLoadDone(this.owner);
    // A null result leaves the folder unchanged. onFinished has no such check.
    if (paramApiResult != null)
      ReceiptsFolderDetailsFragment.handleFolderResponse(this.owner, paramApiResult.getJsonObject());
  }

  @Override
  public void onFinished(ApiResult paramApiResult)
  {
    ReceiptsFolderDetailsFragment.onFirstLoadDone(this.owner);
    ReceiptsFolderDetailsFragment.handleFolderResponse(this.owner, paramApiResult.getJsonObject());
  }

  /**
   * Errors count as handled only for a NearbyPlacesCallback.
   */
  @Override
  public boolean shouldRetry(Exception paramException)
  {
    ReceiptsFolderDetailsFragment.onFirstLoadDone(this.owner);
    return (Object) this instanceof NearbyPlacesCallback;
  }
}
