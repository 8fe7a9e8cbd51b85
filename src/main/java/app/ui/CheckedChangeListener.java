/*
 * Reacts to a country row's checked change: unless the adapter is suppressing callbacks, it calls
 * the adapter's static checkOnly with this row's radio and then passes the country to the
 * adapter's listener.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.model.Country;
import app.screens.CheckedChangeHandler;

public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final CountryAdapter adapter;
    public final ViewGroup group;
    public final CountryAdapter.ViewHolder holder;
    public final Country item;

    public CheckedChangeListener(CountryAdapter adapter, ViewGroup group, CountryAdapter.ViewHolder holder, Country item) {
        this.adapter = adapter;
        this.group = group;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // While the adapter's suppressCallbacks flag is set, nothing runs: neither checkOnly nor
        // the listener.
        if (adapter.suppressCallbacks) {
            return;
        }
        CountryAdapter.checkOnly(adapter, group, holder.radio);
        // The listener must be a CheckedChangeHandler, or the cast throws ClassCastException.
        if (this.adapter.listener != null) {
            ((CheckedChangeHandler) this.adapter.listener).onCountrySelected(compoundButton, item);
        }
    }
}
