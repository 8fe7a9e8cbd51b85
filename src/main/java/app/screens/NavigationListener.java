/*
 * Maps a choice in the overlay dialog to the company profile's camera helper: position 1 opens the
 * camera and position 2 opens the gallery.
 */
package app.screens;

import app.dialog.OverlayDialog;

public class NavigationListener implements OverlayDialog.OnItemClickListener {
    public final CompanyProfileFragment fragment;

    public NavigationListener(CompanyProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position) {
        // Does nothing when the fragment has no main activity, and ignores any position other than
        // 1 or 2.
        if (fragment.getMainActivity() != null) {
            switch (position) {
                case 1:
                    fragment.cameraHelper.openCamera();
                    break;
                case 2:
                    fragment.cameraHelper.openGallery();
                    break;
            }
        }
    }
}
