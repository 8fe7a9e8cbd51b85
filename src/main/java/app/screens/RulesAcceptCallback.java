/*
 * Handles the reply to accepting changed rules in a RulesChangesWindow. When finished, it has
 * MainActivity fetch account information with a SessionCallback for the same window. On error or
 * progress it stops loading, hides progress and the rules, and re-enables the accept button.
 */
package app.screens;

import android.view.View;

import java.io.IOException;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class RulesAcceptCallback extends OwnedResponseHandler
{

	public final RulesChangesWindow window;

	public RulesAcceptCallback(RulesChangesWindow window, BaseLocationFragment fragment)
	{
		super(fragment);
		this.window = window;
	}

	@Override
	public void onFinished(ApiResult result)
	{
		final MainActivity main = window.getMainActivity();
		main.fetchAccountInformation(new SessionCallback(window, window));
	}

	@Override
	public boolean shouldRetry(Exception error)
	{
		RulesChangesWindow.stopLoading(window);
		RulesChangesWindow.hideProgress(window);
		RulesChangesWindow.enableAccept(window);
		RulesChangesWindow.hideRules(window);

		int status = getErrorCode(error);

		// The code is mapped through EnumTables.toZeroBased; the matched case shows the
		// exception's message, while other errors show the connection-lost string for I/O failures
		// or else the message, null if there is no error.
		switch(EnumTables.toZeroBased(status))
		{
			case 98:
			{
				RulesChangesWindow.showError(window, error.getMessage());
				break;
			}

			// Other errors.
			default:
			{
				// Is an I/O failure.
				if(error instanceof IOException)
				{
					final String message = window.getString(R.string.connection_lost);
					window.errorContainer.setVisibility(View.VISIBLE);
					window.errorInfoView.setText(message);
				}
				else
				{
					RulesChangesWindow.showError(window, (error == null) ? null : error.getMessage());
				}
			}
		}

		// Every path ends here and returns true after the error has been shown.
		return true;
	}

	@Override
	public void onProgress(int percent)
	{
		RulesChangesWindow.stopLoading(window);
		RulesChangesWindow.hideProgress(window);
		RulesChangesWindow.enableAccept(window);
		RulesChangesWindow.hideRules(window);
	}

}
