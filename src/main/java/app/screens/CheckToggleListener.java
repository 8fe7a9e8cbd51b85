/*
 * Click handler that flips the multi-rules checkbox of its AddReceiptWindow.
 */
package app.screens;

import android.view.View;

public class CheckToggleListener implements View.OnClickListener {

    public final AddReceiptWindow window;

    public CheckToggleListener(AddReceiptWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        AddReceiptWindow window = this.window;
        boolean checked = !window.multiRulesCheckBox.isChecked();

        window.multiRulesCheckBox.setChecked(checked);
    }

}
