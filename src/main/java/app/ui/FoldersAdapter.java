/*
 * Binds folder rows for a statistics screen, where selection is kept in each Folder's isSelected
 * flag and drives the border, the tint and the click behaviour. bindViewHolder styles every row
 * the same way and then picks one of three click listeners by position: header, footer or ordinary
 * folder. Those listeners change flags and call back into onItemChanged, setAllSelected or
 * setSelectedExceptSpecial. The row height is measured on the first bind and reused for all later
 * rows. Colours and pixel sizes are resolved once in the constructor.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.Currency;
import app.model.Folder;
import app.screens.BudgetCreatorFragment;
import app.screens.ReceiptsStatisticsFragment;
import app.camera.SdkHolder;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;

import com.squareup.picasso.RequestCreator;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingView;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

/**
 * Folder list where selection lives in Folder.isSelected. The header row sits at index 0 when
 * enabled. The footer sits at 1 with a header, or at 0 without one.
 */
public class FoldersAdapter extends BaseListAdapter<Folder, Object> {

	public boolean headerEnabled, footerEnabled;

	/**
	 * onItemChanged casts this to ReceiptsStatisticsFragment.FragmentCallbacks, so any listener
	 * that is set must be of that type.
	 */
	public ToggleListener listener;

  /**
   * Formatting settings passed to NumberFormatter for each folder's value.
   */
  public Currency settings;

	/**
	 * Zero means the row has not been measured yet; the first bind then fills it in.
	 */
	public int cachedHeight;


	public int colorWhite,
			colorAccent,
			colorGray100,
			colorGray200,
			colorGray400,
			colorCello,
			colorTreePoppy,
			thinBorder,
			thickBorder,
			noSpacing,
			iconSize;

  /**
   * The context must be a MainActivity, because the budget settings lookup at the end casts it to
   * one.
   */
  public FoldersAdapter(Context context, ArrayList<Folder> items, boolean header, boolean footer) {
    super(context, R.layout.item_statistics_folders, items);
		this.cachedHeight = 0;
		this.headerEnabled = header;
		this.footerEnabled = footer;


		// Colours and pixel sizes are resolved here once, so bindViewHolder does no resource
		// lookups on each bind.
		colorWhite = ColorUtils.getColor(getContext(), R.color.white);
		colorAccent = ColorUtils.getColor(getContext(), R.color.medium_aquamarine);
		colorGray100 = ColorUtils.getColor(getContext(), R.color.gray_100);
		colorGray200 = ColorUtils.getColor(getContext(), R.color.gray_200);
		colorGray400 = ColorUtils.getColor(getContext(), R.color.gray_400);
		colorCello = ColorUtils.getColor(getContext(), R.color.cello);
		colorTreePoppy = ColorUtils.getColor(getContext(), R.color.tree_poppy);
		noSpacing = DimensionUtils.dpToPx(0);
		thinBorder = DimensionUtils.dpToPx(1);
		thickBorder = DimensionUtils.dpToPx(2);
		iconSize = DimensionUtils.dpToPx(32);

		settings = BudgetCreatorFragment.getBudgetCreatorSettings((MainActivity) getContext());
	}



	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public long getItemId(int position) {
		// Returns the folder's own id, or 0 when the list is empty.
		return (getCount() > 0) ? items.get(position).id : 0;
	}

	@Override
	public Object createViewHolder(View view) {
		return new FoldersAdapter.ViewHolder(view);
	}

