package app.screens;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.Country;
import pl.elnezo.tapon.mobile.R;

/**
 * Handles a pick from the country popup and rebuilds the postcode hint for the chosen country.
 */
public class PostcodeItemClickListener implements AdapterView.OnItemClickListener {
    public final EditUserDataWindow postcodeField;
    public final ArrayList postcodes;

    public PostcodeItemClickListener(EditUserDataWindow outer, ArrayList postcodes) {
        this.postcodeField = outer;
        this.postcodes = postcodes;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes postcodes directly, so the list must follow the adapter's order and
        // hold Strings.
        String postcode_1 = (String) this.postcodes.get(position);
        // Picking the country already shown only dismisses the popup and keeps the typed postcode.
        if(!postcode_1.equals(this.postcodeField.countryView.getText().toString())) {
            this.postcodeField.countryView.setText(postcode_1);
            EditUserDataWindow postcodeField = this.postcodeField;
            String hint;
            // Without a MainActivity, the hint is cleared.
            if(postcodeField.getMainActivity() == null) {
                hint = null;
            }
            else {
                // Hint takes the form "<hint> (<pattern>)". If no country matches, pattern stays
                // null and string concatenation writes "null" inside the brackets.
                String s = "" + postcodeField.getString(R.string.window_edit_user_data_postcode_hint) + " (";
                String pattern = null;
                if(!TextUtils.isEmpty(postcode_1) && !postcodeField.countries.isEmpty()) {
                    Iterator iterator = postcodeField.countries.iterator();
                    // Stops at the first country whose name equals the pick, or at the end of the
                    // list.
                    do {
                        label39: {
                            if(iterator.hasNext()) {
                                Country country = (Country)iterator.next();
                                if(!postcode_1.equals(country.name)) {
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
            postcodeField.postcodeInput.setHint(hint);
            // The typed postcode is cleared whenever the country changes.
            this.postcodeField.postcodeInput.setText(null);
        }
        // The popup is dismissed on every click, whether the pick is new or the same.
        this.postcodeField.countryPopup.dismiss();
    }
}
