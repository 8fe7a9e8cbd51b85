/*
 * Loads a company for CompanyHistoryWindow and then starts the window's own data load. Each
 * callback first hides progress and clears the loading flag. When Company.fromJson yields a
 * company, it becomes the adapter's logo info, is bound to the window, and loadData runs with
 * refreshOnSuccess. When fromJson yields null, the refresh spinner stops and an unexpected-error
 * message is shown.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.model.Company;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class HistoryCompanyCallback extends OwnedResponseHandler {
	public final CompanyHistoryWindow fragment;
	public final boolean refreshOnSuccess;

	public HistoryCompanyCallback(CompanyHistoryWindow fragment, BaseLocationFragment owner, boolean refreshOnSuccess) {
		super(owner);
		this.fragment = fragment;
		this.refreshOnSuccess = refreshOnSuccess;
	}

	@Override
	public void onProgress(int requestId) {
		CompanyHistoryWindow.hideProgress(fragment);
		fragment.loading = false;
		CompanyHistoryWindow.stopRefresh(fragment);
	}

	@Override
	public void onResult(ApiResult apiResponse) {
		CompanyHistoryWindow.hideProgress(fragment);
		fragment.loading = false;

		// A null reply has nothing to parse, so only the refresh spinner is stopped.
		if (apiResponse == null) {
			fragment.refreshLayout.setRefreshing(false);
			return;
		}

		fragment.company = Company.fromJson(apiResponse.getJsonObject());
		if (fragment.company != null) {
			fragment.adapter.logoInfo = fragment.company;
			fragment.bindCompany(fragment.company);
			fragment.loadData(refreshOnSuccess);
		} else {
			// loading was cleared at the top of this method, so the spinner is stopped here before
			// the error message appears.
			if (!fragment.loading) {
				fragment.refreshLayout.setRefreshing(false);
			}
			fragment.getMainActivity().showUnexpectedError();
		}
	}

	@Override
	public void onFinished(ApiResult apiResponse) {
		CompanyHistoryWindow.hideProgress(fragment);
		fragment.loading = false;

		fragment.company = Company.fromJson(apiResponse.getJsonObject());
		if (fragment.company != null) {
			fragment.adapter.logoInfo = fragment.company;
			fragment.bindCompany(fragment.company);
			fragment.loadData(refreshOnSuccess);
		} else {
			if (!fragment.loading) {
				fragment.refreshLayout.setRefreshing(false);
			}
			fragment.getMainActivity().showUnexpectedError();
		}
	}

	@Override
	public boolean shouldRetry(Exception networkError) {
		CompanyHistoryWindow.hideProgress(fragment);
		fragment.loading = false;
		CompanyHistoryWindow.stopRefresh(fragment);

		// No codes are listed, so errors only reset the progress, flag and refresh state before
		// the return below.
		int errorCodeAsEnum = getErrorCode(networkError);
		switch (EnumTables.toZeroBased(errorCodeAsEnum)) {
		default:
			break;
		}

		return ((Object) this instanceof RetryableError);

	}
}
