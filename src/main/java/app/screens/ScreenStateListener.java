/*
 * Turns an OverlayDialog choice in a ShoppingListDetailsWindow into an image-picker action:
 * position 1 opens the camera, position 2 the gallery, and any other position does nothing.
 */
package app.screens;

import app.dialog.OverlayDialog;

public class ScreenStateListener implements OverlayDialog.OnItemClickListener {
    public final ShoppingListDetailsWindow owner;

    public ScreenStateListener(ShoppingListDetailsWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(int position) {
        // Ignored once the window has no MainActivity.
        if (owner.getMainActivity() != null) {
            switch (position) {
                case 1:
                    owner.imagePicker.openCamera();
                    break;
                case 2:
                    owner.imagePicker.openGallery();
                    break;
            }
        }
    }
}
