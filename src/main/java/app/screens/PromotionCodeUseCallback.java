/*
 * Handles using a promotional code from PromotionalCodePinWindow. Every callback first calls
 * restoreInputAfterSuccess on the window. A true result opens a SuccessFragment and, when
 * backToWindow is positive, pops the stack back to it; a false result shows the use-error string.
 * Seven error indexes show the server message through showError and return true, and the rest
 * return whether this handler is a NearbyPlacesCallback.
 */
package app.screens;

import android.os.Bundle;

import pl.elnezo.tapon.mobile.R;
import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PromotionCodeUseCallback
    extends OwnedResponseHandler
{

    @Override
    public void onProgress(int i)
    {
        PromotionalCodePinWindow.restoreInputAfterSuccess(owner);
    }

    @Override
    public boolean shouldRetry(Exception exception)
    {
        PromotionalCodePinWindow.restoreInputAfterSuccess(owner);
        // The case labels are zero-based indexes from EnumTables.toZeroBased, not raw error codes.
        switch (EnumTables.toZeroBased(getErrorCode(exception)))
        {
        default:
            return (Object) this instanceof NearbyPlacesCallback;

        case 22:
        case 113:
        case 114:
        case 270:
        case 278:
        case 279:
        case 280:
            owner.showError(exception.getMessage());
            break;
        }
        return true;
    }

    @Override
    public void onFinished(ApiResult apiresult)
    {
        PromotionalCodePinWindow.restoreInputAfterSuccess(owner);
        // The body is read as a boolean; false shows a generic use error instead of the success
        // window.
        if (apiresult.getBoolean())
        {
            SuccessFragment successfragment = new SuccessFragment();
            Bundle bundle = new Bundle();
            // These arguments give SuccessFragment the finished action, the text to display and
            // resultCode 1.
            bundle.putString("action", "usePromotionCode");
            bundle.putString("desc", owner.getString(R.string.window_promotional_code_pin_use_success));
            bundle.putInt("resultCode", 1);
            successfragment.setArguments(bundle);
            // Pops back to backToWindow only when the success window was shown and the target
            // is above 0.
            if (owner.getMainActivity().showWindow(successfragment, true) && owner.backToWindow > 0)
            {
                owner.getMainActivity().popWindowsTo(owner.backToWindow, true, true);
            }
        } else
        {
            owner.showError(owner.getString(R.string.window_promotional_code_pin_use_error));
        }
    }

    public final PromotionalCodePinWindow owner;

    public PromotionCodeUseCallback(PromotionalCodePinWindow promotionalcodepinwindow, BaseLocationFragment basefragment)
    {
        super(basefragment);
        owner = promotionalcodepinwindow;
    }
}
