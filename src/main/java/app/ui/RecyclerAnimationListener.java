/*
 * Handles the end or cancel of one item's move animation for FadeMoveItemAnimator. On end it
 * reports the item finished, removes it from the animator's running moves and lets the owner check
 * whether everything is idle. On cancel it resets the translation on the axes that moved.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerAnimationListener extends AnimatorListenerAdapter {

  public final FadeMoveItemAnimator owner;
  public final RecyclerView.ViewHolder holder;
  public final int deltaX;
  public final View itemView;
  public final int deltaY;
  public final ViewPropertyAnimator animator;

  public RecyclerAnimationListener(FadeMoveItemAnimator owner, RecyclerView.ViewHolder holder, int deltaX, View itemView, int deltaY, ViewPropertyAnimator animator) {
    this.owner = owner;
    this.holder = holder;
    this.deltaX = deltaX;
    this.itemView = itemView;
    this.deltaY = deltaY;
    this.animator = animator;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // Detaches itself first, because the view's property animator is reused and would otherwise
    // call this listener again on a later animation.
    animator.setListener(null);
    owner.dispatchAnimationFinished(holder);
    // The holder must leave moveAnimations before dispatchIfIdle runs, or the owner would still
    // count it as running.
    owner.moveAnimations.remove(holder);
    owner.dispatchIfIdle();
  }

  @Override
  public void onAnimationStart(Animator animator) {
    // nothing to do when the move starts
  }

  @Override
  public void onAnimationCancel(Animator animator) {
    // Only the axes that actually moved are reset. The bookkeeping stays in onAnimationEnd, which
    // the framework also calls after a cancel.
    if (deltaX != 0) {
      itemView.setTranslationX(0);
    }
    if (deltaY != 0) {
      itemView.setTranslationY(0);
    }
  }

}
