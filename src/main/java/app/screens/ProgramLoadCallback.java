package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Handles the response of a request made from {@link EditUserDataWindow}.
 * The form is enabled again when the request fails; on success the account information is fetched again.
 */
public class ProgramLoadCallback extends OwnedResponseHandler
{
    public final EditUserDataWindow window;

    public ProgramLoadCallback(EditUserDataWindow window, BaseLocationFragment uiContainer)
    {
        super(uiContainer);
        this.window = window;
    }

    @Override
    public boolean shouldRetry(Exception error)
    {
        // The form is re-enabled before the code is checked, so it is usable again after any
        // error.
        EditUserDataWindow.enableForm(window);

        // For the listed codes the server message is shown and true is returned. Other codes
        // return true only if this instance is also a NearbyPlacesCallback.
        switch (EnumTables.toZeroBased(getErrorCode(error))) {
            case 7:
            case 8:
            case 9:
            case 13:
            case 40:
            case 53:
            case 116:
                // show error message
                window.showErrorMessage(error.getMessage());
                return true;
            default:
                return (Object) this instanceof NearbyPlacesCallback;
        }
    }

    @Override
    public void onProgress(int unitsCompleted)
    {
        EditUserDataWindow.enableForm(window);
    }

    /**
     * On success the window serves as both target and UI container of the account refresh.
     */
    @Override
    public void onFinished(ApiResult result)
    {
        // refresh user's profile with complete details
        window.getMainActivity().fetchAccountInformation(new RefreshCallback(window, window));
    }

}
