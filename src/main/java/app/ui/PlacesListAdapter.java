/*
 * Binds places into search result rows and asks for more data when the list scrolls to its end.
 * Each bind first resets the recycled row, then fills in the name, the address with city and an
 * optional distance. Only places with a company also get the industry, a gift card button, a logo
 * image and click and long-click handlers. The adapter also serves as the list's scroll listener
 * and calls endListener when a scroll state change leaves the last item visible.
 */
package app.ui;

import android.content.Context;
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
import app.model.Company;
import app.model.Place;
import app.util.Callback;
import com.squareup.picasso.RequestCreator;

public class PlacesListAdapter extends BaseListAdapter implements AbsListView.OnScrollListener {

    public interface PlaceSelectionListener { }

    public PlaceSelectionListener selectionListener;
    public Callback endListener;

    public PlacesListAdapter(Context context, ArrayList<Place> shops) {
        super(context, R.layout.search_places_item, shops);
    }

    @Override
    public Object createViewHolder(View converterView) {
        return new AdapterViewHolder(converterView);
    }

    @Override
    public void bindViewHolder(int position, Object item, Object holderObject, ViewGroup parent) {
        final Place place = (Place) item;
        AdapterViewHolder holder = (AdapterViewHolder) holderObject;

        // The row is reset first because views are recycled. Otherwise text, visibility and
        // listeners from an earlier place would stay when this place has no company.
        holder.logoView.setImageResource(place.iconResId);
        holder.industryView.setText(null);
        holder.giftCardsView.setVisibility(View.GONE);
        holder.giftCardsView.setOnClickListener(null);
        holder.itemBox.setOnClickListener(null);
        holder.itemBox.setOnLongClickListener(null);

        holder.nameView.setText(place.name);

        // place.city must be non-null, since its name is read directly.
        String addressText = place.address + ", " + place.city.name;
        holder.addressView.setText(addressText);
        // A distance of -1 hides the distance view; any other value is shown as getDistanceText
        // formats it.
        if (place.distance != -1) {
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.distanceView.setText(place.getDistanceText());
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }

        // Any pending image request for this ImageView is cancelled before a new load, so a logo
        // started for the row's previous place can't land in it.
        SdkHolder.getInstance(getContext()).cancelRequest(holder.logoView);

        Company company = place.company;

        if (company != null) {
            if (company.industry != null) {
                holder.industryView.setText(company.industry.name);
            }

            // Only a positive deposit shows the gift card button, with a click handler for this
            // place.
            if (company.deposit > 0.000000) {
                holder.giftCardsView.setVisibility(View.VISIBLE);
                holder.giftCardsView.setOnClickListener(new ShopWebClickListener(this, place));
            }


            // company.logo must be non-null whenever a company is present. An empty or null url
            // skips the load and keeps the icon resource set above.
            String logoUrl = company.logo.url;
            if (!TextUtils.isEmpty(logoUrl)) {

                // The request is resized to fit the view, shows empty_drawable while loading and
                // shows the company's own placeholder on error.
                RequestCreator request = SdkHolder.getInstance(getContext()).load(logoUrl);
                request.fit();
                request.placeholder(R.drawable.empty_drawable);
                request.error(company.logoPlaceholder);
                request.into(holder.logoView, null);
            }


            holder.itemBox.setOnClickListener(new CompanyOpenClickListener(this, place));
            holder.itemBox.setOnLongClickListener(new ListContextMenuLongClickListener(this, place));
        }

    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // do nothing
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ListAdapter adapter = view.getAdapter();
        // For example, with 20 items, a last visible position of 19 triggers the call. It fires on
        // each state change while the end is visible, so endListener can be called more than once.
        // An empty adapter never triggers it.
        if (adapter.getCount() > 0 && view.getLastVisiblePosition() >= adapter.getCount() - 1) {
            if (this.endListener != null) {
                this.endListener.call();
            }
        }
    }

    public static class AdapterViewHolder {

        public View itemBox;
        public ImageView logoView;
        public TextView nameView;
        public TextView addressView;
        public TextView industryView;
        public TextView distanceView;
        public View giftCardsView;

        public AdapterViewHolder(View view) {
            itemBox = view.findViewById(R.id.itemBoxView);
            logoView = view.findViewById(R.id.companyLogoView);
            nameView = view.findViewById(R.id.shopNameView);
            addressView = view.findViewById(R.id.shopAddressView);
            industryView = view.findViewById(R.id.industryView);
            distanceView = view.findViewById(R.id.distanceView);
            giftCardsView = view.findViewById(R.id.userHasGiftCardsView);
        }

    }
}
