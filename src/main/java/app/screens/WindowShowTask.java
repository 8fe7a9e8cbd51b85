/*
 * Delayed task for a LoginFragment that clears owner.pendingRunnable and then shows the window if
 * an activity was given. The field is cleared first, so the task stops counting as pending even
 * when activity is null.
 */
package app.screens;

import pl.elnezo.tapon.mobile.MainActivity;

/**
 * Clears the owner's pending task and shows the given window.
 */
public class WindowShowTask implements Runnable
{
	public final LoginFragment owner;
	public final MainActivity activity;
	public final BaseLocationFragment window;
	
	public WindowShowTask(LoginFragment owner, MainActivity activity, BaseLocationFragment window)
	{
		this.owner = owner;
		this.activity = activity;
		this.window = window;
	}
	
	@Override
	public void run()
	{
		owner.pendingRunnable = null;
		if (activity != null)
		{
			activity.showWindow(window, true);
		}
	}
	
}
