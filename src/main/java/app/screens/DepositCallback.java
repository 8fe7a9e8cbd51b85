/*
 * Handles the response to a cards request made for MyCardsFragment. Each callback first clears the
 * owner's loading indicator and pull-to-refresh spinner through its static helpers, then results
 * that arrive are passed as a JSON array to showCards.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class DepositCallback extends OwnedResponseHandler {
  public final MyCardsFragment owner;

  public DepositCallback(MyCardsFragment owner,
      BaseLocationFragment context) {
    super(context);
    this.owner = owner;
  }

  @Override
  public boolean shouldRetry(Exception e) {
    MyCardsFragment.clearLoading(owner);
    MyCardsFragment.stopRefreshing(owner);
    int errorCode = getErrorCode(e);
    // The switch has only a default branch, so the answer depends on the runtime type of this
    // handler, not on the error code.
    switch (errorCode) {
    default:
      return (Object) this instanceof NearbyPlacesCallback;
    }
  }

  @Override
  public void onProgress(int statusCode) {
    MyCardsFragment.clearLoading(owner);
    MyCardsFragment.stopRefreshing(owner);
  }

  @Override
  public void onResult(ApiResult result) {
    MyCardsFragment.clearLoading(owner);
    MyCardsFragment.stopRefreshing(owner);
    // A null result only clears the indicators and leaves the shown cards as they are.
    if (result != null) {
      MyCardsFragment.showCards(owner, result.getJsonArray());
    }
  }

  @Override
  public void onFinished(ApiResult result) {
    MyCardsFragment.clearLoading(owner);
    MyCardsFragment.stopRefreshing(owner);
    MyCardsFragment.showCards(owner, result.getJsonArray());
  }

}
