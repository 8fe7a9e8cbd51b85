package app.screens;

import android.widget.PopupWindow;

public class PopupDismissListener2 implements PopupWindow.OnDismissListener {

    public final EditUserDataWindow owner;

    public PopupDismissListener2(EditUserDataWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        // Clears the owner's reference once the country popup is dismissed.
        owner.countryPopup = null;
    }
}
