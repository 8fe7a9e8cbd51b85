/*
 * List adapter for the orders screen that shows each order's company logo and name, its prize and
 * its current status, and opens the order's details on click. Both the status text and its color
 * come from the order's first history entry, through the same zero-based status mapping. The
 * adapter also acts as the list's scroll listener. From the heights of rows seen so far it
 * estimates how far the list has scrolled, and passes that as a progress between 0 and 1 to the
 * confetti background drawable it took from the list during binding.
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

import app.camera.SdkHolder;
import app.data.EnumTables;
import app.model.Order;
import app.model.OrderHistoryEntry;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;
import com.squareup.picasso.RequestCreator;

public class OrderListAdapter extends BaseListAdapter<Order, OrderListAdapter.OrderViewHolder> implements AbsListView.OnScrollListener {
    public OrderScrollListener listener;
    public String rejectedText, deliveredText, sentText, pendingText, receivedText;
    public int defaultColor;
    public int redColor;
    public int cyanColor;
    public int lightGrayColor;
    public int orangeColor;

    /**
     * Taken lazily from the list's background on the first bind where that background is a
     * ConfettiDrawable; until then onScroll does nothing.
     */
    public ConfettiDrawable backgroundDrawable;
    /**
     * Row heights by position, recorded as each row becomes the first visible one; positions not
     * yet seen read as 0.
     */
    public SparseIntArray heightCache = new SparseIntArray();
    public int scrollRange;

    public OrderListAdapter(Context context, ArrayList<Order> items) {
        super(context, R.layout.order_list_item, items);
        // Scroll distance, 4000 dp in pixels, over which the background moves from progress 1 to
        // progress 0.
        scrollRange = DimensionUtils.dpToPx(4000);
        rejectedText = context.getString(R.string.window_orders_adapter_order_status_rejected);
        deliveredText = context.getString(R.string.window_orders_adapter_order_status_delivered);
        sentText = context.getString(R.string.window_orders_adapter_order_status_sent);
        pendingText = context.getString(R.string.window_orders_adapter_order_status_pending);
        receivedText = context.getString(R.string.window_orders_adapter_order_status_received);

        defaultColor = ColorUtils.getColor(context, R.color.gray_600);
        redColor = ColorUtils.getColor(context, R.color.red);
        cyanColor = ColorUtils.getColor(context, R.color.dull_cyan);
        lightGrayColor = ColorUtils.getColor(context, R.color.gray_300);
        orangeColor = ColorUtils.getColor(context, R.color.orange);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public OrderViewHolder createViewHolder(View convertView) {
        return new OrderViewHolder(convertView);
    }

    @Override
    public void bindViewHolder(int position, Order item, OrderViewHolder holder, ViewGroup parent) {
        Order entry = item;

        if (backgroundDrawable == null && parent.getBackground() instanceof ConfettiDrawable) {
            backgroundDrawable = (ConfettiDrawable) parent.getBackground();
        }

        // The company placeholder is set before the remote load, so it stays in place when the
        // logo URL is empty.
        holder.logoView.setImageResource(entry.company.logoPlaceholder);

        // Cancels a load still running for the order this recycled row showed before.
        SdkHolder.getInstance(getContext()).cancelRequest(holder.logoView);
        if (!TextUtils.isEmpty(entry.company.logo.url)) {
            RequestCreator request = SdkHolder.getInstance(getContext()).load(entry.company.logo.url);
            request.fit();
            request.placeholder(R.drawable.empty_drawable);
            request.error(entry.company.logoPlaceholder);
            request.into(holder.logoView, null);
        }

        holder.nameView.setText(entry.company.name);
        holder.prizeView.setText(entry.prize.name);
        holder.statusView.setText(toDisplayedValue(entry.getFirstHistory()));
        holder.statusView.setTextColor(toDisplayStatusColor(entry.getFirstHistory()));
        holder.rowView.setOnClickListener(new OrderDetailClickListener(this, entry));
    }

    /**
     * A null first history entry gives "-". After toZeroBased the codes map as follows: 0 is
     * rejected, 1 delivered, 2 received, 3 sent, and any other code pending.
     */
    private String toDisplayedValue(OrderHistoryEntry entry) {
        if (entry == null)
            return "-";

        switch (EnumTables.toZeroBased(entry.status)){
            case 1: return deliveredText;
            case 2: return receivedText;
            case 0: return rejectedText;
            case 3: return sentText;
            default: return pendingText;
        }
    }

    /**
     * Uses the same codes as toDisplayedValue: 0 is red, 1 cyan, 2 light gray and 3 orange; null
     * and all other codes get the default gray.
     */
    private int toDisplayStatusColor(OrderHistoryEntry entry) {
        if (entry == null)
            return defaultColor;

        switch (EnumTables.toZeroBased(entry.status)) {
            case 0:
                return redColor;
            case 1:
                return cyanColor;
            case 2:
                return lightGrayColor;
            case 3:
                return orangeColor;
            default:
                return defaultColor;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (backgroundDrawable == null)
            return;

        // Skips an empty list and one whose rows all fit on screen, so the background keeps its
        // last progress.
        if (totalItemCount <= 0 || totalItemCount <= visibleItemCount)
            return;

        // Any exception in this block is swallowed, and the background is not moved for that
        // scroll event.
        try {
            // The first visible child is the row at firstVisibleItem, and its height is stored for
            // later sums.
            int currentHeight = heightCache.get(firstVisibleItem);
            View v = view.getChildAt(0);
            int height = v.getHeight();
            if (currentHeight != height) {
                heightCache.put(firstVisibleItem, height);
            }

            int currentHeightSumm = 0;
            // Summing the heights of the rows above the first visible one approximates the scroll
            // offset; rows never seen as first add 0.
            for (int i = 0; i < firstVisibleItem; i++) {
                currentHeightSumm += heightCache.get(i);
            }

            int listDividerHeight = view instanceof ListView ? ((ListView) view).getDividerHeight() : 0;

            // fraction of the scroll range already passed, mapped onto the background
            float progress = (currentHeightSumm + firstVisibleItem * listDividerHeight - v.getY()) /
                    Math.max((float) scrollRange - (float) view.getHeight(), 1f);
            // Worked example: firstVisibleItem 3 with 200 px rows, a 2 px divider and the top row
            // at y = -50 gives an offset of 600 + 6 + 50 = 656. With scrollRange 12000 px and a
            // list height of 2000 px, that is 656 / 10000 = 0.0656, so progress is 0.9344. The max
            // with 1 in the divisor keeps it positive when the list is taller than scrollRange.
            progress = Math.max(0, 1f - progress);
            // A positive v.getY() can make the raw fraction negative and push progress above 1, so
            // the value is clamped to 1.
            progress = Math.min(progress, 1f);

            backgroundDrawable.setYProgress(progress);
        } catch (Exception e) {

        }
    }

    public interface OrderScrollListener {
    }

    public static class OrderViewHolder {
        public TextView nameView, statusView, prizeView;
        public ImageView logoView;
        public View rowView;

        public OrderViewHolder(View item) {
            this.rowView = item;
            logoView = (ImageView) item.findViewById(R.id.logoView);
            nameView = (TextView) item.findViewById(R.id.nameView);
            statusView = (TextView) item.findViewById(R.id.orderStatusInfoView);
            prizeView = (TextView) item.findViewById(R.id.orderPrizeView);
        }
    }
}
