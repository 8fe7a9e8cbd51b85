package app.ui;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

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
public class FadeMoveItemAnimator extends androidx.recyclerview.widget.a0_2 {

    /**
     * Created lazily by prepareForAnimation from a fresh ValueAnimator and then shared by every
     * instance.
     */
    public static TimeInterpolator sDefaultInterpolator;

    /**
     * Holders queued by p(); l() fades these views to alpha 0.
     */
    public ArrayList<RecyclerView.a0_2> pendingAdds = new ArrayList<>();
    /**
     * Holders queued by m() at alpha 0; l() fades these views back to alpha 1.
     */
    public ArrayList<RecyclerView.a0_2> pendingRemovals = new ArrayList<>();
    public ArrayList<MoveInfo> pendingMoves = new ArrayList<>();
    public ArrayList<ChangeInfo> pendingChanges = new ArrayList<>();
    /**
     * Per-batch copies made by l(). A batch stays listed until its runnable has started it, so f()
     * and g() can still end it. Every list removes itself once it is empty.
     */
    public ArrayList<ArrayList<RecyclerView.a0_2>> removeLists = new ArrayList<>();
    public ArrayList<ArrayList<MoveInfo>> moveLists = new ArrayList<>();
    public ArrayList<ArrayList<ChangeInfo>> changeLists = new ArrayList<>();

    //Animation lists. Track animations that are currently running.
    public ArrayList<RecyclerView.a0_2> addAnimations = new ArrayList<>();
    public ArrayList<RecyclerView.a0_2> moveAnimations = new ArrayList<>();
    public ArrayList<RecyclerView.a0_2> removeAnimations = new ArrayList<>();
    public ArrayList<RecyclerView.a0_2> changeAnimations = new ArrayList<>();

    @Override
    public boolean c(RecyclerView.a0_2 viewHolder, List<Object> payloads) {
        // Any non-empty payload list gives true without consulting q.
        return !payloads.isEmpty() || q(viewHolder);
    }

    /**
     * Ends everything known about one holder, whether it is queued or running. Each view is reset
     * to alpha 1 and zero translation before d(item), so a recycled view never keeps a
     * half-animated state.
     */
    @Override
    public void f(RecyclerView.a0_2 item) {
        View view = item.a;
        view.animate().cancel();

        // Loops run backwards so remove(i) does not shift entries that are still to be visited.
        for(int i = pendingMoves.size()-1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            if (moveInfo.holder == item) {
                view.setTranslationY(0);
                view.setTranslationX(0);
                d(item);
                pendingMoves.remove(i);
            }
        }

        endChangeAnimations(pendingChanges, item);
        if (pendingAdds.remove(item)) {
            view.setAlpha(1);
            d(item);
        }
        if (pendingRemovals.remove(item)) {
            view.setAlpha(1);
            d(item);
        }

        for(int i = changeLists.size()-1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changeLists.get(i);
            endChangeAnimations(changes, item);
            if (changes.isEmpty()) {
                changeLists.remove(i);
            }
        }

        for(int i = moveLists.size() - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = moveLists.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                if (moveInfo.holder == item) {
                    view.setTranslationY(0);
                    view.setTranslationX(0);
                    d(item);
                    moves.remove(j);
                    if (moves.isEmpty()) {
                        moveLists.remove(i);
                    }
                    // Only the first match per batch is taken; the next batch is searched after
                    // that.
                    break;
                }
            }
        }

        for(int i = removeLists.size() - 1; i >= 0; i--) {
            ArrayList<RecyclerView.a0_2> items = removeLists.get(i);
            if (items.remove(item)) {
                view.setAlpha(1);
                d(item);
                if (items.isEmpty()) {
                    removeLists.remove(i);
                }
            }
        }

        removeAnimations.remove(item);
        addAnimations.remove(item);
        changeAnimations.remove(item);
        moveAnimations.remove(item);

