/*
 * Toggles a shop row between collapsed and expanded, hiding or showing its opening-hours container
 * and turning its arrow. The state lives in the adapter's expandedState, keyed by position. The
 * clicked view's tag must hold that row's ShopViewHolder.
 */
package app.ui;

import android.view.View;

public class ExpandToggleClickListener implements View.OnClickListener
{
    public final ShopListAdapter owner;
    public final int position;

    public ExpandToggleClickListener(ShopListAdapter owner, int position)
    {
        super();
        this.owner = owner;
        this.position = position;
    }
    
    @Override
    public void onClick(View v)
    {
        final ShopListAdapter.ShopViewHolder tag = (ShopListAdapter.ShopViewHolder) v.getTag();

        // A position that was never toggled reads as false, so its first click expands it.
        final boolean isExpanded = this.owner.expandedState.get(this.position, false);

        if (isExpanded)
        {
            this.owner.expandedState.put(this.position, false);
            // Rotations 0 and 180 are absolute angles, so repeated clicks flip the arrow between
            // two fixed positions instead of adding up.
            tag.expandArrow.animate().rotation(0).setDuration(300).start();
            tag.hoursContainer.setVisibility(View.GONE);
        }
        else
        {
            this.owner.expandedState.put(this.position, true);
            tag.expandArrow.animate().rotation(180).setDuration(300).start();
            tag.hoursContainer.setVisibility(View.VISIBLE);
        }
    }

}
