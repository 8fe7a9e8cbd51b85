/*
 * Renders mixed search results with a separate layout for each result kind, highlights the search
 * words in titles and descriptions, and loads logos and cover images through SdkHolder.
 * getItemViewType and createLayoutMap map each zero-based type code to a layout. bindViewHolder
 * uses the same code to format the description and to choose which image views are loaded, shown
 * or hidden. As the list's scroll listener it asks loadMoreListener for more results near the end
 * of the list. It also moves a confetti background, picked up from the parent during binding,
 * using row heights cached in itemHeights. The constructor needs a MainActivity context to read
 * the user's currency.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.data.EnumTables;
import app.json.JsonUtils;
import app.model.Currency;
import app.model.SpotlightItem;
import app.model.UserProfile;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.ConfettiDrawable;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class SpotlightListAdapter extends BaseListAdapter<SpotlightItem, Object> implements AbsListView.OnScrollListener {

    public interface SpotlightListener {

    }

    /**
     * When true, rows with a positive count show the group section in place of the divider.
     */
    public boolean showCounts;

    public ConfettiDrawable headerDrawable;
    public SparseIntArray itemHeights = new SparseIntArray();
    public int maxScrollRange;

    /**
     * Clamped screen width, used as the requested width of cover images; typeCode 5 asks for half
     * of it.
     */
    public int imageSize;
    public int thumbSize;
    public String noValueText;
    public int grayColor, highlightColor;
    public Currency currency;

    public Callback loadMoreListener;
    public SpotlightListener spotlightListener;

    /**
     * Words to highlight, separated by spaces; null or empty turns highlighting off.
     */
    public String searchText;

    // view type -> layout
    private static HashMap<Integer, Integer> createLayoutMap() {
        // View type to layout; type 0 is the generic layout for codes without their own type, such
        // as code 9.
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(0, R.layout.spotlight_item);
        map.put(1, R.layout.spotlight_folders_item);
        map.put(2, R.layout.spotlight_receipts_item);
        map.put(3, R.layout.spotlight_companies_item);
        map.put(4, R.layout.spotlight_shops_item);
        map.put(5, R.layout.spotlight_promotions_item);
        map.put(6, R.layout.spotlight_prizes_item);
        map.put(7, R.layout.spotlight_newsletters_item);
        map.put(8, R.layout.spotlight_newsletter_pages_item);
        map.put(9, R.layout.spotlight_ads_item);

        return map;
    }

    public SpotlightListAdapter(Context context, ArrayList<SpotlightItem> list, boolean showCounts) {
        super(context, createLayoutMap(), list);
        this.showCounts = showCounts;

        imageSize = LayoutSizes.clampedScreenWidth(getContext());
        thumbSize = DimensionUtils.dpToPx(60);
        noValueText = getContext().getString(R.string.window_spotlight_search_adapter_no_value);
        grayColor = ColorUtils.getColor(getContext(), R.color.gray_500);
        highlightColor = Color.YELLOW;

        maxScrollRange = DimensionUtils.dpToPx(4000);

        // The context must be MainActivity; with no user profile the currency falls back to PLN.
        UserProfile userProfile = ((MainActivity) getContext()).session.getUserProfile();
        currency = userProfile != null ? new Currency(userProfile.currency) : Currency.PLN;
    }

    @Override
    public Object createViewHolder(View view) {
        return new SpotlightHolder(view);
    }

    @Override
    public void bindViewHolder(int position, SpotlightItem data, Object view, ViewGroup parent) {
        SpotlightItem notification = data;
        SpotlightHolder holder = (SpotlightHolder) view;

        // Captured once from the first parent with a ConfettiDrawable background; onScroll does
        // nothing until then.
        if (headerDrawable == null && parent.getBackground() instanceof ConfettiDrawable)
            headerDrawable = (ConfettiDrawable) parent.getBackground();

        // Only code 9 rows, which use the generic layout, get a group name from the item type; the
        // null check covers layouts without that view.
        if (holder.groupName != null && EnumTables.toZeroBased(notification.typeCode) == 9)
            holder.groupName.setText(SpotlightItem.formatName(notification.type));

        CharSequence description = notification.description;
        boolean showGroup = showCounts && (notification.count > 0);
        switch (EnumTables.toZeroBased(notification.typeCode)) {
            // Code 1 with no description becomes 0 and falls through into the code 0 handling, so
            // it is shown as a formatted amount and never as noValueText.
            case 1:
                if (TextUtils.isEmpty(description))
                    description = "0";

            case 0:
                if (!TextUtils.isEmpty(description))
                    try {
                        // Parsed as a number and formatted in the user's currency; text that does
                        // not parse is kept as it is.
                        description = NumberFormatter.formatNumber(currency, Double.valueOf(description.toString()), true);
                    } catch (Exception ignored) {
                    }
                else
                    description = noValueText;

                // Both amount codes tint their logo gray.
                if (holder.logo != null)
                    holder.logo.setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
                break;
        }

        // The more link needs at least two grouped results; the divider shows only when the group
        // section does not.
        holder.moreContainer.setVisibility(showGroup && notification.count > 1 ? View.VISIBLE : View.GONE);
        holder.groupContainer.setVisibility(showGroup ? View.VISIBLE : View.GONE);
        holder.divider.setVisibility(showGroup ? View.GONE : View.VISIBLE);

        // Highlighting an empty text returns null, which clears the view.
        holder.title.setText(highlightMatches(notification.title, searchText));
        holder.description.setText(highlightMatches(description, searchText));

        if (holder.logo != null) {
            // Cancels any load left over from the row this view showed before.
            SdkHolder.getInstance(getContext()).cancelRequest(holder.logo);

            String logoUrl = notification.logo.url;
            switch (EnumTables.toZeroBased(notification.typeCode)) {
                // These codes load the logo scaled to thumbSize wide, where a height of 0 keeps
                // the aspect ratio; an empty URL shows the default logo, and all other codes skip
                // this step.
                case 2:
                case 3:
                case 4:
                case 6:
                case 8:
                case 9:
                    if (!TextUtils.isEmpty(logoUrl)) {
                        RequestCreator shopRequest = SdkHolder
                                .getInstance(getContext())
                                .load(logoUrl);

                        shopRequest
                                .resize(thumbSize, 0);

                        shopRequest.placeholder(R.drawable.empty_drawable);
                        shopRequest.error(notification.placeholderLogo);
                        shopRequest.into(holder.logo, null);
                    } else
                        holder.logo.setImageResource(R.drawable.ic_mint_logo_50dp);
            }
        }

        if (holder.cover != null) {
            String imageUrl = null;
            // typeCode 5 requests a half-width image, typeCode 8 builds a page image URL from the
            // cover's pageId and thumbSize, and every other code requests the full width.
            if (notification.typeCode == 5) {
                imageUrl = notification.image.getShowUrlWithWidth(imageSize / 2);
            } else if (notification.typeCode == 8) {
                // A missing or malformed cover object ends in the catch and leaves imageUrl null,
                // so the empty-URL handling below applies.
                try {
                    JSONObject jsonObject = notification.getDataJson();
                    jsonObject = jsonObject.getJSONObject("cover");

                    JsonUtils.optStringOrNull(jsonObject, "url");

                    String pageId = JsonUtils.optStringOrNull(jsonObject, "pageId");
                    int width = jsonObject.optInt("width");
                    int height = jsonObject.optInt("height");

                    int size = thumbSize;

                    // Only a non-empty pageId produces a URL.
                    if (!TextUtils.isEmpty(pageId) && size > 0)
                        imageUrl = app.net.ApiRequest.host("https://app.example") + "/Newsletter/Page/show/" + pageId + "/" + size;
                } catch (Exception ignored) {
                }
            } else
                imageUrl = notification.image.getShowUrlWithWidth(imageSize);

            SdkHolder.getInstance(getContext()).cancelRequest(holder.cover);

            // Codes 4, 5 and 8 show a cover fitted to the view and fall back to the item's
            // placeholder image. Code 7 shows a thumbnail loaded like the logos. Every other code
            // hides the cover and resets it to an empty drawable.
            switch (EnumTables.toZeroBased(notification.typeCode)) {
                case 4:
                case 5:
                case 8:
                    holder.cover.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(imageUrl))
                        holder.cover.setImageResource(notification.placeholderImage);
                    else {
                        RequestCreator request = SdkHolder
                                .getInstance(getContext())
                                .load(imageUrl);

                        request.fit();
                        request.placeholder(R.drawable.empty_drawable_21);
                        request.error(notification.placeholderImage);
                        request.into(holder.cover, null);
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(imageUrl)) {
                        RequestCreator logoRequest = SdkHolder
                                .getInstance(getContext())
                                .load(imageUrl);

                        logoRequest
                                .resize(thumbSize, 0);

                        logoRequest.placeholder(R.drawable.empty_drawable);
                        logoRequest.error(notification.placeholderLogo);
                        logoRequest.into(holder.cover, null);
                    } else
                        holder.cover.setImageResource(R.drawable.ic_mint_logo_50dp);
                    break;
                default:
                    holder.cover.setVisibility(View.GONE);
                    holder.cover.setImageResource(R.drawable.empty_drawable_21);
            }
        }

        // Handlers are rebuilt on every bind so a recycled row refers to this item.
        holder.moreContainer.setOnClickListener(new TabSelectHandler(this, notification));
        holder.itemBox.setOnClickListener(new SpotlightItemClickListener(this, notification));
    }

    @Override
    public int getItemViewType(int position) {
        // Zero-based codes 0 and 1 map to view types 2 and 1, and codes 2 through 8 map to one
        // more than the code; anything else, including 9, uses the generic type 0.
        switch (EnumTables.toZeroBased(items.get(position).typeCode)) {
            case 0:
                return 2;
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            case 8:
                return 9;
            default:
                return 0;
        }
    }

    public final Spannable highlightMatches(CharSequence text, String keyword) {
        // Empty text returns null; with no keyword a plain copy without spans is returned.
        if (TextUtils.isEmpty(text)) return null;

        if (TextUtils.isEmpty(keyword)) return new SpannableString(text);

        Spannable spannable;
        // Text that is already Spannable gets the spans added to that same object rather than to a
        // copy.
        if (text instanceof Spannable)
            spannable = (Spannable) text;
        else
            spannable = new SpannableString(text);

        // Matching ignores case in the default locale; indexes found in the lowercased string are
        // used as span positions in the original text.
        String allText = spannable.toString().toLowerCase(Locale.getDefault());
        keyword = keyword.toLowerCase(Locale.getDefault());

        // Example: keyword "shop co" on "Coffee Shop" marks "Co" from 0 to 2 and "Shop" from 7 to
        // 11; double spaces produce empty pieces, which are skipped.
        String[] keywords = keyword.split(" ");
        for (String key : keywords) {
            if (TextUtils.isEmpty(key)) continue;

            int searchIndex = 0;
            while (searchIndex < allText.length()) {
                int start = allText.indexOf(key, searchIndex);
                if (start == -1) break;

                spannable.setSpan(new BackgroundColorSpan(highlightColor), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Resuming after the match keeps highlighted ranges from overlapping and lets the
                // loop end.
                searchIndex = start + key.length();
            }
        }

        return spannable;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        final ListAdapter adapter = absListView.getAdapter();
        int count = adapter.getCount();
        // Fires when the last visible position is within the last two, so with 20 items a last
        // visible position of 18 or 19 triggers it. It runs on every scroll state change, so the
        // listener may be called several times at the same end of the list.
        if (count > 0 && absListView.getLastVisiblePosition() >= count - 2 && loadMoreListener != null)
            loadMoreListener.call();
    }

    @Override
    public void onScroll(final AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headerDrawable != null) {
            if (totalItemCount > 0) {
                // All rows on screen means there is nothing to scroll, so the drawable keeps its
                // last progress.
                if (totalItemCount <= visibleItemCount) return;

                try {
                    int height = itemHeights.get(firstVisibleItem);
                    View firstView = listView.getChildAt(0);
                    int newHeight = firstView.getHeight();
                    if (height != newHeight)
                        itemHeights.put(firstVisibleItem, newHeight);

                    int itemsHeight = 0;
                    for (int i = 0; i < firstVisibleItem; i++)
                        itemsHeight += itemHeights.get(i);

                    int dividerHeight = listView instanceof ListView ? ((ListView) listView).getDividerHeight() : 0;
                    // Offset estimate: cached heights of the rows above, their dividers, and the
                    // part of the first row above the top edge; rows not yet recorded count as 0.
                    float distance = (itemsHeight + dividerHeight * firstVisibleItem) - firstView.getY();
                    // Divided by maxScrollRange less the list height and clamped, progress runs
                    // from 1 at the top to 0; with 12000 and 1000 px, 5500 px of scroll gives 0.5.
                    float progress = distance / Math.max(maxScrollRange - listView.getHeight(), 1);
                    progress = Math.max(0, 1 - progress);
                    progress = Math.min(1, progress);

                    headerDrawable.setYProgress(progress);
                } catch (Exception ex) {

                }
            }
        }
    }

    public static class SpotlightHolder {
        public View itemBox;
        public TextView title;
        public TextView description;
        public TextView groupName;
        public ImageView logo;
        public ImageView cover;
        public View moreContainer;
        public View groupContainer;
        public View divider;

        /**
         * Layouts differ, so views a layout lacks are looked up as null; binding checks groupName,
         * logo and cover for that.
         */
        public SpotlightHolder(View view) {
            itemBox = view.findViewById(R.id.itemBoxView);
            title = (TextView) view.findViewById(R.id.titleView);
            description = (TextView) view.findViewById(R.id.descriptionView);
            groupName = (TextView) view.findViewById(R.id.groupNameView);
            logo = (ImageView) view.findViewById(R.id.logoView);
            cover = (ImageView) view.findViewById(R.id.coverView);
            moreContainer = view.findViewById(R.id.moreContainer);
            groupContainer = view.findViewById(R.id.groupContainer);
            divider = view.findViewById(R.id.dividerView);
        }
    }
}
