package app.screens;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class RemoveFromBudgetCallback extends OwnedResponseHandler {
    public final ReceiptsFolderDetailsFragment fragment;

    public RemoveFromBudgetCallback(ReceiptsFolderDetailsFragment f, BaseLocationFragment owner) {
        super(owner);

        this.fragment = f;
    }

    @Override
    public void onFinished(ApiResult res) {
        // Clears the loading and refresh flags before a possible popWindow, so they are reset even
        // when the window closes.
        fragment.loading = false;
        fragment.swipeRefresh.setRefreshing(false);
        fragment.folder.isInExtendedBudget = false;
        fragment.setBudgetVisibility(false);
        // A folder the user does not own is no longer reachable, so the details window closes itself.
        if (!fragment.folder.isOwnerFlag) {
            fragment.getMainActivity().popWindow();
        }
    }

    @Override
    public void onProgress(int progress) {
        fragment.loading = false;
        // Progress and failure only stop refreshing; folder.isInExtendedBudget and budget visibility keep
        // their values.
        ReceiptsFolderDetailsFragment.stopRefreshing(fragment);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        fragment.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(fragment);
        return false;
    }
}
