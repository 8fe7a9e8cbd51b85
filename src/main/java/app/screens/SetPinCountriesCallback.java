/*
 * Response handler that loads the country list for a SetPinUserDataFragment: each of its four
 * callbacks first calls onRequestFailed on the owner, and onResult and onFinished then pass the
 * result's JSON array to setCountries, onResult only when the result is not null.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class SetPinCountriesCallback extends OwnedResponseHandler
{

	public final SetPinUserDataFragment owner;

	public SetPinCountriesCallback(SetPinUserDataFragment owner, BaseLocationFragment fragment)
	{
		super(fragment);
		this.owner = owner;
	}

	@Override
	public void onResult(ApiResult result)
	{
		SetPinUserDataFragment.onRequestFailed(owner);

		if(result != null)
		{
			SetPinUserDataFragment.setCountries(owner,result.getJsonArray());
		}
	}

	@Override
	public boolean shouldRetry(Exception error)
	{
		SetPinUserDataFragment.onRequestFailed(owner);

		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onProgress(int percent)
	{
		SetPinUserDataFragment.onRequestFailed(owner);
	}

	@Override
	public void onFinished(ApiResult result)
	{
		SetPinUserDataFragment.onRequestFailed(owner);

		SetPinUserDataFragment.setCountries(owner,result.getJsonArray());
	}

}
