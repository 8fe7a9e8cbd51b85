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
import app.screens.LoyaltyCardsFragment2;
import app.screens.VipRebateWindow;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.ConfettiDrawable;

import pl.elnezo.tapon.mobile.R;
import com.squareup.picasso.RequestCreator;

/**
 * Type-2 cards use view type 0 and are bound with company data. Every other card uses view type 1,
 * with only a name and cover. The scroll callbacks drive the confetti background progress and
 * switch the action button when the list bottom comes into view.
 */
public class LoyaltyCardsAdapter extends BaseListAdapter<LoyaltyCard, Object> implements AbsListView.OnScrollListener
{
    public int logoWidth;

    public int logoHeightWidth;

    public int logoHeight;

    public Drawable placeholderDrawable;

    public Drawable emptyDrawable;

    public int scrollState;

    public ItemClickCallback itemClickCallback;

    public ScrollPositionListener scrollListener;

    public ConfettiDrawable backgroundDrawable;

    public SparseIntArray rowHeights = new SparseIntArray();

    public int listHeight;

    //------------------------------------------------------------------------
    public LoyaltyCardsAdapter(Context context, ArrayList<LoyaltyCard> items, int logoWidth, int logoHeightWidth, int logoHeight)
    {
        super(context, LoyaltyCardsAdapter.createTypeLayouts(), items);

        this.logoWidth = logoWidth;
        this.logoHeightWidth = logoHeightWidth;
        this.logoHeight = logoHeight;

        // Built once at logo size and shared by every row.
        this.placeholderDrawable = AddLoyaltyCardWindow.createCardBackground(this.getContext(), logoHeightWidth, logoHeight);

        this.getContext();
        this.emptyDrawable = AddLoyaltyCardWindow.createEmptyDrawable(logoHeightWidth, logoHeight);

        // Assumed total content height of 4000 dp, used only as the scroll-progress denominator.
        // It is not measured.
        this.listHeight = DimensionUtils.dpToPx(4000);
    }

