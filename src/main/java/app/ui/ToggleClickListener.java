/*
 * Toggles a user's selection on click, but only while the parent group is enabled and the adapter
 * is in selection mode; the work is delegated to SelectableUserAdapter.toggleSelection.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

public class ToggleClickListener implements View.OnClickListener {

  public final SelectableUserAdapter adapter;
  public final ViewGroup group;
  public final int position;

  public ToggleClickListener(SelectableUserAdapter adapter, ViewGroup viewGroup, int position) {
    this.adapter = adapter;
    group = viewGroup;
    this.position = position;
  }

  @Override public void onClick(View v) {
    if (group.isEnabled() && adapter.selectionMode) {
      SelectableUserAdapter.toggleSelection(adapter, position);
    }
  }

}
