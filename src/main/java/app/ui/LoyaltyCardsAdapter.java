/*
 * Binds loyalty cards into list rows of two layouts. Cards of type 2 carry a company and show
 * points, gift card balance, VIP rebate and action buttons; every other type shows only a name and
 * a cover image. Covers load through Picasso requests from SdkHolder, with an empty drawable while
 * loading and a fallback background, and each rebind first cancels the row's pending request. The
 * adapter also listens to its list's scrolling: onScroll estimates the scrolled distance to drive
 * the parallax progress of the ConfettiDrawable that bindViewHolder takes from the parent, and
 * opens or closes the fragment's add button near the end of the content. Rows are recycled, so the
 * company branch hides views it does not use and clears their listeners instead of leaving them as
 * last bound.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.camera.SdkHolder;
import app.model.Company;
import app.model.Currency;
import app.model.LoyaltyCard;
import app.screens.AddLoyaltyCardWindow;
import app.screens.CompanyInformationFragment;
import app.screens.LoyaltyCardsListFragment;
import app.screens.VipRebateWindow;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.ConfettiDrawable;

import pl.elnezo.tapon.mobile.R;
import com.squareup.picasso.RequestCreator;

public class LoyaltyCardsAdapter extends BaseListAdapter<LoyaltyCard, Object> implements AbsListView.OnScrollListener
{
    /**
     * Width applied to each row's outer frame.
     */
    public int logoWidth;

    /**
     * Width of the card box, the width asked of the cover URL builder, and the width of both
     * fallback drawables.
     */
    public int logoHeightWidth;

    /**
     * Height of the card box and of both fallback drawables.
     */
    public int logoHeight;

    /**
     * Shown when a card has no cover URL and when a cover fails to load.
     */
    public Drawable placeholderDrawable;

    /**
     * Shown while a cover is loading, and as the first image of an external card before its source
     * is chosen.
     */
    public Drawable emptyDrawable;

    /**
     * Last add-button state sent: 1 near the end of content, 2 otherwise. It starts at 0, so the
     * first onScroll with items always sends a state.
     */
    public int scrollState;

    public ItemClickCallback itemClickCallback;

    public ScrollPositionListener scrollListener;

    /**
     * Taken from the list parent's background on the first bind. It stays null when that
     * background is not a ConfettiDrawable, and that turns the parallax part of onScroll off.
     */
    public ConfettiDrawable backgroundDrawable;

    /**
     * Measured height per adapter position, recorded whenever that position is the first visible
     * row. Positions never seen at the top add nothing to the scroll estimate.
     */
    public SparseIntArray rowHeights = new SparseIntArray();

    /**
     * Assumed total content height used as the parallax scroll range.
     */
    public int listHeight;

    //------------------------------------------------------------------------
    public LoyaltyCardsAdapter(Context context, ArrayList<LoyaltyCard> items, int logoWidth, int logoHeightWidth, int logoHeight)
    {
        super(context, LoyaltyCardsAdapter.createTypeLayouts(), items);

        this.logoWidth = logoWidth;
        this.logoHeightWidth = logoHeightWidth;
        this.logoHeight = logoHeight;

        // Both fallbacks are built once here, sized to the card box, and shared by every row.
        this.placeholderDrawable = AddLoyaltyCardWindow.createCardBackground(this.getContext(), logoHeightWidth, logoHeight);

        this.getContext();
        this.emptyDrawable = AddLoyaltyCardWindow.createEmptyDrawable(logoHeightWidth, logoHeight);

        this.listHeight = DimensionUtils.dpToPx(4000);
    }

    /**
     * Builds the view-type-to-layout map handed to the base adapter, with the external layout
     * stored under the key that MapHelper.putAndReturn returns.
     */
    private static HashMap<Integer, Integer> createTypeLayouts()
    {
        HashMap<Integer, Integer> typeLayouts = new HashMap<>();
        typeLayouts.put(MapHelper.putAndReturn(R.layout.item_internal_loyalty_card, typeLayouts, 0, 1), R.layout.item_external_loyalty_card);

        return typeLayouts;
    }

    //------------------------------------------------------------------------
    @Override
    public Object createViewHolder(View rowView)
    {
        return new CardViewHolder(rowView);
    }

    //------------------------------------------------------------------------
    @Override
    public void bindViewHolder(int position, LoyaltyCard item, Object holder, ViewGroup parent)
    {
        LoyaltyCard card = item;
        CardViewHolder cardHolder = (CardViewHolder)holder;

        // Only the first ConfettiDrawable found is kept; later binds never replace it.
        if(this.backgroundDrawable == null && parent.getBackground() instanceof ConfettiDrawable)
        {
            this.backgroundDrawable = (ConfettiDrawable)parent.getBackground();
        }

        //--------------------------------------------------------------------
        cardHolder.itemFrameView.getLayoutParams().width = this.logoWidth;

        cardHolder.itemBoxView.getLayoutParams().width = this.logoHeightWidth;
        cardHolder.itemBoxView.getLayoutParams().height = this.logoHeight;

        //--------------------------------------------------------------------
        SdkHolder.getInstance(this.getContext()).cancelRequest(cardHolder.companyLogoView);

        // Type 2 is the company-backed card; getItemViewType gives it view type 0, and all other
        // types fall to default.
        switch(card.type)
        {
            //------------------------------------------------------------
            case 2:

                Company company = card.company;

                // Clears the previous card's image before a new source is picked.
                cardHolder.companyLogoView.setImageResource(R.drawable.empty_drawable);

                // hide before loading, so not visible before calculation
                cardHolder.progressBar.setVisibility(View.GONE);

                // Set true only by the two loyalty-program branches below. It stays false with no
                // program, or with a program that is neither promoted nor point-based.
                boolean showCollectButton = false;

                //--------------------------------------------------------
                if(company != null)
                {
                    // show name and points
                    cardHolder.companyNameView.setText(company.name);
                    cardHolder.userPointsView.setText(CompanyInformationFragment.formatPoints(this.getContext(), company));

                    // show gift cards container
                    cardHolder.userGiftCardsContainer.setVisibility(company.isTapOnPaymentEnabled ? View.VISIBLE : View.GONE);

                    // show gift card balance
                    cardHolder.userGiftCardsValueView.setText(NumberFormatter.formatNumber(new Currency(company.currency), company.deposit, true));

                    // show VIP informations
                    CharSequence validityText = VipRebateWindow.buildValidityText(this.getContext(), company.customDiscount, true);

                    // Stays false without a custom discount, which hides the VIP container.
                    boolean customDiscountActive = false;

                    if(company.customDiscount != null)
                    {
                        // A null start or stop leaves that side of the range open. Example: with
                        // no start and a stop later than now, the rebate is active; a start later
                        // than the stop makes it inactive whatever now is.
                        Calendar validFrom = company.customDiscount.getStartCalendar();
                        Calendar validTo = company.customDiscount.getStopCalendar();
                        Calendar now = Calendar.getInstance();

                        // active only inside a consistent validity range
                        customDiscountActive = !((validFrom != null && now.before(validFrom))
                                || (validTo != null && now.after(validTo))
                                || (validFrom != null && validTo != null && validFrom.after(validTo)));
                    }

                    cardHolder.vipRebateContainer.setVisibility(customDiscountActive ? View.VISIBLE : View.GONE);

                    // Value and date are set even when the container is hidden; the date line
                    // hides itself when buildValidityText returns empty text.
                    cardHolder.vipValueView.setText(VipRebateWindow.buildDiscountText(company.customDiscount));
                    cardHolder.vipDateView.setText(TextUtils.isEmpty(validityText) ? null : validityText.toString());
                    cardHolder.vipDateView.setVisibility(TextUtils.isEmpty(validityText) ? View.GONE : View.VISIBLE);

                    // hide sensitive information
                    if((company.isPeselRequired && !company.hasPermissionToReadPesel))
                    {
                        // Points and balance set above are overwritten with dashes when a PESEL is
                        // required but the app may not read it.
                        cardHolder.userPointsView.setText("-");
                        cardHolder.userGiftCardsValueView.setText("-");
                    }

                    // load card background image
                    int logoSize = this.logoHeightWidth;

                    // A null cardCover or an empty URL takes the placeholder branch below.
                    String coverUrl = company.cardCover == null ? null : company.cardCover.getShowUrlWithWidth(logoSize);
                    if(!TextUtils.isEmpty(coverUrl))
                    {
                        // hide title while loading
                        cardHolder.companyNameView.setVisibility(View.GONE);

                        // show progressbar in company logo view
                        cardHolder.progressBar.setVisibility(View.VISIBLE);

                        // fit() scales the image to the view's measured size; emptyDrawable shows
                        // while loading and placeholderDrawable replaces it on error.
                        RequestCreator request = SdkHolder.getInstance(this.getContext()).load(coverUrl);
                        request.fit();
                        request.placeholder(this.emptyDrawable);
                        request.error(this.placeholderDrawable);
                        request.into(cardHolder.companyLogoView, new ImageLoadCallback(this, cardHolder));
                    }
                    else
                    {
                        // show logo place
                        cardHolder.companyNameView.setVisibility(View.VISIBLE);

                        cardHolder.companyLogoView.setImageDrawable(this.placeholderDrawable);
                    }

                    // handle buttons for user statistics of company
                    if(company.loyaltyProgram != null)
                    {
                        // show statistics container (1)
                        cardHolder.userStatisticsContainer.setVisibility(View.VISIBLE);

                        // choose button with fixed text
                        if(company.isLoyaltyProgramPromoted())
                        {
                            // verify receipt for loyalty program
                            cardHolder.collectPointsButton.setText(R.string.window_loyalty_cards_adapter_scan_receipt);
                            // Promoted programs take precedence: a program that is both promoted
                            // and point-based gets the scan-receipt action.
                            cardHolder.collectPointsContainer.setOnClickListener(new CompanyJoinClickListener(this, company));

                            showCollectButton = true;
                        }
                        else if(company.loyaltyProgram.isBasedOnPoints == true)
                        {
                            // collect points for loyalty program
                            cardHolder.collectPointsButton.setText(R.string.window_loyalty_cards_adapter_collect_points);
                            cardHolder.collectPointsContainer.setOnClickListener(new UserQrClickListener(this, company));

                            showCollectButton = true;
                        }
                    }
                    else
                    {
                        // hide statistics container (1)
                        cardHolder.userStatisticsContainer.setVisibility(View.INVISIBLE);
                    }

                    // hide button container if not shown (2)
                    if(showCollectButton)
                    {
                        cardHolder.collectPointsContainer.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // INVISIBLE keeps the button's space so the row layout does not shift; the
                        // listener is cleared because a recycled row may still hold one for
                        // another company.
                        cardHolder.collectPointsContainer.setVisibility(View.INVISIBLE);
                        cardHolder.collectPointsContainer.setOnClickListener(null);
                    }

                    // show options button (3)
                    if(!company.hasTransactions && company.hasFavouriteShops)
                    {
                        // Options appear only for a company with no transactions but with
                        // favourite shops.
                        cardHolder.optionsView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cardHolder.optionsView.setVisibility(View.GONE);
                    }

                    // company cards listeners with arguments
                    cardHolder.userGiftCardsContainer.setOnClickListener(new CompanyDetailClickListener(this, company));
                    // These listeners are rebuilt on every bind so each carries this row's
                    // company.
                    cardHolder.userPointsContainer.setOnClickListener(new CompanyHistoryClickListener(this, company));
                    cardHolder.optionsView.setOnClickListener(new LoyaltyCardMenuClickListener(this, company));
                    cardHolder.vipRebateContainer.setOnClickListener(new CompanyFragmentClickListener(this, company));
                }
                else
                {
                    // hide all buttons (1-3), no logo name
                    cardHolder.companyNameView.setText("-");
                    cardHolder.userPointsView.setText("-");
                    cardHolder.userGiftCardsValueView.setText("-");

                    // hide statistics & button visibility if company is not set
                    cardHolder.userStatisticsContainer.setVisibility(View.INVISIBLE);
                    cardHolder.collectPointsContainer.setVisibility(View.INVISIBLE);
                    cardHolder.collectPointsContainer.setOnClickListener(null);
                    cardHolder.optionsView.setVisibility(View.GONE);

                    // disable listeners on options
                    cardHolder.collectPointsContainer.setOnClickListener(null);
                    cardHolder.userGiftCardsContainer.setOnClickListener(null);
                    cardHolder.userPointsContainer.setOnClickListener(null);
                    cardHolder.optionsView.setOnClickListener(null);
                    cardHolder.vipRebateContainer.setVisibility(View.GONE);
                    cardHolder.vipRebateContainer.setOnClickListener(null);
                }
                //--------------------------------------------------------
                cardHolder.itemBoxView.setOnClickListener(new CompanyCardClickListener(this, card));
                //--------------------------------------------------------
                break;

            //----------------------------------------------------------------
            default:

                //--------------------------------------------------------
                cardHolder.companyLogoView.setImageDrawable(this.emptyDrawable);

                String companyName = card.getCompanyName();
                // card.cover must not be null here or this throws; only the URL inside may be
                // empty.
                String cardCoverUrl = card.cover.url;

                cardHolder.companyNameView.setText(companyName);

                cardHolder.progressBar.setVisibility(View.GONE);

                if(!TextUtils.isEmpty(cardCoverUrl))
                {
                    cardHolder.companyNameView.setVisibility(View.GONE);
                    cardHolder.progressBar.setVisibility(View.VISIBLE);

                    RequestCreator request = SdkHolder.getInstance(this.getContext()).load(cardCoverUrl);
                    request.fit();
                    request.placeholder(this.emptyDrawable);
                    request.error(this.placeholderDrawable);
                    // Same request setup as company covers, but the result goes to
                    // CardCoverLoadCallback.
                    request.into(cardHolder.companyLogoView, new CardCoverLoadCallback(this, cardHolder));
                }
                else
                {
                    cardHolder.companyNameView.setVisibility(View.VISIBLE);

                    cardHolder.companyLogoView.setImageDrawable(this.placeholderDrawable);
                }

                //--------------------------------------------------------
                cardHolder.itemBoxView.setOnClickListener(new BoundClickListener(this, card));
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Derived from the fingerprint's hash, so fingerprint must be non-null and cards with
        // equal fingerprints get equal ids; with hasStableIds true, the list tracks rows by these
        // ids across data changes.
        return this.items.get(position).fingerprint.hashCode();
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Must agree with the type test in bindViewHolder: type 2 gives 0, anything else 1.
        return this.items.get(position).type == 2 ? 0 : 1;
    }

    //------------------------------------------------------------------------
    // Scroll Listeners
    //------------------------------------------------------------------------

    @Override
    public void onScrollStateChanged(AbsListView view, int state)
    {
        ListAdapter listAdapter = view.getAdapter();

        if(listAdapter.getCount() > 0)
        {
            view.getLastVisiblePosition();
            listAdapter.getCount();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Parallax runs only with a confetti background and only when the list holds more items
        // than fit on screen.
        if(this.backgroundDrawable != null && totalItemCount > 0 && totalItemCount > visibleItemCount)
        {
            try
            {
                // SparseIntArray.get returns 0 for an unseen position, so the first visit always
                // stores the height.
                int savedHeight = this.rowHeights.get(firstVisibleItem);
                // With no children this is null; the resulting exception is swallowed by the catch
                // below and the parallax skips that frame.
                View firstChild = view.getChildAt(0);
                int actualHeight = firstChild.getHeight();

                if(savedHeight != actualHeight) this.rowHeights.put(firstVisibleItem, actualHeight);

                int rowsHeight = 0;

                // Sums the recorded heights of rows above the first visible one, in any order of
                // keys.
                for(int index = 0; index < this.rowHeights.size(); index++)
                {
                    if(this.rowHeights.keyAt(index) < firstVisibleItem) rowsHeight += this.rowHeights.valueAt(index);
                }

                // One divider per row above the first visible row; views other than ListView count
                // no dividers.
                int rowsVisible = view instanceof  ListView ? ((ListView)view).getDividerHeight() * firstVisibleItem : 0;

                // The first child's y is zero or negative when it is partly scrolled off, so
                // subtracting adds the hidden part. Example: rows 0 and 1 recorded at 300 px,
                // divider 2 px, firstVisibleItem 2, child y -50 gives 600 + 4 + 50 = 654.
                float scrolledY = rowsHeight + rowsVisible - firstChild.getY();

                // Range is listHeight minus the list's own height, floored at 1 so a list taller
                // than listHeight never divides by zero or a negative.
                float denominator = Math.max((float)this.listHeight - view.getHeight(), 1.f);
                float progressY = scrolledY / denominator;

                // Progress is inverted and clamped to 0..1: with a range of 6000 px, scrolledY 654
                // gives 0.109 and a y progress of 0.891; at the top it is 1, past the range 0.
                this.backgroundDrawable.setYProgress(Math.min(Math.max(0.f, 1.f - progressY), 1.f));
            }
            catch(Exception exception) {}
        }

        // getCount is the adapter's own count, while totalItemCount also includes headers and
        // footers.
        if(this.getCount() > 0)
        {
            //--------------------------------------------------------
            // update loading state property
            //--------------------------------------------------------
            int headerCount = 0;
            int footerCount = 0;

            if(view instanceof ListView)
            {
                ListView listView = (ListView)view;

                headerCount = listView.getHeaderViewsCount();
                footerCount = listView.getFooterViewsCount();
            }

            // Headers and footers are counted by the list but not by the adapter, so they are
            // removed to get content positions.
            int contentCount = totalItemCount - headerCount - footerCount;
            // One past the last visible content row, counted in content positions since headers
            // come first.
            int lastVisibleIndex = firstVisibleItem + visibleItemCount - headerCount;
            int scrollOffset = contentCount - lastVisibleIndex;

            int listBottom;

            // While content rows remain below the screen, the list bottom is taken as the view
            // height.
            if(lastVisibleIndex < contentCount)
            {
                listBottom = view.getHeight();
            }
            else
            {
                // Here scrollOffset is zero or minus the number of visible footers, so moreIndex
                // is the child index of the last content row. Example: 1 header, 1 footer, 12
                // total, first 5, 7 visible give lastVisibleIndex 11, scrollOffset -1 and
                // moreIndex 5, which is adapter position 10, the last content row.
                int moreIndex = visibleItemCount + scrollOffset - 1;
                View moreView = view.getChildAt(moreIndex);

                // With no such child the bottom counts as 0, which reads as near the end.
                listBottom = moreView != null ? moreView.getBottom() : 0;
            }

            // Example: height 1000 px, bottom padding 100 px and 20 dp = 60 px give scrollPadding
            // 40 and windowBottom 960; a last row ending at 900 px is near the end. With bottom
            // padding under 20 dp, windowBottom exceeds the height, so a bottom equal to the
            // height also counts.
            int scrollPadding = view.getListPaddingBottom() - DimensionUtils.dpToPx(20);
            int windowBottom = view.getHeight() - scrollPadding;

            boolean nearEnd = listBottom < windowBottom;

            // 1 opens the add button, 2 closes it.
            int scrollState = nearEnd ? 1 : 2;
            // Only a change of state animates the button, not every scroll event.
            if(this.scrollState != scrollState)
            {
                this.scrollState = scrollState;

                if(this.scrollListener != null)
                {
                    // scrollListener must be a LoyaltyCardsListFragment.ScrollCallback or the cast
                    // throws.
                    LoyaltyCardsListFragment.ScrollCallback callback = (LoyaltyCardsListFragment.ScrollCallback)this.scrollListener;

                    if(scrollState == 1)
                    {
                        callback.outer.addButton.animateToOpen();
                    }
                    else
                    {
                        callback.outer.addButton.animateToClosed();
                    }
                }
            }
        }
    }

    //------------------------------------------------------------------------
    // Listeners & Callbacks
    //------------------------------------------------------------------------

    public interface ScrollPositionListener
    {

    }

    public interface ItemClickCallback
    {

    }

    //------------------------------------------------------------------------
    // View Holder
    //------------------------------------------------------------------------

    public static class CardViewHolder
    {
        /**
         * Card box: sized to logoHeightWidth by logoHeight and used as the row's main click
         * target.
         */
        public View itemBoxView;

        public View itemFrameView;

        /**
         * Shows the cover or a fallback drawable and is the target that each bind cancels pending
         * requests for.
         */
        public ImageView companyLogoView;

        public TextView companyNameView;

        public TextView userGiftCardsValueView;

        public TextView userPointsView;

        public View userGiftCardsContainer;

        public View userPointsContainer;

        public View optionsView;

        public TextView collectPointsButton;

        public View collectPointsContainer;

        public View userStatisticsContainer;

        public View vipRebateContainer;

        public TextView vipValueView;

        public TextView vipDateView;

        /**
         * Shown only while a cover is loading.
         */
        public View progressBar;

        //--------------------------------------------------------------------
        public CardViewHolder(View base)
        {
            //----------------------------------------------------------------
            this.itemBoxView = base.findViewById(R.id.itemBoxView);
            //----------------------------------------------------------------
            this.itemFrameView = base.findViewById(R.id.itemFrameView);
            //----------------------------------------------------------------
            this.companyLogoView = (ImageView)base.findViewById(R.id.companyLogoView); // used for both loading/cached image
            //----------------------------------------------------------------
            this.companyNameView = (TextView)base.findViewById(R.id.companyNameView);
            this.userPointsView = (TextView)base.findViewById(R.id.userPointsView);
            this.userGiftCardsValueView = (TextView)base.findViewById(R.id.userGiftCardsValueView);
            //----------------------------------------------------------------
            this.userGiftCardsContainer = base.findViewById(R.id.userGiftCardsContainer); // gift card points layer
            this.userPointsContainer = base.findViewById(R.id.userPointsContainer); // general points layer
            this.optionsView = base.findViewById(R.id.optionsView);
            this.collectPointsButton = (TextView)base.findViewById(R.id.collectPointsButton);
            this.collectPointsContainer = base.findViewById(R.id.collectPointsContainer);
            this.userStatisticsContainer = base.findViewById(R.id.userStatisticsContainer);
            this.vipRebateContainer = base.findViewById(R.id.vipRebateContainer);
            this.vipValueView = (TextView)base.findViewById(R.id.vipValueView);
            this.vipDateView = (TextView)base.findViewById(R.id.vipDateView);
            //----------------------------------------------------------------
            this.progressBar = base.findViewById(R.id.progressBar);
        }
    }
}