	@Override
	public void bindViewHolder(final int position, Folder item, Object holder, ViewGroup parent) {
		Folder folder = item;
		FoldersAdapter.ViewHolder vh = (FoldersAdapter.ViewHolder) holder;


		// measure the box once and reuse its height for every item
		if (cachedHeight == 0) {
			// Measures with the plain folder layout (name and value shown, extra name hidden), so
			// header and footer rows get the same height as folder rows.
			vh.extraFolderName.setVisibility(View.GONE);
			vh.folderName.setVisibility(View.VISIBLE);
			vh.folderValue.setVisibility(View.VISIBLE);

			// The width is fixed at 120dp and the height is unspecified, so the measured height is
			// whatever the content needs at that width.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(DimensionUtils.dpToPx(120), View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			vh.view.measure(widthSpec, heightSpec);
			cachedHeight = vh.folderBox.getMeasuredHeight();
		}

		vh.folderBox.getLayoutParams().height = cachedHeight;

		// A recycled view may last have shown a header or footer, so the normal visibilities are
		// restored before the position-specific changes further down.
		vh.extraFolderName.setVisibility(View.GONE);
		vh.folderName.setVisibility(View.VISIBLE);
		vh.folderValue.setVisibility(View.VISIBLE);

		vh.selectionIcon.setVisibility(View.VISIBLE);
		// A selected row gets an accent-tinted check icon, a 2dp accent border and an accent
		// border colour; an unselected row gets gray and a 1dp border.
		vh.selectionIcon.setColorFilter(folder.isSelected ? colorAccent : colorGray200, PorterDuff.Mode.SRC_IN);

		// Archived folders use a gray background and gray text; active folders use white, cello
		// and tree poppy.
		vh.folderBox.setBaseBackgroundColor(folder.isArchived ? colorGray100 : colorWhite);
		vh.folderName.setTextColor(folder.isArchived ? colorGray400 : colorCello);
		vh.folderValue.setTextColor(folder.isArchived ? colorGray400 : colorTreePoppy);

		vh.folderBox.setCorners(noSpacing, noSpacing, noSpacing, noSpacing);
		vh.folderBox.setBorderSize(folder.isSelected ? thickBorder : thinBorder);
		vh.folderBox.setBorderColor(folder.isSelected ? colorAccent : colorGray200);

		vh.folderIcon.getLayoutParams().width = iconSize;
		vh.folderIcon.getLayoutParams().height = iconSize;


		vh.folderName.setText(folder.name);
		vh.extraFolderName.setText(folder.name);
    // A NaN value is shown as 0 instead of being passed to the formatter.
    vh.folderValue.setText(NumberFormatter.formatNumber(settings, Double.isNaN(folder.value) ? 0 : folder.value, true));

		vh.budgetIcon.setVisibility(folder.isInExtendedBudget ? View.VISIBLE : View.GONE);

		String iconUrl = null;
		// Archived folders show their category's archived icon only when both the category and the
		// icon exist; otherwise iconUrl stays null and the local fallback below is used.
		if (folder.isArchived) {
			int size = iconSize;
			if (folder.purchaseCategory != null && folder.purchaseCategory.archivedFolderIcon != null) {
				iconUrl = folder.purchaseCategory.archivedFolderIcon.getShowUrlWithSize(size, size);
			}
		} else {
			iconUrl = folder.getCategoryName(iconSize);
		}

		// Cancels any pending load for this recycled ImageView, so an earlier row's image cannot
		// arrive after the new one is set.
		SdkHolder.getInstance(getContext()).cancelRequest(vh.folderIcon);
		// A null or empty URL uses a bundled drawable: gray for archived folders, cyan otherwise.
		// The same drawable is the error image for a failed download.
		if (TextUtils.isEmpty(iconUrl)) {
			vh.folderIcon.setImageResource(folder.isArchived ? R.drawable.ic_folders_48dp : R.drawable.ic_folders_cyan_48dp);
		} else {
			RequestCreator request = SdkHolder.getInstance(getContext()).load(iconUrl);
			request.fit();
			request.placeholder(R.drawable.empty_drawable);
			request.error(folder.isArchived ? R.drawable.ic_folders_48dp : R.drawable.ic_folders_cyan_48dp);
			request.into(vh.folderIcon, null);
		}

		// The header is always position 0. It shows only the extra name line and gets its own
		// listener instead of toggling like a folder.
		if (position == 0 && headerEnabled) {
			vh.extraFolderName.setVisibility(View.VISIBLE);
			vh.folderName.setVisibility(View.GONE);
			vh.folderValue.setVisibility(View.GONE);

			vh.folderBox.setOnClickListener(new ItemSelectClickListener(this));

		} else if ((position == 0 && !headerEnabled && footerEnabled) || (position == 1 && headerEnabled && footerEnabled)) {
			vh.extraFolderName.setVisibility(View.VISIBLE);
			vh.folderName.setVisibility(View.GONE);
			vh.folderValue.setVisibility(View.GONE);


			vh.folderBox.setOnClickListener(new SelectionToggleListener(this));

		} else {
			// Ordinary rows capture their position, which FolderItemClickListener uses to find the
			// folder again when clicked.
			vh.folderBox.setOnClickListener(new FolderItemClickListener(this, position));
		}
	}


