/*
 * Handles the folder list request for a ReceiptsSelectFolderWindow. Every hook first calls
 * hideProgressAfterFailure and then stopRefreshingIfIdle on the host, in that order. Both result
 * hooks then pass the response JSON object to applyFoldersResponse.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class SelectFoldersLoadCallback extends OwnedResponseHandler
{
    public final ReceiptsSelectFolderWindow host;

    public SelectFoldersLoadCallback(ReceiptsSelectFolderWindow host, BaseLocationFragment fragment)
    {
        super(fragment);
        this.host = host;
    }

    @Override
    public void onProgress(int progress)
    {
        ReceiptsSelectFolderWindow.hideProgressAfterFailure(host);
        ReceiptsSelectFolderWindow.stopRefreshingIfIdle(host);
    }

    @Override
    public boolean shouldRetry(Exception e)
    {
        // A failure runs the same cleanup steps as a success before the retry decision.
        ReceiptsSelectFolderWindow.hideProgressAfterFailure(host);
        ReceiptsSelectFolderWindow.stopRefreshingIfIdle(host);
        int errorCode = getErrorCode(e);
        int errorType = EnumTables.toZeroBased(errorCode);
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onResult(ApiResult result)
    {
        ReceiptsSelectFolderWindow.hideProgressAfterFailure(host);
        ReceiptsSelectFolderWindow.stopRefreshingIfIdle(host);
        // onResult skips a null result, while onFinished reads its result unchecked and so needs a
        // non-null one.
        if (result != null)
        {
            ReceiptsSelectFolderWindow.applyFoldersResponse(host, result.getJsonObject());
        }
    }

    @Override
    public void onFinished(ApiResult result)
    {
        ReceiptsSelectFolderWindow.hideProgressAfterFailure(host);
        ReceiptsSelectFolderWindow.stopRefreshingIfIdle(host);
        ReceiptsSelectFolderWindow.applyFoldersResponse(host, result.getJsonObject());
    }
}
