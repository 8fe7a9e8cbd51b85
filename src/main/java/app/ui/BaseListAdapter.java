/*
 * Adapts an ArrayList to an Android list view. The layout for each row is chosen by view type, and
 * a holder built by the subclass is cached in each row's tag, so reused rows skip inflation and
 * lookups. Subclasses supply createViewHolder and bindViewHolder, and they override
 * getItemViewType when the map has more than one type.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/** Base class for list adapters with multiple view types & holders support */
public abstract class BaseListAdapter<T, H> extends BaseAdapter {

    /**
     * The weak reference keeps the adapter from holding the context alive, so getContext can
     * return null once it is collected.
     */
    public WeakReference<Context> contextRef;
    public LayoutInflater inflater;
    public ArrayList<T> items;
    public HashMap<Integer, Integer> typeLayouts;

    public BaseListAdapter(Context context, int layoutId, ArrayList<T> items) {
        // The single-layout form maps view type 0 to the given layout.
        this(context, new HashMap<Integer, Integer>(){{put(0, layoutId);}}, items);
    }

    public BaseListAdapter(Context context, HashMap<Integer, Integer> layoutIds, ArrayList<T> items) {
        this.contextRef = new WeakReference<>(context);
        this.typeLayouts = layoutIds;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return this.contextRef.get();
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final T getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        // BaseAdapter requires getItemViewType to return values from 0 up to this count minus one.
        return this.typeLayouts.size();
    }

    @Override
    public final View getView(int position, View container, ViewGroup parent) {
        H viewHolder;
        if (container == null) { // new view holder

            int viewType = this.getItemViewType(position);
            // Unboxing throws if the view type has no entry in the map.
            int layoutId = this.typeLayouts.get(viewType);
            container = this.inflater.inflate(layoutId, parent, false);
            viewHolder = this.createViewHolder(container);
            container.setTag(viewHolder);
        } else {
            // A reused view is assumed to carry the holder set when it was inflated.
            viewHolder = (H)container.getTag();
        }
        // get the data item
        T item = null;
        // An out-of-range position or a null list binds a null item.
        if (this.items != null && position >= 0 && position < this.items.size()) {
            item = this.items.get(position);
        }
        this.bindViewHolder(position, item, viewHolder, parent);
        return container;
    }

    public abstract H createViewHolder(View root);
    public abstract void bindViewHolder(int pos, T item, H holder, ViewGroup root);

}
