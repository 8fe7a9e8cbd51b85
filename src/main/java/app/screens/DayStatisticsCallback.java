/*
 * Handles a day-statistics request for ReceiptsStatisticsFragment. Each callback first calls
 * updateRequestState. Both onResult and onFinished pass the JSON array to setDayStatistics, but
 * onResult does so only for a non-null result. onProgress runs any request queued in
 * pendingStatisticsRequest.
 */
package app.screens;

import java.io.IOException;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class DayStatisticsCallback extends OwnedResponseHandler {

    public final ReceiptsStatisticsFragment fragment;

    public DayStatisticsCallback(ReceiptsStatisticsFragment fragment, BaseLocationFragment owner) {
        super(owner);

        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResult res) {
        ReceiptsStatisticsFragment.updateRequestState(fragment);

        if (res != null) {
            ReceiptsStatisticsFragment.setDayStatistics(fragment, res.getJsonArray());
        }
    }

    @Override
    public void onProgress(int progress) {
        ReceiptsStatisticsFragment.updateRequestState(fragment);

        // The queued request becomes the current statisticsRequest and runs only when a main
        // activity exists and is not paused.
        if (fragment.pendingStatisticsRequest != null) {
            if (fragment.getMainActivity() != null && !fragment.getMainActivity().paused) {
                fragment.statisticsRequest = fragment.pendingStatisticsRequest;
                fragment.executeStatisticsRequest(false, fragment.statisticsRequest);
            }

            // The queue is cleared in both branches, so a pending request runs at most once and is
            // dropped while the activity is paused or absent.
            fragment.pendingStatisticsRequest = null;
        }
    }

    @Override
    public void onFinished(ApiResult res) {
        ReceiptsStatisticsFragment.updateRequestState(fragment);
        ReceiptsStatisticsFragment.setDayStatistics(fragment, res.getJsonArray());
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ReceiptsStatisticsFragment.updateRequestState(fragment);
        int i = getErrorCode(exception);
        // IO failures and every other error alike return false, so this handler never asks for a
        // retry.
        if (exception instanceof IOException) {
            return false;
        } else {
            int index = EnumTables.toZeroBased(i);
            return false;
        }
    }
}
