/*
 * Supplies a RecyclerView with folder rows or tiles, wrapped by optional header views above and
 * footer views below, and keeps each folder's selection flag on the Folder objects themselves.
 * Adapter positions are laid out as headers, then data items, then footers; getItemViewType,
 * getItem, getItemId and getFooterIndex all use this order, and the decoration and span lookup
 * depend on it. Taps are turned back into items through ItemLocator at click time, then sent to
 * FolderItemListener or used to toggle selection, which is reported through SelectionListener.
 * FolderItemAnimator records each holder's background, corners and icon position before and after
 * layout, and animates between them when a rebind changes them.
 */
package pl.elnezo.tapon.mobile.views.adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

import app.screens.BudgetCreatorFragment;

import app.camera.SdkHolder;

import app.model.Currency;
import app.model.Folder;

import app.util.ColorEvaluators;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;

import app.ui.FadeMoveItemAnimator;
import app.ui.ItemProvider;

public class ReceiptsFoldersRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemProvider<Folder> {

	/**
	 * Callbacks for folder rows. Each receives the clicked view and the Folder found at that
	 * view's current adapter position.
	 */
	public interface FolderItemListener {

		void onItemClick(View v, Folder item);

		void onItemSelectClick(View v, Folder item);

		boolean onItemLongClick(View v, Folder item);
	}

	/**
	 * Base listener. onClick and onLongClick look the item up through the locator when the event
	 * happens, and call the overridable hooks only when an item is found. Without an item a long
	 * press returns false, so the event is not consumed.
	 */
	public static class FolderClickListener implements View.OnClickListener, View.OnLongClickListener {

		public ItemLocator<Folder> resolver;

		public FolderClickListener(ItemLocator<Folder> resolver) {
			this.resolver = resolver;
		}

		public void onItemClick(View v, Folder item) {
		}

		public boolean onItemLongClick(View v, Folder item) {
			return false;
		}

		@Override
		public void onClick(View v) {
			Folder item = resolver.findItem();
			if (item != null) onItemClick(v, item);
		}

		@Override
		public boolean onLongClick(View v) {
			Folder item = resolver.findItem();
			if (item != null) return onItemLongClick(v, item);

			return false;
		}
	}

	/**
	 * Adds spacing around data items and, when the grid reports full-span items, draws a stroke
	 * around every selected folder.
	 */
	public static class FolderItemDecoration extends RecyclerView.ItemDecoration {
		public GridInfo gridInfo;
		public int offset;
		public Rect bounds;
		public Paint outlinePaint;
		public Paint selectedPaint;

		public FolderItemDecoration(GridInfo gridInfo) {
			this.gridInfo = gridInfo;

			// Used on each side of the selection stroke, so the stroke is drawn that far outside
			// the child's bounds.
			offset = DimensionUtils.dpToPx(0);
			bounds = new Rect();

			outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			outlinePaint.setColor(0xffeaeaeb);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeWidth(DimensionUtils.dpToPx(1));

			selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			selectedPaint.setColor(0xff5adbae);
			selectedPaint.setStyle(Paint.Style.STROKE);
			selectedPaint.setStrokeWidth(DimensionUtils.dpToPx(2));
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// The offset helpers run only when the child has a known position and the attached
			// adapter is this class. Otherwise all offsets stay 0, so headers, footers and views
			// being removed get no spacing from here.
			int left = parent.getChildPosition(view) != RecyclerView.NO_POSITION && parent.getAdapter() instanceof ReceiptsFoldersRecyclerAdapter ? getSpaceLeft((ReceiptsFoldersRecyclerAdapter) parent.getAdapter(), parent.getChildPosition(view), 0) : 0;
			int right = parent.getChildPosition(view) != RecyclerView.NO_POSITION && parent.getAdapter() instanceof ReceiptsFoldersRecyclerAdapter ? getSpaceRight((ReceiptsFoldersRecyclerAdapter) parent.getAdapter(), parent.getChildPosition(view), 0) : 0;
			int top = 0;
			int bottom = parent.getChildPosition(view) != RecyclerView.NO_POSITION && parent.getAdapter() instanceof ReceiptsFoldersRecyclerAdapter ? getSpaceBottom((ReceiptsFoldersRecyclerAdapter) parent.getAdapter(), parent.getChildPosition(view), 0) : 0;

			outRect.set(left, top, right, bottom);
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			// The selection stroke is only drawn when the grid has full-span items, so lists
			// without them show no stroke from this decoration.
			if (!gridInfo.hasFullSpanItems()) return;

			if (parent.getChildCount() == 0 || !(parent.getAdapter() instanceof ReceiptsFoldersRecyclerAdapter)) return;

			ReceiptsFoldersRecyclerAdapter adapter = (ReceiptsFoldersRecyclerAdapter) parent.getAdapter();

			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				View child = parent.getChildAt(i);
				int position = parent.getChildPosition(child);
				if (position == RecyclerView.NO_POSITION) continue;

				Folder item = adapter.getItem(position);
				if (item == null) continue;

				if (item.isSelected) {
					// Translation is added so the stroke follows a child while it is moving during
					// an item animation.
					int left = (int) (child.getLeft() + child.getTranslationX() - offset);
					int right = (int) (child.getRight() + child.getTranslationX() + offset);
					int top = (int) (child.getTop() + child.getTranslationY() - offset);
					int bottom = (int) (child.getBottom() + child.getTranslationY() + offset);
					bounds.set(left, top, right, bottom);

					c.drawRect(bounds, selectedPaint);
				}
			}
		}

