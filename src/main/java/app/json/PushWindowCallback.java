/*
 * Response handler that builds a window from a stored socket package and shows it once the API
 * call finishes, unless the activity is paused.
 */
package app.json;

import pl.elnezo.tapon.mobile.MainActivity;

import app.screens.BaseLocationFragment;

import app.socket.SocketPackage;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PushWindowCallback extends OwnedResponseHandler
{
	public final MainActivity activity;
	public final SocketPackage cardSource;

    public PushWindowCallback(MainActivity activity, BaseLocationFragment owner, SocketPackage cardSource)
    {
        // The owner is not passed on. The superclass receives null.
        super(null);
        this.activity = activity;
        this.cardSource = cardSource;
    }

	@Override
	public void onFinished(final ApiResult apiResult)
	{
		// The API result is not read. When the activity is paused, the call does nothing and the
		// package is not shown later by this handler.
		if (!activity.paused)
		{
			// Utworzenie okna z przekazanych danych i jego wyświetlenie
			activity.pendingWindow = activity.windowFromPushData(cardSource);
			activity.showPendingWindow();
		}
	}
}
