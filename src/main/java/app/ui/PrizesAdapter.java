/*
 * Binds prize rows for a company's prize list and drives a confetti background while the list
 * scrolls. Each bind resets the recycled row to a disabled, greyed state. It then compares the
 * company's loyalty points with the prize cost and either enables the order and QR buttons by
 * prize type or shows a locked row with the missing points. It also loads the photo through the
 * shared image loader. The scroll callbacks notify a listener when the last item is visible and
 * turn scroll distance into a 0–1 background progress, using a cache of measured row heights.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import pl.elnezo.tapon.mobile.R;

import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.data.EnumTables;
import app.data.HtmlBuilder;
import app.model.Company;
import app.model.Prize;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import com.squareup.picasso.RequestCreator;

public class PrizesAdapter extends BaseListAdapter implements AbsListView.OnScrollListener {

    public int textColor;
    public int iconColor;
    public int accentColor;
    public String notEnoughPointsText;
    public String otherPointsLabel;
    public String twoFourPointsLabel;
    public String onePointLabel;
    public String qrCodeLabel;
    /**
     * Despite its name, this holds the clamped screen width, not a point count; in this class it
     * is used only as the width passed when building photo URLs.
     */
    public int userPoints;
    public ConfettiDrawable scrollBackground;
    public app.util.Callback endReachedListener;
    public Company company;
    public Callback callback;
    /**
     * Measured row heights keyed by position. An entry is filled only when that row is first
     * visible during a scroll, so positions not yet seen read as 0.
     */
    public SparseIntArray itemHeights = new SparseIntArray();
    /**
     * 4000dp in pixels, the assumed total scroll length over which the background moves from one
     * end to the other.
     */
    public int scrollRange;

    public PrizesAdapter(Context context, ArrayList<Prize> items) {
        super(context, R.layout.prizes_item, items);
        textColor = ColorUtils.getColor(context, R.color.gray_400);
        iconColor = ColorUtils.getColor(context, R.color.gray_600);
        accentColor = ColorUtils.getColor(context, R.color.dull_cyan);
        userPoints = LayoutSizes.clampedScreenWidth(getContext());
        scrollRange = DimensionUtils.dpToPx(4000);

        notEnoughPointsText = context.getString(R.string.window_company_profile_prizes_adapter_not_enough_points);
        qrCodeLabel = context.getString(R.string.window_company_profile_prizes_adapter_get_qrcode);
        onePointLabel = context.getString(R.string.one_point);
        twoFourPointsLabel = context.getString(R.string.two_four_points);
        otherPointsLabel = context.getString(R.string.other_points);
    }

    /**
     * Picks the label by the plural form of the count, mapped to a zero-based case. Any value
     * outside 0–2 falls into the default branch and uses the "other" label.
     */
    public final String formatPoints(int points) {
        String result;
        NumberFormat format = DimensionUtils.getNumberFormat();
        int plural = DimensionUtils.pluralForm(points);
        switch (EnumTables.toZeroBased(plural)) {
            default:
            case 0: // other
                result = HtmlBuilder.builderOf(format.format(points), " ").append(otherPointsLabel).toString();
                break;
            case 1: // one point
                result = HtmlBuilder.builderOf(format.format(points), " ").append(onePointLabel).toString();
                break;
            case 2: // two, three, four points
                result = HtmlBuilder.builderOf(format.format(points), " ").append(twoFourPointsLabel).toString();
                break;
        }
        return result;
    }

    @Override
    public Object createViewHolder(View layoutView) {
        return new ViewHolder(layoutView);
    }

    @Override
    public void bindViewHolder(int position, Object data, Object holderObject, ViewGroup parent) {
        final Prize prize = (Prize) data;
        ViewHolder holder = (ViewHolder) holderObject;

        // The background is taken from the parent the first time a row is bound, and only if it is
        // a ConfettiDrawable. Until then onScroll does nothing.
        if (scrollBackground == null && parent.getBackground() instanceof ConfettiDrawable) {
            scrollBackground = (ConfettiDrawable) parent.getBackground();
        }

        holder.coverImage.setImageResource(prize.imageResId);

        // Rows are recycled, so listeners are cleared and both buttons are disabled and greyed
        // first. The branches below re-enable only what this prize allows.
        holder.orderButton.setOnClickListener(null);
        holder.qrCodeButton.setOnClickListener(null);

        holder.orderButton.setTextColor(textColor);
        holder.orderButton.setEnabled(false);
        holder.qrCodeButton.setTextColor(textColor);
        holder.qrCodeButton.setEnabled(false);
        holder.lockIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        holder.nameText.setText(prize.name);

        holder.descriptionText.setText(prize.description);

        String pointsText = formatPoints(prize.points);
        holder.pointsText.setText(pointsText);

        // With no company or no loyalty program the balance counts as 0, so any prize with a
        // positive cost shows as locked.
        int points = 0;
        if (company != null && company.loyaltyProgram != null) {
            points = company.loyaltyProgram.points;
        }
        // Example: a balance of 150 and a cost of 200 gives false, so the locked branch shows the
        // not-enough text followed by the formatted 50 missing points.
        boolean isEnough = points >= prize.points;
        boolean hasDelivery = prize.hasDeliveryToHome || prize.hasDeliveryToShop;
        // A prize counts for local exchange either directly, or via a mobile device when the
        // company has shops.
        boolean hasLocalExchange = prize.exchangeableLocally
                || (prize.exchangeableLocallyViaMobileDevice
                && company != null && company.hasShops());

        holder.qrCodeButton.setText(qrCodeLabel);
        if (isEnough) {
            holder.buttonsContainer.setVisibility(View.VISIBLE);
            holder.notEnoughPointsView.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.GONE);
            // Types 2 and 3 show only the QR button, enabled only when the prize is exchangeable
            // remotely, and each type attaches its own listener. Every other type shows both
            // buttons and enables each one independently.
            if (prize.type == 2) {
                holder.qrCodeButton.setVisibility(View.VISIBLE);
                holder.orderButton.setVisibility(View.GONE);
                if (prize.exchangeableRemotely) {
                    holder.qrCodeButton.setTextColor(accentColor);
                    holder.qrCodeButton.setEnabled(true);
                    holder.qrCodeButton.setOnClickListener(new TakePrizeClickListener(this, prize));
                }
            } else if (prize.type == 3) {
                holder.qrCodeButton.setVisibility(View.VISIBLE);
                holder.orderButton.setVisibility(View.GONE);
                if (prize.exchangeableRemotely) {
                    holder.qrCodeButton.setTextColor(accentColor);
                    holder.qrCodeButton.setEnabled(true);
                    holder.qrCodeButton.setOnClickListener(new PrizeClickListener(this, prize));
                }
            } else {
                holder.qrCodeButton.setVisibility(View.VISIBLE);
                holder.orderButton.setVisibility(View.VISIBLE);
                if (hasDelivery) {
                    holder.orderButton.setTextColor(accentColor);
                    holder.orderButton.setEnabled(true);
                    holder.orderButton.setOnClickListener(new PrizeOrderListener(this, prize));
                }
                if (hasLocalExchange) {
                    holder.qrCodeButton.setTextColor(accentColor);
                    holder.qrCodeButton.setEnabled(true);
                    holder.qrCodeButton.setOnClickListener(new PrizeActionClickHandler(this, prize));
                }
            }
        } else {
            holder.buttonsContainer.setVisibility(View.GONE);
            holder.notEnoughPointsView.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.qrCodeButton.setVisibility(View.GONE);
            holder.orderButton.setVisibility(View.GONE);
            // This is always positive here, because this branch runs only when points <
            // prize.points.
            int missingPoints = prize.points - points;
            String missingPointsText = notEnoughPointsText
                    + " " + formatPoints(missingPoints);
            holder.notEnoughPointsView.setText(missingPointsText);
        }

        String url = prize.photo.getShowUrlWithWidth(userPoints);
        // Any pending load for this recycled image view is cancelled first, so an earlier row's
        // photo cannot arrive here. When the URL is empty, the resource image set above stays.
        SdkHolder.getInstance(getContext()).cancelRequest(holder.coverImage);
        if (!TextUtils.isEmpty(url)) {
            RequestCreator request = SdkHolder.getInstance(getContext()).load(url);
            request.fit();
            request.placeholder(R.drawable.empty_drawable_21);
            request.error(prize.imageResId);
            request.into(holder.coverImage, null);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id of 0.
        return 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ListAdapter adapter = view.getAdapter();
        int count = adapter.getCount();
        int lastVisible = view.getLastVisiblePosition();
        // The check runs on every scroll-state change, so the listener can fire again each time
        // the state changes while the last item is still visible.
        if (count > 0 && lastVisible >= count - 1 && endReachedListener != null) {
            endReachedListener.call();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // Nothing is done without a background, or when every item fits on screen.
        if (scrollBackground == null || totalCount <= 0 || totalCount <= visibleCount) {
            return;
        }

        // Shifts the background by how far the list has been scrolled
        try {
            // Example: firstVisible 3, cached heights 200 for rows 0–2, divider 2 and first child
            // y -50 give allHeight 606 and scrolledHeight 656. With a max of 10000 that makes
            // progress 0.0656 and a background progress of 0.9344.
            int previousHeight = itemHeights.get(firstVisible);
            // getChildAt returns null when the list has no children; the resulting exception is
            // swallowed by the catch below.
            View firstView = view.getChildAt(0);
            int currentHeight = firstView.getHeight();
            if (previousHeight != currentHeight) {
                itemHeights.put(firstVisible, currentHeight);
            }

            int allHeight = 0;
            int dividerHeight = 0;
            for (int index = 0; index < firstVisible; index++) {
                allHeight += itemHeights.get(index);
            }
            if (view instanceof ListView) {
                dividerHeight = ((ListView) view).getDividerHeight();
            }
            allHeight += firstVisible * dividerHeight;
            float scrolledHeight = allHeight - firstView.getY();

            // The lower bound of 1 keeps the divisor positive when the list is at least as tall as
            // scrollRange.
            int maxHeight = Math.max(scrollRange - view.getHeight(), 1); // avoid Infinity

            float progress = scrolledHeight / maxHeight;
            float offset = 1 - progress;
            // Scrolling past the range would make the offset negative, so it is clamped into [0,
            // 1].
            float clamped = Math.min(Math.max(0, offset), 1);
            scrollBackground.setYProgress(clamped);
        } catch (Exception ex) {
            // ignore any error here
        }
    }

    public interface Callback {
    }

    /**
     * Looks up every row view once from the prizes_item layout so binds do not repeat
     * findViewById.
     */
    public static class ViewHolder {
        public ImageView coverImage;
        public TextView nameText;
        public TextView descriptionText;
        public TextView pointsText;
        public Button qrCodeButton;
        public Button orderButton;
        public View buttonsContainer;
        public TextView notEnoughPointsView;
        public ImageView lockIcon;

        public ViewHolder(View layout) {
            coverImage = layout.findViewById(R.id.coverView);
            nameText = layout.findViewById(R.id.nameView);
            descriptionText = layout.findViewById(R.id.descriptionView);
            pointsText = layout.findViewById(R.id.pointsView);
            qrCodeButton = layout.findViewById(R.id.getQrCodeView);
            orderButton = layout.findViewById(R.id.getOrderView);
            buttonsContainer = layout.findViewById(R.id.prizeButtonsContainer);
            notEnoughPointsView = layout.findViewById(R.id.notEnoughPointsView);
            lockIcon = layout.findViewById(R.id.lockIconView);
        }
    }
}
