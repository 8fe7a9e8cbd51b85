/*
 * Binds promotional codes into list rows and drives two scroll effects. Each bind resets the
 * recycled row and loads the company logo through the image loader. It then styles the use-code
 * button and expiry warning from the code's availability and stop date. The date line comes from
 * the static formatValidityText, which also covers used and unavailable codes. As a scroll
 * listener it forwards events to an optional scrollListener and asks loadMoreListener for more
 * rows once the last item is visible. It also turns an estimated scroll offset into a progress
 * value for the confetti background, which is taken from the list container during binding.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.camera.SdkHolder;
import app.model.PromotionalCode;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import app.data.EnumTables;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.R;
import text.StringUtils;

public class PromotionalCodeAdapter extends BaseListAdapter implements AbsListView.OnScrollListener {
	/**
	 * Row heights keyed by adapter position. Only the first visible row is stored on each
	 * onScroll, and positions never seen read as 0, so the summed scrolled height is an estimate.
	 */
	public SparseIntArray heightCache = new SparseIntArray();
	/**
	 * Assumed total content height in pixels (4000 dp). It is used as the scroll range for the
	 * background progress, not the list's measured content height.
	 */
	public int scrollRange;
	public ActionListener actionListener;
	public ConfettiDrawable scrimDrawable;
	public AbsListView.OnScrollListener scrollListener;
	public Callback loadMoreListener;

	public int expiredColor;
	public int normalColor;

	public PromotionalCodeAdapter(Context context, ArrayList<PromotionalCode> data) {
		super(context, R.layout.promotional_code_item, data);
		expiredColor = ColorUtils.getColor(getContext(), R.color.red);
		normalColor = ColorUtils.getColor(getContext(), R.color.gray_500);
		scrollRange = DimensionUtils.dpToPx(4000);
	}

	@SuppressWarnings("WeakerAccess")
	public static class PromotionalCodeViewHolder {
		public ImageView logoView;
		public TextView nameView;
		public TextView dateView;
		public View useCodeView;
		public View warningIconView;

		public PromotionalCodeViewHolder(View row) {
			logoView = (ImageView) row.findViewById(R.id.logoView);
			nameView = (TextView) row.findViewById(R.id.nameView);
			dateView = (TextView) row.findViewById(R.id.dateView);
			useCodeView = row.findViewById(R.id.useCodeView);
			warningIconView = row.findViewById(R.id.warningIconView);
		}
	}

	@Override
	public Object createViewHolder(View row) {
		return new PromotionalCodeViewHolder(row);
	}

	@Override
	public void bindViewHolder(int pos, Object o, Object holderObject, ViewGroup container) {
		PromotionalCode card = (PromotionalCode) o;
		PromotionalCodeViewHolder holder = (PromotionalCodeViewHolder) holderObject;

		// The background is picked up lazily from the first container whose background is a
		// ConfettiDrawable and is kept after that. Until then, onScroll leaves the background
		// untouched.
		if (scrimDrawable == null && container.getBackground() instanceof ConfettiDrawable) {
			scrimDrawable = (ConfettiDrawable) container.getBackground();
		}
		// Rows are recycled, so the logo, warning icon and date colour are reset before this
		// card's state is applied.
		holder.logoView.setImageResource(R.drawable.empty_drawable);
		holder.warningIconView.setVisibility(View.GONE);
		holder.dateView.setTextColor(normalColor);

		holder.nameView.setText(card.name);
		holder.dateView.setText(formatValidityText(getContext(), card));


		// Cancels any logo load still pending for this recycled ImageView, so a late result for an
		// earlier card cannot land in it.
		SdkHolder.getInstance(getContext()).cancelRequest(holder.logoView);
		if (card.company != null) {
			String lastLogo = card.company.logo.id;
			// Skip loading when there is no logo.
			if (!TextUtils.isEmpty(lastLogo)) {
				RequestCreator request = SdkHolder.getInstance(getContext()).load(lastLogo);

				request.fit();

				request.placeholder(R.drawable.empty_drawable); // Placeholder.
				request.error(card.company.coverPlaceholder);

				request.into(holder.logoView, null);
			}
		}

		// Available codes get an enabled orange button, plus a warning icon and red date when they
		// stop within three days. All other codes get a disabled gray button.
		if (card.isAvailable) {
			holder.useCodeView.setEnabled(true);
			ColorUtils.setBackground(holder.useCodeView, R.drawable.btn_bg_rect_and_oval_orange, true);

			if (isExpiringWithin(card, 3)) {
				holder.warningIconView.setVisibility(View.VISIBLE);
				holder.dateView.setTextColor(expiredColor);
			}
		} else {
			holder.useCodeView.setEnabled(false);
			ColorUtils.setBackground(holder.useCodeView, R.drawable.btn_bg_rect_and_oval_gray, true);
		}
		holder.useCodeView.setOnClickListener(new PromotionalCodeClickListener(this, card));
	}

	/**
	 * Returns true only when the stop date is still ahead and falls before now plus the given
	 * days. For example, a stop two days away with days 3 gives true, while a past or missing stop
	 * date gives false.
	 */
	public static boolean isExpiringWithin(final PromotionalCode card, final int days) {
		final Calendar cal = card.getStopCalendar();
		if (cal != null) {
			final Calendar today = Calendar.getInstance();
			if (today.before(cal)) {
				today.add(Calendar.DAY_OF_YEAR, days);

				if (today.after(cal)) {
					return true;
				}
			}
		}

		return false;
	}

	public static String formatValidityText(final Context context, final PromotionalCode data) {
		if (data.isAvailable) {
			final Calendar calendar = data.getStopCalendar();
			if (calendar != null) {
				final String validToText = context.getString(R.string.window_promotional_codes_adapter_valid_to);
				final long todayMs = Calendar.getInstance().getTimeInMillis();
				final long endMs = calendar.getTimeInMillis();
				final long diffMs = endMs - todayMs;
				// Remaining time is rounded up to whole days and clamped at 0. For example, 1.5
				// days left shows 2, and an already passed stop shows 0.
				int diffInDays = diffMs < 0 ? 0 : (int) Math.ceil(diffMs / (24 * 60 * 60 * 1000.0));
				// The plural form of the day count, made zero-based by toZeroBased, picks which
				// day word follows the number.
				switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(diffInDays))) {
					case 1:
						return validToText + " " + diffInDays + " " + context.getString(R.string.one_day);
					case 2:
						return validToText + " " + diffInDays + " " + context.getString(R.string.two_four_days);
					default:
						return validToText + " " + diffInDays + " " + context.getString(R.string.other_days);
				}
			} else {
				return context.getString(R.string.window_promotional_codes_adapter_no_date);
			}
		} else if (data.isUsed) {
			// usageDate is parsed as yyyy-MM-dd HH:mm:ss in the default locale. Any parse failure
			// is caught and falls through to the not-available text.
			SimpleDateFormat usageDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Calendar usageDate = null;
			try {
				usageDate = Calendar.getInstance();
				usageDate.setTime(usageDateFormat.parse(data.usageDate));
			} catch (Exception e) {
				usageDate = null;
			}
			if (usageDate != null) {
				Calendar today = Calendar.getInstance();
				long diffMs = today.getTimeInMillis() - usageDate.getTimeInMillis();
				// Until 23:59:59 of the usage day the elapsed time is forced to 0. After that it
				// is rounded up to whole days; for example, 2 days and 2 hours after use gives 3.
				usageDate.set(Calendar.HOUR_OF_DAY, 23);
				usageDate.set(Calendar.MINUTE, 59);
				usageDate.set(Calendar.SECOND, 59);
				final long endOfUsageDay = usageDate.getTimeInMillis();
				if (today.getTimeInMillis() < endOfUsageDay) {
					diffMs = 0;
				}
				int diffInDays = (int) Math.ceil(diffMs / (24 * 60 * 60 * 1000.0));
				switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(diffInDays))) {
					case 0:
						return context.getString(R.string.window_promotional_codes_adapter_used_today);
					case 1:
						return context.getString(R.string.window_promotional_codes_adapter_used_one_day);
					default:
						return context.getString(R.string.window_promotional_codes_adapter_used_other_days_format, String.valueOf(diffInDays));
				}
			} else {
				return context.getString(R.string.window_promotional_codes_adapter_not_available);
			}
		} else {
			// For codes that are neither available nor used, the server's reason goes on a new
			// line under the label. Without a reason, the plain not-available text is shown.
			String notAvailableReason = data.unavailabilityReason;
			if (TextUtils.isEmpty(notAvailableReason)) {
				return context.getString(R.string.window_promotional_codes_adapter_not_available);
			} else {
				return StringUtils.concat(
						context.getString(R.string.window_promotional_codes_adapter_not_valid_reason),
						"\n",
						notAvailableReason
				);
			}
		}
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		ListAdapter adapter = view.getAdapter();
		// Fires on every scroll state change while the last item is visible. An empty adapter
		// never triggers it.
		if (adapter.getCount() > 0 && view.getLastVisiblePosition() >= adapter.getCount() - 1) {
			if (loadMoreListener != null) {
				loadMoreListener.call();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Runs only once the background is known and the list has more rows than are visible.
		if (scrimDrawable != null && totalItemCount > 0 && totalItemCount > visibleItemCount) {
			try {
				int heightCacheEntry = heightCache.get(firstVisibleItem);
				View child = view.getChildAt(0);
				int childHeight = child.getHeight();
				if (heightCacheEntry != childHeight) {
					heightCache.put(firstVisibleItem, childHeight);
				}
				// get scrolled height
				int scrolledHeight = 0;
				// Sums cached heights of all rows above the first visible one, plus one divider
				// per row for a ListView.
				for (int i = 0; i < firstVisibleItem; i++) {
					scrolledHeight += heightCache.get(i);
				}
				if (view instanceof ListView) {
					scrolledHeight += firstVisibleItem * ((ListView) view).getDividerHeight();
				}
				// child.getY() is the first visible row's top, which is zero or negative when that
				// row is partly scrolled off. Subtracting it adds the hidden part of the row.
				float scrolledOffset = scrolledHeight - child.getY();
				// get max scroll
				int scrollHeight = Math.max(scrollRange - view.getHeight(), 1);
				float progress = scrolledOffset / (float) scrollHeight;
				// The background gets 1 minus progress, clamped to 0..1, so it reads 1 at the top
				// and falls as the list scrolls down.
				scrimDrawable.setYProgress(Math.min(Math.max(0, 1f - progress), 1f));
			} catch (Exception e) {
				// silent :(
			}
		}
	}

	public interface ActionListener {

	}
}
