/*
 * Runs RecyclerView item animations in three phases, using the ViewPropertyAnimator of each item
 * view. animateRemove, animateMove, animateChange and animateAdd only queue holders into the
 * pending lists, after prepareForAnimation has ended any earlier animation of the same holder.
 * runPendingAnimations then fades removals out at once. It copies moves, changes and adds into
 * per-batch lists whose runnables are posted on a view with delays derived from the durations.
 * Holders whose animation has started are tracked in four running lists. isRunning reads all of
 * these lists, so endAnimation and endAnimations must reset views and take holders out of them
 * before idleness is dispatched.
 */
package app.ui;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Item animator that queues remove, move, change and add events into lists and runs them in
 * the following sequence:
 * <p> First, views of removed items are faded out.
 * <p> Second, move and change animations are run together, delayed by the remove duration.
 * <p> Finally, views of added items are faded in after the other animations.
 * <p> Subclasses can react to the animation steps through the empty hook methods.
 */
public class FadeMoveItemAnimator extends SimpleItemAnimator {

    /**
     * Created lazily by prepareForAnimation from a fresh ValueAnimator's default interpolator;
     * being static, it is shared by every instance of this animator.
     */
    public static TimeInterpolator sDefaultInterpolator;

    /**
     * Holders queued by animateRemove(); runPendingAnimations() fades these views to alpha 0.
     */
    public ArrayList<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    /**
     * Holders queued by animateAdd() at alpha 0; runPendingAnimations() fades these views back to alpha 1.
     */
    public ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    /**
     * Moves queued by animateMove; by then the view already carries a translation that draws it at
     * its old position.
     */
    public ArrayList<MoveInfo> pendingMoves = new ArrayList<>();
    /**
     * Changes queued by animateChange with the new view hidden at alpha 0 and offset onto the old
     * position.
     */
    public ArrayList<ChangeInfo> pendingChanges = new ArrayList<>();
    /**
     * Per-batch copies made by runPendingAnimations(). A batch stays listed until its runnable has
     * started it, so endAnimation() and endAnimations() can still end it. Every list removes itself once it is empty.
     */
    public ArrayList<ArrayList<RecyclerView.ViewHolder>> removeLists = new ArrayList<>();
    /**
     * Move batches waiting for their mover runnable; the runnable clears and unlists its batch
     * once the moves have started.
     */
    public ArrayList<ArrayList<MoveInfo>> moveLists = new ArrayList<>();
    /**
     * Change batches waiting for their changer runnable, handled the same way as moveLists.
     */
    public ArrayList<ArrayList<ChangeInfo>> changeLists = new ArrayList<>();

    //Animation lists. Track animations that are currently running.
    public ArrayList<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    public ArrayList<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();
    public ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    public ArrayList<RecyclerView.ViewHolder> changeAnimations = new ArrayList<>();

