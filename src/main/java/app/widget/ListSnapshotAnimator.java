/*
 * Captures bitmap snapshots of a list's visible rows, keyed by adapter item id, and works out
 * where each snapshot starts and ends so that row changes can be animated with drawables.
 * collectItemIds fills previousItemIds and currentItemIds from the adapter. captureSnapshots
 * compares those lists with the rows on screen and the existing snapshots to set each entry's
 * bounds and state. RECT_EVALUATOR and ALPHA_PROPERTY interpolate bounds and alpha, drawSnapshots
 * paints the entries, and reset clears all shared state.
 */
package app.widget;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Property;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListSnapshotAnimator {
    public BaseAdapter adapter;
    public ArrayList<Long> previousItemIds;
    public ArrayList<Long> currentItemIds;
    /**
     * Shared by every user: each call writes into and returns the same Rect, so a caller that
     * keeps a result must copy it.
     */
    public static final TypeEvaluator RECT_EVALUATOR = new TypeEvaluator() {
        public Rect result = new Rect();
        
        public Object evaluate(float fraction, Object start, Object end) {
            Rect r1 = (Rect) start;
            Rect r2 = (Rect) end;
            result.set(interpolate(r1.left, r2.left, fraction), 
                  interpolate(r1.top, r2.top, fraction), 
                  interpolate(r1.right, r2.right, fraction), 
                  interpolate(r1.bottom, r2.bottom, fraction));
            return result;
        }

        // Linear blend truncated toward zero: from 10 to 30 at 0.33 gives 16.6, which becomes 16.
        public final int interpolate(int a, int b, float f) {
            return (int) ((((float) (b - a)) * f) + ((float) a));
        }
    }; 
    public static class SnapshotDrawable extends BitmapDrawable {
        public SnapshotDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }
    }
    /**
     * Exposes the paint alpha (0..255) as a float. The setter truncates, so 127.9 becomes 127, and
     * it skips the write when the values are equal.
     */
    public Property<SnapshotDrawable, Float> ALPHA_PROPERTY = new Property<SnapshotDrawable, Float>(Float.class, "floatAlpha") {
        @Override
        public Float get(SnapshotDrawable object) {
            return (float)object.getPaint().getAlpha();
        }

        @Override
        public void set(SnapshotDrawable object, Float value) {
            if (object.getPaint().getAlpha() != value) {
                object.getPaint().setAlpha((int)(float)value);
            }
        }
    };

    public static class SnapshotEntry {
        public SnapshotDrawable drawable;
        /**
         * Rects in the list's coordinates, taken from a child's left, top, right and bottom.
         */
        public Rect startBounds;
        public Rect endBounds;
        // 1: appearing, 2: disappearing, 3: moving, 4: unchanged
        public int state;
    }

    /**
     * Entries from the previous capture, keyed by item id; captureSnapshots reuses them, so a row
     * keeps its bitmap and its startBounds.
     */
    public HashMap<Long, SnapshotEntry> snapshots;
    public Animator animator;
    public PreferredSizeHost controller;
    public AbsListView listView;

    /**
     * HashMap iteration order is unspecified, so overlapping snapshots have no defined stacking
     * order.
     */
    public void drawSnapshots(Canvas canvas) {
        if (!snapshots.isEmpty()) {
            for (Map.Entry<Long, SnapshotEntry> s : snapshots.entrySet()) {
                s.getValue().drawable.draw(canvas);

            }
        }
    }

    /**
     * Appends every adapter id in adapter order and never clears the list first.
     */
    public final void collectItemIds(ArrayList<Long> itemIds) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            itemIds.add(adapter.getItemId(i));
        }
    }

    /**
     * Returns 1 when the id moved to a smaller index, -1 when it moved to a larger one, and 0 when
     * it is missing from either list or kept its index; index 5 to 2 gives 1.
     */
    public final int getMoveDirection(long id, ArrayList<Long> prevItemIds, ArrayList<Long> nextItemIds) {
        int prevIndex = prevItemIds.indexOf(id);
        if (prevIndex == -1) {
            return 0;
        }
        int nextIndex = nextItemIds.indexOf(id);
        if (nextIndex == -1) {
            return 0;
        } else if (nextIndex < prevIndex) {
            return 1;
        } else if (nextIndex > prevIndex) {
            return -1;
        }
        return 0;
    }

    public final void setViewsVisibility(ArrayList<View> others, int visibility) {
        for (int a = 0; a < others.size(); a++) {
            others.get(a).setVisibility(visibility);
        }
    }

    /**
     * For each visible row with a valid id, an existing entry is reused. A new entry ends at the
     * row's current rect with state 4. When animated, it gets state 1 if the id was not in
     * previousItemIds; otherwise its end is pushed away by a list height plus a row height.
     */
    public final void captureSnapshots(HashMap<Long, SnapshotEntry> target, boolean animated) {
        int count = listView.getChildCount();
        int startEdge = listView.getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            int pos = startEdge + i;
            long itemId = listView.getItemIdAtPosition(pos);
            if (itemId == AbsListView.INVALID_ROW_ID || itemId == -1L) continue;
            View view = listView.getChildAt(i);
            if (view == null) continue;

            SnapshotEntry item = snapshots.get(itemId);
            if (item == null) {
                item = new SnapshotEntry();
                item.endBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                item.state = 4;
                if (animated) {
                    int prevOrderIndex = previousItemIds.indexOf(itemId);
                    if (prevOrderIndex == -1) {
                        item.state = 1;
                    } else {
                        int dir = getMoveDirection(itemId, previousItemIds, currentItemIds);
                        // Direction 1 shifts the rect down and -1 up; a list 800 tall with a row
                        // 100 tall and direction 1 gives +900.
                        int offset = dir * (listView.getHeight() + item.endBounds.height());
                        item.endBounds.offset(0, offset);
                    }
                }
            }
            if (item.startBounds == null) {
                item.startBounds = new Rect(item.endBounds);
            }
            // When animated, the start rect is moved so its top-left matches where the row is now,
            // keeping its size; any difference from the end rect then marks the entry as moving.
            if (animated) {
                int offX = view.getLeft() - item.startBounds.left;
                int offY = view.getTop() - item.startBounds.top;
                item.startBounds.offset(offX, offY);
            }
            if (!item.endBounds.equals(item.startBounds)) {
                item.state = 3;
            }
            // The bitmap is drawn once per entry, and if creating or drawing it throws, the
            // drawable wraps a null bitmap. Appearing entries start fully transparent.
            if (item.drawable == null) {
                Bitmap bmp = null;
                try {
                    bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bmp));
                } catch (Throwable ignored) {
                    bmp = null;
                }
                item.drawable = new SnapshotDrawable(listView.getResources(), bmp);
                item.drawable.setBounds(item.endBounds);
                if (item.state == 1) item.drawable.setAlpha(0);
            }
            target.put(itemId, item);
        }
        // Old entries with no visible row now are handled here. If the id is gone from
        // currentItemIds, the entry is marked disappearing. Otherwise its start rect is shifted by
        // a list height plus a row height against the move direction, and the entry becomes moving
        // if its rects differ.
        if (animated) {
            for (Map.Entry<Long, SnapshotEntry> s : snapshots.entrySet()) {
                if (target.get(s.getKey()) != null) continue;
                SnapshotEntry item = s.getValue();
                long itemId = s.getKey();
                int pos = currentItemIds.indexOf(itemId);
                if (pos == -1) {
                    item.state = 2;
                } else {
                    int dir = getMoveDirection(itemId, previousItemIds, currentItemIds);
                    int offset = -dir * (listView.getHeight() + item.endBounds.height());
                    item.startBounds.offset(0, offset);
                }
                if (pos != -1 && !item.endBounds.equals(item.startBounds)) {
                    item.state = 3;
                }
                target.put(itemId, item);
            }
        }
    }

    /**
     * Clears both id lists and the snapshots and drops the animator reference; the controller is
     * hidden only when present and showing.
     */
    public final void reset() {
        previousItemIds.clear();
        currentItemIds.clear();
        snapshots.clear();
        animator = null;
        if (controller != null && controller.isShowing()) {
            controller.hide();
        }
    }

    /**
     * controller may be null, which reset allows for.
     */
    public ListSnapshotAnimator(BaseAdapter adapter, AbsListView listView, PreferredSizeHost controller) {
        this.adapter = adapter;
        this.listView = listView;
        this.controller = controller;
        previousItemIds = new ArrayList<>();
        currentItemIds = new ArrayList<>();
        snapshots = new HashMap<>();
    }


}
