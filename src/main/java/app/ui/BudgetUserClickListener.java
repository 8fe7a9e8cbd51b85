/*
 * Click handler for one row of a BudgetUserAdapter. A click toggles that row's selection, but only
 * while the parent group is enabled and the adapter is in selectable mode.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

public class BudgetUserClickListener implements View.OnClickListener
{
	public final ViewGroup group;
	
	public final BudgetUserAdapter adapter;
	
	public final int position;
	
	public BudgetUserClickListener(BudgetUserAdapter adapter, ViewGroup group, int position)
	{
		this.adapter = adapter;
		this.group = group;
		this.position = position;
	}
	
	@Override
	public void onClick(View view)
	{
		if(this.group.isEnabled() && adapter.selectable) BudgetUserAdapter.toggleSelection(adapter, position);
	}
}
