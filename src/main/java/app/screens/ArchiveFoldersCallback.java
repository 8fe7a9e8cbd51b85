/*
 * Handles the response of a folders request for a ReceiptsArchiveFragment, keeping the fragment
 * and the expenses list that goes to parseFolders together with each returned array. Every
 * callback first calls finishFoldersLoad on the owner. onResult sets the owner's foldersLargePage
 * flag for a cached result, and onFinished reads that flag to choose between a full reload and
 * parsing the array.
 */
package app.screens;

import java.util.ArrayList;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ArchiveFoldersCallback extends OwnedResponseHandler {
    public final ReceiptsArchiveFragment owner;
    public final ArrayList expenses;

    public ArchiveFoldersCallback(ReceiptsArchiveFragment fragment, BaseLocationFragment parentFragment, ArrayList expenses) {
        super(parentFragment);
        this.owner = fragment;
        this.expenses = expenses;
    }

    @Override
    public void onResult(ApiResult res) {
        ReceiptsArchiveFragment.finishFoldersLoad(owner);

        if (res != null) {
            if (res.fromCache) {
                owner.foldersLargePage = true;
            }
            ReceiptsArchiveFragment.parseFolders(owner, res.getJsonArray(), expenses);
        }
    }

    @Override
    public void onFinished(ApiResult res) {
        ReceiptsArchiveFragment.finishFoldersLoad(owner);
        // A flag left true by an earlier cached onResult makes the final result trigger
        // reloadAll(false) instead of being parsed; nothing in this class sets the flag back to
        // false.
        if (owner.foldersLargePage) {
            owner.reloadAll(false);
        } else {
            ReceiptsArchiveFragment.parseFolders(owner, res.getJsonArray(), expenses);
        }
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ReceiptsArchiveFragment.finishFoldersLoad(owner);
        int errorCode = getErrorCode(exception);
        int index = EnumTables.toZeroBased(errorCode);
        return false;
    }

    @Override
    public void onProgress(int progress) {
        ReceiptsArchiveFragment.finishFoldersLoad(owner);
    }
}
