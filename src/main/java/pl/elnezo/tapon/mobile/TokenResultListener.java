/*
 * Completes the token request started by fetchRegistrationToken. On success, if the user is still
 * logged in, it starts SetRegistrationTask with the token; a failed task is ignored.
 */
package pl.elnezo.tapon.mobile;

import android.content.Context;

import app.camera.UserSession;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class TokenResultListener implements OnCompleteListener<String>
{
    public final TapOnFirebaseMessagingService.TokenCallback listener;

    @Override
    public void onComplete(Task<String> task)
    {
        if(!task.isSuccessful())
            return;

        TapOnFirebaseMessagingService.TokenCallback listener = this.listener;
        String token = task.getResult();

        // The cast expects the ContextTokenCallback that fetchRegistrationToken builds.
        Context context = ((TapOnFirebaseMessagingService.ContextTokenCallback) listener).context;
        if(UserSession.getInstance(context).isLoggedIn())
        {
            new TapOnFirebaseMessagingService.SetRegistrationTask(context).execute(token);

        }
    }

    public TokenResultListener(TapOnFirebaseMessagingService.TokenCallback listener)
    {
        this.listener = listener;
    }
}
