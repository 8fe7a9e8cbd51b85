/*
 * List adapter for promotion rows that also listens to the list's scrolling. Each row gets its
 * company name, logo and cover image loaded through the shared Picasso instance, and row clicks go
 * to PromotionClickListener. Scrolling drives a ConfettiDrawable background, taken from the parent
 * on first bind, with a 0 to 1 progress estimated from cached row heights. A scroll state change
 * near the end of the list invokes the load-more callback.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.model.Company;
import app.model.Promotion;
import app.util.Callback;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.R;

public class MyPromotionsAdapter extends BaseListAdapter implements AbsListView.OnScrollListener {

	/**
	 * Height in pixels of each row position, as last seen when it was first visible. These heights
	 * are summed to find the offset of rows above the viewport, and unseen positions count as 0.
	 */
	public SparseIntArray heightCache;
	public ConfettiDrawable backgroundDrawer;

  	public ItemListener itemListener;
	public Callback loadMoreListener;

	/**
	 * Clamped screen width, passed to getImageUrl to choose the cover size. onScroll reads the
	 * list's real divider height into its own local.
	 */
	public int dividerSize;
	/**
	 * Assumed total content height in pixels, dpToPx(4000), against which scroll progress is
	 * measured.
	 */
	public int thumbSize;

	public MyPromotionsAdapter(Context context, ArrayList<Promotion> filteredPromotions) {
		super(context, R.layout.my_promotion_item, filteredPromotions);

		heightCache = new android.util.SparseIntArray();

		dividerSize = LayoutSizes.clampedScreenWidth(getContext());
		thumbSize = DimensionUtils.dpToPx(4_000);
	}

	@Override
	public Object createViewHolder(View root) {
		return new PromotionViewHolder(root);
	}

	@Override
	public void bindViewHolder(int position,
	                           Object object,
	                           Object holder,
	                           ViewGroup parent) {
		Promotion promotion = (Promotion) object;
		PromotionViewHolder h = (PromotionViewHolder) holder;

		// The drawable is captured once, from the first parent with a ConfettiDrawable background.
		// Until then onScroll does nothing.
		if (backgroundDrawer == null && parent.getBackground() instanceof ConfettiDrawable) {
			backgroundDrawer = (ConfettiDrawable) parent.getBackground();
		}

		Company company = promotion.company;

		ImageView imageView = h.logoView;
		// Any pending load on a recycled view is cancelled and the view cleared first. This keeps
		// an earlier row's logo or name from appearing in this row.
		SdkHolder.getInstance(getContext()).cancelRequest(imageView);
		imageView.setImageDrawable(null);
		h.companyNameView.setText(null);
		if (company != null) {
			h.companyNameView.setText(company.name);
			String logoUrl = company.logo.url;
			if (!TextUtils.isEmpty(logoUrl)) {
				RequestCreator request = SdkHolder.getInstance(getContext()).load(logoUrl);
				request.fit();
				request.centerCrop();
				request.placeholder(R.drawable.empty_drawable);
				request.error(company.logoPlaceholder);
				request.into(imageView, null);
			}
		}

		imageView = h.coverView;
		if (imageView != null) {
			String coverUrl = promotion.getImageUrl(dividerSize);
			SdkHolder.getInstance(getContext()).cancelRequest(imageView);
			if (!TextUtils.isEmpty(coverUrl)) {
				RequestCreator request = SdkHolder.getInstance(getContext()).load(coverUrl);
				request.fit();
				request.placeholder(R.drawable.empty_drawable_21);
				request.error(promotion.placeholderRes);
				request.into(imageView, null);
			}
		}

		h.itemBox.setOnClickListener(new PromotionClickListener(this, promotion));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Progress updates only when the list has rows and cannot show all of them at once.
		if (backgroundDrawer != null && totalItemCount > 0 && totalItemCount > visibleItemCount) {
			try {
				int h = heightCache.get(firstVisibleItem);
				View firstView = view.getChildAt(0);
				int currentHeight = firstView.getHeight();

				if (h != currentHeight) {
					heightCache.put(firstVisibleItem, currentHeight);
				}

				// The first row's top equals the cached heights above it plus one divider per row.
				// For example, three rows of 200px with a 2px divider give 600 + 6 = 606.
				int firstTop = 0;
				for (int i = 0; i < firstVisibleItem; i++) {
					if (i >= firstVisibleItem) {
						break;
					}
					firstTop += heightCache.get(i);
				}
				int dividerSize = 0;
				if (view instanceof ListView) {
					dividerSize = ((ListView) view).getDividerHeight();
				}
				firstTop += firstVisibleItem * dividerSize;
				// The scrollable range is content height minus viewport height, floored at 1 so
				// the division cannot be by zero.
				float contentHeight = thumbSize - view.getHeight();

				contentHeight = Math.max(contentHeight, 1.0f);

				// Progress is 1 - (firstTop - childY) / range, clamped to 0 to 1. For example,
				// firstTop 606, child y -100 and range 2000 give 1 - 706/2000 = 0.647.
				float summaryProgress = (firstTop - firstView.getY()) / contentHeight;
				summaryProgress = 1.0f - summaryProgress;
				summaryProgress = Math.max(0.0f, summaryProgress);
				summaryProgress = Math.min(summaryProgress, 1.0f);
				backgroundDrawer.setYProgress(summaryProgress);
			} catch (Exception e) { }
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires whenever the scroll state changes while one of the last two rows is visible. With
		// 20 rows, a last visible position of 18 or 19 triggers it, so it can fire more than once
		// for the same end.
		if (view.getAdapter().getCount() > 0 && view.getLastVisiblePosition()
				>= view.getAdapter().getCount() - 2) {
			if (loadMoreListener != null) {
				loadMoreListener.call();
			}
		}
	}

	/**
	 * Row subviews looked up once per inflated row and reused on each bind.
	 */
	public static class PromotionViewHolder {

		public View itemBox;
		public ImageView logoView;
		public ImageView coverView;
		public TextView companyNameView;

		public PromotionViewHolder(View root) {
			itemBox = root.findViewById(R.id.itemBoxView);
			coverView = (ImageView) root.findViewById(R.id.coverView);
			logoView = (ImageView) root.findViewById(R.id.logoView);
			companyNameView = (TextView) root.findViewById(R.id.companyNameView);
			TextView descriptionView = (TextView) root.findViewById(R.id.descriptionView);
		}
	}

	public interface ItemListener {
	}
}