	/**
	 * Both arguments are ignored. When a listener is set, it reloads the statistics without the
	 * first-load flag, collapses the fragment's empty layout and refreshes that layout if it
	 * exists.
	 */
	public final void onItemChanged(int position, boolean isSelected) {
		if (listener != null) {
			ReceiptsStatisticsFragment.FragmentCallbacks callbacks = (ReceiptsStatisticsFragment.FragmentCallbacks) listener;
			ReceiptsStatisticsFragment fragment = callbacks.fragment;
			fragment.loadStatistics(false);
			callbacks.fragment.collapseEmptyLayout();
			CollapsingView collapsingView = callbacks.fragment.emptyLayout;
			if (collapsingView != null) {
				collapsingView.update();
			}
		}
	}


	/**
	 * Sets every folder row except the header and footer. A disabled index is -1, which matches no
	 * row. It does not redraw; the caller must notify the adapter.
	 */
	public final void setAllSelected(boolean selected) {
		int header = getHeaderIndex();
		int footer = getFooterIndex();

		for (int i = 0; i < getCount(); i++) {
			if (i != header && i != footer) {
				getItem(i).isSelected = selected;
			}
		}
	}

	/**
	 * Like setAllSelected, but it changes only folders marked isInExtendedBudget and leaves the
	 * others as they were.
	 */
	public final void setSelectedExceptSpecial(boolean selected) {
		int header = getHeaderIndex();
		int footer = getFooterIndex();

		for (int i = 0; i < getCount(); i++) {
			if (i != header && i != footer && getItem(i).isInExtendedBudget) {
				getItem(i).isSelected = selected;
			}
		}
	}

  public final int getHeaderIndex() {
		return headerEnabled ? 0 : -1;
	}

	/**
	 * With both flags on this returns 1, with only the footer 0, and with no footer -1.
	 */
	public final int getFooterIndex() {
		return footerEnabled ? (headerEnabled ? 1 : 0) : -1;
	}



	public interface ToggleListener {
	}

	/**
	 * Holds the row's child views, looked up once when the row view is created.
	 */
	public static class ViewHolder {
		public TextView folderName, extraFolderName, folderValue;
		public ImageView folderIcon, budgetIcon, selectionIcon;
		public RippleLinearLayout folderBox;
    public View view;

		public ViewHolder(View view) {
      this.view = view;
      folderName = (TextView) view.findViewById(R.id.folderNameView);
			extraFolderName = (TextView) view.findViewById(R.id.extraFolderNameView);
			folderValue = (TextView) view.findViewById(R.id.folderValueView);
			folderIcon = (ImageView) view.findViewById(R.id.folderIconView);
			budgetIcon = (ImageView) view.findViewById(R.id.folderBudgetIconGridView);
			selectionIcon = (ImageView) view.findViewById(R.id.folderSelectionView);
			folderBox = (RippleLinearLayout) view.findViewById(R.id.folderBox);

		}
	}
}
