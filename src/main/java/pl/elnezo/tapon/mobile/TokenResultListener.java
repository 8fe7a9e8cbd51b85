package pl.elnezo.tapon.mobile;

import android.content.Context;

import app.camera.UserSession;

import l3.d_2;
import l3.i_2;

/**
 * Forwards a fetched FCM token to SetRegistrationTask for the context held by the callback.
 */
public class TokenResultListener implements d_2<String>
{
    public final TapOnFirebaseMessagingService.TokenCallback listener;

    @Override
    public void j(i_2<String> task)
    {
        // Without a result from a completed task nothing is registered.
        if(!task.l())
            return;

        TapOnFirebaseMessagingService.TokenCallback listener = this.listener;
        String token = task.h();

        // The listener must be a ContextTokenCallback; fetchRegistrationToken always passes one.
        Context context = ((TapOnFirebaseMessagingService.ContextTokenCallback) listener).context;
        if(UserSession.getInstance(context).isLoggedIn())
        {
            TapOnFirebaseMessagingService.SetRegistrationTask registrationTask = new TapOnFirebaseMessagingService.SetRegistrationTask(context);
            registrationTask.execute(token);
        }
    }

    public TokenResultListener(TapOnFirebaseMessagingService.TokenCallback listener)
    {
        this.listener = listener;
    }
}
