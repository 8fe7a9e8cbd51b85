/*
 * Handles request replies for ReceiptsArchiveFragment. Every callback first calls
 * finishRemoveExpenses on the owner. Only a finished request goes on to reload the whole archive
 * through reloadAll(false).
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class ReloadCallback extends OwnedResponseHandler {
    public final ReceiptsArchiveFragment owner;

    public ReloadCallback(ReceiptsArchiveFragment e, BaseLocationFragment f) {
        super(f);
        owner = e;
    }

    @Override
    public void onProgress(int reqId) {
        ReceiptsArchiveFragment.finishRemoveExpenses(owner);
    }

    @Override
    public void onFinished(ApiResult response) {
        ReceiptsArchiveFragment.finishRemoveExpenses(owner);
        owner.reloadAll(false);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ReceiptsArchiveFragment.finishRemoveExpenses(owner);
        int errCode = getErrorCode(error);
        int errorIndex = EnumTables.toZeroBased(errCode);
        return (Object) this instanceof RetryableError;
    }
}
