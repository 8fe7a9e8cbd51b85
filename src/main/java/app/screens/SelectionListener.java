package app.screens;

import app.dialog.OverlayDialog;

public class SelectionListener implements OverlayDialog.OnItemClickListener {
    public final AddLoyaltyCardWindow host;

    public SelectionListener(AddLoyaltyCardWindow host) {
        this.host = host;
    }

    @Override
    public void onItemClick(int listId) {
        // Clicks are ignored once the fragment has no host activity.
        if (host.getMainActivity() == null) return;

        // Item 1 opens the camera and item 2 the gallery, as the dialog labels them; any other id does nothing.
        switch (listId) {
            case 1:
                host.imagePicker.openCamera();
                break;
            case 2:
                host.imagePicker.openGallery();
                break;
        }
    }

}