        // Must come last, so the idle check sees every list already cleared of this holder.
        dispatchIfIdle();
    }

    /**
     * Ends all work. Queued entries go first, then batches waiting for their runnables, then
     * running view animations.
     */
    @Override
    public void g() {
        // Cancel each item, queued first.
        for(int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo item = pendingMoves.get(i);
            View view = item.holder.a;
            view.setTranslationY(0);
            view.setTranslationX(0);
            d(item.holder);
            pendingMoves.remove(i);
        }

        for(int i = pendingAdds.size() - 1; i >= 0; i--) {
            d(pendingAdds.get(i));
            pendingAdds.remove(i);
        }

        for(int i = pendingRemovals.size() - 1; i >=  0; i--) {
            RecyclerView.a0_2 item = pendingRemovals.get(i);
            item.a.setAlpha(1.0f);
            d(item);
            pendingRemovals.remove(i);
        }

        final int c = pendingChanges.size();
        for(int i = c - 1; i >= 0; i--) {
            ChangeInfo item = pendingChanges.get(i);
            RecyclerView.a0_2 oldHolder = item.oldHolder;
            if (oldHolder != null) {
                endChangeAnimation(item, oldHolder);
            }
            RecyclerView.a0_2 newHolder = item.newHolder;
            if (newHolder != null) {
                endChangeAnimation(item, newHolder);
            }
        }
        pendingChanges.clear();
        // Once the pending lists are emptied, nothing queued in batches or running means there is
        // nothing more to end.
        if (!h()) {
            return;
        }

        final int m = moveLists.size();
        for (int i = m - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = moveLists.get(i);
            final int s = moves.size();
            for (int j = s - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                View view = moveInfo.holder.a;
                view.setTranslationY(0);
                view.setTranslationX(0);
                d(moveInfo.holder);
                moves.remove(j);
                if (moves.isEmpty()) {
                    // Removed by identity, because the loop index refers to moveLists and not to
                    // this batch.
                    moveLists.remove(moves);
                }
            }
        }

        final int l = removeLists.size();
        for (int i = l- 1; i >= 0; i--) {
            final ArrayList<RecyclerView.a0_2> items = removeLists.get(i);
            final int s = items.size();
            for (int j = s - 1; j >= 0; j--) {
                RecyclerView.a0_2 item = items.get(j);
                View view = item.a;
                view.setAlpha(1);
                d(item);
                items.remove(j);
                if (items.isEmpty()) {
                    removeLists.remove(items);
                }
            }
        }

        final int changec = changeLists.size();
        for (int i = changec - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> items = changeLists.get(i);
            final int s = items.size();
            for (int j = s - 1; j >= 0; j--) {
                ChangeInfo changeInfo = items.get(j);
                RecyclerView.a0_2 oldHolder = changeInfo.oldHolder;
                if (oldHolder != null) {
                    endChangeAnimation(changeInfo, oldHolder);
                }
                RecyclerView.a0_2 newHolder = changeInfo.newHolder;
                if (newHolder != null) {
                    endChangeAnimation(changeInfo, newHolder);
                }
                if (items.isEmpty()) {
                    changeLists.remove(items);
                }
            }
        }

        // Running animations are cancelled after the queued state is settled.
        cancelAnimations(removeAnimations);
        cancelAnimations(moveAnimations);
        cancelAnimations(addAnimations);
        cancelAnimations(changeAnimations);

        e();
    }

    @Override
    public void l() {
        // removalsPending reflects pendingAdds and addsPending reflects pendingRemovals. The rest
        // of l() relies on this pairing, so change both together.
        boolean removalsPending = !pendingAdds.isEmpty();
        boolean movesPending = !pendingMoves.isEmpty();
        boolean changesPending = !pendingChanges.isEmpty();
        boolean addsPending = !pendingRemovals.isEmpty();
        if (!removalsPending && !movesPending && !addsPending && !changesPending) {
            // nothing to animate
            return;
        }
        // First, remove stuff
        for(final RecyclerView.a0_2 holder : pendingAdds) {
            View view = holder.a;
            final ViewPropertyAnimator animation = view.animate();
            onAddStarting(holder);
            removeAnimations.add(holder);

            // The fade to 0 starts at once; moves and changes wait for it when removalsPending is
            // set.
            animation.setDuration(d).alpha(0).setListener(new ItemAnimatorListener(this, holder, animation, view)).start();
        }
        pendingAdds.clear();

        // next, move stuff
        if(movesPending) {
            // The batch is copied so that holders queued after this call are not mixed into it.
            // pendingMoves can then be cleared right away.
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

            if (removalsPending) {
                // moves is non-empty here because movesPending was true when it was copied.
                View view = moves.get(0).holder.a;
                long c = d;
                AtomicInteger nextId = m0.f0_2.a;
                m0.f0_2.d_2.n(view, mover, c);
            } else {
                mover.run();
            }
        }
        // next, change stuff, to run in parallel with move animations
        if (changesPending) {
            // Changes start together with moves and get the same delay d, so the two run in
            // parallel.
            final ArrayList<ChangeInfo> changes = new ArrayList<>();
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
                // n() has already read oldHolder.a for every queued change, so oldHolder was
                // non-null when it was queued.
                View view = changes.get(0).oldHolder.a;
                long c = d;
                AtomicInteger nextId = m0.f0_2.a;
                m0.f0_2.d_2.n(view, changer, c);

            } else {
                changer.run();
            }
        }
        // finally, add stuff
        if (addsPending) {
            final ArrayList<RecyclerView.a0_2> addItems = new ArrayList<>();
            addItems.addAll(pendingRemovals);
            removeLists.add(addItems);
            pendingRemovals.clear();
            Runnable adder = new Runnable() {
                @Override
                public void run() {
                    // lowest valid position among the added items
                    int prevFirst = -1;
                    for (RecyclerView.a0_2 addItem : addItems) {
                        int position = addItem.e();
                        if (position != RecyclerView.NO_POSITION
                                && (prevFirst == -1 || position < prevFirst)) {
                            prevFirst = position;
                        }
                    }
                    for (final RecyclerView.a0_2 holder : addItems) {
                        View view = holder.a;
                        final ViewPropertyAnimator animation = view.animate();
                        prepareAddAnimation(holder, prevFirst);
                        addAnimations.add(holder);
                        animation.alpha(1).setDuration(c).setListener(new HolderAnimationListener(
                                FadeMoveItemAnimator.this, holder, view, animation)).start();
                    }

                    addItems.clear();
                    removeLists.remove(addItems);
                }
            };

            // Moves and changes overlap, so only the longer of the two counts. Example:
            // removeDuration 100, moveDuration 250 and changeDuration 200 give 100 + 250 = 350
            // before the fade-in starts.
            if (removalsPending || movesPending || changesPending) {
                long removeDuration = removalsPending ? d : 0;
                long moveDuration = movesPending ? e : 0;
                long changeDuration = changesPending ? f : 0;
                long totalDelay = removeDuration + Math.max(moveDuration, changeDuration);
                final View view = addItems.get(0).a;
                AtomicInteger nextId = m0.f0_2.a;
                m0.f0_2.d_2.n(view, adder, totalDelay);
            } else {
                adder.run();
            }
        }
    }

    /**
     * Queues a move. The view is shifted back by the delta, so it still appears at its old spot
     * while its layout is already at the target.
     */
    @Override
    public boolean o(RecyclerView.a0_2 holder, int fromX, int fromY, int toX, int toY) {

        final View view = holder.a;
        // The current translation is folded into the start position, so a view caught mid-move
        // continues from where it is drawn. Example: fromX 100 with translationX -20 gives 80.
        fromX += (int) view.getTranslationX();
        fromY += (int) holder.a.getTranslationY();

        prepareForAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // A move with no distance is not queued, and false is returned.
        if (deltaX == 0 && deltaY == 0) {
            d(holder);
            return false;
        }
        if (deltaX != 0) {
            // Example: fromX 80 and toX 200 give deltaX 120, so the view starts at translationX
            // -120 and animates to 0.
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
        return true;
    }

    /**
     * Queues a change between two holders. Both holders must be non-null unless they are the same
     * object, because both views are read below.
     */
    @Override
    public boolean n(RecyclerView.a0_2 oldHolder, RecyclerView.a0_2 newHolder, int fromLeft, int fromTop,
                     int toLeft, int toTop) {
        if (oldHolder == newHolder) {
            // The same holder is animated as a move.
            return o(oldHolder, fromLeft, fromTop, toLeft, toTop);
        }
        // These values are captured before prepareForAnimation, because f() may reset translation
        // and alpha while ending an earlier animation.
        final float prevTranslationX = oldHolder.a.getTranslationX();
        final float prevTranslationY = oldHolder.a.getTranslationY();
        final float prevAlpha = oldHolder.a.getAlpha();
        prepareForAnimation(oldHolder);
        // Example: fromLeft 0, toLeft 50 and prevTranslationX 10 give deltaX 40.
        int deltaX = (int) (toLeft - fromLeft - prevTranslationX);
        int deltaY = (int) (toTop - fromTop - prevTranslationY);
        // recover prev translation state after ending animation
        oldHolder.a.setTranslationX(prevTranslationX);
        oldHolder.a.setTranslationY(prevTranslationY);
        oldHolder.a.setAlpha(prevAlpha);

        prepareForAnimation(newHolder);
        // The new view starts at the old position and fully transparent; animateChangeImpl moves
        // it to 0 and fades it in.
        newHolder.a.setTranslationX(-deltaX);
        newHolder.a.setTranslationY(-deltaY);
        newHolder.a.setAlpha(0);
        pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop));
        return true;
    }

    /**
     * The interpolator is set before f(holder), so whatever animation runs next for this view uses
     * the shared default.
     */
    public final void prepareForAnimation(RecyclerView.a0_2 holder) {
        if (sDefaultInterpolator == null) {
            sDefaultInterpolator = new ValueAnimator().getInterpolator();
        }
        holder.a.animate().setInterpolator(sDefaultInterpolator);
        f(holder);
    }

    @Override
    public boolean h() {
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
    public boolean m(RecyclerView.a0_2 holder) {
        // The view is hidden at once, so it does not flash at full alpha before l() fades it in.
        prepareForAnimation(holder);
        holder.a.setAlpha(0);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean p(RecyclerView.a0_2 item) {
        prepareForAnimation(item);
        pendingAdds.add(item);
        return true;
    }

    /**
     * Cancels the running view animations of the given holders, last first.
     */
    public void cancelAnimations(List<RecyclerView.a0_2> items) {
        int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            items.get(i).a.animate().cancel();
        }
    }

    void animateMoveImpl(final RecyclerView.a0_2 holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.a;
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        // Only axes that actually move are animated back to 0. Both deltas are passed to the
        // listener.
        if (deltaX != 0) {
            view.animate().translationX(0);
        }
        if (deltaY != 0) {
            view.animate().translationY(0);
        }
        final ViewPropertyAnimator animation = view.animate();
        onMoveStarting(holder);
        moveAnimations.add(holder);
        animation.setDuration(e).setListener(new RecyclerAnimationListener(this, holder, deltaX, view, deltaY, animation)).start();
    }

    /**
     * Either holder may already be null here, because f() or g() can end one half of the change
     * before this runs.
     */
    void animateChangeImpl(final ChangeInfo changeInfo) {
        final RecyclerView.a0_2 oldHolder = changeInfo.oldHolder;
        final View view = oldHolder == null ? null : oldHolder.a;
        final RecyclerView.a0_2 newHolder = changeInfo.newHolder;
        final View newView = newHolder == null ? null : newHolder.a;

        if (view != null) {
            final ViewPropertyAnimator oldViewAnim = view.animate().setDuration(f);
            changeAnimations.add(changeInfo.oldHolder);

            // The old view slides by the full layout offset while it fades out, toward where the
            // new view ends.
            oldViewAnim.translationX(changeInfo.toX - changeInfo.fromX);
            oldViewAnim.translationY(changeInfo.toY - changeInfo.fromY);
            oldViewAnim.alpha(0).setListener(new ItemAnimatorListener2(this, changeInfo, oldViewAnim, view)).start();
        }

        if (newView != null) {
            final ViewPropertyAnimator newViewAnimation = newView.animate();
            changeAnimations.add(changeInfo.newHolder);
            // The new view returns from its negative offset to 0 while fading in.
            newViewAnimation.translationX(0).translationY(0).setDuration(f).alpha(1).setListener(new ViewAnimatorListener(this, changeInfo, newViewAnimation, newView)).start();
        }
    }

    public boolean hasPendingAdds() {
        return !pendingAdds.isEmpty();
    }

    // Hooks for subclasses.
    public void onAddStarting(RecyclerView.a0_2 item) {
    }

    public void onRemoveStarting(RecyclerView.a0_2 item) {
    }

    public void onChangeStarting(RecyclerView.a0_2 item) {
    }

    public void prepareAddAnimation(RecyclerView.a0_2 item, int firstPosition) {
    }

    public void onMoveStarting(RecyclerView.a0_2 item) {
    }

    /**
     * Clears whichever slot holds item and resets that view. It returns false and changes nothing
     * when item is in neither slot. newHolder is checked first.
     */
    public final boolean endChangeAnimation(ChangeInfo info, RecyclerView.a0_2 item) {
        if (info.newHolder == item) {
            info.newHolder = null;
        } else if (info.oldHolder == item) {
            info.oldHolder = null;
        } else {
            return false;
        }
        item.a.setAlpha(1);
        item.a.setTranslationX(0);
        item.a.setTranslationY(0);
        d(item);
        return true;
    }

    /**
     * Ends the change animations of the given holder in the list and removes
     * the infos whose old and new holders are both finished.
     */
    public final void endChangeAnimations(
            List<ChangeInfo> infoList, RecyclerView.a0_2 item) {
        for (int i = infoList.size() - 1; i >= 0; i--) {
            ChangeInfo changeInfo = infoList.get(i);
            if (endChangeAnimation(changeInfo, item)) {
                // An info is dropped only after both of its halves have ended.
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
        if (!h()) {
            e();
        }
    }

    /**
     * The start and end are layout positions; fromX and fromY already include the translation at
     * queue time.
     */
    public static class MoveInfo {
        public RecyclerView.a0_2 holder;
        public int fromX, fromY, toX, toY;

        public MoveInfo(RecyclerView.a0_2 holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    /**
     * oldHolder and newHolder are set to null one at a time as each half ends.
     */
    public static class ChangeInfo {
        public RecyclerView.a0_2 oldHolder;
        public RecyclerView.a0_2 newHolder;
        public int fromX, fromY, toX, toY;

        public ChangeInfo(RecyclerView.a0_2 oldHolder, RecyclerView.a0_2 newHolder,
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
