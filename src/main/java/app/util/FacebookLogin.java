/*
 * Drives a Facebook SDK login and then sends the resulting token to the app's server. A
 * LoginSession records which operation is pending and starts a fresh login. When the SDK reports
 * success, it posts the token to either a setAccessToken or a connect endpoint behind a
 * non-cancelable spinner. Cancels, errors and the server's replies are passed to the session's
 * result handler only while it is attached. release unregisters the SDK callback and drops the
 * activity and fragment.
 */
package app.util;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.json.MapUtils;
import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.ResponseHandler;
import app.screens.BaseLocationFragment;


import java.util.Arrays;
import java.util.List;

import pl.elnezo.tapon.mobile.MainActivity;

public class FacebookLogin {
	/**
	 * Read permissions requested on every login.
	 */
	public final static List<String> FACEBOOK_PERMISSIONS =
			Arrays.asList(new String[] { "email", "user_birthday", "user_location" });

	/**
	 * Provides state isolation for Facebook login while it's happening.
	 */
	public static class LoginSession {
		public MainActivity activity;
		public BaseLocationFragment fragment;
		public ProgressDialog progressDialog;
		public CallbackManager callbackManager;
		public String loadingMessage;
		/**
		 * One of the OPERATION_ constants; it selects what the SDK success callback does, and
		 * restoreState can reload it from the "action" key.
		 */
		public int pendingAction;
		public ResponseHandler resultHandler;

		public LoginSession(MainActivity activity, BaseLocationFragment fragment, ResponseHandler resultHandler, String loadingMessage) {
			this.activity = activity;
			this.fragment = fragment;
			this.pendingAction = OPERATION_NONE;
			this.resultHandler = resultHandler;
			this.loadingMessage = loadingMessage;

			// Initializes the SDK only when it is not yet initialized, before the LoginManager
			// calls below.
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.setAutoInitEnabled(true);
				FacebookSdk.fullyInitialize();
			}

			// A new callback manager per session; the anonymous callback below reads pendingAction
			// and the other fields of this session when the SDK reports back.
			callbackManager = CallbackManager.Factory.create();

			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult result) {

					// A token check reports success with a null response and contacts no server;
					// with OPERATION_NONE no branch matches and nothing happens.
					if (pendingAction == OPERATION_CHECK_ACCESS_TOKEN) {
						deliverSuccess(LoginSession.this, null);
					} else if (pendingAction == OPERATION_CONNECT || pendingAction == OPERATION_LOGIN_AND_CONNECT) {
						connectFacebook(LoginSession.this,
								result.getAccessToken().getToken(), result.getAccessToken().getUserId());

					} else if (pendingAction == OPERATION_SET_ACCESS_TOKEN) {
						String accessToken = result.getAccessToken().getToken();

						// Without an activity there is no dialog or request queue, so failure is
						// reported with a null exception.
						if (activity == null) {
							notifyError(null);
							return;
						}
						progressDialog = new ProgressDialog(activity);
						progressDialog.setMessage(LoginSession.this.loadingMessage);
						progressDialog.setIndeterminate(false);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
						progressDialog.show();

						// The callback dismisses the dialog shown above and forwards the server's
						// reply to this session's handler.
						activity.requestQueue.executeAsync(
								new ApiRequest(
										"Account/Social/Facebook/setAccessToken",
										MapUtils.singletonMap("facebookAccessToken", accessToken),
										null, null),
								new FacebookAccessTokenCallback(LoginSession.this, null));
					}
				}

				@Override
				public void onCancel() {
					// A cancelled login reaches the handler as error code 0.
					deliverFailure(LoginSession.this, 0);
				}

				@Override
				public void onError(FacebookException exception) {
					notifyError(exception);
				}
			});
		}

		/**
		 * Passes the exception, possibly null, to the handler's shouldRetry and ignores its
		 * result; nothing happens when the handler is absent or detached.
		 */
		public final void notifyError(Exception exception) {
			if (resultHandler != null && resultHandler.isAttached())
				resultHandler.shouldRetry(exception);
		}

		/**
		 * A null bundle leaves pendingAction unchanged.
		 */
		public void restoreState(Bundle savedState) {
			if (savedState != null)
				this.pendingAction = savedState.getInt("action");
		}

		/**
		 * After this, connectFacebook and the set-token branch report an error because activity is
		 * null; the handler and dialog fields are kept.
		 */
		public void release() {
			LoginManager.getInstance().unregisterCallback(this.callbackManager);

			this.activity = null;
			this.fragment = null;
			this.callbackManager = null;
		}

		/**
		 * pendingAction is set before login starts because the SDK callback reads it when login
		 * finishes.
		 */
		public void startConnect() {
			this.pendingAction = OPERATION_LOGIN_AND_CONNECT;
			requestLogin();
		}

		public void startSetAccessToken() {
			this.pendingAction = OPERATION_SET_ACCESS_TOKEN;
			requestLogin();
		}

		public final void requestLogin() {
			// Logs out first so each call runs a fresh login, hosted by the fragment when present
			// and otherwise by the activity.
			LoginManager.getInstance().logOut();
			if (fragment == null)
				LoginManager.getInstance().logInWithReadPermissions(this.activity, FACEBOOK_PERMISSIONS);
			else
				LoginManager.getInstance().logInWithReadPermissions(this.fragment, FACEBOOK_PERMISSIONS);
		}

		private static final int OPERATION_NONE = 0;
		private static final int OPERATION_CHECK_ACCESS_TOKEN = 1;
		private static final int OPERATION_CONNECT = 2;
		private static final int OPERATION_SET_ACCESS_TOKEN = 3;
		private static final int OPERATION_LOGIN_AND_CONNECT = 4;

		/**
		 * The reply reaches onFinished only while the handler is attached, so results that arrive
		 * after it detaches are dropped.
		 */
		public static void deliverSuccess(LoginSession session, ApiResult response) {
			if (session.resultHandler != null && session.resultHandler.isAttached()) {
				session.resultHandler.onFinished(response); // indicate success
			}
		}

		/**
		 * Failures use onProgress to carry the error code, for example 0 for a cancelled login.
		 */
		public static void deliverFailure(LoginSession session, int errorCode) {
			if (session.resultHandler != null && session.resultHandler.isAttached()) {
				session.resultHandler.onProgress(errorCode);
			}
		}

		/**
		 * Shows a blocking spinner and posts the token and Facebook user id to the connect
		 * endpoint; FacebookConnectCallback closes the spinner and reports the outcome.
		 */
		public static void connectFacebook(LoginSession session, String token, String facebookId) {
			if (session.activity == null) {
				session.notifyError(null);
				return;
			}

			session.progressDialog = new ProgressDialog(session.activity);
			session.progressDialog.setMessage(session.loadingMessage);
			session.progressDialog.setIndeterminate(false);
			session.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			session.progressDialog.setCancelable(false);
			session.progressDialog.show();

			session.activity.requestQueue.executeAsync(
					new ApiRequest(
							"Account/Social/Facebook/connect",
							MapUtils.of("facebookAccessToken", token,"facebookId", facebookId),
							null, null),
					new FacebookConnectCallback(session, null));
		}
	}
}
