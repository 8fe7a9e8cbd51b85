/*
 * Acts on the item chosen in an OverlayDialog for one folder of a ReceiptsFoldersFragment. Index 1
 * opens the camera and index 2 the gallery, each after storing the folder in pendingFolder; index
 * 3 opens AddReceiptExpenseFragment for that folder. Other indexes do nothing, and nothing happens
 * when the fragment has no main activity.
 */
package app.screens;

import android.os.Bundle;

import app.model.Folder;
import app.dialog.OverlayDialog;

public class FolderActionListener implements OverlayDialog.OnItemClickListener {
    public final ReceiptsFoldersFragment fragment;
    public final Folder folder;

    public FolderActionListener(ReceiptsFoldersFragment context, Folder folder) {
        this.fragment = context;
        this.folder = folder;
    }

    @Override
    public void onItemClick(int index) {
        if (fragment.getMainActivity() != null) {
            switch (index) {
                case 1: {
                    // The folder is stored on the fragment before the camera opens, because
                    // openCamera itself is not given the folder.
                    fragment.pendingFolder = folder;

                    fragment.cameraHelper.openCamera();

                    break;
                }

                case 2: {
                    fragment.pendingFolder = folder;

                    fragment.cameraHelper.openGallery();

                    break;
                }

                // As the last case, 3 needs no break.
                case 3: {
                    AddReceiptExpenseFragment window = new AddReceiptExpenseFragment();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("folder", folder);
                    arguments.putBoolean("showFolderDetails", true);
                    // The fragment's current latitude and longitude go along with the folder and
                    // showFolderDetails set to true.
                    arguments.putDouble("latitude", fragment.latitude);
                    arguments.putDouble("longitude", fragment.longitude);
                    window.setArguments(arguments);
                    fragment.getMainActivity().showWindow(window, true);
                }
            }
        }
    }
}
