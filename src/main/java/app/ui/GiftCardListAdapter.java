/*
 * Binds a list of Company objects into gift card rows and, as the list's scroll listener, moves a
 * confetti background drawable. Each bind shows the company's logo, its name and its deposit
 * formatted in the company's currency, and attaches row and transfer click handlers built for that
 * company. The ConfettiDrawable is taken lazily from the parent's background during binding.
 * onScroll animates it only after that, estimating how far the list has moved from row heights
 * cached in itemHeights.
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
import app.model.Company;
import app.model.Currency;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.ConfettiDrawable;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.R;

public class GiftCardListAdapter extends BaseListAdapter implements AbsListView.OnScrollListener {

    public interface GiftCardListener {

    }

    public ConfettiDrawable headerDrawable;
    /**
     * Height of each adapter position, recorded when that position is the first visible row;
     * positions never recorded read as 0 from SparseIntArray, so the offset estimate stays low
     * until those rows have been scrolled past.
     */
    public SparseIntArray itemHeights = new SparseIntArray();
    /**
     * Scroll distance in px over which confetti progress falls from 1 to 0; it is 4000 dp,
     * converted in the constructor.
     */
    public int maxScrollRange;

    public GiftCardListener giftCardListener;

    public GiftCardListAdapter(Context context, ArrayList<Company> list) {
        super(context, R.layout.gift_card_list_item, list);
        maxScrollRange = DimensionUtils.dpToPx(4000);
    }

    @Override
    public Object createViewHolder(View view) {
        return new GiftCardHolder(view);
    }

    @Override
    public void bindViewHolder(int position, Object data, Object view, ViewGroup parent) {
        Company company = (Company) data;
        GiftCardHolder holder = (GiftCardHolder) view;

        // Captured once, from the first parent whose background is a ConfettiDrawable; until then
        // onScroll leaves the progress alone.
        if (headerDrawable == null && parent.getBackground() instanceof ConfettiDrawable)
            headerDrawable = (ConfettiDrawable) parent.getBackground();

        // Rows are recycled, so the placeholder is set first and any pending load for this
        // ImageView is cancelled, keeping a previous company's logo from arriving late.
        holder.logo.setImageResource(company.logoPlaceholder);
        SdkHolder.getInstance(getContext()).cancelRequest(holder.logo);

        // With no URL the placeholder stays; otherwise the image is fitted to the view, blank
        // while loading and the company placeholder on error.
        if (!TextUtils.isEmpty(company.logo.url)) {
            RequestCreator logoRequest = SdkHolder
                    .getInstance(getContext())
                    .load(company.logo.url);

            logoRequest.fit();
            logoRequest.placeholder(R.drawable.empty_drawable);
            logoRequest.error(company.logoPlaceholder);
            logoRequest.into(holder.logo, null);
        }

        holder.name.setText(company.name);
        holder.itemBox.setOnClickListener(new CompanyInfoClickHandler(this, company));

        CharSequence amount = NumberFormatter.formatNumber(new Currency(company.currency), company.deposit, true);
        holder.cardValue.setText(amount);

        holder.donate.setOnClickListener(new TransferClickListener(this, company));
        // The transfer button appears only when the deposit is positive.
        holder.donate.setVisibility(company.deposit > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(final AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headerDrawable != null) {
            if (totalItemCount > 0) {
                // When all rows fit on screen there is nothing to scroll, so the drawable keeps
                // its last progress.
                if (totalItemCount <= visibleItemCount) return;

                // Any exception, for example when there is no child at index 0 before layout, is
                // swallowed and the drawable keeps its last progress.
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
                    // Estimated offset: the heights of the rows above, plus their dividers, plus
                    // the part of the first row already above the top edge, where its y is
                    // negative.
                    float distance = (itemsHeight + dividerHeight * firstVisibleItem) - firstView.getY();
                    // Example: with maxScrollRange 12000 px and a 1000 px tall list, a distance of
                    // 2750 gives 0.25 and so a progress of 0.75, clamped to 0..1 and reaching 0
                    // after 11000 px; the max with 1 keeps the divisor positive.
                    float progress = distance / Math.max(maxScrollRange - listView.getHeight(), 1);
                    progress = Math.max(0, 1 - progress);
                    progress = Math.min(1, progress);

                    headerDrawable.setYProgress(progress);
                } catch (Exception ex) {

                }
            }
        }
    }

    public static class GiftCardHolder {
        public View itemBox;
        public ImageView logo;
        public TextView name;
        public TextView cardValue;
        public View donate;

        public GiftCardHolder(View view) {
            itemBox = view.findViewById(R.id.itemBoxView);
            logo = (ImageView) view.findViewById(R.id.logoView);
            name = (TextView) view.findViewById(R.id.nameView);
            cardValue = (TextView) view.findViewById(R.id.cardValueView);
            donate = view.findViewById(R.id.donateView);
        }
    }
}
