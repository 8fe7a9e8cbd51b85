package app.screens;

import android.widget.PopupWindow;

/**
 * Drops the host's reference to the country popup once that popup is dismissed.
 */
public class PopupDismissListener3 implements PopupWindow.OnDismissListener {
    public final SetPinUserDataFragment host;

    public PopupDismissListener3(SetPinUserDataFragment host) {
        this.host = host;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public void onDismiss() {
        this.host.countryPopup = null;
    }
}
