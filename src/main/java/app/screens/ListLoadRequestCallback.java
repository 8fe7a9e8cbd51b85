package app.screens;

import java.util.ArrayList;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.Quiz;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Loads the help items into HelpFragment. Every outcome hides its progress first.
 */
public class ListLoadRequestCallback extends OwnedResponseHandler
{
  public final HelpFragment helpFragment;

  @Override
  public void onResult(ApiResult paramApiResult)
  {
    this.helpFragment.hideProgress();
    // A null result leaves the current items in place.
    if (paramApiResult != null)
    {
      ArrayList<Quiz> localArrayList = this.helpFragment.parseItems(paramApiResult.getJsonArray());
      HelpFragment.updateItems(this.helpFragment, localArrayList);
    }
  }

  @Override
  public void onProgress(int paramInt)
  {
    this.helpFragment.hideProgress();
  }

  /**
   * Errors count as handled only when this object is a NearbyPlacesCallback.
   */
  @Override
  public boolean shouldRetry(Exception paramException)
  {
    this.helpFragment.hideProgress();
    int i = getErrorCode(paramException);
    int j = EnumTables.toZeroBased(i);
    return (Object) this instanceof NearbyPlacesCallback;
  }

  @Override
  public void onFinished(ApiResult paramApiResult)
  {
    this.helpFragment.hideProgress();
    // Unlike onResult, there is no null check here, so a result is expected.
    ArrayList<Quiz> localArrayList = this.helpFragment.parseItems(paramApiResult.getJsonArray());
    HelpFragment.updateItems(this.helpFragment, localArrayList);
  }

  public ListLoadRequestCallback(HelpFragment paramHelpFragment, BaseLocationFragment paramBaseFragment)
  {
    super(paramBaseFragment);
    this.helpFragment = paramHelpFragment;
  }
}
