/*
 * Selects a country row on click: if its radio is not yet checked, checkOnly marks it within the
 * group and the owner's listener, which must be a CheckedChangeHandler, gets the country. Clicking
 * a checked row does nothing.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import app.model.Country;
import app.screens.CheckedChangeHandler;

public class OptionClickListener implements View.OnClickListener
{
	public final CountryAdapter owner;

	public final CountryAdapter.ViewHolder holder;

	public final ViewGroup group;

	public final Country item;

	public OptionClickListener(CountryAdapter owner, CountryAdapter.ViewHolder holder, ViewGroup group, Country item)
	{
		this.owner = owner;
		this.holder = holder;
		this.group = group;
		this.item = item;
	}

	@Override
	public void onClick(View view)
	{
		//-----------------------------------------------------------------
		if(!holder.radio.isChecked())
		{
			CountryAdapter.checkOnly(owner, group, holder.radio);
			if(owner.listener != null) ((CheckedChangeHandler)owner.listener).onCountrySelected(view, this.item);
		}
	}
}
