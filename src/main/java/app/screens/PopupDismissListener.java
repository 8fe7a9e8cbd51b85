package app.screens;

import android.widget.PopupWindow;

/**
 * Clears the owner's popup reference when the popup is dismissed.
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener
{
    public final PostalCodeFragment owner;

    @Override
    public void onDismiss()
    {
        // Only countryPopup is cleared, whichever popup this listener is attached to.
        owner.countryPopup = null;
    }

    public PopupDismissListener(PostalCodeFragment owner)
    {
        this.owner = owner;
    }
}
