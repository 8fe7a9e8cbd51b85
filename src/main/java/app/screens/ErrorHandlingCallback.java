/*
 * Handles a BudgetCreatorFragment request. Each hook calls onSaveFailed on the owner, a finished
 * request pops the current window, and errors are sorted by a zero-based code.
 */
package app.screens;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.json.NearbyPlacesCallback;

public class ErrorHandlingCallback extends OwnedResponseHandler {
    public final BudgetCreatorFragment owner;

    public ErrorHandlingCallback(BudgetCreatorFragment owner, BaseLocationFragment targetFragment) {
        super(targetFragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        BudgetCreatorFragment.onSaveFailed(owner);
    }

    @Override
    public void onFinished(ApiResult result) {
        BudgetCreatorFragment.onSaveFailed(owner);
        owner.getMainActivity().popWindow();
    }

    @Override
    public boolean shouldRetry(Exception error) {
        BudgetCreatorFragment.onSaveFailed(owner);
        int errorCode = getErrorCode(error);
        // The code from getErrorCode passes through toZeroBased first. Case 53 shows the message
        // by calling showMessage with 32769 and false, then returns true; 105 and 308 return
        // false. Any other code falls through to the NearbyPlacesCallback check.
        int code = EnumTables.toZeroBased(errorCode);
        switch (code) {
            case 53: {
                owner.getMainActivity().showMessage(error.getMessage(), 32769, false);
                return true;
            }
            case 105:
            case 308:
                return false;
        }
        if ((Object) this instanceof NearbyPlacesCallback)
            return true;
        return false;
    }
}
