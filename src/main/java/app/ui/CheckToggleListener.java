/*
 * Flips the row's check box each time the row is clicked, so a tap anywhere on it toggles the box;
 * the adapter argument is not kept.
 */
package app.ui;

import android.view.View;

public class CheckToggleListener implements View.OnClickListener
{
	public final ReceiptBillAdapter.ViewHolder holder;
	
	public CheckToggleListener(ReceiptBillAdapter adapter, ReceiptBillAdapter.ViewHolder holder)
	{
		this.holder = holder;
	}
	
	@Override
	public void onClick(View view)
	{
		boolean checked = holder.checkBox.isChecked();
		
		holder.checkBox.setChecked(!checked);
	}
}
