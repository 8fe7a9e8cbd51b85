/*
 * Sends a click on a message row to MessageWindow.openCompanyProfile, using the Company that was
 * bound when the listener was made.
 */
package app.screens;

import android.view.View;

import app.model.Company;

public class ItemClickListener implements View.OnClickListener
{
	public final MessageWindow owner;
	public final Company item;
	
	public ItemClickListener(MessageWindow owner, Company item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public void onClick(View v)
	{
		MessageWindow.openCompanyProfile(owner, item);
	}
}
