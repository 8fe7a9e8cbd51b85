/*
 * Response handler for a BirthDateWindow save. On error or progress it hides the owner's progress
 * view and re-enables the form, and on a finished request it moves the owner to the next step.
 */
package app.screens;

import android.view.View;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class BirthDateSaveCallback extends OwnedResponseHandler {

    public final BirthDateWindow owner;

    public BirthDateSaveCallback(BirthDateWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        // INVISIBLE hides the view but keeps its layout space, unlike GONE.
        owner.progressView.setVisibility(View.INVISIBLE);
        owner.setFormEnabled(true);

        return this instanceof RetryableError;
    }

    @Override
    public void onProgress(int progress) {
        owner.progressView.setVisibility(View.INVISIBLE);
        owner.setFormEnabled(true);
    }

    @Override
    public void onFinished(ApiResult response) {
        BirthDateWindow.goToNextStep(owner);
    }
}
