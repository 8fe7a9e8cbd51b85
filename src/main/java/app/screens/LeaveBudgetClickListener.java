/*
 * Dialog button handler that puts the receipts folders fragment into its loading state, sends the
 * leave-budget request asynchronously with a LeaveBudgetCallback, and closes the dialog.
 */
package app.screens;

import android.content.DialogInterface;

import app.net.ApiClient;
import app.net.ApiRequest;

public class LeaveBudgetClickListener implements DialogInterface.OnClickListener {
    public final ReceiptsFoldersFragment fragment;

    public LeaveBudgetClickListener(final ReceiptsFoldersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The loading flag and the spinner are set before the request is queued; this listener
        // never clears them.
        fragment.isLoading = true;
        fragment.swipeRefreshLayout.setRefreshing(true);

        final ApiClient apiClient = fragment.getMainActivity().requestQueue;
        final ApiRequest request = new ApiRequest("Account/ExtendedBudget/leave", null, null, null);

        apiClient.executeAsync(request, new LeaveBudgetCallback(fragment, fragment));

        dialog.dismiss();
    }
}
