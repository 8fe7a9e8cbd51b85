/*
 * Binds promotions into list rows that show a cover image, the name with its description, and a
 * date line. The date line's wording depends on whether the sale has not started yet, is running,
 * or has ended. The adapter also acts as the list's scroll listener. On scroll it estimates the
 * scroll offset from cached row heights and sets the Y progress of a ConfettiDrawable background.
 * When the scroll state changes near the end of the list, it calls loadMoreListener. The
 * background is picked up from the parent during binding, so the scroll effect starts only after a
 * row is bound into a parent whose background is a ConfettiDrawable.
 */
package app.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.data.HtmlBuilder;
import com.squareup.picasso.RequestCreator;
import app.model.Promotion;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;

public class PromotionListAdapter extends BaseListAdapter implements AbsListView.OnScrollListener {
    public String startLabel;
    public String stopLabel;
    public String endLabel;
    public int grayColor;
    public int imageWidth;
    public PromotionClickListenerInterface itemClickListener;
    public Callback loadMoreListener;
    public int maxScrollHeight;
    public ConfettiDrawable scrollBackground;

    /**
     * Last measured height for each adapter position. Entries are filled only for positions that
     * have been the first visible row, and missing positions read as 0.
     */
    public SparseIntArray itemHeights = new SparseIntArray();

    @Override
    public Object createViewHolder(View view) {
        return new PromotionHolder(view);
    }

