/*
 * Binds magazine issues to list rows that show a description, a date range and a cover thumbnail,
 * and it calls a callback when the list is scrolled to its end. createViewHolder builds a
 * NewsletterViewHolder, and bindViewHolder fills it and attaches a NewsletterClickListener to the
 * row. When an issue has no description, the text shown is an availability status built from its
 * start and stop days: not available once the stop day is over, otherwise a count of days until
 * the stop day or until the start, followed by a plural-aware unit label. All labels are read from
 * resources once, in the constructor.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.camera.SdkHolder;
import app.data.EnumTables;
import app.model.MagazineIssue;
import app.util.Callback;
import app.util.DimensionUtils;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.R;

public class NewsletterAdapter extends BaseListAdapter implements AbsListView.OnScrollListener {

	/**
	 * One formatter is shared by every instance, and SimpleDateFormat keeps mutable state between
	 * calls.
	 */
	public static final SimpleDateFormat dateFormat
	                = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

	public ItemListener itemListener;
	public Callback loadMoreListener;

	public String fromLabel;
	public String toLabel;
	public String availableFromLabel;
	public String availableToLabel;
	public String notAvailableLabel;
	public String oneDayLabel;
	public String twoFourDaysLabel;
	public String otherDaysLabel;
	public int thumbSize;

	public NewsletterAdapter(Context context,
	                         ArrayList<MagazineIssue> items) {
		super(context, R.layout.newsletter_item, items);

		fromLabel = getContext().getString(R.string.window_company_newsletters_adapter_from);
		toLabel = getContext().getString(R.string.window_company_newsletters_adapter_to);
		availableFromLabel = getContext().getString(R.string.window_company_newsletters_adapter_available_from);
		availableToLabel = getContext().getString(R.string.window_company_newsletters_adapter_available_to);
		notAvailableLabel = getContext().getString(R.string.window_company_newsletters_adapter_not_available);

		oneDayLabel = getContext().getString(R.string.one_day);
		twoFourDaysLabel = getContext().getString(R.string.two_four_days);
		otherDaysLabel = getContext().getString(R.string.other_days);

		// 60 dp converted to pixels for this device; it is the requested thumbnail width.
		thumbSize = DimensionUtils.dpToPx(60);
	}

	@Override
	public Object createViewHolder(View root) {
		return new NewsletterViewHolder(root);
	}

	@Override
	public void bindViewHolder(int position,
	                           Object object,
	                           Object holder,
	                           ViewGroup parent) {
		MagazineIssue newsletter = (MagazineIssue) object;
		NewsletterViewHolder h = (NewsletterViewHolder) holder;

		// A non-empty description wins; only an empty or null one falls back to the computed
		// availability text.
		h.descriptionView.setText(TextUtils.isEmpty(newsletter.issueDescription)
				? getAvailabilityStatusString(newsletter)
				: newsletter.issueDescription);
		h.dateView.setText(fromLabel + " " + dateFormat.format(newsletter.getStartCalendar().getTime())
			+ " " + toLabel + " "
			+ dateFormat.format(newsletter.getStopCalendar().getTime()));

		ImageView imageView = h.coverView;
		String coverUrl = newsletter.cover.buildImageUrl(thumbSize);
		// Rows are recycled, so any earlier request for this ImageView is cancelled first. Without
		// this, a slow cover from a previous row could land in this row.
		SdkHolder.getInstance(getContext()).cancelRequest(imageView);
		if (!TextUtils.isEmpty(coverUrl)) {
			RequestCreator request = SdkHolder.getInstance(getContext()).load(coverUrl);
			// A height of 0 lets Picasso derive the height from the image's aspect ratio at the
			// given width.
			request.resize(thumbSize, 0);
			request.placeholder(R.drawable.empty_drawable);
			request.error(R.drawable.empty_drawable);
			request.into(imageView, null);
		} else {
			// Without a URL the empty drawable is set explicitly, so a recycled view does not keep
			// the previous issue's cover.
			imageView.setImageResource(R.drawable.empty_drawable);
		}

		h.root.setOnClickListener(new NewsletterClickListener(this, newsletter));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The callback runs on every scroll-state change while the last row is visible, so it can
		// fire more than once per reach of the end. For example, with 20 rows, last visible
		// position 19 >= 19 triggers it. The count > 0 check keeps an empty list from triggering.
		if (view.getAdapter().getCount() > 0 && view.getLastVisiblePosition()
				>= view.getAdapter().getCount() - 1) {
			if (loadMoreListener != null) {
				loadMoreListener.call();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	public static class NewsletterViewHolder {

		public View root;
		public TextView descriptionView;
		public TextView dateView;
		public ImageView coverView;

		public NewsletterViewHolder(View root) {
			this.root = root;
			descriptionView = (TextView) root.findViewById(R.id.descriptionView);
			dateView = (TextView) root.findViewById(R.id.dateView);
			coverView = (ImageView) root.findViewById(R.id.coverView);
		}
	}

	/**
	 * Stop is pushed to 23:59:59 and start to 00:00:00 of their days, so the whole first and last
	 * day count as available before the comparisons below.
	 */
	private String getAvailabilityStatusString(MagazineIssue newsletter) {
		Calendar now = Calendar.getInstance();

		Calendar stop = newsletter.getStopCalendar();
		stop.set(Calendar.HOUR_OF_DAY, 23);
		stop.set(Calendar.MINUTE, 59);
		stop.set(Calendar.SECOND, 59);

		Calendar start = newsletter.getStartCalendar();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);

		String returned = "";
		// Three cases: past the end of the stop day gives the not-available label; on or after the
		// start gives the days left until the stop day ends; before the start gives the days until
		// the start day begins.
		if (now.after(stop)) {
			returned = notAvailableLabel;
		} else {
			if (now.after(start)) {
				int days = daysBetween(now, stop);
				// The non-breaking space keeps the number and its unit on one line.
				returned = availableToLabel + " " + days + "\u00a0" + periodLabel(days);
			} else {
				int days = daysBetween(now, start);
				returned = availableFromLabel + " " + days + "\u00a0" + periodLabel(days);
			}
		}
		return returned;
	}

	/**
	 * Takes the absolute difference and rounds up to whole days, so any part of a day counts as
	 * one. For example, 30 hours is 108,000,000 ms, which is 1.25 days and gives 2; equal instants
	 * give 0.
	 */
	public final int daysBetween(Calendar c0, Calendar c1) {
		double millsDiff = Math.abs(c0.getTimeInMillis() - c1.getTimeInMillis());
		double oneDayMills = 86_400_000;
		return (int) Math.ceil(millsDiff / oneDayMills);
	}

	public final String periodLabel(int days) {
		String periodLabel;
		// The case is derived from the count through DimensionUtils.pluralForm and
		// EnumTables.toZeroBased. Case 1 selects the one-day label, case 2 the two-to-four-days
		// label, and every other value the other-days label.
		switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(days))) {
			case 1:
				periodLabel = oneDayLabel;
				break;

			case 2:
				periodLabel = twoFourDaysLabel;
				break;

			default:
				periodLabel = otherDaysLabel;
		}
		return periodLabel;
	}

	public interface ItemListener {
	}
}
