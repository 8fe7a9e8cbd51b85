/*
 * Item click handler for the country list of PostalCodeFragment. Choosing a different country puts
 * its name in the country field, sets the postcode hint to the hint text followed by that
 * country's postal code pattern in parentheses, and clears the postcode. The popup is closed on
 * every click.
 */
package app.screens;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.model.Country;
import pl.elnezo.tapon.mobile.R;

public class PostCodeSelectListener implements android.widget.AdapterView.OnItemClickListener {

	public final PostalCodeFragment owner;
	public final ArrayList items;

	public PostCodeSelectListener(PostalCodeFragment owner, ArrayList items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// items must hold a String at each position the list can report.
		String selectedName = (String) items.get(position);
		if (!selectedName.equals(owner.countryView.getText().toString())) {
			// changed
			owner.countryView.setText(selectedName);
			String hint;
			// No hint is built without an activity, since getString needs the fragment to be
			// attached.
			if (owner.getMainActivity() == null) {
				hint = null;
			} else {
				StringBuilder builder = new StringBuilder()
						.append(owner.getString(R.string.window_user_data_start_post_code_hint)).append(" (");
				// find country, get pattern
				String pattern = null;
				if (!TextUtils.isEmpty(selectedName) && !owner.countries.isEmpty()) {
					for (Country country : owner.countries) {
						if (selectedName.equals(country.name)) {
							pattern = country.postalCodePattern;
							break;
						}
					}
				}
				hint = builder.append(pattern).append(")").toString();
			}
			owner.postcodeInput.setHint(hint);
			owner.postcodeInput.setText(null);
		}
		owner.countryPopup.dismiss();
	}
}
