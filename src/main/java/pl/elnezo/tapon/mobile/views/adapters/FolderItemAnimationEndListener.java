/*
 * Restores full opacity on a folder row's stats container, name, grid value and both budget icons
 * once an item animation ends. It then drops the entry's holder from the animator's
 * runningAnimators, so that holder no longer counts as animating.
 */
package pl.elnezo.tapon.mobile.views.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class FolderItemAnimationEndListener extends AnimatorListenerAdapter
{
	public final ReceiptsFoldersRecyclerAdapter.FolderViewHolder                  holder;
	public final ReceiptsFoldersRecyclerAdapter.FolderItemAnimator.ChangeInfo    entry;
	public final ReceiptsFoldersRecyclerAdapter.FolderItemAnimator                adapter;
	
	public FolderItemAnimationEndListener(ReceiptsFoldersRecyclerAdapter.FolderItemAnimator adapter, ReceiptsFoldersRecyclerAdapter.FolderViewHolder holder, ReceiptsFoldersRecyclerAdapter.FolderItemAnimator.ChangeInfo entry)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.entry = entry;
	}
	
	@Override
	public void onAnimationEnd(Animator animation)
	{
		// onAnimationEnd also fires after a cancel, so these views are left fully opaque even when
		// the fade is cut short.
		holder.statsContainer.setAlpha(1f);
		holder.nameView.setAlpha(1f);
		holder.nameGridView.setAlpha(1f);
		holder.valueGridView.setAlpha(1f);
		holder.budgetIconGridView.setAlpha(1f);
		holder.budgetIconListView.setAlpha(1f);
		adapter.runningAnimators.remove(entry.holder);
	}
}
