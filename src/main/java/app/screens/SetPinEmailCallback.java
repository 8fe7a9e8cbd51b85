/*
 * Settles a request from the PIN-by-email window. Any error or progress report resets the window
 * first, and completion asks the main activity to refetch account information through a
 * SetPinEmailRefreshCallback given the window twice.
 */
package app.screens;

import app.json.RetryableError;
import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class SetPinEmailCallback extends OwnedResponseHandler{
		
	    public final SetPinEmailWindow window;
	    
	    public SetPinEmailCallback(SetPinEmailWindow window, BaseLocationFragment fragment) {
            
            super(fragment);
            
            this.window = window;
        }
		
		@Override
		public boolean shouldRetry(Exception error){
		    
		    SetPinEmailWindow.resetAfterError(window);
			

	        // The code is compared after EnumTables.toZeroBased; for 101, 102 and 105 the
	        // exception message is shown in the window and true is returned.
	        switch (EnumTables.toZeroBased( getErrorCode(error))) {                    
                    
                    case 101:
                    case 102:
                    case 105:
                        

                        window.showError(error.getMessage());
                        return true;
                    	                        
                    default:
                        
                        // Other codes count as handled only when this handler implements
                        // RetryableError.
                        return (Object) this instanceof RetryableError;
                }
		}

		@Override
        public void onProgress(int progress) {

		    SetPinEmailWindow.resetAfterError(window);

        }
		
		@Override
		public void onFinished(ApiResult result) {

		    window.getMainActivity().fetchAccountInformation(new SetPinEmailRefreshCallback(window, window));
		}
	}
