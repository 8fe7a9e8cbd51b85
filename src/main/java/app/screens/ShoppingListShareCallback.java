/*
 * Settles a share request for a shopping list: each callback first unlocks the confirm control,
 * and results are applied to the window as list JSON.
 */
package app.screens;

import app.json.RetryableError;
import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ShoppingListShareCallback extends OwnedResponseHandler{
		
	    public final ShoppingListShareWindow window;
	    
	    public ShoppingListShareCallback(ShoppingListShareWindow window, BaseLocationFragment fragment) {		
			super(fragment);
			
			this.window = window;
		}

		@Override
        public void onProgress(int progress) {
			
		    ShoppingListShareWindow.unlockConfirmOnError(window);
        }
		
		
		@Override
		public void onResult(ApiResult result){
		    
		    ShoppingListShareWindow.unlockConfirmOnError(window);
			 
			// onResult skips a null result, while onFinished below reads the JSON without that
			// check, so it needs a non-null result.
			if(result!=null){
			    ShoppingListShareWindow.applyShoppingListJson( window, result.getJsonObject() );
			}			    
		}
		
		
		@Override
		public void onFinished(ApiResult result) {
			 
			ShoppingListShareWindow.unlockConfirmOnError(window);
			ShoppingListShareWindow.applyShoppingListJson( window, result.getJsonObject() );
		}
		
		
		@Override
		public boolean shouldRetry(Exception error){
		    
		    ShoppingListShareWindow.unlockConfirmOnError(window);
		    
			
			// Code 289, after EnumTables.toZeroBased, shows the removed-list dialog and returns
			// true; other codes go to the RetryableError check.
			switch (EnumTables.toZeroBased( getErrorCode(error))) {
			
				case 289:
					
					window.showListRemovedDialog();
					return true;

					
				default:
					break;
			}
			
			
			return (Object) this instanceof RetryableError;			
		}
	}
