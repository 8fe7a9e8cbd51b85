/*
 * Lists shopping places by name and address, and makes each row's box clickable through a
 * MapMarkerClickListener that holds the adapter and the bound place.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.ShoppingPlace;
import pl.elnezo.tapon.mobile.R;

public class ShoppingPlaceAdapter extends BaseListAdapter {

    public ShoppingPlaceListener listener;

    public ShoppingPlaceAdapter(Context context, ArrayList<ShoppingPlace> data) {
        super(context, R.layout.item_select_shopping_place, data);
    }

    @Override
    public Object createViewHolder(View view) {
        return new ShoppingPlaceHolder(view);
    }

    @Override
    public void bindViewHolder(int position, Object item, Object holder, final ViewGroup parent) {
        ShoppingPlace place = (ShoppingPlace) item;
        ShoppingPlaceHolder placeHolder = (ShoppingPlaceHolder) holder;
        placeHolder.itemBoxView.setOnClickListener(null);
        placeHolder.placeNameView.setText(place.name);
        placeHolder.placeAddressView.setText(place.address);
        placeHolder.itemBoxView.setOnClickListener(new MapMarkerClickListener(this, place));
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so rows can't be told apart by id.
        return 0;
    }

    public static class ShoppingPlaceHolder {
        public View itemBoxView;
        public TextView placeNameView;
        public TextView placeAddressView;

        /**
         * itemBoxView is kept as a plain View since only its click listener is used.
         */
        public ShoppingPlaceHolder(View view) {
            this.itemBoxView = view.findViewById(R.id.itemBoxView);
            this.placeNameView = (TextView) view.findViewById(R.id.placeNameView);
            this.placeAddressView = (TextView) view.findViewById(R.id.placeAddressView);
        }
    }

    public interface ShoppingPlaceListener {

    }
}
