package app.ui;

import app.screens.CategoryPickerFragment;

/**
 * The icon selection listener handed to FolderIconAdapter, which reaches the picker window
 * through it.
 */
public class FolderIconSelectionListener implements FolderIconAdapter.FolderIconSelectionListener {
    public final CategoryPickerFragment outer;

    public FolderIconSelectionListener(CategoryPickerFragment outer) {
        this.outer = outer;
    }
}
