/*
 * Sets the host's countryPopup to null when the popup is dismissed, so the fragment no longer
 * holds a popup that has closed.
 */
package app.screens;

import android.widget.PopupWindow;

public class SetPinPopupDismissListener implements PopupWindow.OnDismissListener {
    public final SetPinUserDataFragment host;

    public SetPinPopupDismissListener(SetPinUserDataFragment host) {
        this.host = host;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public void onDismiss() {
        this.host.countryPopup = null;
    }
}