		private int getSpaceLeft(ReceiptsFoldersRecyclerAdapter adapter, int position, int defaultValue) {
			int spanCount = gridInfo.getSpanCount();

			// Positions below the header count are headers; headerIndex is -1 for data and footer
			// positions.
			int headerIndex = adapter.getHeaderCount() > 0 && position >= 0 && position < adapter.getHeaderCount() ? position : -1;

			// data items only; in a grid only the first column
			if (headerIndex == -1 &&
					adapter.getFooterIndex(position) == -1 &&
					(!adapter.gridLayout || (position - adapter.getHeaderCount()) % spanCount == 0)) {
				// Example: one header and a span count of 3 gives position 4 → (4 − 1) % 3 = 0, so
				// it is the first column and gets left spacing. Position 3 gives 2, which is not
				// 0, so it gets no left spacing. In a list every data item gets the spacing.
				return adapter.spacing;
			}

			return defaultValue;
		}

		private int getSpaceRight(ReceiptsFoldersRecyclerAdapter adapter, int position, int defaultValue) {
			int spanCount = gridInfo.getSpanCount();

			int headerIndex = adapter.getHeaderCount() > 0 && position >= 0 && position < adapter.getHeaderCount() ? position : -1;

			// data items only; in a grid only the last column
			if (headerIndex == -1 &&
					adapter.getFooterIndex(position) == -1 &&
					(!adapter.gridLayout || (position - adapter.getHeaderCount()) % spanCount == spanCount - 1)) {
				// With one header and three spans, position 3 → (3 − 1) % 3 = 2 = spanCount − 1,
				// so it is the last column and gets right spacing.
				return adapter.spacing;
			}

			return defaultValue;
		}

