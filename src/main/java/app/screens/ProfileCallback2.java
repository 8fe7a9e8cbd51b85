package app.screens;

import app.data.EnumTables;
import callbacks.ConsumesErrors;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class ProfileCallback2 extends OwnedResponseHandler {
    public final ChangePinFragment owner;

    public ProfileCallback2(ChangePinFragment owner, BaseLocationFragment root) {
        super(root);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        ChangePinFragment.stopProgress(owner);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        ChangePinFragment.stopProgress(owner);

        // Codes 99, 103 and 105 show the message and return true; every other code returns true
        // only when this instance implements ConsumesErrors.
        int code = EnumTables.toZeroBased(getErrorCode(e));
        switch (code) {

            case 99:
            case 103:
            case 105:
                owner.showError(e.getMessage());
                return true;

            default:
                return this instanceof ConsumesErrors;
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        // Success triggers a user-data refresh whose result goes to ChangePinCallback.
        owner.getHostActivity().refreshUserData(new ChangePinCallback(this.owner, owner));
    }
}
