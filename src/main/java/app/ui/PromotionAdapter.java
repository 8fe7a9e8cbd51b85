/*
 * Binds dashboard promotion items into three row layouts and moves a parallax background while the
 * list scrolls. bindViewHolder picks the layout from the item's zero-based layout type and fills
 * the text. It loads the logo and cover through Picasso requests, attaches a per-item list of
 * property rows and wires the click listeners. The first bind captures the parent's
 * ConfettiDrawable background, and onScroll then shifts it from a scroll offset estimated from
 * cached row heights. onScrollStateChanged asks loadMoreListener for more data near the end of the
 * list.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.data.EnumTables;
import app.model.Company;
import app.model.DashboardItem;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

public class PromotionAdapter extends BaseListAdapter<DashboardItem, Object> implements AbsListView.OnScrollListener {


    /**
     * Row heights by adapter position, recorded only for the row at the top of the screen during
     * scrolling; positions never seen there read as 0 from SparseIntArray.get.
     */
    public SparseIntArray heightCache = new SparseIntArray();
    /**
     * Called from onScrollStateChanged once the last visible row is within the final two items;
     * may be null, in which case nothing is requested.
     */
    public Callback loadMoreListener;

    public PromotionListener listener;

    public int grayColor;
    public int screenWidth;
    public int topOffset;
    /**
     * Scroll length in pixels over which the parallax progress runs from 1 down to 0, derived from
     * 4000 dp.
     */
    public int maxScrollDistance;

    /**
     * Taken from the list's background on the first bind whose parent has a ConfettiDrawable;
     * until then onScroll returns at once.
     */
    public ConfettiDrawable parallaxDrawable;

    /**
     * Built property-row containers keyed by the item's toString(), so a rebind of the same item
     * reuses its views instead of inflating them again.
     */
    public HashMap<String, View> inflatedViews;
    public String appNameText;


    // view type -> layout, built before the super constructor runs
    private static HashMap<Integer, Integer> createLayoutMap() {
        HashMap<Integer, Integer> layoutMap = new HashMap<>();
        layoutMap.put(MapHelper.putAndReturn(R.layout.main_promotion_normal_item, layoutMap,
                MapHelper.putAndReturn(R.layout.main_promotion_small_item, layoutMap, 0, 1), 2),
                R.layout.main_promotion_poll_item);
        return layoutMap;
    }

    public PromotionAdapter(Context showDetailFragment, ArrayList<DashboardItem> data) {
        super(showDetailFragment, createLayoutMap(), data);
        getContext().getResources().getDimensionPixelSize(R.dimen.font_big);
        getContext().getResources().getDimensionPixelSize(R.dimen.font_larger);

        this.inflatedViews = new HashMap<>();

        this.appNameText = getContext().getString(R.string.app_name);
        this.grayColor = ColorUtils.getColor(getContext(), R.color.gray_700);
        this.screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Passed to getShowUrlWithWidth as the requested cover image width.
        this.topOffset = LayoutSizes.clampedScreenWidth(getContext());
        this.maxScrollDistance = DimensionUtils.dpToPx(4000);

    }


    @Override
    public Object createViewHolder(View view) {
        return new PromotionHolder(view);
    }

    @Override
    public void bindViewHolder(int position, DashboardItem item, Object holder, final ViewGroup parent) {
        DashboardItem dashboard = item;
        PromotionHolder promotionHolder = (PromotionHolder) holder;

        // Only the first matching background is kept; later binds never replace it.
        if (this.parallaxDrawable == null && parent.getBackground() instanceof ConfettiDrawable) {
            this.parallaxDrawable = (ConfettiDrawable) parent.getBackground();
        }

        Company company = dashboard.company;

        // Indices 0 and 1 put the title in the company name view; index 2 (poll) puts it in the
        // poll title view and shows the company name there instead, or the app name when the item
        // has no company.
        switch (EnumTables.toZeroBased(dashboard.layoutType)) {
            case 0: {
                promotionHolder.descriptionView.setText(dashboard.description);
                promotionHolder.companyNameView.setText(dashboard.title);
                break;
            }
            case 1: {
                promotionHolder.descriptionView.setText(dashboard.description);
                promotionHolder.companyNameView.setText(dashboard.title);
                break;
            }
            case 2: {
                promotionHolder.descriptionView.setText(dashboard.description);
                promotionHolder.pollTitleView.setText(dashboard.title);
                promotionHolder.companyNameView.setText(company == null ? appNameText : company.name);
                break;
            }
        }

        // Cancel any pending logo load first so a recycled row can't later receive an image
        // requested for the item bound to it before.
        SdkHolder.getInstance(getContext()).cancelRequest(promotionHolder.logoView);
        String logoUrl = dashboard.logo.url;
        // A null or empty URL falls back to a bundled logo; otherwise the image is fitted to the
        // view, with an empty placeholder while loading and the item's own placeholder logo on
        // error.
        if (!TextUtils.isEmpty(logoUrl)) {
            RequestCreator options = SdkHolder.getInstance(getContext()).load(logoUrl);
            options.fit();
            options.placeholder(R.drawable.empty_drawable);
            options.error(dashboard.placeholderLogoRes);
            options.into(promotionHolder.logoView, null);
        } else {
            promotionHolder.logoView.setImageResource(R.drawable.ic_mint_logo_50dp);
        }

        String imageUrl = dashboard.image.getShowUrlWithWidth(topOffset);
        RequestCreator options;
        SdkHolder.getInstance(getContext()).cancelRequest(promotionHolder.coverView);
        // Poll rows without a cover URL get a drawn background instead of a loaded bitmap.
        if (EnumTables.toZeroBased(dashboard.layoutType) == 2) {
            if (TextUtils.isEmpty(imageUrl)) {
                // The layered drawable is built only when the view doesn't already hold one, so a
                // recycled poll row keeps its existing background.
                if (!(promotionHolder.coverView.getDrawable() instanceof LayerDrawable)) {
                    // Layer 0 is a solid color and layer 1 a confetti drawable, whose alphaScale
                    // is set to 0.3 right after the drawable is installed.
                    promotionHolder.coverView.setImageDrawable(new LayerDrawable(new Drawable[]{
                            new ColorDrawable(0xFF5ADBAE),
                            new ConfettiDrawable(new float[]{
                                    7.0f, 0.3f, 0.1f, -0.1f, 2.0f, 0.0f, 1.0f, 0.4f, 0.2f, 0.1f, 3.0f, 0.0f,
                                    3.0f, 0.4f, 0.08f, 0.6f, 4.0f, 0.0f, 2.0f, 0.4f, 0.3f, 0.8f, 4.0f, 0.0f,
                                    5.0f, 0.2f, 0.5f, -0.8f, 2.0f, 0.0f, 4.0f, 0.7f, 0.6f, 0.8f, 3.0f, 0.0f,
                                    6.0f, 0.4f, 0.8f, -0.05f, 0.0f, 0.0f, 1.0f, 0.4f, 0.8f, 0.7f, 2.0f, 0.0f,
                                    7.0f, 0.7f, 0.95f, 0.3f, 0.0f, 0.0f, 7.0f, 0.3f, 0.95f, 0.9f, 4.0f, 0.0f,
                                    5.0f, 0.3f, 0.9f, -0.0f, 1.0f, 0.0f
                            })
                    }));
                    ((ConfettiDrawable) ((LayerDrawable) promotionHolder.coverView.getDrawable()).getDrawable(1)).alphaScale = 0.3f;
                }
            }else {
                options = SdkHolder.getInstance(getContext()).load(imageUrl);
                // A height of 0 lets Picasso scale the height to keep the aspect ratio at full
                // screen width.
                options.resize(this.screenWidth, 0);
                options.into(promotionHolder.coverView, null);
            }
        }else {
            // Other layouts show the item's placeholder image when there is no URL, and use the
            // same image as the error result of a failed load.
            if (TextUtils.isEmpty(imageUrl)) {
                promotionHolder.coverView.setImageResource(dashboard.placeholderImageRes);
            } else {
                options = SdkHolder.getInstance(getContext()).load(imageUrl);
                options.fit();
                options.placeholder(R.drawable.empty_drawable_21);
                options.error(dashboard.placeholderImageRes);
                options.into(promotionHolder.coverView, null);
            }
        }

        // Cleared first so property rows of the item previously bound to this recycled holder
        // don't remain.
        promotionHolder.infoContainer.removeAllViews();
        View inflatedView = inflatedViews.get(dashboard.toString());
        if (inflatedView != null) {
            // A cached container may still sit in another row's infoContainer; a view may have
            // only one parent, so that parent is emptied before the container is added here.
            if (inflatedView.getParent() instanceof ViewGroup) {
                ((ViewGroup) inflatedView.getParent()).removeAllViews();
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(promotionHolder.infoContainer.getContext());

            ViewGroup inflateParent = promotionHolder.infoContainer;

            LinearLayout container = new LinearLayout(promotionHolder.infoContainer.getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.setGravity(Gravity.START);

            // One inflated row per property, in list order; an item with no properties yields an
            // empty container that is still cached.
            for (int i = 0; i < dashboard.properties.size(); i++) {
                DashboardItem.DashboardProperty property = dashboard.properties.get(i);

                View itemContainer = inflater.inflate(R.layout.dashboard_item_property_layout, inflateParent, false);

                ImageView iconView = (ImageView) itemContainer.findViewById(R.id.iconView);
                TextView infoView = (TextView) itemContainer.findViewById(R.id.infoView);
                TextView nameView = (TextView) itemContainer.findViewById(R.id.nameView);

                container.addView(itemContainer);

                int resourceId = 0;
                String grayText = "<font color=\"" + DimensionUtils.toHexColor(grayColor) + "\">";
                // The key keeps the default text color and the value is wrapped in a font tag with
                // the gray color, so a key "Time" with value "10 min" shows "Time" followed by a
                // gray "10 min".
                infoView.setText(Html.fromHtml(property.key + " " + grayText + property.value + "</font>"));
                // Property types whose zero-based index is outside 0 to 4 leave resourceId at 0,
                // so the icon shows no image.
                switch (EnumTables.toZeroBased(property.type)) {
                    case 0:
                        resourceId = R.drawable.ic_time_18dp;
                        break;
                    case 1:
                        resourceId = R.drawable.ic_points_18dp;
                        break;
                    case 2:
                        resourceId = R.drawable.ic_location_18dp;
                        break;
                    case 3:
                        resourceId = R.drawable.ic_distance_18dp;
                        break;
                    case 4:
                        resourceId = R.drawable.ic_cash_18dp;
                        break;
                }
                iconView.setImageResource(resourceId);

            }

            this.inflatedViews.put(dashboard.toString(), container);

            inflatedView = container;
        }


        promotionHolder.infoContainer.addView(inflatedView);


        // This compares the raw layoutType with 2 and 3, not the zero-based index used above. On a
        // match with a company present, the ripple company-name row takes the clicks and the logo
        // is made inert; otherwise the logo gets the company listener, even with a null company.
        if (promotionHolder.companyNameContainer != null && company != null &&
                (dashboard.layoutType == 2 || dashboard.layoutType == 3)) {
            promotionHolder.companyNameContainer.setRippleEnabled(true);
            promotionHolder.companyNameContainer.setOnClickListener(new ItemClickListener(this, company));
            promotionHolder.logoView.setOnClickListener(null);
            promotionHolder.logoView.setClickable(false);
        } else {
            if (promotionHolder.companyNameContainer != null) {
                promotionHolder.companyNameContainer.setRippleEnabled(false);
                promotionHolder.companyNameContainer.setOnClickListener(null);
                promotionHolder.companyNameContainer.setClickable(false);
            }
            promotionHolder.logoView.setOnClickListener(new PromotionCompanyClickListener(this, company));
        }

        promotionHolder.rootView.setOnClickListener(new DashboardItemClickListener(this, dashboard));
    }

    @Override
    public int getItemViewType(int position) {
        // Layout types whose zero-based index isn't 0, 1 or 2 report view type -1.
        switch (EnumTables.toZeroBased(items.get(position).layoutType)) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Nothing to move without a captured drawable or with an empty list.
        if (this.parallaxDrawable == null || totalItemCount <= 0) {
            return;
        }
        // The offset stays where it is when every item fits on screen.
        if (totalItemCount <= visibleItemCount) {
            // all items fit on the screen
            return;
        }

        // Any exception in here, such as a list with no child at index 0, is caught and the
        // progress is left unchanged.
        try {
            int scrollItemsHeight;
            {
                View firstChild = view.getChildAt(0);
                int childHeight = firstChild.getHeight();
                int y = 0;
                // Only the top row's height is refreshed on each call.
                int cachedHeight = heightCache.get(firstVisibleItem);
                if (cachedHeight != childHeight) {
                    heightCache.put(firstVisibleItem, childHeight);
                }
                // Rows above the first visible one contribute their cached heights; rows never
                // cached add 0.
                for (int i = 0; i < firstVisibleItem; i++) {
                    y += heightCache.get(i);
                }
                scrollItemsHeight = y;

            }
            int dividerHeight = 0;
            if (view instanceof ListView) {
                dividerHeight = ((ListView) view).getDividerHeight();
            }
            // The top child's getY turns negative as it scrolls off, so subtracting it adds the
            // hidden part. E.g. cached heights 200 and 300 for rows 0 and 1, first visible 2,
            // divider 2 and getY -50 give 500 + 4 + 50 = 554.
            float scrollY = scrollItemsHeight + (firstVisibleItem * dividerHeight) - view.getChildAt(0).getY();
            // At least 1, so the division below never uses a zero or negative range.
            float range = Math.max((float) maxScrollDistance - view.getHeight(), 1.0f);
            // Progress is 1 at the top and falls linearly to 0; e.g. with a 3000 px range, scrollY
            // 1500 gives 0.5, and anything beyond 3000 clamps to 0.
            float ratio = scrollY / range;
            ratio = Math.max(0.0f, 1.0f - ratio);
            ratio = Math.min(ratio, 1.0f);
            this.parallaxDrawable.setYProgress(ratio);
        } catch (Exception ex) {
            // ignored
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        final ListAdapter adapter = view.getAdapter();
        // Fires on any scroll-state change while the last visible position is at or past count
        // minus 2, e.g. with 10 items once position 8 is visible.
        if (adapter.getCount() > 0 &&
                view.getLastVisiblePosition() >= (adapter.getCount() - 2)) {
            if (loadMoreListener != null) {
                loadMoreListener.call();
            }
        }
    }


    /**
     * Looks up each row view once per inflated row; ids missing from a layout give null, which
     * bindViewHolder checks for companyNameContainer.
     */
    public static class PromotionHolder {
        public View rootView;

        public ImageView coverView;
        public ImageView logoView;
        public TextView companyNameView;
        public TextView descriptionView;
        public TextView pollTitleView;
        public LinearLayout infoContainer;

        public RippleLinearLayout companyNameContainer;


        public PromotionHolder(View view) {
            this.rootView = view;

            this.coverView = (ImageView) view.findViewById(R.id.coverView);
            this.logoView = (ImageView) view.findViewById(R.id.logoView);
            this.companyNameView = (TextView) view.findViewById(R.id.companyNameView);
            this.descriptionView = (TextView) view.findViewById(R.id.descriptionView);
            this.pollTitleView = (TextView) view.findViewById(R.id.pollTitleView);
            this.infoContainer = (LinearLayout) view.findViewById(R.id.infoContainer);

            this.companyNameContainer = (RippleLinearLayout) view.findViewById(R.id.companyNameContainer);
        }
    }

    public interface PromotionListener {

    }
}
