/*
 * Handles a pick in the country popup of an EditUserDataWindow. When the chosen name differs from
 * the text in the country field, it writes the name into that field. It then rebuilds the postcode
 * hint as the base hint string followed by the matching country's postal code pattern in
 * parentheses, and clears the postcode input. The popup is dismissed in every case, including a
 * repeat pick of the country already shown.
 */
package app.screens;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.Country;
import pl.elnezo.tapon.mobile.R;

public class PostcodeItemClickListener implements AdapterView.OnItemClickListener {
    public final EditUserDataWindow window;
    public final ArrayList countryNames;

    public PostcodeItemClickListener(EditUserDataWindow window, ArrayList countryNames) {
        this.window = window;
        this.countryNames = countryNames;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes countryNames directly, so the list must follow the adapter's order and
        // hold Strings.
        String countryName = (String) this.countryNames.get(position);
        // Picking the country that is already shown keeps the current postcode text and hint
        // untouched.
        if(!countryName.equals(this.window.countryView.getText().toString())) {
            this.window.countryView.setText(countryName);
            EditUserDataWindow window = this.window;
            String hint;
            // With no MainActivity attached, the hint is set to null instead of being built from
            // string resources.
            if(window.getMainActivity() == null) {
                hint = null;
            }
            else {
                String s = "" + window.getString(R.string.window_edit_user_data_postcode_hint) + " (";
                String pattern = null;
                // The search stops at the first Country whose name equals the picked one. When
                // there is no match, or the name or the country list is empty, pattern stays null
                // and Java string concatenation renders it as the text null inside the
                // parentheses.
                if(!TextUtils.isEmpty(countryName) && !window.countries.isEmpty()) {
                    Iterator iterator = window.countries.iterator();
                    do {
                        label39: {
                            if(iterator.hasNext()) {
                                Country country = (Country)iterator.next();
                                if(!countryName.equals(country.name)) {
                                    // break label39 leaves only the labelled block, so the
                                    // do-while goes on to the next country; each plain break below
                                    // leaves the loop.
                                    break label39;
                                }
                                pattern = country.postalCodePattern;
                                break;
                            }
                            break;
                        }
                    }
                    while(true);
                }
                hint = s + pattern + ")";
            }
            window.postcodeInput.setHint(hint);
            // Clearing the input drops any postcode typed for the previously chosen country.
            this.window.postcodeInput.setText(null);
        }
        this.window.countryPopup.dismiss();
    }
}
