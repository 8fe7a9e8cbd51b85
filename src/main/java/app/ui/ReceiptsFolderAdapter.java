/*
 * Binds stored receipt files into list rows. Each row shows the name, creation date, value,
 * warranty status, owner badge, file icon and a collect-points button, and gets click, long-click
 * and collect-points listeners that carry this adapter and the file. Colours and texts are
 * resolved once in the constructor and reused on every bind. The selectable and showSelection
 * flags decide how the selection icon and collect-points button look, and archived files are drawn
 * muted over a gray background. As a scroll listener it calls loadMoreListener once the list
 * reaches its last two rows.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.camera.SdkHolder;
import app.data.EnumTables;
import app.model.Currency;
import app.model.StorageFile;
import app.screens.BudgetCreatorFragment;
import app.screens.ReceiptDetailsFragment;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

public class ReceiptsFolderAdapter extends BaseListAdapter<StorageFile, Object> implements AbsListView.OnScrollListener {
	public FileActionListener itemActionListener;
	public Callback loadMoreListener;
	public boolean selectable;
	public boolean showSelection;
	public boolean showCollectPoints;
	public int backgroundColor;
	public int mutedColor;
	public int secondaryColor;
	public int textColor;
	public int titleColor;
	public int whiteColor;
	public int accentColor;
	public int lightRed;
	public int warningColor;
	public String processingText;
	public String emptyValueText;
	public String collectPointsText;
	public String copyPendingText;
	public String warrantyExpiredText;
	public String warrantyValidToText;
	public String warrantyExpireInText;
	public String warrantyExpireTodayText;
	public String twoFourDaysText;
	public String otherDaysText;

	/**
	 * Currency settings passed to NumberFormatter when formatting each file's value.
	 */
	public Currency currencyFormatter;

	/**
	 * The context must be a MainActivity, because the currency settings are read through a cast of
	 * it.
	 */
	public ReceiptsFolderAdapter(Context context, ArrayList<StorageFile> data, boolean selectable, boolean showSelection, boolean showCollectPoints) {
		super(context, R.layout.item_receipts_files, data);

		this.selectable = selectable;
		this.showSelection = showSelection;
		this.showCollectPoints = showCollectPoints;

		accentColor = ColorUtils.getColor(getContext(), R.color.dull_cyan);
		backgroundColor = ColorUtils.getColor(getContext(), R.color.gray_100);
		mutedColor = ColorUtils.getColor(getContext(), R.color.gray_400);
		secondaryColor = ColorUtils.getColor(getContext(), R.color.gray_500);
		textColor = ColorUtils.getColor(getContext(), R.color.gray_600);
		titleColor = ColorUtils.getColor(getContext(), R.color.gray_800);
		whiteColor = ColorUtils.getColor(getContext(), R.color.white);
		lightRed = ColorUtils.getColor(getContext(), R.color.red_light);
		warningColor = ColorUtils.getColor(getContext(), R.color.orange);

		processingText = context.getString(R.string.window_receipts_folder_details_adapter_file_value_processing);
		emptyValueText = context.getString(R.string.window_receipts_folder_details_adapter_file_value_empty);
		collectPointsText = context.getString(R.string.window_receipts_folder_details_adapter_collect_points);
		copyPendingText = getContext().getString(R.string.window_receipts_folder_details_copy_pending);
		warrantyExpiredText = getContext().getString(R.string.window_receipts_folder_details_adapter_warranty_has_expired);
		warrantyValidToText = getContext().getString(R.string.window_receipts_folder_details_adapter_warranty_valid_to);
		warrantyExpireInText = getContext().getString(R.string.window_receipts_folder_details_adapter_warranty_expire_in);
		warrantyExpireTodayText = getContext().getString(R.string.window_receipts_folder_details_adapter_warranty_expire_today);
		twoFourDaysText = getContext().getString(R.string.two_four_days);
		otherDaysText = getContext().getString(R.string.other_days);

		// The processing label is shown in upper case, using the default locale's case rules.
		processingText = processingText.toUpperCase(Locale.getDefault());

		currencyFormatter = BudgetCreatorFragment.getBudgetCreatorSettings((MainActivity) getContext());
	}

	@SuppressWarnings("WeakerAccess")
	public static class ReceiptViewHolder {
		public TextView fileName;
		public TextView fileDate;
		public TextView fileValue;
		public ImageView fileIcon;
		public ImageView fileSelectionIcon;
		public RippleLinearLayout itemBoxView;
		public ImageView fileAddedByIcon;
		public TextView collectPointsButton;
		public TextView fileWarrantyInfo;
		public ImageView folderCategoryIcon;

		public View itemView;

		public ReceiptViewHolder(View itemView) {
			this.itemView = itemView;
			itemBoxView = (RippleLinearLayout) itemView.findViewById(R.id.itemBoxView);
			fileName = (TextView) itemView.findViewById(R.id.fileName);
			fileDate = (TextView) itemView.findViewById(R.id.fileDate);
			fileValue = (TextView) itemView.findViewById(R.id.fileValue);
			fileIcon = (ImageView) itemView.findViewById(R.id.fileIcon);
			folderCategoryIcon = (ImageView) itemView.findViewById(R.id.folderCategoryIcon);
			fileSelectionIcon = (ImageView) itemView.findViewById(R.id.fileSelectionIcon);
			fileAddedByIcon = (ImageView) itemView.findViewById(R.id.fileAddedByIconView);
			collectPointsButton = (TextView) itemView.findViewById(R.id.collectPointsButton);
			fileWarrantyInfo = (TextView) itemView.findViewById(R.id.fileWarrantyInfoView);
		}
	}

	@Override
	public Object createViewHolder(View row) {
		return new ReceiptViewHolder(row);
	}

	@Override
	public void bindViewHolder(int position, StorageFile o, Object aViewHolder, ViewGroup container) {
		final StorageFile file = o;
		ReceiptViewHolder viewHolder = (ReceiptViewHolder) aViewHolder;

		// With showSelection, only shared files show the selection icon, tinted accent. Selectable
		// rows without showSelection always show it, accent for shared files and secondary
		// otherwise. Non-selectable rows hide it.
		if (selectable) {
			if (showSelection) {
				viewHolder.fileSelectionIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				if (file.isShared) {
					viewHolder.fileSelectionIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.fileSelectionIcon.setVisibility(View.GONE);
				}
			} else {
				viewHolder.fileSelectionIcon.setVisibility(View.VISIBLE);
				if (file.isShared) {
					viewHolder.fileSelectionIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				} else {
					viewHolder.fileSelectionIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				}
			}
			// The collect-points block further down sets the button's enabled state and visibility
			// again for every row.
			viewHolder.collectPointsButton.setTextColor(secondaryColor);
			viewHolder.collectPointsButton.setEnabled(false);
		} else {
			viewHolder.collectPointsButton.setTextColor(accentColor);
			viewHolder.collectPointsButton.setEnabled(true);
			viewHolder.fileSelectionIcon.setVisibility(View.GONE);
		}

		viewHolder.fileName.setText(file.fileName);
		viewHolder.fileDate.setText(DateFormat.getDateInstance().format(file.getCreatedCalendar().getTime()));
		// A NaN value means no amount. State 1 shows the processing label and any other state the
		// empty label; otherwise the value is formatted as currency.
		viewHolder.fileValue.setText(
				Double.isNaN(file.value) ?
						(file.state == 1 ? new SpannableString(processingText) : new SpannableString(emptyValueText)) :
						NumberFormatter.formatNumber(currencyFormatter, file.value, true)
		);
		viewHolder.fileValue.setTextColor(Double.isNaN(file.value) ? secondaryColor : titleColor);


		// The warranty line is cleared and hidden first, so a recycled row keeps no text from the
		// previous file when this one has none.
		viewHolder.fileWarrantyInfo.setText(null);
		viewHolder.fileWarrantyInfo.setVisibility(android.view.View.GONE);
		// Holds the colour chosen below, so the non-archived branch can reapply it after the
		// shared colouring step.
		int warrantyColor = warningColor;
		if (file.isWarranty) {
			final Calendar endCal = file.getWarrantyEndCalendar();
			if (endCal != null) {
				// Despite its name, this starts as now. It is moved seven days ahead only after
				// the expired check.
				final Calendar sevenDaysFromNow = Calendar.getInstance();
				String validText;
				int color;

				if (sevenDaysFromNow.after(endCal)) {
					validText = new StringBuilder().append("").append(warrantyExpiredText).toString();
					color = textColor;
				} else {
					// After the seven-day shift, an end date that is now passed means the warranty
					// ends within the next seven days.
					sevenDaysFromNow.add(Calendar.DAY_OF_YEAR, 7);

					if (sevenDaysFromNow.after(endCal)) {
						// Moves back to now, then truncates both ends to midnight so the
						// difference counts calendar days.
						sevenDaysFromNow.add(Calendar.DAY_OF_YEAR, -7);
						final Date startDate = sevenDaysFromNow.getTime();
						final Date finishDate = endCal.getTime();
						final Calendar start = Calendar.getInstance();
						start.setTime(startDate);
						start.set(Calendar.HOUR_OF_DAY, 0);
						start.set(Calendar.MINUTE, 0);
						start.set(Calendar.SECOND, 0);
						start.set(Calendar.MILLISECOND, 0);
						final Calendar finish = Calendar.getInstance();
						finish.setTime(finishDate);
						finish.set(Calendar.HOUR_OF_DAY, 0);
						finish.set(Calendar.MINUTE, 0);
						finish.set(Calendar.SECOND, 0);
						finish.set(Calendar.MILLISECOND, 0);

						int diff;

						if (start.after(finish)) {
							diff = 0;
						} else {
							// Counts days from the day-of-month difference, borrowing a month when
							// it is negative. For example, the 10th to the 13th of one month gives
							// 3, and 30 January to 2 February gives 31 - 30 + 2 = 3.
							int d = finish.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);
							int m = finish.get(Calendar.MONTH) - start.get(Calendar.MONTH);
							if (d < 0) {
								--m;
								d = start.getActualMaximum(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH) + finish.get(Calendar.DAY_OF_MONTH);
							}
							int y = finish.get(Calendar.YEAR) - start.get(Calendar.YEAR);
							// When the whole span is under one month, one day is added. Both
							// examples above therefore end at 4.
							if (m + y * 12 == 0) {
								++d;
							}

							diff = d;
						}
						// The plural form of the count picks between the expire-today text and the
						// expire-in texts with their day word.
						switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(diff))) {
							case 1: {
								validText = new StringBuilder().append("").append(warrantyExpireTodayText).toString();
								break;
							}
							case 2: {
								final StringBuilder builder = new StringBuilder().append("");
								StringAppender.appendParts(builder, warrantyExpireInText, " ", diff, " ");
								validText = builder.append(twoFourDaysText).toString();
								break;
							}
							default: {
								final StringBuilder builder = new StringBuilder().append("");
								StringAppender.appendParts(builder, warrantyExpireInText, " ", diff, " ");
								validText = builder.append(otherDaysText).toString();
								break;
							}
						}
						// Warranties ending within the week are coloured light red.
						color = lightRed;
					} else {
						// Warranties ending more than seven days away show the valid-to label
						// followed by the end date.
						final DateFormat df = DateFormat.getDateInstance();
						validText = new StringBuilder().append("").append(warrantyValidToText).append(" ").append(df.format(endCal.getTime())).toString();
						color = warningColor;
					}
				}
				viewHolder.fileWarrantyInfo.setTextColor(color);
				warrantyColor = color;
				viewHolder.fileWarrantyInfo.setText(validText);
				viewHolder.fileWarrantyInfo.setVisibility(android.view.View.VISIBLE);
			}
		}

		// The category icon is always hidden here, and any pending image load for it is cancelled.
		SdkHolder.getInstance(getContext()).cancelRequest(viewHolder.folderCategoryIcon);
		viewHolder.folderCategoryIcon.setVisibility(View.GONE);

		// Archived rows get a gray box and muted text, overriding the colours set above. Other
		// rows restore the normal colours, including the warranty colour kept in warrantyColor.
		if (file.isArchived) {
			viewHolder.itemBoxView.setBaseBackgroundColor(backgroundColor);
			viewHolder.itemView.setEnabled(true);
			viewHolder.fileIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
			viewHolder.fileName.setTextColor(mutedColor);
			viewHolder.fileDate.setTextColor(mutedColor);
			viewHolder.fileValue.setTextColor(mutedColor);
			viewHolder.fileWarrantyInfo.setTextColor(mutedColor);
		} else {
			viewHolder.itemBoxView.setBaseBackgroundColor(whiteColor);
			viewHolder.itemView.setEnabled(true);
			viewHolder.fileIcon.setColorFilter(null);
			viewHolder.fileName.setTextColor(textColor);
			viewHolder.fileDate.setTextColor(mutedColor);
			viewHolder.fileValue.setTextColor(Double.isNaN(file.value) ? secondaryColor : titleColor);
			viewHolder.fileWarrantyInfo.setTextColor(warrantyColor);
		}

		// Various logic for "added by".
		if (file.hasNoOwner() || TextUtils.isEmpty(file.ownerName)) {
			// With no owner or an empty owner name, the badge is hidden and its tint and filter
			// cleared, so a recycled row shows nothing from the previous file.
			ColorUtils.setBackgroundTint(viewHolder.fileAddedByIcon, 0);
			viewHolder.fileAddedByIcon.setColorFilter(null);

			viewHolder.fileAddedByIcon.setVisibility(View.GONE);
		} else {
			viewHolder.fileAddedByIcon.setVisibility(View.VISIBLE);
			if (file.isArchived) {
				ColorUtils.setBackgroundTint(viewHolder.fileAddedByIcon, 0);
				viewHolder.fileAddedByIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
			} else {
				// For active files, the badge background is tinted with the colour
				// ReceiptDetailsFragment.folderColorFor gives for the owner name, under a white
				// glyph.
				ColorUtils.setBackgroundTint(viewHolder.fileAddedByIcon, ReceiptDetailsFragment.folderColorFor(file.ownerName));
				viewHolder.fileAddedByIcon.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
			}
		}


		// A missing preview takes priority over warranty state when choosing the file icon.
		if (file.hasNoPreview()) {
			viewHolder.fileIcon.setImageResource(R.drawable.ic_expense_36dp);
		} else if (file.isWarranty) {
			if (file.isWarrantyExpired()) {
				viewHolder.fileIcon.setImageResource(R.drawable.ic_receipt_warranty_expired_36dp);
			} else {
				viewHolder.fileIcon.setImageResource(R.drawable.ic_receipt_warranty_36dp);
			}
		} else {
			viewHolder.fileIcon.setImageResource(R.drawable.ic_receipt_no_warranty_36dp);
		}

		// The button appears only when collect points are enabled and the file has a receipt and
		// no owner. Every other case hides and disables it.
		if (showCollectPoints && file.receipt != null && file.hasNoOwner()) {
			final boolean canEarnPoints = file.receipt == null || !file.receipt.isPossibleToEarnPoints ? false : true;
			final boolean accepted = file.receipt == null || !file.receipt.isInQuarantine ? false : true;

			// An earnable receipt shows an upper-case collect-points button, enabled only when the
			// list is not in selection mode.
			if (canEarnPoints) {
				viewHolder.collectPointsButton.setVisibility(View.VISIBLE);
				viewHolder.collectPointsButton.setEnabled(!selectable);
				viewHolder.collectPointsButton.setText(collectPointsText);
				viewHolder.collectPointsButton.setTextColor(selectable ? secondaryColor : accentColor);
				viewHolder.collectPointsButton.setAllCaps(true);
			} else {
				// accepted holds isInQuarantine; such receipts show the copy-pending text on a
				// disabled, normal-case button.
				if (accepted) {
					viewHolder.collectPointsButton.setVisibility(View.VISIBLE);
					viewHolder.collectPointsButton.setEnabled(false);
					viewHolder.collectPointsButton.setText(copyPendingText);
					viewHolder.collectPointsButton.setTextColor(textColor);
					viewHolder.collectPointsButton.setAllCaps(false);
				} else {
					viewHolder.collectPointsButton.setEnabled(false);
					viewHolder.collectPointsButton.setText(null);
					viewHolder.collectPointsButton.setVisibility(View.GONE);
				}
			}
		} else {
			viewHolder.collectPointsButton.setEnabled(false);
			viewHolder.collectPointsButton.setText(null);
			viewHolder.collectPointsButton.setVisibility(View.GONE);
		}

		// Listeners are rebuilt on each bind, so they always carry the current file and position
		// rather than those of an earlier use of the row.
		viewHolder.collectPointsButton.setOnClickListener(new CollectPointsClickListener(this, container, file));
		viewHolder.itemView.setOnClickListener(new SelectionClickListener(this, container, position, file));
		viewHolder.itemView.setOnLongClickListener(new ItemLongClickListener(this, container, file));
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ListAdapter adapter = view.getAdapter();
		// Fires on a scroll state change once the last visible position is within the final two
		// rows. An empty adapter never triggers it.
		if (adapter.getCount() > 0 && view.getLastVisiblePosition() >= adapter.getCount() - 2) {
			if (loadMoreListener != null) {
				loadMoreListener.call();
			}
		}
	}

	public interface FileActionListener {
		boolean onFileLongClick(View view, StorageFile file);

		void onFileClick(View view, StorageFile file);

		void onFileAction(View view, StorageFile file);
	}
}
