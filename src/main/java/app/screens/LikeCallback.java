/*
 * Handles the server reply to a like request made from a company profile screen by setting the
 * like button's final icon. Failure and progress reports both put back the stroke outline icon.
 * Success shows the white icon, posts a CallbackClearTask on the fragment's handler 600 ms later
 * and shows an added-to-places toast.
 */
package app.screens;

import android.widget.ImageView;
import android.widget.Toast;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import pl.elnezo.tapon.mobile.R;

/**
 * Like-request reply. Every outcome resets likeInProgress and stops the button animation.
 */
public class LikeCallback extends OwnedResponseHandler {

	public final CompanyProfileFragment fragment;
	public final ImageView likeButton;
	
	public LikeCallback(CompanyProfileFragment fragment, BaseLocationFragment owner, ImageView likeButton) {
		super(owner);
		this.fragment = fragment;
		this.likeButton = likeButton;
	}

	@Override
	public boolean shouldRetry(Exception e) {
		fragment.likeInProgress = false;
		CompanyProfileFragment.stopAnimation(fragment, likeButton);
		likeButton.setImageResource(R.drawable.ic_like_stroke_36dp);
		
		return ((Object) this) instanceof RetryableError;
	}

	@Override
	public void onProgress(int code) {
		// Any progress code is treated as an end state, so the button looks the same as after a
		// failure.
		fragment.likeInProgress = false;
		CompanyProfileFragment.stopAnimation(fragment, likeButton);
		likeButton.setImageResource(R.drawable.ic_like_stroke_36dp);
	}

	@Override
	public void onFinished(ApiResult response) {
		fragment.likeInProgress = false;
		CompanyProfileFragment.stopAnimation(fragment, likeButton);
		likeButton.setImageResource(R.drawable.ic_like_white_36dp);
		

		// The task is stored on the fragment before posting, so retryRunnable refers to the
		// pending delayed task.
		fragment.retryRunnable = new CallbackClearTask(fragment);
		fragment.handler.postDelayed(fragment.retryRunnable, 600);

		Toast.makeText(fragment.getMainActivity(), fragment.getString(R.string.window_company_profile_added_to_places), Toast.LENGTH_SHORT).show();
	}

}