    /**
     * A true result lets RecyclerView pass the same holder as old and new to animateChange, which
     * then routes it to animateMove.
     */
    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        // Any non-empty payload list gives true without consulting canReuseUpdatedViewHolder.
        return !payloads.isEmpty() || canReuseUpdatedViewHolder(viewHolder);
    }

    /**
     * Ends everything known about one holder, whether it is queued or running. Each view is reset
     * to alpha 1 and zero translation before dispatchAnimationFinished(item), so a recycled view never keeps a
     * half-animated state.
     */
    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        View view = item.itemView;
        // Cancelling first stops a running ViewPropertyAnimator from writing alpha or translation
        // again after the resets below.
        view.animate().cancel();

        // Reverse index order keeps remove(i) from skipping entries; the translation reset undoes
        // the offset that animateMove applied.
        for(int i = pendingMoves.size()-1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            if (moveInfo.holder == item) {
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchAnimationFinished(item);
                pendingMoves.remove(i);
            }
        }

        // Matches the holder as either half of a queued change and drops infos whose halves are
        // both ended.
        endChangeAnimations(pendingChanges, item);
        // pendingAdds holds queued removals, whose alpha has not been touched yet, so alpha 1 is
        // just a safe resting value.
        if (pendingAdds.remove(item)) {
            view.setAlpha(1);
            dispatchAnimationFinished(item);
        }
        // pendingRemovals holds queued adds that animateAdd set to alpha 0, so without this reset
        // the view would stay invisible.
        if (pendingRemovals.remove(item)) {
            view.setAlpha(1);
            dispatchAnimationFinished(item);
        }

        // Change batches whose runnable has not run yet; an emptied batch is unlisted so isRunning
        // no longer sees it.
        for(int i = changeLists.size()-1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changeLists.get(i);
            endChangeAnimations(changes, item);
            if (changes.isEmpty()) {
                changeLists.remove(i);
            }
        }

        // prepareForAnimation ends any earlier move of a holder before queuing a new one, so a
        // batch holds a given holder at most once and the scan stops at the first match.
        for(int i = moveLists.size() - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = moveLists.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                if (moveInfo.holder == item) {
                    view.setTranslationY(0);
                    view.setTranslationX(0);
                    dispatchAnimationFinished(item);
                    moves.remove(j);
                    if (moves.isEmpty()) {
                        moveLists.remove(i);
                    }
                    break;
                }
            }
        }

        // removeLists carries add batches copied from pendingRemovals, so the view is made visible
        // again here.
        for(int i = removeLists.size() - 1; i >= 0; i--) {
            ArrayList<RecyclerView.ViewHolder> items = removeLists.get(i);
            if (items.remove(item)) {
                view.setAlpha(1);
                dispatchAnimationFinished(item);
                if (items.isEmpty()) {
                    removeLists.remove(i);
                }
            }
        }

        // The view animation was already cancelled at the top; this only drops the holder from the
        // running lists that isRunning checks.
        removeAnimations.remove(item);
        addAnimations.remove(item);
        changeAnimations.remove(item);
        moveAnimations.remove(item);

        // If this holder was the last tracked work, the end of all animations is announced here.
        dispatchIfIdle();
    }

    @Override
    public void endAnimations() {
        // Cancel each item, queued first.
        for(int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo item = pendingMoves.get(i);
            View view = item.holder.itemView;
            view.setTranslationY(0);
            view.setTranslationX(0);
            dispatchAnimationFinished(item.holder);
            pendingMoves.remove(i);
        }

        // Queued removals never had their alpha changed, so only the finish is dispatched.
        for(int i = pendingAdds.size() - 1; i >= 0; i--) {
            dispatchAnimationFinished(pendingAdds.get(i));
            pendingAdds.remove(i);
        }

        // Queued adds sit at alpha 0 from animateAdd and must be shown again.
        for(int i = pendingRemovals.size() - 1; i >=  0; i--) {
            RecyclerView.ViewHolder item = pendingRemovals.get(i);
            item.itemView.setAlpha(1.0f);
            dispatchAnimationFinished(item);
            pendingRemovals.remove(i);
        }

        // endChangeAnimation nulls the matching half of the info and resets that view to alpha 1
        // and zero translation.
        final int changeCount = pendingChanges.size();
        for(int i = changeCount - 1; i >= 0; i--) {
            ChangeInfo item = pendingChanges.get(i);
            RecyclerView.ViewHolder oldHolder = item.oldHolder;
            if (oldHolder != null) {
                endChangeAnimation(item, oldHolder);
            }
            RecyclerView.ViewHolder newHolder = item.newHolder;
            if (newHolder != null) {
                endChangeAnimation(item, newHolder);
            }
        }
        // Every queued info had both halves ended above, so the list is cleared in one step.
        pendingChanges.clear();
        // When no batch or running animation remains, the method returns here without calling
        // dispatchAnimationsFinished.
        if (!isRunning()) {
            return;
        }

        // Move batches not yet started by their runnable; views are reset and finished, and an
        // emptied batch is removed by identity.
        final int moveListCount = moveLists.size();
        for (int i = moveListCount - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = moveLists.get(i);
            final int s = moves.size();
            for (int j = s - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                View view = moveInfo.holder.itemView;
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchAnimationFinished(moveInfo.holder);
                moves.remove(j);
                if (moves.isEmpty()) {
                    moveLists.remove(moves);
                }
            }
        }

        // Add batches not yet started; their views are still at alpha 0, so they are made visible.
        final int removeListCount = removeLists.size();
        for (int i = removeListCount- 1; i >= 0; i--) {
            final ArrayList<RecyclerView.ViewHolder> items = removeLists.get(i);
            final int s = items.size();
            for (int j = s - 1; j >= 0; j--) {
                RecyclerView.ViewHolder item = items.get(j);
                View view = item.itemView;
                view.setAlpha(1);
                dispatchAnimationFinished(item);
                items.remove(j);
                if (items.isEmpty()) {
                    removeLists.remove(items);
                }
            }
        }

        // Change batches not yet started; both halves of each info are ended.
        final int changeListCount = changeLists.size();
        for (int i = changeListCount - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> items = changeLists.get(i);
            final int s = items.size();
            for (int j = s - 1; j >= 0; j--) {
                ChangeInfo changeInfo = items.get(j);
                RecyclerView.ViewHolder oldHolder = changeInfo.oldHolder;
                if (oldHolder != null) {
                    endChangeAnimation(changeInfo, oldHolder);
                }
                RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
                if (newHolder != null) {
                    endChangeAnimation(changeInfo, newHolder);
                }
                if (items.isEmpty()) {
                    changeLists.remove(items);
                }
            }
        }

        // Animations that have already started are cancelled last, after all queued and batched
        // work has been reset.
        cancelAnimations(removeAnimations);
        cancelAnimations(moveAnimations);
        cancelAnimations(addAnimations);
        cancelAnimations(changeAnimations);

        dispatchAnimationsFinished();
    }

    @Override
    public void runPendingAnimations() {
        // removalsPending reflects pendingAdds and addsPending reflects pendingRemovals. The rest
        // of runPendingAnimations() relies on this pairing, so change both together.
        boolean removalsPending = !pendingAdds.isEmpty();
        // Each flag is read before the queues are cleared below, and it decides both whether a
        // phase runs and the delays later phases wait for.
        boolean movesPending = !pendingMoves.isEmpty();
        boolean changesPending = !pendingChanges.isEmpty();
        boolean addsPending = !pendingRemovals.isEmpty();
        // Returning here means no batch is created and no runnable is posted.
        if (!removalsPending && !movesPending && !addsPending && !changesPending) {
            // nothing to animate
            return;
        }
        // First, remove stuff
        for(final RecyclerView.ViewHolder holder : pendingAdds) {
            // The holder enters removeAnimations before start, so isRunning reports true for the
            // whole fade to alpha 0 over the remove duration; the onAddStarting hook is invoked
            // for each such holder.
            View view = holder.itemView;
            final ViewPropertyAnimator animation = view.animate();
            onAddStarting(holder);
            removeAnimations.add(holder);

            animation.setDuration(getRemoveDuration()).alpha(0).setListener(new ItemAnimatorListener(this, holder, animation, view)).start();
        }
        pendingAdds.clear();

        // next, move stuff
        if(movesPending) {
            // Copying into a separate batch lets animateMove calls made during the delay fill a
            // fresh pendingMoves; listing the batch in moveLists lets endAnimation reach it before
            // it starts.
            final ArrayList<MoveInfo> moves = new ArrayList<>();
            moves.addAll(pendingMoves);
            moveLists.add(moves);
            pendingMoves.clear();
            Runnable mover = new Runnable() {
                @Override
                public void run() {
                    for (MoveInfo moveInfo : moves) {
                        animateMoveImpl(moveInfo.holder, moveInfo.fromX, moveInfo.fromY,
                                moveInfo.toX, moveInfo.toY);
                    }
                    moves.clear();
                    moveLists.remove(moves);
                }
            };

            // The moves wait one remove duration so they begin as the fade-outs end; the first
            // moved view hosts the posted runnable, and movesPending guarantees the batch is
            // non-empty.
            if (removalsPending) {
                View view = moves.get(0).holder.itemView;
                ViewCompat.postOnAnimationDelayed(view, mover, getRemoveDuration());
            } else {
                // Without removals there is nothing to wait for, so the moves start synchronously.
                mover.run();
            }
        }
        // next, change stuff, to run in parallel with move animations
        if (changesPending) {
            // Changes start together with moves and get the same remove-duration delay, so the two run in
            // parallel.
            final ArrayList<ChangeInfo> changes = new ArrayList<>();
            // The batch pattern matches the moves: copy, register in changeLists, clear the queue,
            // and unlist once started.
            changes.addAll(pendingChanges);
            changeLists.add(changes);
            pendingChanges.clear();
            Runnable changer = new Runnable() {
                @Override
                public void run() {
                    for (ChangeInfo change : changes) {
                        animateChangeImpl(change);
                    }
                    changes.clear();
                    changeLists.remove(changes);
                }
            };
            if (removalsPending) {
                // animateChange() has already read oldHolder.itemView for every queued change, so oldHolder was
                // non-null when it was queued.
                View view = changes.get(0).oldHolder.itemView;
                ViewCompat.postOnAnimationDelayed(view, changer, getRemoveDuration());

            } else {
                changer.run();
            }
        }
        // finally, add stuff
        if (addsPending) {
            // The add batch is registered in removeLists, which is where endAnimation and
            // endAnimations look for pending add batches.
            final ArrayList<RecyclerView.ViewHolder> addItems = new ArrayList<>();
            addItems.addAll(pendingRemovals);
            removeLists.add(addItems);
            pendingRemovals.clear();
            Runnable adder = new Runnable() {
                @Override
                public void run() {
                    // lowest valid position among the added items
                    int prevFirst = -1;
                    // Example: adapter positions 5, NO_POSITION and 3 give prevFirst 3; if every
                    // position is NO_POSITION, prevFirst stays -1 and that is what
                    // prepareAddAnimation receives.
                    for (RecyclerView.ViewHolder addItem : addItems) {
                        int position = addItem.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION
                                && (prevFirst == -1 || position < prevFirst)) {
                            prevFirst = position;
                        }
                    }
                    for (final RecyclerView.ViewHolder holder : addItems) {
                        View view = holder.itemView;
                        final ViewPropertyAnimator animation = view.animate();
                        // The hook runs before each fade from the alpha 0 set in animateAdd up to
                        // alpha 1 over the add duration.
                        prepareAddAnimation(holder, prevFirst);
                        addAnimations.add(holder);
                        animation.alpha(1).setDuration(getAddDuration()).setListener(new HolderAnimationListener(
                                FadeMoveItemAnimator.this, holder, view, animation)).start();
                    }

                    addItems.clear();
                    removeLists.remove(addItems);
                }
            };

            // Adds wait for the removals and then for the longer of the move and change phases,
            // which run in parallel. Example: with remove 120, move 250 and change 200 the delay
            // is 120 + 250 = 370; with only moves pending it is 0 + 250.
            if (removalsPending || movesPending || changesPending) {
                long removeDuration = removalsPending ? getRemoveDuration() : 0;
                long moveDuration = movesPending ? getMoveDuration() : 0;
                long changeDuration = changesPending ? getChangeDuration() : 0;
                long totalDelay = removeDuration + Math.max(moveDuration, changeDuration);
                final View view = addItems.get(0).itemView;
                ViewCompat.postOnAnimationDelayed(view, adder, totalDelay);
            } else {
                adder.run();
            }
        }
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {

        final View view = holder.itemView;
        // Adding the current translation makes a view caught mid-animation start from where it is
        // drawn. Example: fromY 100 with translationY 20 becomes 120, so a move to toY 200 gives
        // deltaY 80 and translationY -80.
        fromX += (int) view.getTranslationX();
        fromY += (int) holder.itemView.getTranslationY();

        // This must come after reading the translation, because ending an earlier queued move
        // resets the translation to 0.
        prepareForAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // A move of zero distance is finished at once, and false tells RecyclerView that this
        // holder needs no runPendingAnimations call.
        if (deltaX == 0 && deltaY == 0) {
            dispatchAnimationFinished(holder);
            return false;
        }
        if (deltaX != 0) {
            // The negative delta draws the view at its old spot after layout; animateMoveImpl
            // later animates the translation back to 0.
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop,
                     int toLeft, int toTop) {
        if (oldHolder == newHolder) {
            // The same holder is animated as a move.
            return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);
        }
        // These values are captured before prepareForAnimation, because endAnimation() may reset translation
        // and alpha while ending an earlier animation.
        final float prevTranslationX = oldHolder.itemView.getTranslationX();
        final float prevTranslationY = oldHolder.itemView.getTranslationY();
        final float prevAlpha = oldHolder.itemView.getAlpha();
        prepareForAnimation(oldHolder);
        // The old view's current translation is subtracted so the offset is measured from where it
        // is drawn. Example: fromTop 0, toTop 300 and translationY 50 give deltaY 250.
        int deltaX = (int) (toLeft - fromLeft - prevTranslationX);
        int deltaY = (int) (toTop - fromTop - prevTranslationY);
        // recover prev translation state after ending animation
        oldHolder.itemView.setTranslationX(prevTranslationX);
        oldHolder.itemView.setTranslationY(prevTranslationY);
        oldHolder.itemView.setAlpha(prevAlpha);

        // The new view is hidden at alpha 0 and offset onto the old position; animateChangeImpl
        // fades it in and slides it to translation 0.
        prepareForAnimation(newHolder);
        newHolder.itemView.setTranslationX(-deltaX);
        newHolder.itemView.setTranslationY(-deltaY);
        newHolder.itemView.setAlpha(0);
        pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop));
        return true;
    }

    /**
     * The interpolator is set before endAnimation(holder), so whatever animation runs next for this view uses
     * the shared default.
     */
    public final void prepareForAnimation(RecyclerView.ViewHolder holder) {
        // Set once on first use and then reused for every view.
        if (sDefaultInterpolator == null) {
            sDefaultInterpolator = new ValueAnimator().getInterpolator();
        }
        holder.itemView.animate().setInterpolator(sDefaultInterpolator);
        // Ending the earlier animation resets alpha and translation, which is why the animate
        // methods read any view state they need before calling this.
        endAnimation(holder);
    }

    @Override
    public boolean isRunning() {
        // True while anything is queued, batched in a not-yet-run runnable, or tracked as running;
        // dispatchIfIdle depends on all three kinds being covered.
        return !pendingRemovals.isEmpty() ||
                !pendingChanges.isEmpty() ||
                !pendingMoves.isEmpty() ||
                !pendingAdds.isEmpty() ||
                !moveAnimations.isEmpty() ||
                !removeAnimations.isEmpty() ||
                !addAnimations.isEmpty() ||
                !changeAnimations.isEmpty() ||
                !moveLists.isEmpty() ||
                !removeLists.isEmpty() ||
                !changeLists.isEmpty();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // The view is hidden at once, so it does not flash at full alpha before runPendingAnimations() fades it in.
        prepareForAnimation(holder);
        holder.itemView.setAlpha(0);
        // pendingRemovals is the add queue that runPendingAnimations fades in during the last
        // phase.
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder item) {
        prepareForAnimation(item);
        // No alpha is set here; the fade to 0 happens in runPendingAnimations, and pendingAdds is
        // the removal queue.
        pendingAdds.add(item);
        return true;
    }

    /**
     * Cancels the running view animations of the given holders, last first.
     */
    public void cancelAnimations(List<RecyclerView.ViewHolder> items) {
        int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            items.get(i).itemView.animate().cancel();
        }
    }

    void animateMoveImpl(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        // Only the axes that moved get a target of 0, leaving an untouched axis without a
        // translation target.
        if (deltaX != 0) {
            view.animate().translationX(0);
        }
        if (deltaY != 0) {
            view.animate().translationY(0);
        }
        // View.animate() returns the same animator instance for a view, so the translation targets
        // set above belong to the animation started here.
        final ViewPropertyAnimator animation = view.animate();
        onMoveStarting(holder);
        // The holder is tracked before start so isRunning stays true during the move; the listener
        // receives both deltas.
        moveAnimations.add(holder);
        animation.setDuration(getMoveDuration()).setListener(new RecyclerAnimationListener(this, holder, deltaX, view, deltaY, animation)).start();
    }

    /**
     * Either holder may already be null here, because endAnimation() or endAnimations() can end one half of the change
     * before this runs.
     */
    void animateChangeImpl(final ChangeInfo changeInfo) {
        final RecyclerView.ViewHolder oldHolder = changeInfo.oldHolder;
        final View view = oldHolder == null ? null : oldHolder.itemView;
        final RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
        final View newView = newHolder == null ? null : newHolder.itemView;

        if (view != null) {
            // The old view slides by the layout distance while fading out. Example: from (0, 100)
            // to (0, 300) gives a translationY target of 200.
            final ViewPropertyAnimator oldViewAnim = view.animate().setDuration(getChangeDuration());
            changeAnimations.add(changeInfo.oldHolder);

            oldViewAnim.translationX(changeInfo.toX - changeInfo.fromX);
            oldViewAnim.translationY(changeInfo.toY - changeInfo.fromY);
            oldViewAnim.alpha(0).setListener(new OldViewChangeAnimatorListener(this, changeInfo, oldViewAnim, view)).start();
        }

        if (newView != null) {
            final ViewPropertyAnimator newViewAnimation = newView.animate();
            changeAnimations.add(changeInfo.newHolder);
            // The new view slides from the offset set in animateChange back to 0 and fades from 0
            // to 1 over the same change duration, so both halves end together.
            newViewAnimation.translationX(0).translationY(0).setDuration(getChangeDuration()).alpha(1).setListener(new ViewAnimatorListener(this, changeInfo, newViewAnimation, newView)).start();
        }
    }

    /**
     * Reads pendingAdds, which animateRemove fills, so this reports whether removals are queued.
     */
    public boolean hasPendingAdds() {
        return !pendingAdds.isEmpty();
    }

    // Hooks for subclasses.
    public void onAddStarting(RecyclerView.ViewHolder item) {
    }

    public void onRemoveStarting(RecyclerView.ViewHolder item) {
    }

    public void onChangeStarting(RecyclerView.ViewHolder item) {
    }

    /**
     * firstPosition is the lowest valid adapter position among the added holders of the batch, or
     * -1 if none has one.
     */
    public void prepareAddAnimation(RecyclerView.ViewHolder item, int firstPosition) {
    }

    /**
     * Called just before each move starts, after its translation targets have been set.
     */
    public void onMoveStarting(RecyclerView.ViewHolder item) {
    }

    /**
     * The new half is checked first. A false result means the holder belongs to neither half and
     * nothing is changed; otherwise the half is nulled so animateChangeImpl skips it, and the view
     * is reset to rest before the finish is dispatched.
     */
    public final boolean endChangeAnimation(ChangeInfo info, RecyclerView.ViewHolder item) {
        if (info.newHolder == item) {
            info.newHolder = null;
        } else if (info.oldHolder == item) {
            info.oldHolder = null;
        } else {
            return false;
        }
        item.itemView.setAlpha(1);
        item.itemView.setTranslationX(0);
        item.itemView.setTranslationY(0);
        dispatchAnimationFinished(item);
        return true;
    }

    /**
     * Ends the change animations of the given holder in the list and removes
     * the infos whose old and new holders are both finished.
     */
    public final void endChangeAnimations(
            List<ChangeInfo> infoList, RecyclerView.ViewHolder item) {
        // Iterates in reverse so removing an info does not skip the next one; an info stays listed
        // while one half is still pending.
        for (int i = infoList.size() - 1; i >= 0; i--) {
            ChangeInfo changeInfo = infoList.get(i);
            if (endChangeAnimation(changeInfo, item)) {
                if (changeInfo.oldHolder == null && changeInfo.newHolder == null) {
                    infoList.remove(changeInfo);
                }
            }
        }
    }

    /**
     * Dispatches the end of all animations once nothing is running anymore.
     */
    public void dispatchIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * fromX and fromY already include the translation the view had when the move was queued.
     */
    public static class MoveInfo {
        public RecyclerView.ViewHolder holder;
        public int fromX, fromY, toX, toY;

        public MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    /**
     * oldHolder and newHolder are nulled one at a time as each half is ended; the coordinates are
     * the raw values given to animateChange.
     */
    public static class ChangeInfo {
        public RecyclerView.ViewHolder oldHolder;
        public RecyclerView.ViewHolder newHolder;
        public int fromX, fromY, toX, toY;

        public ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                          int fromX, int fromY, int toX, int toY) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }

        @Override
        public String toString() {
            return "ChangeInfo{oldHolder=" + oldHolder + ", newHolder=" + newHolder
                    + ", fromX=" + fromX + ", fromY=" + fromY + ", toX=" + toX + ", toY=" + toY
                    + '}';
        }
    }
}
