/*
 * Binds nearby-shop rows: name, address, industry, distance, an optional check-in action with its
 * point reward, a gift-card badge and a company logo loaded from a URL. createViewHolder caches a
 * row's views in a NearbyViewHolder, and bindViewHolder fills them. bindViewHolder first resets
 * every listener and optional view, so nothing from a previously bound place remains. Reaching the
 * last row while scrolling calls loadMoreListener, and the per-row listeners get this adapter so
 * they can reach itemCallback.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.elnezo.tapon.mobile.R;

import app.camera.SdkHolder;
import app.data.EnumTables;
import app.data.HtmlBuilder;
import com.squareup.picasso.RequestCreator;
import app.model.Place;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;

public class NearbyShopAdapter extends BaseListAdapter implements AbsListView.OnScrollListener
{

    public interface NearbyCallback
    {
    }

    /**
     * NearbyLongClickListener reads this field and casts it to NearbyFragment.ShopListener; rows
     * are still bound while it is null.
     */
    public NearbyCallback itemCallback;

    /**
     * Called from onScrollStateChanged whenever the last row is visible, so it can fire more than
     * once at the same end of the list.
     */
    public Callback loadMoreListener;

    public int accentColor;
    public int disabledColor;

    /**
     * Field initializers run after BaseListAdapter's constructor has finished, which is when
     * getContext() is called here.
     */
    public String checkInText = this.getContext().getString(R.string.window_nearby_adapter_check_in);
    /**
     * Defaults to false, so check-in stays greyed out and cannot be clicked until a caller sets
     * this flag.
     */
    public boolean checkInEnabled;

    /**
     * Unit labels placed after the check-in point count, chosen by its plural form.
     */
    public String onePointText;
    public String twoFourPointsText;
    public String otherPointsText;

    public NearbyShopAdapter(Context context, ArrayList<Place> categories)
    {
        super(context, R.layout.nearby_item, categories);

        this.onePointText = context.getResources().getString(R.string.one_point);
        this.twoFourPointsText = context.getResources().getString(R.string.two_four_points);
        this.otherPointsText = context.getResources().getString(R.string.other_points);

        this.accentColor = ColorUtils.getColor(this.getContext(), R.color.dull_cyan);
        this.disabledColor = ColorUtils.getColor(this.getContext(), R.color.gray_300);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        final ListAdapter adapter = view.getAdapter();

        // More items load once the last adapter row is on screen; with 20 rows, that means
        // getLastVisiblePosition() is 19 or more. An empty adapter never triggers a load.
        if (adapter.getCount() > 0 && view.getLastVisiblePosition() >= adapter.getCount() - 1)
        {
            if (this.loadMoreListener != null)
                this.loadMoreListener.call();
        }
    }

    @Override
    public Object createViewHolder(View view)
    {
        return new NearbyViewHolder(view);
    }

    @Override
    public void bindViewHolder(int position, Object itemObject, Object viewItem, ViewGroup parent)
    {
        final Place item = (Place) itemObject;
        final NearbyViewHolder view = (NearbyViewHolder) viewItem;

        // The place's icon resource is shown first and stays when no logo request is made below.
        view.logoView.setImageResource(item.iconResId);

        // Text, badge, listeners and the check-in row are all reset, because the bound view may
        // still hold another place's state.
        view.industryText.setText(null);

        view.userHasGiftCardsView.setVisibility(View.GONE);
        view.userHasGiftCardsView.setOnClickListener(null);
        view.itemBox.setOnClickListener(null);
        view.itemBox.setOnLongClickListener(null);
        view.itemBox.setLongClickable(false);
        view.checkInContainer.setOnClickListener(null);
        view.checkInContainer.setVisibility(View.GONE);

        view.shopNameText.setText(item.name);
        // item.city is dereferenced without a check, so every place bound here needs a city.
        final String address = (item.address
                + ", "
                + item.city.name);

        view.shopAddressText.setText(address);

        // A distance of -1 means it is unknown: the distance text is hidden and no check-in row is
        // offered.
        if (item.distance != -1)
        {
            view.distanceText.setVisibility(View.VISIBLE);
            view.distanceText.setText(item.getDistanceText());

            // The check-in row appears only when distance is not greater than
            // item.getMaxCheckInDistance().
            if (item.distance <= item.getMaxCheckInDistance())
            {
                view.checkInContainer.setVisibility(View.VISIBLE);

                String text = this.checkInText;
                // Points are shown only for a company with a points-based loyalty program; any
                // missing link gives 0, and the plain check-in label is kept.
                final int pointCount = (item.company != null && item.company.loyaltyProgram != null && item.company.loyaltyProgram.isBasedOnPoints)
                        ? item.company.loyaltyProgram.pointsForCheckIn
                        : 0;

                if (pointCount > 0)
                {
                    final StringBuilder sb = HtmlBuilder.builderOf(text, "  + ");
                    final String countText = DimensionUtils.getNumberFormat().format(pointCount);
                    final String unitText;
                    // The zero-based plural form of the count picks the unit: 1 gives the
                    // one-point text, 2 the two-to-four text, and anything else the other text.
                    switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(pointCount))) {
                        case 1:
                            unitText = this.onePointText;
                            break;
                        case 2:
                            unitText = this.twoFourPointsText;
                            break;
                        default:
                            unitText = this.otherPointsText;
                    }
                    // The label is built with HtmlBuilder from the check-in text and the
                    // separator, followed by the formatted count, a space and the unit.
                    text = sb.append(HtmlBuilder.builderOf(countText, " ").append(unitText).toString()).toString();
                }

                view.checkInText.setText(text);

                // Check-in is clickable only when getPointsCollectedInLastHour() is 0 and checkInEnabled is set.
                // Otherwise the row stays visible but greyed.
                if (item.getPointsCollectedInLastHour() == 0 && this.checkInEnabled)
                {
                    view.checkInContainer.setEnabled(true);
                    view.checkInText.setTextColor(this.accentColor);
                    view.checkInIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    view.checkInContainer.setOnClickListener(new ShopCheckInClickListener(this, item));
                }
                else
                {
                    view.checkInContainer.setEnabled(false);
                    view.checkInText.setTextColor(this.disabledColor);
                    view.checkInIcon.setColorFilter(this.disabledColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
        else
        {
            view.distanceText.setVisibility(View.GONE);
        }

        // logo
        SdkHolder.getInstance(this.getContext()).cancelRequest(view.logoView);

        // The earlier request for this ImageView is cancelled just above, so a slow load for a
        // previous place cannot land in this row. A place with no company keeps its icon and gets
        // no row click or long-press listeners.
        if (item.company != null)
        {
            if (item.company.industry != null)
            {
                view.industryText.setText(item.company.industry.name);
            }

            // A positive deposit shows the gift-card badge and gives it its own click listener.
            if (item.company.deposit > 0)
            {
                view.userHasGiftCardsView.setVisibility(View.VISIBLE);
                view.userHasGiftCardsView.setOnClickListener(new ShopGiftCardsClickListener(this, item));
            }

            // logo
            final String logoUrl = item.company.logo.getShowUrlWithSize(440, 440);

            // item.company.logo is dereferenced without a check. A null or empty URL skips loading
            // and leaves the icon resource in place.
            if (!TextUtils.isEmpty(logoUrl))
            {
                final RequestCreator logoRequest = SdkHolder.getInstance(this.getContext()).load(logoUrl);

                // fit() scales the image to the ImageView's size. The empty drawable shows while
                // loading, and the company's logoPlaceholder shows if loading fails.
                logoRequest.fit();
                logoRequest.placeholder(R.drawable.empty_drawable);
                logoRequest.error(item.company.logoPlaceholder);

                logoRequest.into(view.logoView, null);
            }

            // Click and long-press listeners are set only here, so only rows with a company
            // respond to taps.
            view.itemBox.setOnClickListener(new ShopCompanyClickListener(this, item));
            view.itemBox.setOnLongClickListener(new NearbyLongClickListener(this, item));
        }
    }

    /**
     * Holds a row's subviews, each found by id once when the holder is created.
     */
    public static class NearbyViewHolder
    {

        public View itemBox;
        public ImageView logoView;
        public TextView shopNameText;
        public TextView shopAddressText;
        public TextView industryText;
        public TextView distanceText;

        public View userHasGiftCardsView;
        public TextView checkInText;
        public View checkInContainer;
        public ImageView checkInIcon;

        public NearbyViewHolder(View view)
        {
            this.itemBox = view.findViewById(R.id.itemBoxView);
            this.logoView = (ImageView) view.findViewById(R.id.companyLogoView);
            this.shopNameText = (TextView) view.findViewById(R.id.shopNameView);
            this.shopAddressText = (TextView) view.findViewById(R.id.shopAddressView);
            this.industryText = (TextView) view.findViewById(R.id.industryView);
            this.distanceText = (TextView) view.findViewById(R.id.distanceView);
            this.userHasGiftCardsView = view.findViewById(R.id.userHasGiftCardsView);
            this.checkInText = (TextView) view.findViewById(R.id.checkInView);
            this.checkInContainer = view.findViewById(R.id.checkInContainer);
            this.checkInIcon = (ImageView) view.findViewById(R.id.checkInIcon);
        }
    }

}
