/*
 * List adapter for choosing a shop. It shows each place's name, its address with the city and,
 * when known, its distance, and sends row clicks to an ActionClickListener. As the list's scroll
 * listener, it calls the loader callback whenever the scroll state changes while the last row is
 * visible, so more places can be loaded at the end.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.Place;
import app.util.Callback;
import pl.elnezo.tapon.mobile.R;

public class ShopSelectAdapter extends BaseListAdapter<Place, ShopSelectAdapter.ShopViewHolder>
        implements AbsListView.OnScrollListener {

    /**
     * Called to load more places; when null, reaching the end does nothing.
     */
    public Callback loader;
    public ShopItemListener listener;

    public ShopSelectAdapter(Context context, ArrayList<Place> items) {
        super(context, R.layout.select_shop_item, items);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public ShopViewHolder createViewHolder(View convertView) {
        return new ShopViewHolder(convertView);
    }

    @Override
    public void bindViewHolder(int position, Place item, ShopViewHolder holder, ViewGroup parent) {
        Place place = item;
        // The old listener is cleared first, and a new one bound to this place is attached at the
        // end of the bind.
        holder.itemView.setOnClickListener(null);
        holder.nameView.setText(place.name);
        String address = place.address + ", " + place.city.name;
        holder.addressView.setText(address);
        // A distance of -1 means unknown and hides the distance view; any other value is shown
        // through getDistanceText.
        if (place.distance != -1) {
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.distanceView.setText(place.getDistanceText());
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new ActionClickListener(this, place));
    }

    public static class ShopViewHolder {
        public TextView nameView, addressView, distanceView;
        public View itemView;

        public ShopViewHolder(View item) {
            // Clicks go to the inner itemBoxView, not to the row root.
            this.itemView = item.findViewById(R.id.itemBoxView);
            nameView = (TextView) item.findViewById(R.id.shopNameView);
            addressView = (TextView) item.findViewById(R.id.shopAddressView);
            distanceView = (TextView) item.findViewById(R.id.distanceView);
        }
    }

    public interface ShopItemListener {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Counts come from the list's own adapter. Example: with 20 rows, last visible position 19
        // reaches 20 - 1 and triggers the loader, which runs again on each later state change
        // while row 19 stays visible.
        ListAdapter adapter = view.getAdapter();
        // An empty list never triggers loading.
        if (adapter.getCount() > 0) {
            // load more once the last item is visible
            if (view.getLastVisiblePosition() >= adapter.getCount() - 1) {
                if (loader != null) {
                    loader.call();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
