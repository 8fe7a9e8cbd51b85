/*
 * Settles the request that uses an online prize: each callback first hides the progress and
 * re-enables input. shouldRetry maps error codes either to a message or to a marked numeric field.
 * Completion opens a success screen when the result's boolean is true.
 */
package app.screens;

import android.os.Bundle;

import app.json.RetryableError;
import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class UseOnlinePrizeCallback extends OwnedResponseHandler{
		
		
		public final OnlinePrizeWindow window;

		public UseOnlinePrizeCallback(OnlinePrizeWindow window, BaseLocationFragment fragment) {
			super(fragment);

			this.window = window;
		}
		
		@Override
		public boolean shouldRetry(Exception error){		
			
			//return to initial state
			OnlinePrizeWindow.hideProgress(window);
			OnlinePrizeWindow.enableInput(window);
			
			// Codes are compared after EnumTables.toZeroBased; the codes listed first show the
			// exception text.
			int androidCode = EnumTables.toZeroBased( getErrorCode(error));
			switch ( androidCode ) {
			
				case 16:
				case 23: 
				case 52:
				case 146:
				case 151:
				case 152:
				case 153:
					
					window.showError( error.getMessage()  );
					break;
					
				// Code 113 marks the numeric input as wrong and turns on the keyboard's
				// clear-after-press setting.
				case 113:
					
					window.numericInput.setError(true);
					
					window.getMainActivity().keyboard
							.setClearAfterPress(true);
					
					break;
					
				default:
					// Unlisted codes count as handled only when this handler implements
					// RetryableError.
					return (Object) this instanceof RetryableError;
					
			}
			
			// Every listed code, including 113, returns true.
			return true;
		}
		
		
		@Override
		public void onProgress(int progress) {
			
			//return to initial state
			OnlinePrizeWindow.hideProgress(window);
			OnlinePrizeWindow.enableInput(window);
		}
		
		@Override
		public void onFinished(ApiResult result) {

			OnlinePrizeWindow.hideProgress(window);
			OnlinePrizeWindow.enableInput(window);
			
			// A false result shows a fixed message instead of the success screen.
			boolean success = result.getBoolean();
			if(success) {
				
				//show result
				SuccessFragment successWindow = new SuccessFragment();
				// The success screen gets action usePrize and this screen's success text as desc.
				Bundle arg = new Bundle();
				arg.putString("action", "usePrize");
				arg.putString("desc",window.getString(R.string.window_use_online_prize_success));
				successWindow.setArguments(arg);
				window.getMainActivity().showWindow(successWindow, true);
				
			}else 
				window.showError("Bill is not validated!");
			
			
		}
	}
