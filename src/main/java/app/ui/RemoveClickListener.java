/*
 * Toggles selection of the row position fixed at construction, but only while the row's group is
 * enabled and the owning adapter is in selection mode; other clicks are ignored.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

public class RemoveClickListener implements View.OnClickListener {
    public final SelectableUserAdapter owner;

    public final ViewGroup group;
    public final int position;

    public RemoveClickListener(
            final SelectableUserAdapter owner,
            final ViewGroup group,
            final int position) {
        super();
        this.owner = owner;
        this.group = group;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
        if (group.isEnabled() && owner.selectionMode) {
            SelectableUserAdapter.toggleSelection(owner, position);
        }
    }
}
