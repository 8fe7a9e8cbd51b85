/*
 * A click listener that sets a checkbox from a search filter's warrantyOnly flag; the window
 * argument is not kept.
 */
package app.screens;

import android.view.View;
import android.widget.CheckBox;

public class WarrantyToggleListener implements View.OnClickListener {
  public final CheckBox checkBox;
  public final ReceiptsSearchWindow.SearchFilter item;

  public WarrantyToggleListener(ReceiptsSearchWindow window, CheckBox checkBox, ReceiptsSearchWindow.SearchFilter item) {
    this.checkBox = checkBox;
    this.item = item;
  }

  @Override
  public void onClick(View v) {
    // The new state is the opposite of item.warrantyOnly, not of the box's current state.
    checkBox.setChecked(!item.warrantyOnly);
  }
}
