/*
 * Handles saving the postal code entered in PostalCodeFragment. Progress and error stages hide the
 * progress indicator and re-enable the inputs, and codes 7, 53 and 116 show their message on the
 * form. A finished request opens the main screen through GenderSelectionWindow.openMainScreen with
 * the owner's activity.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PostalCodeSaveCallback extends OwnedResponseHandler {

    public final PostalCodeFragment owner;

    public PostalCodeSaveCallback(PostalCodeFragment owner, BaseLocationFragment root) {
        super(root);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        owner.hideProgress();
        owner.setInputsEnabled(true);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        owner.hideProgress();
        owner.setInputsEnabled(true);

        // Codes 7, 53 and 116 are shown on the form and return true; others return true only when
        // this instance implements RetryableError.
        int code = EnumTables.toZeroBased(getErrorCode(e));
        switch (code) {

            case 7:
            case 53:
            case 116:
                owner.setError(e.getMessage());
                return true;

            default:
                return this instanceof RetryableError;
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        // Finishing leaves progress and inputs as they are and does not read result; it only
        // navigates.
        GenderSelectionWindow.openMainScreen(owner.getMainActivity());
    }
}