		private int getSpaceBottom(ReceiptsFoldersRecyclerAdapter adapter, int position, int defaultValue) {
			int viewType = adapter.getItemViewType(position);
			// Grids and the view types 100 and 200 get the default value. Every other list item is
			// separated by 4dp at the bottom.
			if (adapter.gridLayout || viewType == 100 || viewType == 200) return defaultValue;
			return DimensionUtils.dpToPx(4);
		}
	}

	/**
	 * Adds a change animation to the fade/move animator. When a holder is rebound with a different
	 * background color or corner rectangle, the box, the icon position and the text fade-in are
	 * animated from their old values to their new ones.
	 */
	public static class FolderItemAnimator extends FadeMoveItemAnimator {

		/**
		 * Maps each holder to its running AnimatorSet, so endAnimation and endAnimations can
		 * cancel it.
		 */
		public ArrayMap<RecyclerView.ViewHolder, Animator> runningAnimators = new ArrayMap<>();

		/**
		 * Linear interpolation between two PointF values. The one result object is reused and
		 * shared by every animator that uses this static evaluator, so each value must be used
		 * before the next evaluate call.
		 */
		public static final TypeEvaluator pointEvaluator = new TypeEvaluator() {

			private PointF point = new PointF();

			@Override
			public Object evaluate(float fraction, Object startValue, Object endValue) {
				final PointF start = (PointF) startValue;
				final PointF end = (PointF) endValue;

				point.set(
						start.x + fraction * (end.x - start.x),
						start.y + fraction * (end.y - start.y)
				);

				return point;
			}
		};

		/**
		 * Per-holder snapshot of what the change animation needs, filled in by captureState.
		 */
		public static class FolderItemState extends RecyclerView.ItemAnimator.ItemHolderInfo {
			public int backgroundColor;
			public RectF corners = new RectF();
			public Point iconPosition = new Point();
		}

		public static class ChangeInfo {

			/**
			 * Only set is used, to translate the icon view. Both start and end values are always
			 * supplied to the animator, so the getter is never needed to read a start value.
			 */
			public static final Property<ChangeInfo, PointF> iconTranslation = new Property<ChangeInfo, PointF>(PointF.class, "iconTrans") {
				@Override
				public void set(ChangeInfo object, PointF value) {
					View view = object.holder.iconView;
					view.setTranslationX(value.x);
					view.setTranslationY(value.y);
				}

				@Override
				public PointF get(ChangeInfo object) {
					return null;
				}
			};

			public FolderViewHolder holder;
			public int oldBackgroundColor;
			public int newBackgroundColor;
			public RectF oldCorners;
			public RectF newCorners;
			public PointF oldIconPosition;
			public PointF newIconPosition;
		}

		/**
		 * Interpolates all four edges of a RectF linearly and returns one shared, reused
		 * rectangle. Example: fraction 0.5 from left 0 to left 10 gives left 5.
		 */
		public static final TypeEvaluator rectEvaluator = new TypeEvaluator() {

			private RectF rect = new RectF();

			@Override
			public Object evaluate(float fraction, Object startValue, Object endValue) {
				RectF start = (RectF) startValue;
				RectF end = (RectF) endValue;

				rect.set(
						interpolate(start.left, end.left, fraction),
						interpolate(start.top, end.top, fraction),
						interpolate(start.right, end.right, fraction),
						interpolate(start.bottom, end.bottom, fraction)
				);

				return rect;
			}

			private float interpolate(float start, float end, float fraction) {
				return start + fraction * (end - start);
			}
		};

		@Override
		public ItemHolderInfo obtainHolderInfo() {
			return new FolderItemState();
		}

		@Override
		public ItemHolderInfo recordPreLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder, int changeFlags, List<Object> payloads) {
			ItemHolderInfo info = super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
			if (viewHolder instanceof FolderViewHolder) {
				FolderViewHolder holder = (FolderViewHolder) viewHolder;
				FolderItemState itemState = (FolderItemState) info;
				captureState(holder, itemState);
			}
			return info;
		}

		@Override
		public ItemHolderInfo recordPostLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder) {
			ItemHolderInfo info = super.recordPostLayoutInformation(state, viewHolder);
			if (viewHolder instanceof FolderViewHolder) {
				FolderViewHolder holder = (FolderViewHolder) viewHolder;
				FolderItemState itemState = (FolderItemState) info;
				captureState(holder, itemState);
			}
			return info;
		}

		/**
		 * Reads the current box background color, the box's round-corner rectangle and the icon's
		 * layout position into the given state, and returns that state.
		 */
		public final ItemHolderInfo captureState(FolderViewHolder holder, FolderItemState state) {
			state.backgroundColor = holder.folderBox.getBaseBackgroundColor();
			state.corners.set(holder.folderBox.getRoundCorners());
			state.iconPosition.set(holder.iconView.getLeft(), holder.iconView.getTop());
			return state;
		}

		@Override
		public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
			return true;
		}

		@Override
		public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
			if (!(newHolder instanceof FolderViewHolder) || !(oldHolder instanceof FolderViewHolder)) {
				return super.animateChange(oldHolder, newHolder, preLayoutInfo, postLayoutInfo);
			}
			// The superclass still gets the change first, and its result is returned unchanged.
			// The custom animation is added on top.
			boolean superChange = super.animateChange(oldHolder, newHolder, preLayoutInfo, postLayoutInfo);
			FolderItemState oldState = (FolderItemState) preLayoutInfo;
			FolderItemState newState = (FolderItemState) postLayoutInfo;

			if (newHolder == oldHolder) {
				FolderViewHolder holder = (FolderViewHolder) oldHolder;

				ChangeInfo info = null;
				// A change animation starts only when the background color or the corner rectangle
				// differs. A change in icon position alone is not animated.
				if (oldState.backgroundColor != newState.backgroundColor || !oldState.corners.equals(newState.corners)) {
					info = new ChangeInfo();
					info.holder = holder;
					info.oldBackgroundColor = oldState.backgroundColor;
					info.newBackgroundColor = newState.backgroundColor;
					// Copies are stored because the state objects can be reused for later layouts.
					info.oldCorners = new RectF(oldState.corners);
					info.newCorners = new RectF(newState.corners);
					info.oldIconPosition = new PointF(oldState.iconPosition);
					info.newIconPosition = new PointF(newState.iconPosition);
				}

				if (info != null) {
					doAnimateChange(runningAnimators, info);
				}
			}

			return superChange;
		}

		/**
		 * Resets the box to its old color and corners and hides the text and badge views, then
		 * animates all of them together to the new layout over the change duration.
		 */
		private void doAnimateChange(ArrayMap<RecyclerView.ViewHolder, Animator> runningAnimators, ChangeInfo info) {
			final FolderViewHolder holder = info.holder;
			final int oldBackgroundColor = info.oldBackgroundColor;
			final int newBackgroundColor = info.newBackgroundColor;
			final RectF oldCorners = info.oldCorners;
			final RectF newCorners = info.newCorners;

			// When additions are pending, the animation waits for the remove duration before
			// starting; otherwise it starts at once.
			final long delay = hasPendingAdds() ? getRemoveDuration() : 0;

			// The bind has already applied the new values, so the old ones are put back first.
			// Without this the first frame would jump.
			holder.folderBox.setBaseBackgroundColor(oldBackgroundColor);
			holder.folderBox.setRoundCorners(oldCorners);
			holder.statsContainer.setAlpha(0.0f);
			holder.nameView.setAlpha(0.0f);
			holder.nameGridView.setAlpha(0.0f);
			holder.valueGridView.setAlpha(0.0f);
			holder.budgetIconGridView.setAlpha(0.0f);
			holder.budgetIconListView.setAlpha(0.0f);

			List<Animator> animators = new ArrayList<Animator>();
			{
				ObjectAnimator oa;
				oa = ObjectAnimator.ofInt(holder.folderBox, RippleLinearLayout.baseBackgroundColorProperty, oldBackgroundColor, newBackgroundColor);
				oa.setEvaluator(ColorEvaluators.EVALUATOR);
				animators.add(oa);
				animators.add(ObjectAnimator.ofObject(holder.folderBox, RippleLinearLayout.roundCornersProperty, rectEvaluator, new RectF(oldCorners), new RectF(newCorners)));
				// The icon starts offset by old minus new position and ends at zero translation,
				// so it slides from where it was into its new layout place. Example: old (10, 20),
				// new (40, 20) starts at translation (−30, 0).
				animators.add(ObjectAnimator.ofObject(info, ChangeInfo.iconTranslation, pointEvaluator, new PointF(info.oldIconPosition.x - info.newIconPosition.x, info.oldIconPosition.y - info.newIconPosition.y), new PointF()));
				animators.add(ObjectAnimator.ofFloat(holder.statsContainer, View.ALPHA, 1.0f));
				animators.add(ObjectAnimator.ofFloat(holder.nameView, View.ALPHA, 1.0f));
				animators.add(ObjectAnimator.ofFloat(holder.nameGridView, View.ALPHA, 1.0f));
				animators.add(ObjectAnimator.ofFloat(holder.valueGridView, View.ALPHA, 1.0f));
				animators.add(ObjectAnimator.ofFloat(holder.budgetIconGridView, View.ALPHA, 1.0f));
				animators.add(ObjectAnimator.ofFloat(holder.budgetIconListView, View.ALPHA, 1.0f));
			}
			AnimatorSet aggregate = new AnimatorSet();
			aggregate.playTogether(animators);
			aggregate.setDuration(getChangeDuration());
			aggregate.setStartDelay(delay);
			aggregate.addListener(new FolderItemAnimationEndListener(this, holder, info));
			// Registered before start, so an end call made during the animation can cancel it.
			runningAnimators.put(holder, aggregate);
			aggregate.start();
		}

		@Override
		public void endAnimation(RecyclerView.ViewHolder item) {
			// Searches from the end and cancels only the set that belongs to the given holder,
			// then lets the superclass end its own animations for it.
			if (!runningAnimators.isEmpty()) {
				for (int i = runningAnimators.size() - 1; i >= 0; i--) {
					RecyclerView.ViewHolder viewHolder = runningAnimators.keyAt(i);
					if (item == viewHolder) {
						runningAnimators.valueAt(i).cancel();
					}
				}
			}
			super.endAnimation(item);
		}

		@Override
		public void endAnimations() {
			if (!runningAnimators.isEmpty()) {
				for (int i = runningAnimators.size() - 1; i >= 0; i--) {
					runningAnimators.valueAt(i).cancel();
				}
			}
			super.endAnimations();
		}
	}

	/**
	 * Grid manager whose span count and span sizes come from GridInfo. It can turn predictive
	 * animations off and counts how far it has scrolled.
	 */
	public static class PredictiveGridLayoutManager extends GridLayoutManager {
		public boolean predictiveEnabled;

		public PredictiveGridLayoutManager(Context context, GridInfo gridInfo) {
			super(context, gridInfo.getSpanCount());

			predictiveEnabled = true;

			setSpanSizeLookup(new SpanSizeProvider(gridInfo));
		}

		@Override
		public boolean isAutoMeasureEnabled() {
			return true;
		}

		@Override
		public boolean supportsPredictiveItemAnimations() {
			// Predictive animations run only when this flag allows them and the base manager
			// supports them.
			return predictiveEnabled && super.supportsPredictiveItemAnimations();
		}

		/**
		 * Running total of the pixels actually scrolled. This can be less than the requested dy
		 * when the scroll reaches the content's edge.
		 */
		public int scrollOffset;

		@Override
		public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
			int scrolled = super.scrollVerticallyBy(dy, recycler, state);
			scrollOffset += scrolled;
			return scrolled;
		}
	}

	/**
	 * Layout facts the decoration and span lookup ask for. The grid's owner implements this.
	 */
	public static interface GridInfo {
		boolean hasFullSpanItems();

		int getSpanCount();

		int getItemViewType(int position);
	}

	public static class SpanSizeProvider extends GridLayoutManager.SpanSizeLookup {

		public GridInfo gridInfo;

		public SpanSizeProvider(GridInfo gridInfo) {
			this.gridInfo = gridInfo;
		}

		/**
		 * Without full-span items every position spans the whole row, so the grid lays items out
		 * one per row. With them, view types 100 and 200 fill the row and every other type takes
		 * one cell.
		 */
		@Override
		public int getSpanSize(int position) {
			if (gridInfo.hasFullSpanItems()) {
				int viewType = gridInfo.getItemViewType(position);
				if (viewType != 100 && viewType != 200)
					return 1;
			}

			return gridInfo.getSpanCount();
		}
	}

	/**
	 * Adapter state shared by binding, selection and the decoration. items holds only data;
	 * headers and footers are kept apart.
	 */
	public Context context;
	public ArrayList<Folder> items;
	public FolderItemListener itemListener;
	public ArrayList<View> headerViews;
	public ArrayList<View> footerViews;
	public boolean selectionMode;
	public boolean singleSelect;
	public boolean gridLayout;

	/**
	 * Currency settings passed to NumberFormatter for every displayed amount.
	 */
	public Currency formatter;

	public int colorWhite;
	public int colorMediumAquamarine;
	public int colorGray100;
	public int colorGray200;
	public int colorGray400;
	public int colorCello;
	public int colorTreePoppy;
	public int cornerRadius;
	public int borderSize;
	public int iconSize;
	public int spacing;

	public ReceiptsFoldersRecyclerAdapter(Context context, ArrayList<Folder> items, boolean selectionMode, boolean singleSelect, boolean gridLayout) {
		this.context = context;
		this.items = items;
		this.headerViews = new ArrayList<>();
		this.footerViews = new ArrayList<>();
		this.selectionMode = selectionMode;
		this.singleSelect = singleSelect;
		this.gridLayout = gridLayout;

		colorWhite = ColorUtils.getColor(context, R.color.white);
		colorMediumAquamarine = ColorUtils.getColor(context, R.color.medium_aquamarine);
		colorGray100 = ColorUtils.getColor(context, R.color.gray_100);
		colorGray200 = ColorUtils.getColor(context, R.color.gray_200);
		colorGray400 = ColorUtils.getColor(context, R.color.gray_400);
		colorCello = ColorUtils.getColor(context, R.color.cello);
		colorTreePoppy = ColorUtils.getColor(context, R.color.tree_poppy);

		cornerRadius = DimensionUtils.dpToPx(5);
		borderSize = DimensionUtils.dpToPx(1);
		iconSize = DimensionUtils.dpToPx(32);
		spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_tiny);

		// The context is cast to MainActivity, so this adapter can only be built with that
		// activity; any other context throws ClassCastException.
		formatter = BudgetCreatorFragment.getBudgetCreatorSettings((MainActivity) context);
	}

	/**
	 * Leaving selection mode clears every selection, which also redraws the list. Entering it only
	 * redraws, so the selection indicators appear.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;

		if (!selectionMode) {
			clearSelection();
		} else {
			notifyDataSetChanged();
		}
	}

	public void clearSelection() {
		setAllSelected(false);
		// −1 tells the listener that no single position changed.
		notifySelectionChanged(-1, false);

		notifyDataSetChanged();
	}

	/**
	 * Sets every data item to the given state and returns how many actually changed. Example:
	 * three items with one selected, deselecting all returns 1.
	 */
	public final int setAllSelected(boolean selected) {
		int first = getHeaderCount();
		int last = first + getDataCount();

		int n = 0;
		for (int i = getHeaderCount(); i < last; ++i) {
			Folder item = getItem(i);
			if (item != null) {
				if (item.isSelected != selected)
					n++;
				item.isSelected = selected;
			}
		}
		return n;
	}

	/**
	 * Takes a data index, not an adapter position, and converts it before toggling. Items that are
	 * already selected, and indices out of range, are ignored.
	 */
	public void selectItem(int position) {
		if (position >= 0 && position < getDataCount()) {
			position += getHeaderCount();

			Folder item = getItem(position);
			if (item != null && !item.isSelected) {
				toggleSelection(position);
			}
		}
	}

	/**
	 * Takes an adapter position. In single-select mode all items are first deselected and the
	 * number cleared is counted. Because selected was read before that, tapping a selected item
	 * leaves it deselected. The listener gets the data index when at most one other item changed,
	 * and −1 when several did.
	 */
	public final void toggleSelection(int position) {
		Folder item = getItem(position);
		if (item != null) {
			boolean selected = item.isSelected;

			int n = 0;
			if (singleSelect) {
				n = setAllSelected(false);
			}

			position = position - getHeaderCount();

			if (selected) {
				item.isSelected = false;
				if (n <= 1)
					notifySelectionChanged(position, false);
				else
					notifySelectionChanged(-1, false);
			} else {
				item.isSelected = true;
				if (n <= 1)
					notifySelectionChanged(position, true);
				else
					notifySelectionChanged(-1, true);
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the selected folders in list order, as a new list.
	 */
	public ArrayList<Folder> getSelectedItems() {
		ArrayList<Folder> folders = new ArrayList<>();

		int first = getHeaderCount();
		int last = first + getDataCount();
		for (int i = getHeaderCount(); i < last; i++) {
			Folder item = getItem(i);
			if (item != null && item.isSelected == true) {
				folders.add(getItem(i));
			}
		}

		return folders;
	}

	public SelectionListener selectionListener;

	public interface SelectionListener {
		void onSelectionChanged(int position, boolean selected);
	}

	/**
	 * Does nothing when no listener is set.
	 */
	public final void notifySelectionChanged(int position, boolean selected) {
		if (selectionListener != null)
			selectionListener.onSelectionChanged(position, selected);
	}

	/**
	 * Finds the item for a view from its current adapter position each time, so a recycled or
	 * moved holder still resolves to the right item. Returns null while the view has no position.
	 */
	static public class ItemLocator<T> {

		public ItemProvider<T> source;
		public RecyclerView recyclerView;
		public View hostView;

		public ItemLocator(ItemProvider<T> source, RecyclerView recyclerView, View hostView) {
			this.source = source;
			this.recyclerView = recyclerView;
			this.hostView = hostView;
		}

		public T findItem() {
			int position = recyclerView.getChildPosition(hostView);
			if (position != RecyclerView.NO_POSITION) {
				return source.getItem(position);
			}

			return null;
		}
	}

	public int getHeaderCount() {
		return headerViews.size();
	}

	public final int getDataCount() {
		return items.size();
	}

	public final int getFooterCount() {
		return footerViews.size();
	}

	@Override
	public long getItemId(int position) {
		Folder item = getItem(position);
		if (item != null) {
			return item.id + 0;
		}

		long offset;
		int localPosition = -1;
		if (getHeaderCount() > 0 && position >= 0 && position < getHeaderCount()) {
			localPosition = position;
			offset = Long.MAX_VALUE - 100 + 1;
		} else if (getFooterCount() > 0 && position >= getHeaderCount() + getDataCount()) {
			// The footer's index within the footers. Example: 10 positions with 2 footers,
			// position 9 → 9 − 10 + 2 = 1, so the id is Long.MAX_VALUE − 198 + 1.
			localPosition = position - getItemCount() + getFooterCount();
			offset = Long.MAX_VALUE - 199 + 1;
		} else {
			return 0;
		}

		return offset + localPosition;
	}

	@Override
	public int getItemViewType(int position) {
		// headers use view types from 100, footers from 200
		if (getHeaderCount() > 0 && position < getHeaderCount()) {
			// Each header gets its own type, 100 + index, so onCreateViewHolder can find the
			// matching view from the type alone.
			return 100 + position;
		}
		if (getFooterCount() > 0 && position >= getHeaderCount() + getDataCount()) {
			return 200 + (position - getHeaderCount() - getDataCount());
		}
		return 0;
	}

	@Override
	public int getItemCount() {
		return getDataCount() + getHeaderCount() + getFooterCount();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Footer types are mapped back to a footerViews index. The view is wrapped in a
		// FrameLayout as wide as the parent's inner width.
		if (viewType >= 200 && viewType < 299) {
			FrameLayout rootView = new FrameLayout(parent.getContext());
			rootView.setClipToPadding(false);
			rootView.setClipChildren(false);
			rootView.setLayoutParams(new ViewGroup.LayoutParams(
					parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
					ViewGroup.LayoutParams.WRAP_CONTENT
			));

			final int footerIndex = viewType - 200;
			if (footerIndex >= 0 && footerIndex < footerViews.size()) {
				View v = footerViews.get(footerIndex);

				// A view can have only one parent. Clearing its previous parent, which is the
				// wrapper from an earlier holder, lets it be attached again.
				if (v.getParent() instanceof ViewGroup) {
					ViewGroup vp = (ViewGroup) v.getParent();
					vp.removeAllViews();
				}
				rootView.addView(v);
			}

			return new FooterViewHolder(rootView);
		}

		// Same wrapping as for footers, but for header types, which start at 100.
		if (viewType >= 100 && viewType < 199) {
			FrameLayout rootView = new FrameLayout(parent.getContext());
			rootView.setClipToPadding(false);
			rootView.setClipChildren(false);
			rootView.setLayoutParams(new ViewGroup.LayoutParams(
					parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
					ViewGroup.LayoutParams.WRAP_CONTENT
			));

			final int headerIndex = viewType - 100;
			if (headerIndex >= 0 && headerIndex < headerViews.size()) {
				View v = headerViews.get(headerIndex);

				if (v.getParent() instanceof ViewGroup) {
					ViewGroup vp = (ViewGroup) v.getParent();
					vp.removeAllViews();
				}
				rootView.addView(v);
			}

			return new HeaderViewHolder(rootView);
		}

		// Data items inflate the folder layout. Each listener resolves its item through a locator
		// bound to this holder's root view.
		View v = LayoutInflater.from(context).inflate(R.layout.item_receipts_folders_recycler, parent, false);
		final FolderViewHolder holder = new FolderViewHolder(v);
		final ItemLocator<Folder> locator = new ItemLocator<>(this, (RecyclerView) parent, holder.rootView);

		holder.folderBox.setOnClickListener(new FolderClickListener(locator) {
			@Override
			public void onItemClick(View v, Folder item) {
				if (selectionMode) {
					// The adapter position is rebuilt from the item's first index in the list,
					// which is then toggled.
					toggleSelection(getHeaderCount() + items.indexOf(item));
				} else {
					if (itemListener != null)
						itemListener.onItemClick(v, item);
				}
			}
		});
		holder.folderBox.setOnLongClickListener(new FolderClickListener(locator) {
			@Override
			public boolean onItemLongClick(View v, Folder item) {
				if (itemListener != null)
					return itemListener.onItemLongClick(v, item);
				return false;
			}
		});

		// The add-expense button only reports taps outside selection mode. It is also hidden in
		// selection mode while the list layout is used.
		holder.addExpenseView.setOnClickListener(new FolderClickListener(locator) {
			@Override
			public void onItemClick(View v, Folder item) {
				if (!selectionMode) {
					if (itemListener != null)
						itemListener.onItemSelectClick(v, item);
				}
			}
		});

		return holder;
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(FrameLayout itemView) {
			super(itemView);
		}
	}

	public static class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(FrameLayout itemView) {
			super(itemView);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header and footer holders need no binding; their content is the view added at creation.
		if (holder instanceof FolderViewHolder) {
			Folder item = getItem(position);

			FolderViewHolder h = (FolderViewHolder) holder;

			// Grid and list layouts share one item layout. Visibility decides which name, value
			// and budget views show, and only the list variant gets elevation.
			if (gridLayout) {
				h.statsContainer.setVisibility(View.GONE);
				h.nameView.setVisibility(View.GONE);
				h.nameGridView.setVisibility(View.VISIBLE);
				h.dummyView.setVisibility(View.VISIBLE);
				h.budgetIconGridView.setVisibility(item.isInExtendedBudget ? View.VISIBLE : View.GONE);
				h.budgetIconListView.setVisibility(View.GONE);
				h.addExpenseView.setVisibility(View.GONE);
				h.valueGridView.setVisibility(View.VISIBLE);

				ViewCompat.setElevation(h.folderBox, 0.0f);
			} else {
				h.statsContainer.setVisibility(View.VISIBLE);
				h.nameView.setVisibility(View.VISIBLE);
				h.nameGridView.setVisibility(View.GONE);
				h.dummyView.setVisibility(View.GONE);
				h.budgetIconGridView.setVisibility(View.GONE);
				h.budgetIconListView.setVisibility(item.isInExtendedBudget ? View.VISIBLE : View.GONE);
				if (!selectionMode) {
					h.addExpenseView.setVisibility(View.VISIBLE);
				} else {
					h.addExpenseView.setVisibility(View.GONE);
				}
				h.valueGridView.setVisibility(View.GONE);

				ViewCompat.setElevation(h.folderBox, DimensionUtils.dpToPx(3));
			}

			// A NaN amount is shown as a formatted zero. The folder value below is handled the
			// same way.
			h.monthValueView.setText(Double.isNaN(item.monthlyValue) ? NumberFormatter.formatNumber(formatter, 0d, true) : NumberFormatter.formatNumber(formatter, item.monthlyValue, true));

			if (selectionMode) {
				// With multi-select every folder shows the indicator, tinted by its state. With
				// single-select only the selected folder shows it, always in the accent color.
				if (!singleSelect) {
					h.selectionView.setVisibility(View.VISIBLE);
					h.selectionView.setColorFilter(item.isSelected ? colorMediumAquamarine : colorGray200, PorterDuff.Mode.SRC_IN);
				} else {
					h.selectionView.setColorFilter(colorMediumAquamarine, PorterDuff.Mode.SRC_IN);
					if (item.isSelected) {
						h.selectionView.setVisibility(View.VISIBLE);
					} else {
						h.selectionView.setVisibility(View.GONE);
					}
				}
			} else {
				h.selectionView.setVisibility(View.GONE);
			}
			{
				int backgroundColor;
				// Archived folders are drawn on gray with gray text; active ones use white with
				// the accent text colors.
				if (item.isArchived) {
					backgroundColor = colorGray100;
				} else {
					backgroundColor = colorWhite;
				}
				h.folderBox.setBaseBackgroundColor(backgroundColor);

				int textColorName;
				int textColorValue;
				int textColorMonthlyValue;
				if (item.isArchived) {
					textColorName = colorGray400;
					textColorValue = colorGray400;
					textColorMonthlyValue = colorGray400;
				} else {
					textColorName = colorCello;
					textColorValue = colorTreePoppy;
					textColorMonthlyValue = colorTreePoppy;
				}
				h.nameView.setTextColor(textColorName);
				h.nameGridView.setTextColor(textColorName);
				h.valueView.setTextColor(textColorValue);
				h.valueGridView.setTextColor(textColorMonthlyValue);
				h.monthValueView.setTextColor(textColorMonthlyValue);
			}

			// Grid tiles are square with a thin gray border; list rows have rounded corners and no
			// border.
			if (gridLayout) {
				h.folderBox.setCorners(0, 0, 0, 0);
				h.folderBox.setBorderSize(borderSize);
				h.folderBox.setBorderColor(colorGray200);
			} else {
				float r = cornerRadius;
				h.folderBox.setCorners(r, r, r, r);
				h.folderBox.setBorderSize(0);
			}

			h.iconView.getLayoutParams().width = iconSize;
			h.iconView.getLayoutParams().height = iconSize;

			String folderName = item.name;
			h.nameView.setText(folderName);
			h.nameGridView.setText(folderName);

			CharSequence folderValue;
			if (Double.isNaN(item.value)) {
				folderValue = NumberFormatter.formatNumber(formatter, 0d, true);
			} else {
				folderValue = NumberFormatter.formatNumber(formatter, item.value, true);
			}
			h.valueView.setText(folderValue);
			h.valueGridView.setText(folderValue);

			String folderIcon;
			// Archived folders load their category's archived icon at icon size. Others load the
			// path from getCategoryName(iconSize). A null or empty path falls back to a bundled
			// drawable.
			if (item.isArchived) {
				int borderSize = iconSize;
				if (item.purchaseCategory != null && item.purchaseCategory.archivedFolderIcon != null) {
					folderIcon = item.purchaseCategory.archivedFolderIcon.getShowUrlWithSize(borderSize, borderSize);
				} else {
					folderIcon = null;
				}
			} else {
				folderIcon = item.getCategoryName(iconSize);
			}

			// Cancels any request still pending for this recycled ImageView, so an image for an
			// earlier folder cannot arrive after this bind.
			SdkHolder.getInstance(context).cancelRequest(h.iconView);

			if (TextUtils.isEmpty(folderIcon)) {
				h.iconView.setImageResource(item.isArchived ? R.drawable.ic_folders_48dp : R.drawable.ic_folders_cyan_48dp);
			} else {
				RequestCreator configurator = SdkHolder.getInstance(context).load(folderIcon);
				configurator.fit();

				configurator.placeholder(R.drawable.empty_drawable);
				// If loading fails, the same bundled folder drawable used for an empty path is
				// shown.
				configurator.error(item.isArchived ? R.drawable.ic_folders_48dp : R.drawable.ic_folders_cyan_48dp);

				configurator.into(h.iconView, null);
			}
		}
	}

	/**
	 * Holds the views of one folder item, looked up once by id when the holder is created.
	 */
	public static class FolderViewHolder extends RecyclerView.ViewHolder {
		public View rootView;
		public TextView nameView;
		public TextView nameGridView;
		public TextView valueView;
		public TextView valueGridView;
		public TextView monthValueView;
		public ImageView iconView;
		public ImageView budgetIconGridView;
		public ImageView budgetIconListView;
		public ImageView selectionView;
		public View addExpenseView;
		public View statsContainer;
		public RippleLinearLayout folderBox;
		public View dummyView;

		public FolderViewHolder(View itemView) {
			super(itemView);

			rootView = itemView;
			nameView = (TextView) itemView.findViewById(R.id.folderNameView);
			nameGridView = (TextView) itemView.findViewById(R.id.folderNameGridView);
			valueView = (TextView) itemView.findViewById(R.id.folderValueView);
			valueGridView = (TextView) itemView.findViewById(R.id.folderValueGridView);
			monthValueView = (TextView) itemView.findViewById(R.id.folderMonthValueView);
			iconView = (ImageView) itemView.findViewById(R.id.folderIconView);
			budgetIconGridView = (ImageView) itemView.findViewById(R.id.folderBudgetIconGridView);
			budgetIconListView = (ImageView) itemView.findViewById(R.id.folderBudgetIconListView);
			selectionView = (ImageView) itemView.findViewById(R.id.folderSelectionView);
			addExpenseView = itemView.findViewById(R.id.folderAddExpenseView);
			statsContainer = itemView.findViewById(R.id.folderStatsContainer);
			folderBox = (RippleLinearLayout) itemView.findViewById(R.id.folderBox);
			dummyView = itemView.findViewById(R.id.dummyView);
		}
	}

	@Override
	public Folder getItem(int position) {
		if (position >= getHeaderCount() && position < getItemCount() - getFooterCount()) {
			return items.get(position - getHeaderCount());
		}
		return null;
	}

	public final int getFooterIndex(int position) {
		// Returns the index among footers, or −1 for header and data positions and for positions
		// past the end.
		if (getFooterCount() > 0 && position >= getHeaderCount() + getDataCount() && position < getItemCount()) {
			return position - getHeaderCount() - getDataCount();
		}
		return -1;
	}
}
