/*
 * Handles the promotions request of MainPromotionsWindow. Every callback first ends the owner's
 * loading and refresh indicators, and success paths pass the reply's JSON array to
 * onPromotionsReceived. onResult marks the owner as cached when the reply came from cache, which
 * makes a later onFinished reload promotions instead of using its own array. Errors show inline
 * while no promotions are listed and as a message once some are.
 */
package app.screens;

import java.io.IOException;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class ConnectionAwareCallback extends OwnedResponseHandler {
	public final MainPromotionsWindow owner;
	public ConnectionAwareCallback(MainPromotionsWindow owner, BaseLocationFragment fragment) {
		super(fragment);

		this.owner = owner;
	}

	@Override
	public void onProgress(int id) {
		MainPromotionsWindow.finishLoading(owner);
		MainPromotionsWindow.stopRefreshing(owner);
	}

	@Override
	public void onFinished(ApiResult response) {
		MainPromotionsWindow.finishLoading(owner);
		MainPromotionsWindow.stopRefreshing(owner);

		if (owner.promotionsCached) {
			owner.reloadPromotions(false);
		} else {
			MainPromotionsWindow.onPromotionsReceived(owner, response.getJsonArray());
		}
	}

	@Override
	public void onResult(ApiResult apiResponse) {
		MainPromotionsWindow.finishLoading(owner);
		MainPromotionsWindow.stopRefreshing(owner);

		if (apiResponse == null) {
			return;
		}

		if (apiResponse.fromCache) {
			owner.promotionsCached = true;
		}

		MainPromotionsWindow.onPromotionsReceived(owner, apiResponse.getJsonArray());
	}

	@Override
	public boolean shouldRetry(Exception networkError) {
		MainPromotionsWindow.finishLoading(owner);
		MainPromotionsWindow.stopRefreshing(owner);

		// A lost connection only shows the connection-lost text when the list is empty. Otherwise
		// it returns false without any message.
		if (networkError instanceof IOException) {
			if (owner.promotions.isEmpty()) {
				owner.showInfo(owner.getString(R.string.connection_lost));
				return true;
			}
			return false;
		}

		int errorCodeAsEnum = getErrorCode(networkError);

		switch (EnumTables.toZeroBased(errorCodeAsEnum)) {
		// Zero-based codes 2 and 106 return false and show nothing; every other code shows the
		// server message.
		case 2:
		case 106:
			return false;
		default:
			break;
		}

		String message = networkError == null ? "" : networkError.getMessage();

		if (owner.promotions.isEmpty()) {
			owner.showInfo(message);
		} else {
			owner.getMainActivity().showMessage(message, 0x8800, true);
		}

		return true;
	}
}
