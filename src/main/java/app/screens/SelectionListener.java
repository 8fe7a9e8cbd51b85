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

        // Item 1 opens the gallery and item 2 the camera; any other id does nothing.
        switch (listId) {
            case 1:
                host.imageSource.openGallery();
                break;
            case 2:
                host.imageSource.openCamera();
                break;
        }
    }

}
