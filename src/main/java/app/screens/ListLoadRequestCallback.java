/*
 * Loads the help list for HelpFragment. Each callback first hides the fragment's progress. Results
 * are parsed from a JSON array into Quiz items by parseItems and then passed to updateItems.
 * Errors show no message, and shouldRetry returns whether this handler is a NearbyPlacesCallback.
 */
package app.screens;

import java.util.ArrayList;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.Quiz;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ListLoadRequestCallback extends OwnedResponseHandler
{
  public final HelpFragment helpFragment;

  @Override
  public void onResult(ApiResult result)
  {
    this.helpFragment.hideProgress();
    // A null result skips parsing, which leaves the current items in place.
    if (result != null)
    {
      ArrayList<Quiz> items = this.helpFragment.parseItems(result.getJsonArray());
      HelpFragment.updateItems(this.helpFragment, items);
    }
  }

  @Override
  public void onProgress(int progress)
  {
    this.helpFragment.hideProgress();
  }

  @Override
  public boolean shouldRetry(Exception error)
  {
    this.helpFragment.hideProgress();
    int errorCode = getErrorCode(error);
    int index = EnumTables.toZeroBased(errorCode);
    return (Object) this instanceof NearbyPlacesCallback;
  }

  @Override
  public void onFinished(ApiResult result)
  {
    this.helpFragment.hideProgress();
    // Unlike onResult, there is no null check here; onFinished relies on its result being present.
    ArrayList<Quiz> items = this.helpFragment.parseItems(result.getJsonArray());
    HelpFragment.updateItems(this.helpFragment, items);
  }

  public ListLoadRequestCallback(HelpFragment fragment, BaseLocationFragment parentFragment)
  {
    super(parentFragment);
    this.helpFragment = fragment;
  }
}
