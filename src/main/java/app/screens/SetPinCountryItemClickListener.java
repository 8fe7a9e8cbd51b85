/*
 * Applies a country picked from the suggestion popup of SetPinUserDataFragment. A new choice is
 * written to countryInput. The postcode hint is rebuilt around the matching country's postal code
 * pattern, and the postcode text is cleared. Picking the country already shown only closes the
 * popup.
 */
package app.screens;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.model.Country;
import pl.elnezo.tapon.mobile.R;

public class SetPinCountryItemClickListener implements AdapterView.OnItemClickListener {

    public final SetPinUserDataFragment owner;
    public final ArrayList suggestions;

    public SetPinCountryItemClickListener(SetPinUserDataFragment owner, ArrayList suggestions) {
        this.owner = owner;
        this.suggestions = suggestions;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes suggestions directly, so the list must hold Strings in the same order
        // as the popup rows.
        String selected = (String) suggestions.get(position);

        // Update selected country
        if (!selected.equals(owner.countryInput.getText().toString())) {

            owner.countryInput.setText(selected);
            String hint;
            if (owner.getMainActivity() == null) {
                hint = null;
            } else {
                // Postal code pattern of the selected country, if known
                String pattern = null;
                // The first country whose name equals the selection supplies the pattern. With no
                // match the pattern stays null, and the hint ends in "(null)".
                if (!TextUtils.isEmpty(selected) && !owner.countries.isEmpty()) {
                    for (Country country : owner.countries) {
                        if (selected.equals(country.name)) {
                            pattern = country.postalCodePattern;
                            break;
                        }
                    }
                }
                hint = owner.getString(R.string.window_set_pin_user_data_postcode_hint) + " (" +
                    pattern + ")";
            }
            owner.postcodeInput.setHint(hint);
            owner.postcodeInput.setText(null);
        }

        owner.countryPopup.dismiss();
    }
}
