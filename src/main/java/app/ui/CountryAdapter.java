/*
 * Lists countries with a radio button each and checks the one whose name equals the profile's
 * current country name. suppressCallbacks is raised around every programmatic setChecked, both in
 * bindViewHolder and in checkOnly. The row's change and click listeners are rebuilt on each bind
 * from the adapter, the row and the country.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.Country;
import app.model.UserProfile;
import pl.elnezo.tapon.mobile.R;

public class CountryAdapter extends BaseListAdapter {

    public UserProfile selection;
    public OnCountrySelectedListener listener;
    public boolean suppressCallbacks;

    @Override
    public Object createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(final int position, Object item, Object holder, final ViewGroup parent) {
        final Country country = (Country) item;
        final ViewHolder vh = (ViewHolder) holder;

        vh.nameView.setText(country.name);
        // The listener from the reused row's previous bind is still attached at this point, so the
        // flag is raised while the checked state is set from code.
        suppressCallbacks = true;
        // With no profile or no current country, no row is checked.
        vh.radio.setChecked(selection != null && country.name.equals(selection.currentCountry != null ? selection.currentCountry.name : null));
        suppressCallbacks = false;

        vh.radio.setOnCheckedChangeListener(new CheckedChangeListener(this, parent, vh, country));

        vh.itemBox.setOnClickListener(new OptionClickListener(this, vh, parent, country));
    }

    /**
     * Checks only the given radio among the rows currently laid out in parent; children without a
     * ViewHolder tag are skipped. Rows bound later take their state from selection instead.
     */
    public static void checkOnly(CountryAdapter adapter, ViewGroup parent, RadioButton radio) {
        adapter.suppressCallbacks = true;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != null && child.getTag() instanceof ViewHolder) {
                RadioButton childRadio = ((ViewHolder) child.getTag()).radio;
                childRadio.setChecked(childRadio == radio);
            }
        }
        adapter.suppressCallbacks = false;
    }

    public CountryAdapter(Context context, ArrayList<Country> items, UserProfile profile) {
        super(context, R.layout.item_country, items);
        this.selection = profile;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public static class ViewHolder {
        public View itemBox;
        public TextView nameView;
        public RadioButton radio;

        public ViewHolder(View view) {
            itemBox = view.findViewById(R.id.itemBoxView);
            nameView = (TextView) view.findViewById(R.id.nameView);
            radio = (RadioButton) view.findViewById(R.id.radioView);
        }
    }

    public interface OnCountrySelectedListener {
    }
}
