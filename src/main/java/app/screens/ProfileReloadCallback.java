/*
 * Handles an account reload for UserProfileFragment2. Every outcome calls showPlaceholder, and
 * only a finished reply also tells the pager adapter that its data changed.
 */
package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

/**
 * Account reload handler for UserProfileFragment2. Tab 0's content is shown on every outcome.
 */
public class ProfileReloadCallback extends OwnedResponseHandler {

	public final UserProfileFragment2 owner;
	
	public ProfileReloadCallback(UserProfileFragment2 owner, BaseLocationFragment fragment) {
		super(fragment);
		this.owner = owner;
	}

	@Override
	public boolean shouldRetry(Exception e) {
		UserProfileFragment2.showPlaceholder(owner);
		// Returns true only when this handler is also a RetryableError.
		return ((Object) this) instanceof RetryableError;
	}

	@Override
	public void onProgress(int code) {
		UserProfileFragment2.showPlaceholder(owner);
	}

	@Override
	public void onFinished(ApiResult response) {
		UserProfileFragment2.showPlaceholder(owner);

		// The pager adapter may not exist yet, so it is checked for null first.
		if (owner.pagerAdapter != null) {
			owner.pagerAdapter.notifyDataSetChanged();
		}
	}

}
