/*
 * Handles the server's reply to sending a poll from the messages screen. On success it opens a
 * result window with a localized description. Failure and progress callbacks open nothing.
 */
package app.screens;

import android.os.Bundle;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

/**
 * Each outcome of sending a poll, including progress, dismisses the messages dialog first.
 */
public class MessagesPollSendCallback extends OwnedResponseHandler {
	public final MessagesFragment fragment;

	public MessagesPollSendCallback(MessagesFragment fragment, BaseLocationFragment owner) {
		super(owner);
		this.fragment = fragment;
	}

	@Override
	public void onFinished(ApiResult result) {
		MessagesFragment.dismissDialog(fragment);
		// Success opens a result screen tagged with the "pollSend" action.
		SuccessFragment successWindow = new SuccessFragment();
		Bundle extras = new Bundle();
		// The text comes from the fragment's string resources, so the fragment must still be
		// attached to its activity when this runs.
		extras.putString("desc", fragment.getString(R.string.window_messages_send_poll_success));
		extras.putString("action", "pollSend");
		successWindow.setArguments(extras);
		fragment.getMainActivity().showWindow(successWindow, true);
	}

	@Override
	public boolean shouldRetry(Exception e) {
		MessagesFragment.dismissDialog(fragment);
		getErrorCode(e);

		return (Object) this instanceof RetryableError;
	}

	@Override
	public void onProgress(int state) {
		MessagesFragment.dismissDialog(fragment);
	}
}
