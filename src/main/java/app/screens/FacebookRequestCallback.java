/*
 * Settles a request started from the settings window: an error or a progress report closes the
 * window's progress dialog, and completion asks the main activity to refetch account information,
 * handing the window to a new FacebookStateCallback as both window and owning fragment.
 */
package app.screens;

import app.json.RetryableError;
import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Handles a Facebook-related request. On success it reloads account information with a
 * FacebookStateCallback.
 */
public class FacebookRequestCallback extends OwnedResponseHandler{	
		
		
	    public final SettingsWindow window; 
	    
		public FacebookRequestCallback(SettingsWindow window, BaseLocationFragment fragment) {
			
			super(fragment);
			
			this.window = window;
		}
		
		/**
		 * Returns true only when this handler is itself a RetryableError, whatever the error code.
		 */
		@Override
		public boolean shouldRetry(Exception error){
		    	
		    SettingsWindow.dismissProgressDialog(window);
		    
			EnumTables.toZeroBased(getErrorCode(error));
			
			return (Object) this instanceof RetryableError;
		}

		
		@Override
		public void onProgress(int progress) {
			SettingsWindow.dismissProgressDialog(window);
		}
		
		@Override
		public void onFinished(ApiResult result) {
			
			window.getMainActivity().fetchAccountInformation(new FacebookStateCallback(window, window));
		}
		
	}
