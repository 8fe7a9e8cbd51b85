/*
 * Response handler that passes a receipts request back to a ReceiptsStatisticsFragment. Each
 * callback first calls onRequestDone on the owner. Results go to applyReceipts with the append
 * flag, and the error and progress callbacks also stop the owner's refresh indicator.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ReceiptsSaveCallback extends OwnedResponseHandler
{

	/**
	 * Forwarded unchanged to applyReceipts with each result.
	 */
	public final boolean append;
	public final ReceiptsStatisticsFragment owner;

	public ReceiptsSaveCallback(ReceiptsStatisticsFragment owner, BaseLocationFragment fragment, boolean append)
	{
		super(fragment);
		this.owner = owner;
		this.append = append;
	}

	@Override
	public void onResult(ApiResult result)
	{
		ReceiptsStatisticsFragment.onRequestDone(owner);

		// onResult skips applyReceipts on a null result; onFinished passes the result's JSON
		// object without this check.
		if(result != null)
		{
			ReceiptsStatisticsFragment.applyReceipts(owner,result.getJsonObject(),append);
		}
	}

	@Override
	public boolean shouldRetry(Exception error)
	{
		ReceiptsStatisticsFragment.onRequestDone(owner);
		owner.stopRefreshing();

		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onProgress(int percent)
	{
		ReceiptsStatisticsFragment.onRequestDone(owner);
		owner.stopRefreshing();
	}

	@Override
	public void onFinished(ApiResult result)
	{
		ReceiptsStatisticsFragment.onRequestDone(owner);

		ReceiptsStatisticsFragment.applyReceipts(owner,result.getJsonObject(),append);
	}

}