    @Override
    public void bindViewHolder(int position, Object item, Object holder, ViewGroup parent) {

        Promotion promotion = (Promotion) item;
        PromotionHolder h = (PromotionHolder) holder;

        // Captures the parent's background only once; onScroll does nothing until this field is
        // set.
        if (scrollBackground == null && parent.getBackground() instanceof ConfettiDrawable) {
            scrollBackground = (ConfettiDrawable) parent.getBackground();
        }

        h.coverView.setImageResource(promotion.placeholderRes);
        h.descriptionView.setText(promotion.name + " - " + promotion.description);

        // A formatter for day.month.year in the default locale is created on each bind.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        SpannableString dateString;

        Calendar calendar = Calendar.getInstance();

        int start = 0;
        ForegroundColorSpan span = null;
        // Compares the current time with the sale start and then the stop. Before the start, the
        // line shows the start label and start date. Before the stop, it shows the stop label and
        // stop date. Otherwise it shows only the end label.
        if (calendar.before(promotion.getSaleStartCalendar())) {
            dateString = new SpannableString(HtmlBuilder.builderOf(startLabel, " ").append(formatter.format(promotion.getSaleStartCalendar().getTime())).toString());
            span = new ForegroundColorSpan(grayColor);
            start = startLabel.length();
        } else if (calendar.before(promotion.getStopCalendar())) {
            dateString = new SpannableString(HtmlBuilder.builderOf(stopLabel, " ").append(formatter.format(promotion.getStopCalendar().getTime())).toString());
            span = new ForegroundColorSpan(grayColor);
            start = stopLabel.length();
        } else {
            dateString = new SpannableString(endLabel);
            span = new ForegroundColorSpan(grayColor);
            start = 0;
        }

        // The gray span runs from the label's length to the end of the text; in the ended case it
        // starts at 0 and covers the whole text.
        dateString.setSpan(span, start, dateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        h.dateView.setText(dateString);

        String imageUrl = promotion.getImageUrl(imageWidth);
        // Any pending image load for this recycled view is cancelled first, so a late result for
        // an earlier promotion does not land in it.
        SdkHolder.getInstance(getContext()).cancelRequest(h.coverView);

        // With no URL, the view keeps the placeholder resource set above.
        if (!TextUtils.isEmpty(imageUrl)) {
            RequestCreator request = SdkHolder.getInstance(getContext()).load(imageUrl);
            request.fit();
            // One drawable is shown while the image loads; the promotion's own placeholder is the
            // fallback if the load fails.
            request.placeholder(R.drawable.empty_drawable_21);
            request.error(promotion.placeholderRes);
            request.into(h.coverView, null);
        }

        // A new listener is attached on each bind so that it holds this row's promotion.
        h.view.setOnClickListener(new PromotionListClickListener(this, promotion));
    }

    public static class PromotionHolder {
        public View view;
        public ImageView coverView;
        public TextView dateView;
        public TextView descriptionView;

        public PromotionHolder(View view) {
            this.view = view.findViewById(R.id.itemBoxView);
            this.coverView = view.findViewById(R.id.coverView);
            this.dateView = view.findViewById(R.id.promotionDateView);
            this.descriptionView = view.findViewById(R.id.descriptionView);
        }
    }

    public PromotionListAdapter(Context context, ArrayList<Promotion> objects) {
        super(context, R.layout.promotion_item, objects);
        startLabel = context.getResources().getString(R.string.window_company_profile_promotions_adapter_sale_start);
        stopLabel = context.getResources().getString(R.string.window_company_profile_promotions_adapter_sale_stop);
        endLabel = context.getResources().getString(R.string.window_company_profile_promotions_adapter_sale_end);
        grayColor = ColorUtils.getColor(getContext(), R.color.gray_700);
        imageWidth = LayoutSizes.clampedScreenWidth(getContext());
        // A scroll distance of 4000 dp is mapped onto the background's full progress range.
        maxScrollHeight = DimensionUtils.dpToPx(4000);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips the work when every item fits on screen, since there is nothing to scroll.
        if (scrollBackground != null && totalItemCount > 0 && totalItemCount > visibleItemCount) {
            try {
                // Cached height of the first visible item
                int itemHeight = itemHeights.get(firstVisibleItem);

                // Child 0 is the view of firstVisibleItem, and its current height is cached under
                // that position. Any exception in this block, such as a missing child, is
                // swallowed and the background is left unchanged.
                View firstVisibleItemView = view.getChildAt(0);

                int height = firstVisibleItemView.getHeight();

                if (itemHeight != height) {
                    itemHeights.put(firstVisibleItem, height);
                }

                // Create a counter to add to the Y coordinate
                int yCoordinateCounter = 0;

                // Iterate through each item up to the first visible
                for (int i = 0; i < firstVisibleItem; i++) {
                    if (i < firstVisibleItem) { // Add it to the counter if the index is smaller than first visible
                        yCoordinateCounter += itemHeights.get(i);
                    } else { // otherwise exit the loop
                        break;
                    }
                }

                // The offset adds the heights of the rows above, plus one divider per row, minus
                // the first row's Y, which is negative when that row is partly scrolled off. For
                // example, 3 rows of 200 px, 2 px dividers and child Y of -50 give 600 + 6 + 50 =
                // 656.
                float currentYPosition = yCoordinateCounter + firstVisibleItem * (view instanceof ListView ? ((ListView) view).getDividerHeight() : 0) - firstVisibleItemView.getY();

                // Divides by the scrollable range, which is maxScrollHeight minus the list height,
                // floored at 1 so the divisor is never zero or negative.
                float percentage = currentYPosition / Math.max((float) maxScrollHeight - view.getHeight(), 1f);

                // The progress is inverted and clamped to 0..1, so it is 1 at the top and falls
                // toward 0 as the list scrolls down.
                scrollBackground.setYProgress(Math.min(Math.max(0f, 1f - percentage), 1f));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ListAdapter adapter = view.getAdapter();
        // Triggers when the last visible position is within the final two items; for example, with
        // 20 items the last visible position must be 18 or 19. Every state change that meets this
        // calls the listener again.
        boolean loadMore = adapter.getCount() > 0 && view.getLastVisiblePosition() >= adapter.getCount() - 2;

        if (loadMore && loadMoreListener != null) {
            loadMoreListener.call();
        }
    }

    /**
     * Click contract for promotion rows, held in itemClickListener.
     */
    public interface PromotionClickListenerInterface {
        void onItemClick(View view, Promotion promotion);
    }
}
