/*
 * Allow-list filter for a FilterConfig suggestion list. It reads the folder details fragment's
 * folderNames on every call, so it always sees the current list.
 */
package app.screens;

import java.util.ArrayList;

import app.dialog.FilterConfig;

public class NotInListFilter implements FilterConfig.AllowListFilter {
    public final ReceiptsFolderDetailsFragment folderDetailsFragment;

    public NotInListFilter(ReceiptsFolderDetailsFragment folderDetailsFragment) {
        this.folderDetailsFragment = folderDetailsFragment;
    }

    // Suggestions that are already in the folder name list are rejected
    @Override
    public boolean isAllowed(String suggestion) {
        ArrayList<String> folderNames = this.folderDetailsFragment.folderNames;
        // A null list lets every suggestion through. Matching uses ArrayList.contains, so it
        // compares with equals and is case-sensitive.
        return !(folderNames != null && folderNames.contains(suggestion));
    }
}
