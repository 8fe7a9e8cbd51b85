/*
 * Handles saving a phone number from PhoneConfirmFragment. Progress and error callbacks hide the
 * fragment's small progress. On success the main activity fetches account information with a
 * PhoneConfirmCallback bound to the same fragment. Five error indexes show the message through
 * setError and return true; others return whether this handler is a NearbyPlacesCallback.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PhoneNumberSaveCallback
    extends OwnedResponseHandler
{

    public final PhoneConfirmFragment owner;

    @Override
    public void onProgress(int progress)
    {
        PhoneConfirmFragment.hideSmallProgress(owner);
    }

    @Override
    public boolean shouldRetry(Exception exception)
    {
        PhoneConfirmFragment.hideSmallProgress(owner);
        // Error codes are converted to zero-based indexes before the switch, so the labels match
        // indexes, not raw server codes.
        switch (EnumTables.toZeroBased(getErrorCode(exception)))
        {
        default:
            return (Object) this instanceof NearbyPlacesCallback;

        case 20:
        case 58:
        case 99:
        case 103:
        case 105:
            owner.setError(exception.getMessage());
            break;
        }
        return true;
    }

    @Override
    public void onFinished(ApiResult apiresult)
    {
        PhoneConfirmFragment phoneconfirmfragment = owner;
        int mode = PhoneConfirmFragment.DEFAULT_FLAG;
        // onFinished does not call hideSmallProgress; the account fetch continues with
        // PhoneConfirmCallback.
        phoneconfirmfragment.getMainActivity().fetchAccountInformation(new PhoneConfirmCallback(phoneconfirmfragment, phoneconfirmfragment));
    }

    public PhoneNumberSaveCallback(PhoneConfirmFragment phoneconfirmfragment, BaseLocationFragment basefragment)
    {
        super(basefragment);
        owner = phoneconfirmfragment;
    }
}