    private static HashMap<Integer, Integer> createTypeLayouts()
    {
        HashMap<Integer, Integer> typeLayouts = new HashMap<>();
        // View types here must match getItemViewType: 0 for type-2 cards and 1 for the rest.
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

        // The background is taken lazily from the first parent that has a ConfettiDrawable. Until
        // then onScroll leaves the background untouched.
        if(this.backgroundDrawable == null && parent.getBackground() instanceof ConfettiDrawable)
        {
            this.backgroundDrawable = (ConfettiDrawable)parent.getBackground();
        }

        //--------------------------------------------------------------------
        cardHolder.b.getLayoutParams().width = this.logoWidth;

        cardHolder.a.getLayoutParams().width = this.logoHeightWidth;
        cardHolder.a.getLayoutParams().height = this.logoHeight;

        //--------------------------------------------------------------------
        SdkHolder.getInstance(this.getContext()).cancelRequest(cardHolder.c);

        switch(card.type)
        {
            //------------------------------------------------------------
            case 2:

                Company company = card.company;

                // Resets the image so a recycled row never shows the previous card's image.
                cardHolder.c.setImageResource(R.drawable.empty_drawable);

                // hide before loading, so not visible before calculation
                cardHolder.p.setVisibility(View.GONE);

                // Set only when a program button gets its text and listener below. Otherwise the
                // container is hidden and its listener cleared.
                boolean showCollectButton = false;

                //--------------------------------------------------------
                if(company != null)
                {
                    // show name and points
                    cardHolder.d.setText(company.name);
                    cardHolder.f.setText(CompanyInformationFragment.formatPoints(this.getContext(), company));

                    // show gift cards container
                    cardHolder.g.setVisibility(company.isTapOnPaymentEnabled ? View.VISIBLE : View.GONE);

                    // show gift card balance
                    cardHolder.e.setText(NumberFormatter.formatNumber(new Currency(company.currency), company.deposit, true));

                    // show VIP informations
                    CharSequence validityText = VipRebateWindow.buildValidityText(this.getContext(), company.customDiscount, true);

                    boolean customDiscountActive = false;

                    if(company.customDiscount != null)
                    {
                        Calendar validFrom = company.customDiscount.getStartCalendar();
                        Calendar validTo = company.customDiscount.getStopCalendar();
                        Calendar now = Calendar.getInstance();

                        // active only inside a consistent validity range
                        customDiscountActive = !((validFrom != null && now.before(validFrom))
                                || (validTo != null && now.after(validTo))
                                || (validFrom != null && validTo != null && validFrom.after(validTo)));
                    }

                    cardHolder.m.setVisibility(customDiscountActive ? View.VISIBLE : View.GONE);

                    cardHolder.n.setText(VipRebateWindow.buildDiscountText(company.customDiscount));
                    // Empty validity text clears and hides the date view.
                    cardHolder.o.setText(TextUtils.isEmpty(validityText) ? null : validityText.toString());
                    cardHolder.o.setVisibility(TextUtils.isEmpty(validityText) ? View.GONE : View.VISIBLE);

                    // hide sensitive information
                    if((company.isPeselRequired && !company.hasPermissionToReadPesel))
                    {
                        cardHolder.f.setText("-");
                        cardHolder.e.setText("-");
                    }

                    // load card background image
                    int logoSize = this.logoHeightWidth;

                    // The cover is requested at the logo box width.
                    String coverUrl = company.cardCover == null ? null : company.cardCover.getShowUrlWithWidth(logoSize);
                    if(!TextUtils.isEmpty(coverUrl))
                    {
                        // hide title while loading
                        cardHolder.d.setVisibility(View.GONE);

                        // show progressbar in company logo view
                        cardHolder.p.setVisibility(View.VISIBLE);

                        RequestCreator request = SdkHolder.getInstance(this.getContext()).load(coverUrl);
                        request.fit();
                        request.placeholder(this.emptyDrawable);
                        request.error(this.placeholderDrawable);
                        request.into(cardHolder.c, new ImageLoadCallback(this, cardHolder));
                    }
                    else
                    {
                        // show logo place
                        cardHolder.d.setVisibility(View.VISIBLE);

                        cardHolder.c.setImageDrawable(this.placeholderDrawable);
                    }

                    // handle buttons for user statistics of company
                    if(company.loyaltyProgram != null)
                    {
                        // show statistics container (1)
                        cardHolder.l.setVisibility(View.VISIBLE);

                        // choose button with fixed text
                        if(company.isLoyaltyProgramPromoted())
                        {
                            // verify receipt for loyalty program
                            cardHolder.j.setText(R.string.window_loyalty_cards_adapter_scan_receipt);
                            cardHolder.k.setOnClickListener(new CompanyJoinClickListener(this, company));

                            showCollectButton = true;
                        }
                        else if(company.loyaltyProgram.isBasedOnPoints == true)
                        {
                            // collect points for loyalty program
                            cardHolder.j.setText(R.string.window_loyalty_cards_adapter_collect_points);
                            cardHolder.k.setOnClickListener(new UserQrClickListener(this, company));

                            showCollectButton = true;
                        }
                    }
                    else
                    {
                        // hide statistics container (1)
                        cardHolder.l.setVisibility(View.INVISIBLE);
                    }

                    // hide button container if not shown (2)
                    if(showCollectButton)
                    {
                        cardHolder.k.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cardHolder.k.setVisibility(View.INVISIBLE);
                        cardHolder.k.setOnClickListener(null);
                    }

                    // show options button (3)
                    if(!company.hasTransactions && company.hasFavouriteShops)
                    {
                        cardHolder.i.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cardHolder.i.setVisibility(View.GONE);
                    }

                    // company cards listeners with arguments
                    cardHolder.g.setOnClickListener(new CompanyDetailClickListener(this, company));
                    cardHolder.h.setOnClickListener(new CompanyDetailClickListener2(this, company));
                    cardHolder.i.setOnClickListener(new LoyaltyCardMenuClickListener(this, company));
                    cardHolder.m.setOnClickListener(new CompanyFragmentClickListener(this, company));
                }
                else
                {
                    // hide all buttons (1-3), no logo name
                    cardHolder.d.setText("-");
                    cardHolder.f.setText("-");
                    cardHolder.e.setText("-");

                    // hide statistics & button visibility if company is not set
                    cardHolder.l.setVisibility(View.INVISIBLE);
                    cardHolder.k.setVisibility(View.INVISIBLE);
                    cardHolder.k.setOnClickListener(null);
                    cardHolder.i.setVisibility(View.GONE);

                    // disable listeners on options
                    cardHolder.k.setOnClickListener(null);
                    cardHolder.g.setOnClickListener(null);
                    cardHolder.h.setOnClickListener(null);
                    cardHolder.i.setOnClickListener(null);
                    cardHolder.m.setVisibility(View.GONE);
                    cardHolder.m.setOnClickListener(null);
                }
                //--------------------------------------------------------
                cardHolder.a.setOnClickListener(new ItemClickListener8(this, card));
                //--------------------------------------------------------
                break;

            //----------------------------------------------------------------
            default:

                //--------------------------------------------------------
                cardHolder.c.setImageDrawable(this.emptyDrawable);

                String companyName = card.getCompanyName();
                // Non-type-2 cards require a non-null cover.
                String cardCoverUrl = card.cover.url;

                cardHolder.d.setText(companyName);

                cardHolder.p.setVisibility(View.GONE);

                if(!TextUtils.isEmpty(cardCoverUrl))
                {
                    cardHolder.d.setVisibility(View.GONE);
                    cardHolder.p.setVisibility(View.VISIBLE);

                    RequestCreator request = SdkHolder.getInstance(this.getContext()).load(cardCoverUrl);
                    request.fit();
                    request.placeholder(this.emptyDrawable);
                    request.error(this.placeholderDrawable);
                    request.into(cardHolder.c, new ImageLoadCallback2(this, cardHolder));
                }
                else
                {
                    cardHolder.d.setVisibility(View.VISIBLE);

                    cardHolder.c.setImageDrawable(this.placeholderDrawable);
                }

                //--------------------------------------------------------
                cardHolder.a.setOnClickListener(new BoundClickListener(this, card));
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Ids come from the fingerprint hash. Because ids are declared stable, a card's
        // fingerprint must not change between data sets.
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
        // Must agree with createTypeLayouts and with the switch in bindViewHolder.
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
        // Runs only once the background is known and the list has more items than fit on screen. A
        // missing first child throws and is swallowed, which skips the update.
        if(this.backgroundDrawable != null && totalItemCount > 0 && totalItemCount > visibleItemCount)
        {
            try
            {
                // Caches measured heights by position. Unmeasured positions read 0.
                int savedHeight = this.rowHeights.get(firstVisibleItem);
                View firstChild = view.getChildAt(0);
                int actualHeight = firstChild.getHeight();

                if(savedHeight != actualHeight) this.rowHeights.put(firstVisibleItem, actualHeight);

                int rowsHeight = 0;

                // Sums known heights of rows above the first visible one. Rows never measured add
                // 0.
                for(int index = 0; index < this.rowHeights.size(); index++)
                {
                    if(this.rowHeights.keyAt(index) < firstVisibleItem) rowsHeight += this.rowHeights.valueAt(index);
                }

                int rowsVisible = view instanceof  ListView ? ((ListView)view).getDividerHeight() * firstVisibleItem : 0;

                // For example, rows 0 and 1 at 300 px, first visible 2, dividers 2 px and child y
                // -50 give 600 + 4 + 50 = 654.
                float scrolledY = rowsHeight + rowsVisible - firstChild.getY();

                // The denominator is at least 1, avoiding division by zero when the view is taller
                // than listHeight. With 10000 px available, 654 gives progress 0.0654, and the
                // drawable gets 0.9346, clamped to 0..1.
                float denominator = Math.max((float)this.listHeight - view.getHeight(), 1.f);
                float progressY = scrolledY / denominator;

                this.backgroundDrawable.setYProgress(Math.min(Math.max(0.f, 1.f - progressY), 1.f));
            }
            catch(Exception exception) {}
        }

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

            // Headers and footers are excluded so indices count adapter rows. For example, total
            // 12, one header and first visible 5 with 6 visible give content 11, last index 10 and
            // offset 1.
            int contentCount = totalItemCount - headerCount - footerCount;
            int lastVisibleIndex = firstVisibleItem + visibleItemCount - headerCount;
            int scrollOffset = contentCount - lastVisibleIndex;

            int listBottom;

            if(lastVisibleIndex < contentCount)
            {
                // While content continues below the screen, the bottom is the view height, so the
                // list is not near its end.
                listBottom = view.getHeight();
            }
            else
            {
                // Child index of the last content row. A missing child gives bottom 0, which
                // counts as near the end.
                int moreIndex = visibleItemCount + scrollOffset - 1;
                View moreView = view.getChildAt(moreIndex);

                listBottom = moreView != null ? moreView.getBottom() : 0;
            }

            // Bottom padding minus 20 dp, so the end zone lies 20 dp below the padded edge.
            int scrollPadding = view.getListPaddingBottom() - DimensionUtils.dpToPx(20);
            int windowBottom = view.getHeight() - scrollPadding;

            boolean nearEnd = listBottom < windowBottom;

            // 1 means near the end and 2 means elsewhere. The callback fires only on change, and
            // the field starts at 0, so the first scroll always reports.
            int scrollState = nearEnd ? 1 : 2;
            if(this.scrollState != scrollState)
            {
                this.scrollState = scrollState;

                if(this.scrollListener != null)
                {
                    // scrollListener must be a LoyaltyCardsFragment2.ScrollCallback or the cast
                    // throws.
                    LoyaltyCardsFragment2.ScrollCallback callback = (LoyaltyCardsFragment2.ScrollCallback)this.scrollListener;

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
        public View a;

        public View b;

        public ImageView c;

        public TextView d;

        public TextView e;

        public TextView f;

        public View g;

        public View h;

        public View i;

        public TextView j;

        public View k;

        public View l;

        public View m;

        public TextView n;

        public TextView o;

        public View p;

        //--------------------------------------------------------------------
        public CardViewHolder(View base)
        {
            //----------------------------------------------------------------
            this.a = base.findViewById(R.id.itemBoxView);
            //----------------------------------------------------------------
            this.b = base.findViewById(R.id.itemFrameView);
            //----------------------------------------------------------------
            this.c = (ImageView)base.findViewById(R.id.companyLogoView); // used for both loading/cached image
            //----------------------------------------------------------------
            this.d = (TextView)base.findViewById(R.id.companyNameView);
            this.f = (TextView)base.findViewById(R.id.userPointsView);
            this.e = (TextView)base.findViewById(R.id.userGiftCardsValueView);
            //----------------------------------------------------------------
            this.g = base.findViewById(R.id.userGiftCardsContainer); // gift card points layer
            this.h = base.findViewById(R.id.userPointsContainer); // general points layer
            this.i = base.findViewById(R.id.optionsView);
            this.j = (TextView)base.findViewById(R.id.collectPointsButton);
            this.k = base.findViewById(R.id.collectPointsContainer);
            this.l = base.findViewById(R.id.userStatisticsContainer);
            this.m = base.findViewById(R.id.vipRebateContainer);
            this.n = (TextView)base.findViewById(R.id.vipValueView);
            this.o = (TextView)base.findViewById(R.id.vipDateView);
            //----------------------------------------------------------------
            this.p = base.findViewById(R.id.progressBar);
        }
    }
}
