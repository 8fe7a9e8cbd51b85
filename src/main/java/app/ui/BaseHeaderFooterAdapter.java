/*
 * A RecyclerView adapter base that shows a list of items between extra header and footer views,
 * with positions laid out as headers first, then items, then footers. Position arithmetic in
 * getItem, getItemViewType and getItemId maps each position to one of these three parts. Header
 * and footer holders are built here by wrapping the stored views in FrameLayouts, while subclasses
 * create and bind item rows and supply stable ids. ItemLocator and ItemClickHandler turn a click
 * on a row back into its item at click time, and ignore header and footer rows.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseHeaderFooterAdapter<T, H extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemProvider<T> {
    public Context context;
    public ArrayList<T> items;
    public ArrayList<View> headerViews;
    public ArrayList<View> footerViews;

    public BaseHeaderFooterAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;

        headerViews = new ArrayList<View>();
        footerViews = new ArrayList<View>();
    }

    public final int itemCount() {
        return items.size();
    }

    public final int footerCount() {
        return footerViews.size();
    }

    /**
     * Unlike the other two counts this one is not final, so a subclass can override it; every
     * offset in this class reads headerCount() rather than headerViews directly.
     */
    public int headerCount() {
        return headerViews.size();
    }

    @Override
    public int getItemCount() {
        return itemCount() + headerCount() + footerCount();
    }

    @Override
    public long getItemId(int position) {
        // Item rows use the subclass's stable id. Example with 2 headers, 3 items and 1 footer (6
        // positions): position 0 gives Long.MAX_VALUE - 99, position 1 gives Long.MAX_VALUE - 98,
        // and position 5 is footer index 0, giving Long.MAX_VALUE - 198. Positions outside all
        // three parts give 0.
        T item = getItem(position);
        if (item != null) {
            return stableIdOf(item);
        } else if (headerCount() > 0 && position >= 0 && position < headerCount()) {
            // header ids are taken from just below Long.MAX_VALUE
            return Long.MAX_VALUE - 99 + position;
        } else if (footerCount() > 0 && position >= headerCount() + itemCount()) {
            return Long.MAX_VALUE - 198 + (position - (getItemCount() - footerCount()));
        }
        return 0;
    }

    public abstract long stableIdOf(T item);

    @Override
    public int getItemViewType(int position) {
        // View types are 100 plus the header index, 200 plus the footer index, and 0 for every
        // item row. With 2 headers and 3 items, position 1 is type 101 and position 5 is type 200
        // + (5 - 2 - 3) = 200. onCreateViewHolder relies on these ranges.
        if (headerCount() > 0 && position < headerCount()) {
            return 100 + position;
        }
        if (footerCount() > 0 && position >= headerCount() + itemCount()) {
            return 200 + (position - headerCount() - itemCount());
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders also reach this method, and getItem returns null for them, so
        // isBindable has to reject them before the unchecked cast to H.
        if (isBindable(holder)) {
            bindItem(position, getItem(position), (H) holder);
        }
    }

    public abstract boolean isBindable(RecyclerView.ViewHolder holder);
    public abstract void bindItem(int position, T item, H holder);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= 200 && viewType < 299) {
            FrameLayout view = new FrameLayout(parent.getContext());
            view.setClipToPadding(false);
            view.setClipChildren(false);
            view.setLayoutParams(createLayoutParams(parent));
            // Turns the view type back into a footer index, so type 200 reads footerViews.get(0).
            int index = viewType - 200;
            if (index >= 0 && index < footerViews.size()) {
                View footer = footerViews.get(index);
                // A View can have only one parent, and addView throws if it still has one. A
                // footer reused for a new holder is therefore first removed from the FrameLayout
                // that held it.
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footer.getParent()).removeAllViews();
                }
                view.addView(footer);
            }
            return new HeaderViewHolder(view);
        }
        if (viewType >= 100 && viewType < 199) {
            FrameLayout view = new FrameLayout(parent.getContext());
            view.setClipToPadding(false);
            view.setClipChildren(false);
            view.setLayoutParams(createLayoutParams(parent));
            // Same unwrapping for headers: type 100 reads headerViews.get(0).
            int index = viewType - 100;
            if (index >= 0 && index < headerViews.size()) {
                View header = headerViews.get(index);
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeAllViews();
                }
                view.addView(header);
            }
            return new FooterViewHolder(view);
        }
        // Any other type, including the item type 0, goes to the subclass. The cast holds because
        // the parent passed here is the RecyclerView itself.
        return createItemViewHolder((RecyclerView) parent);
    }

    public ViewGroup.LayoutParams createLayoutParams(ViewGroup parent) {
        // The wrapper width is the parent's inner width at creation time. For example, a 1080 px
        // parent with 16 px padding on each side gives 1048 px; the height follows the header or
        // footer content.
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        return new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(RecyclerView parent);

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(FrameLayout itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(FrameLayout itemView) {
            super(itemView);
        }
    }

    @Override
    public T getItem(int position) {
        // Returns null for header and footer positions; otherwise the index is shifted by the
        // header count, so with 2 headers position 2 reads items.get(0).
        return (position < headerCount())
                ? null
                : ((position < getItemCount() - footerCount()) ? items.get(position - headerCount()) : null);
    }

    /**
     * Finds the item behind a row view by asking RecyclerView for that view's current adapter
     * position, so the result stays correct after rows move.
     */
    public static class ItemLocator<T> {
        public ItemProvider<T> adapter;
        public RecyclerView recyclerView;
        public View itemView;

        public ItemLocator(ItemProvider<T> adapter, RecyclerView recyclerView, View itemView) {
            this.adapter = adapter;
            this.recyclerView = recyclerView;
            this.itemView = itemView;
        }

        public T resolveItem() {
            int position = recyclerView.getChildAdapterPosition(itemView);
            // NO_POSITION (a detached or removed view) and header or footer positions both give
            // null.
            return position != RecyclerView.NO_POSITION ? adapter.getItem(position) : null;
        }
    }

    /**
     * Click and long-click listener for rows. Subclasses override onItemClick and onItemLongClick,
     * which run only when the clicked row currently holds an item.
     */
    public static class ItemClickHandler<T> implements View.OnClickListener, View.OnLongClickListener {
        public ItemLocator<T> locator;

        public ItemClickHandler(ItemLocator<T> locator) {
            this.locator = locator;
        }

        public void onItemClick(View view, T item) {

        }

        public boolean onItemLongClick(View view, T item) {
            return false;
        }

        @Override
        public void onClick(View view) {
            T item = locator.resolveItem();
            if (item != null) {
                onItemClick(view, item);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            T item = locator.resolveItem();
            if (item != null) {
                return onItemLongClick(view, item);
            }
            // Returning false leaves long clicks on headers, footers and detached rows unconsumed.
            return false;
        }
    }
}
