/*
 * Handler for a ReceiptsArchiveFragment request. The host field gets the UI updates, while the
 * second constructor argument goes only to the base handler.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;

/**
 * Every outcome stops the host's folder-restore progress first. Only a finished request goes on to
 * reload everything with reloadAll(false).
 */
public class FoldersRestoreCallback extends OwnedResponseHandler
{
    public final ReceiptsArchiveFragment host;

    public FoldersRestoreCallback(ReceiptsArchiveFragment host, BaseLocationFragment fragment)
    {
        super(fragment);
        this.host = host;
    }

    @Override
    public void onProgress(int progress)
    {
        ReceiptsArchiveFragment.finishRemoveFolders(host);
    }

    @Override
    public boolean shouldRetry(Exception e)
    {
        ReceiptsArchiveFragment.finishRemoveFolders(host);
        int errorCode = getErrorCode(e);
        int errorType = EnumTables.toZeroBased(errorCode);
        // Returns true only when this handler's runtime class, such as a subclass, implements
        // RetryableError.
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(app.net.ApiResult result)
    {
        ReceiptsArchiveFragment.finishRemoveFolders(host);
        // reloadAll runs after finishRemoveFolders, so the progress state is already cleared when
        // the reload starts.
        host.reloadAll(false);
    }
}
