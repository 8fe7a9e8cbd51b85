/*
 * Makes DataHarvesterWindow radio fields act as one group. When a field's button changes, the
 * listener scans sibling views in the same parent that are tagged with a FieldHolder of the same
 * fieldName. Other radio buttons in that group are unchecked, and every matching radio and check
 * box label is reset to the window's gray color.
 */
package app.screens;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class RadioCheckListener implements CompoundButton.OnCheckedChangeListener {
  public final DataHarvesterWindow owner;

  public final DataHarvesterWindow.FieldHolder item;
  public RadioCheckListener(DataHarvesterWindow owner, DataHarvesterWindow.FieldHolder item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    int normalColor = owner.grayColor;
    ViewGroup parent = null;
    if (item.root.getParent() instanceof ViewGroup) {
      parent = (ViewGroup) item.root.getParent();
    }
    // A field whose root has no ViewGroup parent has no siblings, so nothing changes.
    if (parent != null) {
      if (item.labelView instanceof CompoundButton) {
        CompoundButton thisCompoundButton = (CompoundButton) item.labelView;
        for (int i = 0; i < parent.getChildCount(); i++) {
          View child = parent.getChildAt(i);
          if (child != null && child.getTag() instanceof DataHarvesterWindow.FieldHolder) {
            DataHarvesterWindow.FieldHolder holder = (DataHarvesterWindow.FieldHolder) child.getTag();
            // TextUtils.equals treats two null field names as equal, so such fields are grouped
            // together.
            if (TextUtils.equals(item.item.fieldName, holder.item.fieldName)) {
              if (holder.labelView instanceof RadioButton) {
                if (holder.labelView != thisCompoundButton) {
                  CompoundButton button = (holder.labelView instanceof CompoundButton ?
                      (CompoundButton) holder.labelView : null);
                  if (button != null) {
                    // The listener is removed first, so the programmatic uncheck does not run this
                    // method again for the sibling. A new listener bound to the sibling's holder
                    // is then attached.
                    button.setOnCheckedChangeListener(null);
                    button.setChecked(false);
                    button.setOnCheckedChangeListener(
                        new RadioCheckListener(owner, holder));
                  }
                }
                // The color is reset for the changed button as well, whether it was checked or
                // unchecked.
                holder.labelView.setTextColor((normalColor));
              } else if (holder.labelView instanceof CheckBox) {
                holder.labelView.setTextColor(normalColor);
              }
            }
          }
        }
      }
    }
  }
}
