/*
 * Accepts a folder name only when it is not among the names
 * AddReceiptFolderFragment.extractFolderNames returns for screen.folders, checked on every call.
 */
package app.screens;

import app.dialog.FilterConfig;

public class ReceiptsFilter implements FilterConfig.AllowListFilter {

    public final ReceiptsFoldersFragment screen;

    /**
     * Constructor
     * @param screen receipts window
     */
    public ReceiptsFilter(ReceiptsFoldersFragment screen) {
        this.screen = screen;
    }

    @Override
    public boolean isAllowed(String item) {
        return !AddReceiptFolderFragment.extractFolderNames(screen.folders).contains(item);
    }
}
