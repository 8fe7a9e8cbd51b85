/*
 * Settles a request on one shopping list item: every outcome clears that item in the details
 * window, and completion also refreshes the list.
 */
package app.screens;

import app.json.RetryableError;
import app.data.EnumTables;
import app.model.ListItem;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ShoppingListItemCallback extends OwnedResponseHandler{	
		
		public final ShoppingListDetailsWindow window;
		/**
		 * The item the request concerns, passed back to onItemCleared on each outcome.
		 */
		public final ListItem request;
	
		public ShoppingListItemCallback(ShoppingListDetailsWindow window, BaseLocationFragment fragment, ListItem request) {
			super(fragment);
			
			this.window = window;
			this.request = request;
		}
		
		@Override
		public boolean shouldRetry(Exception error){
			
			ShoppingListDetailsWindow.onItemCleared(window, request);
			
			
			// After EnumTables.toZeroBased, 291 reports a removed item and 289 a removed list,
			// each returning true; other codes fall through to the RetryableError check.
			switch (EnumTables.toZeroBased( getErrorCode(error) )) {
				
				case 291:
					
					ShoppingListDetailsWindow.showItemRemovedError(window);
					return true;
					
				case 289:
					
					window.showListRemovedError();
					return true;
	
				default:
					break;
			}
			
			
			return (Object) this instanceof RetryableError;
		}
		

		@Override
        public void onProgress(int progress) {
		    
		    ShoppingListDetailsWindow.onItemCleared(window, request);
		}
		
		@Override
		public void onFinished(ApiResult result) {			
			
			//refresh list
			ShoppingListDetailsWindow.onItemCleared(window, request);
			window.refreshList();
		}
		
	}
