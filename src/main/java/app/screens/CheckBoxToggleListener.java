/*
 * On each click, sets the checkbox to the opposite of the filter item's isFavourite flag. Because
 * the state is read from the item rather than the box, repeated clicks give the same state.
 */
package app.screens;

import android.view.View;
import android.widget.CheckBox;

public class CheckBoxToggleListener implements View.OnClickListener {
  public final CheckBox checkBox;
  public final PlacesSearchWindow.SearchFilter item;

  public CheckBoxToggleListener(PlacesSearchWindow window, CheckBox checkBox, PlacesSearchWindow.SearchFilter item) {
    this.checkBox = checkBox;
    this.item = item;
  }

  @Override
  public void onClick(View v) {
    checkBox.setChecked(!item.isFavourite);
  }
}
