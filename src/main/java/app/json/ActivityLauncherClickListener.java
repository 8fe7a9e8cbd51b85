package app.json;

import android.view.View;

import pl.elnezo.tapon.mobile.MainActivity;

import app.screens.NearbyFragment;

/**
 * Badge click handler that opens a new NearbyFragment window on every click.
 */
public class ActivityLauncherClickListener implements View.OnClickListener
{
    public final MainActivity activity;

    public ActivityLauncherClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        activity.showWindow(new NearbyFragment(), true);
    }
}
