/*
 * Abstract adapter for ArchivedFolderRow rows that also acts as a scroll listener; it hands the
 * base adapter a null context, a zero and a null list.
 */
package app.ui;

import android.content.Context;
import android.widget.AbsListView;

import java.util.ArrayList;

import app.model.ArchivedFolderRow;

public abstract class PlaceholderAdapter extends BaseListAdapter<ArchivedFolderRow, Object> implements AbsListView.OnScrollListener {
    public static final int defaultPosition = 0;

    protected PlaceholderAdapter() {
        super((Context) null, 0, (ArrayList) null);
    }

}
