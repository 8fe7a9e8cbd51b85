/*
 * Orders folders alphabetically by name, ignoring case; the constructor argument is ignored and
 * both objects are cast to Folder.
 */
package app.screens;

import java.util.Comparator;

import app.model.Folder;

public class FolderNameComparator implements Comparator{

    public FolderNameComparator(ReceiptsFoldersFragment owner) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        Folder a=(Folder)o1;
        Folder b=(Folder)o2;
        return a.name.compareToIgnoreCase(b.name);
    }
}
