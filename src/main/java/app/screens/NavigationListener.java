package app.screens;

import app.dialog.OverlayDialog;

public class NavigationListener implements OverlayDialog.OnItemClickListener {
    public final CompanyProfileFragment w;

    public NavigationListener(CompanyProfileFragment w) {
        this.w = w;
    }

    @Override
    public void onItemClick(int position) {
        if (w.getMainActivity() != null) {
            switch (position) {
                case 1:
                    w.cameraHelper.openCamera();
                    break;
                case 2:
                    w.cameraHelper.openGallery();
                    break;
            }
        }
    }
}
