/*
 * Shows one order: its company, status, prize, delivery or shop-pickup details, and a dated
 * history list. setupViews binds views from the window layout and from a header layout added to
 * the ListView, parses the order from the "jsonOrder" argument, builds the adapter over the shared
 * items list and hides the content. onUserVisible then fills the header and rebuilds items from
 * order.history, inserting a date row whenever the day changes. setupViews must run first, since
 * onUserVisible relies on the order, adapter and items it creates. The receive button opens a PIN
 * entry window for shop-pickup orders.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.OrderHistoryRow;
import app.model.Order;
import app.model.OrderHistoryEntry;
import app.model.Prize;
import app.ui.ActivityHistoryAdapter;
import app.ui.OrderHistoryAdapter;
import app.util.ColorUtils;
import app.widget.ConfettiDrawable;
import com.squareup.picasso.RequestCreator;
import androidx.core.view.ViewCompat;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class OrderHistoryFragment extends BaseLocationFragment
{
    public ListView orderHistoryListView;
    public TextView dateView;
    public TextView nameView;
    public ImageView logoView;

    public TextView statusInfoView;
    public TextView prizeNameView;
    public ImageView prizeCoverView;
    public View prizeContainer;

    public View orderDataContainer;
    public TextView fullNameView;
    public TextView addressView;
    public TextView postalCodeView;
    public TextView emailView;
    public TextView telephoneView;
    public TextView commentView;
    public TextView shopView;

    public View fullNameContainer;
    public View addressContainer;
    public View postalCodeContainer;
    public View emailContainer;
    public View telephoneContainer;
    public View commentContainer;
    public View shopContainer;

    public View contentContainer;
    public Order order;

    /**
     * Rows backing the adapter; the adapter was given this instance, so it is refilled in place
     * rather than replaced.
     */
    public ArrayList<OrderHistoryRow> items;
    public OrderHistoryAdapter adapter;
    /**
     * Creation calendar of the entry that last started a date row; reset to null before each
     * rebuild.
     */
    public Calendar lastDate;

    /**
     * Natural height of dateView measured at full screen width in setupViews.
     */
    public int headerHeight;

    /**
     * Status colours resolved once in setupViews and picked per status in onUserVisible.
     */
    public int gray300Color;
    public int dullCyanColor;
    public int orangeColor;
    public int redColor;
    public int gray600Color;

    /**
     * Configures the action bar as a back-button bar titled with the order-history string, with
     * search, menu, logo and messages button shown. The built config is stored in layoutFlags.
     */
    public OrderHistoryFragment()
    {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style barConfig = builder.style;
        barConfig.type = MyActionBar.LeftButtonAction.BACK;
        barConfig.titleResId = R.string.window_order_history_title;
        barConfig.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.window_order_history;
    }

    @Override
    public void setupViews(View mainView, Bundle savedInstanceState)
    {
        // The list and orderDataContainer come from the window layout, and dateView from inside
        // orderDataContainer; every other view comes from the header layout.
        orderHistoryListView = mainView.findViewById(R.id.orderHistoryListView);
        orderDataContainer = mainView.findViewById(R.id.orderDataContainer);
        dateView = orderDataContainer.findViewById(R.id.dateView);
        // Inflated against the list for layout params but not attached; it is added as a list
        // header later in this method.
        View orderHistoryHeaderView = LayoutInflater.from(getMainActivity()).inflate(
                R.layout.order_history_header, orderHistoryListView, false);

        contentContainer = orderHistoryHeaderView.findViewById(R.id.contentContainer);
        logoView = orderHistoryHeaderView.findViewById(R.id.logoView);
        nameView = orderHistoryHeaderView.findViewById(R.id.nameView);
        statusInfoView = orderHistoryHeaderView.findViewById(R.id.orderStatusInfoView);
        prizeNameView = orderHistoryHeaderView.findViewById(R.id.prizeNameView);
        prizeCoverView = orderHistoryHeaderView.findViewById(R.id.prizeCoverView);
        prizeContainer = orderHistoryHeaderView.findViewById(R.id.prizeContainer);
        View receiveButton = orderHistoryHeaderView.findViewById(R.id.receiveButton);

        fullNameView = orderHistoryHeaderView.findViewById(R.id.fullNameView);
        addressView = orderHistoryHeaderView.findViewById(R.id.addressView);
        postalCodeView = orderHistoryHeaderView.findViewById(R.id.postalCodeView);
        emailView = orderHistoryHeaderView.findViewById(R.id.emailView);
        telephoneView = orderHistoryHeaderView.findViewById(R.id.telephoneView);
        commentView = orderHistoryHeaderView.findViewById(R.id.commentView);
        shopView = orderHistoryHeaderView.findViewById(R.id.shopView);

        fullNameContainer = orderHistoryHeaderView.findViewById(R.id.fullNameContainer);
        addressContainer = orderHistoryHeaderView.findViewById(R.id.addressContainer);
        postalCodeContainer = orderHistoryHeaderView.findViewById(R.id.postalCodeContainer);
        emailContainer = orderHistoryHeaderView.findViewById(R.id.emailContainer);
        telephoneContainer = orderHistoryHeaderView.findViewById(R.id.telephoneContainer);
        commentContainer = orderHistoryHeaderView.findViewById(R.id.commentContainer);
        shopContainer = orderHistoryHeaderView.findViewById(R.id.shopContainer);

        Context context = getMainActivity();
        gray300Color = ColorUtils.getColor(context, R.color.gray_300);
        dullCyanColor = ColorUtils.getColor(context, R.color.dull_cyan);
        orangeColor = ColorUtils.getColor(context, R.color.orange);
        redColor = ColorUtils.getColor(context, R.color.red);
        gray600Color = ColorUtils.getColor(context, R.color.gray_600);

        items = new ArrayList<>();

        // Without arguments, order stays unset and the next lines dereference it, so callers must
        // pass "jsonOrder".
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            order = Order.parse(arguments.getString("jsonOrder"));
        }

        Order order = this.order;
        // The logo starts as the company's placeholder resource; onUserVisible may replace it with
        // the loaded logo.
        logoView.setImageResource(order.company.logoPlaceholder);
        orderHistoryListView.addHeaderView(orderHistoryHeaderView);

        // The third argument tells the adapter whether the delivery address has a shop.
        adapter = new OrderHistoryAdapter(getMainActivity(), items, this.order.deliveryAddress.shop != null);
        orderHistoryListView.setAdapter(adapter);
        // The adapter also serves as the list's scroll listener.
        orderHistoryListView.setOnScrollListener(adapter);
        // Confetti background drawn behind the list, built from fixed constant arguments.
        ViewCompat.setBackground(orderHistoryListView, new ConfettiDrawable(20, 777904L, 0.2f));

        // Measures dateView at exactly the screen width with unbounded height to read its natural
        // height before layout.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getMainActivity().screenInfo.width,
                View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        dateView.measure(widthMeasureSpec, heightMeasureSpec);
        headerHeight = dateView.getMeasuredHeight();

        adapter.listener = new OrderHistoryHeaderCallback(this);

        receiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only shop-pickup orders open the PIN window. It receives the order re-serialised
                // as JSON and is set as step 1 of 1.
                if (OrderHistoryFragment.this.order != null && OrderHistoryFragment.this.order.deliveryAddress.shop != null)
                {
                    PinEntryFragment fragment = new PinEntryFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("jsonOrder", OrderHistoryFragment.this.order.toJson().toString());
                    arguments.putInt("activeStep", 1);
                    arguments.putInt("stepsNumber", 1);
                    fragment.setArguments(arguments);
                    getMainActivity().showWindow(fragment, true);
                }
            }
        });

        OrderHistoryEntry firstHistory = this.order.getFirstHistory();
        // The button is shown only for shop orders whose first history entry has status 2. A null
        // first entry hides it.
        if (this.order.deliveryAddress.shop != null && firstHistory != null && firstHistory.status == 2)
        {
            receiveButton.setVisibility(View.VISIBLE);
        }
        else
        {
            receiveButton.setVisibility(View.GONE);
        }

        // Both stay hidden until onUserVisible runs; it shows contentContainer but leaves
        // orderDataContainer hidden.
        contentContainer.setVisibility(View.GONE);
        orderDataContainer.setVisibility(View.GONE);
    }

    @Override
    public void bindViews(View mainView, Bundle savedInstanceState)
    {

    }

    @Override
    public void onUserVisible()
    {
        // Clears old rows and notifies at once, so stale rows are not shown while the list is
        // rebuilt. lastDate is reset so the rebuild starts with no current day.
        items.clear();
        adapter.notifyDataSetChanged();
        lastDate = null;

        Order order = this.order;
        contentContainer.setVisibility(View.VISIBLE);
        Company company = order.company;
        String logoUrl = company.logo.url;
        // With an empty logo URL no request is made, keeping the placeholder image set in
        // setupViews. A failed load falls back to the company's placeholder.
        if (!TextUtils.isEmpty(logoUrl))
        {
            RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(logoUrl);
            request.fit();
            request.placeholder(R.drawable.empty_drawable);
            request.error(company.logoPlaceholder);
            request.into(logoView, null);
        }

        // Taps on the logo, and below on the prize container, go to listeners built from this
        // fragment and the company or order.
        logoView.setOnClickListener(new CompanyLogoClickListener(this, company));
        nameView.setText(company.name);

        OrderHistoryEntry statusEntry = order.getFirstHistory();
        String statusText;
        if (statusEntry != null)
        {
            // The status code is converted with EnumTables.toZeroBased, and indexes 0 to 4 choose
            // a label. Any other value, or no history entry, leaves the text empty.
            switch (EnumTables.toZeroBased(statusEntry.status))
            {
                case 0:
                    statusText = getString(R.string.window_orders_adapter_order_status_rejected);
                    break;
                case 1:
                    statusText = getString(R.string.window_orders_adapter_order_status_delivered);
                    break;
                case 2:
                    statusText = getString(R.string.window_orders_adapter_order_status_received);
                    break;
                case 3:
                    statusText = getString(R.string.window_orders_adapter_order_status_sent);
                    break;
                case 4:
                    statusText = getString(R.string.window_orders_adapter_order_status_pending);
                    break;
                default:
                    statusText = "";
                    break;
            }
        }
        else
        {
            statusText = "";
        }
        statusInfoView.setText(statusText);

        OrderHistoryEntry colorEntry = order.getFirstHistory();
        int statusColor;
        if (colorEntry != null)
        {
            // Same zero-based mapping for colour: 0 red, 1 dull cyan, 2 gray 300, 3 orange. Index
            // 4 has a label but falls to the default gray 600, like unknown codes.
            switch (EnumTables.toZeroBased(colorEntry.status))
            {
                case 0:
                    statusColor = redColor;
                    break;
                case 1:
                    statusColor = dullCyanColor;
                    break;
                case 2:
                    statusColor = gray300Color;
                    break;
                case 3:
                    statusColor = orangeColor;
                    break;
                default:
                    statusColor = gray600Color;
                    break;
            }
        }
        else
        {
            statusColor = gray600Color;
        }
        statusInfoView.setTextColor(statusColor);

        prizeNameView.setText(order.prize.name);
        Prize prize = order.prize;
        // The prize image URL is requested at the clamped screen width. An empty URL skips
        // loading, and a failed load shows the prize's imageResId.
        int screenWidth = LayoutSizes.clampedScreenWidth(getMainActivity());
        String prizeImageUrl = prize.photo.getShowUrlWithWidth(screenWidth);
        if (!TextUtils.isEmpty(prizeImageUrl))
        {
            RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(prizeImageUrl);
            request.fit();
            request.placeholder(R.drawable.empty_drawable_21);
            request.error(order.prize.imageResId);
            request.into(prizeCoverView, null);
        }

        prizeContainer.setOnClickListener(new OrderPrizeClickListener(this, order));

        // A null shop means home delivery: name, address, postal code, email, telephone and
        // comment are shown, and an empty comment appears as "-". With a shop, the address, postal
        // code and comment are hidden, and the shop's address, city and country name are shown
        // instead.
        if (this.order.deliveryAddress.shop == null)
        {
            fullNameContainer.setVisibility(View.VISIBLE);
            addressContainer.setVisibility(View.VISIBLE);
            postalCodeContainer.setVisibility(View.VISIBLE);
            emailContainer.setVisibility(View.VISIBLE);
            telephoneContainer.setVisibility(View.VISIBLE);
            commentContainer.setVisibility(View.VISIBLE);
            shopContainer.setVisibility(View.GONE);

            fullNameView.setText(this.order.deliveryAddress.fullName);
            addressView.setText(this.order.deliveryAddress.address);
            postalCodeView.setText(this.order.deliveryAddress.postalCode);
            emailView.setText(this.order.deliveryAddress.email);
            telephoneView.setText(this.order.deliveryAddress.telephone);

            String comment = TextUtils.isEmpty(this.order.deliveryAddress.comment) ? "-" :
                    this.order.deliveryAddress.comment;
            commentView.setText(comment);
        }
        else
        {
            fullNameContainer.setVisibility(View.VISIBLE);
            addressContainer.setVisibility(View.GONE);
            postalCodeContainer.setVisibility(View.GONE);
            emailContainer.setVisibility(View.VISIBLE);
            telephoneContainer.setVisibility(View.VISIBLE);
            commentContainer.setVisibility(View.GONE);
            shopContainer.setVisibility(View.VISIBLE);

            fullNameView.setText(this.order.deliveryAddress.fullName);
            emailView.setText(this.order.deliveryAddress.email);
            telephoneView.setText(this.order.deliveryAddress.telephone);

            // For example, address "Main 1", city "Town" and country "Land" give "Main 1, Town,
            // Land".
            String shopAddress = this.order.deliveryAddress.shop.address + ", " +
                    this.order.deliveryAddress.shop.city + ", " +
                    this.order.deliveryAddress.shop.country.name;
            shopView.setText(shopAddress);
        }

        ArrayList<OrderHistoryEntry> parsedHistory = order.history;
        ArrayList<OrderHistoryRow> newItems = new ArrayList<>();
        for (int i = 0; i < parsedHistory.size(); i++)
        {
            OrderHistoryEntry historyEntry = parsedHistory.get(i);
            OrderHistoryRow entry;
            // For each history entry, a date row (flag true) is added before the entry row
            // whenever the day differs from lastDate. Example: entries on Mon, Mon, Tue give five
            // rows: date Mon, Mon, Mon, date Tue, Tue.
            if (ActivityHistoryAdapter.isSameDay(lastDate, historyEntry.getCreatedCalendar()))
            {
                entry = new OrderHistoryRow(historyEntry, false);
            }
            else
            {
                lastDate = historyEntry.getCreatedCalendar();
                newItems.add(new OrderHistoryRow(historyEntry, true));
                entry = new OrderHistoryRow(historyEntry, false);
            }

            newItems.add(entry);
        }

        // New rows are collected separately and added in one step. An empty history needs no
        // second notify, because the list was already cleared and notified.
        items.addAll(newItems);
        if (!items.isEmpty())
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewPrepared(View mainView)
    {
        // Scrolls back to the first row when the view is ready, skipping the call if setupViews
        // has not set the list.
        if (orderHistoryListView != null)
        {
            orderHistoryListView.smoothScrollToPosition(0);
        }
    }
}
