/*
 * Adapts a list of company newsletter categories into a RecyclerView grid, with optional header
 * and footer views before and after the items. Adapter positions are laid out as headers first,
 * then items, then footers. getItemViewType, getItemId, getItemAt and onCreateViewHolder all share
 * that layout. Item cells are square. Their background is the item's own color or a checkerboard,
 * and they show a logo loaded by URL or else the name text. Tapping a cell opens the company's
 * newsletter screen. Tapping the heart sends an async favourite toggle, guarded by the item's flag
 * and the fragment's likeInProgress so only one toggle runs at a time.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import app.camera.SdkHolder;
import com.squareup.picasso.RequestCreator;
import app.model.ItemCategory;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.screens.BaseLocationFragment;
import app.screens.CompaniesNewslettersFragment;
import app.screens.CompaniesPagerListener;
import app.screens.CompanyNewslettersFragment;
import app.screens.FavoriteToggleCallback;
import app.screens.ScaleBackAnimatorListener;
import app.util.ColorUtils;
import app.util.DimensionUtils;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.LikeButton;
import pl.elnezo.tapon.mobile.views.widgets.ShapeProgressDrawable;

public class CompanyNewsletterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Outlines every item cell with a 1dp stroke rectangle drawn over the children. Header and
     * footer children are skipped because getItemAt returns null for their positions.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {

        public Paint paint;
        public Rect tempRect = new Rect();

        public DividerItemDecoration() {
            super();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(-1381653);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DimensionUtils.dpToPx(1));
        }

        /**
         * Runs only when this adapter is attached, because it asks the adapter for items by
         * adapter position. Translation is added to each child's bounds so the outline follows
         * cells while they animate.
         */
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildCount() == 0 || !(parent.getAdapter() instanceof CompanyNewsletterAdapter)) {
                return;
            }

            CompanyNewsletterAdapter adapter = (CompanyNewsletterAdapter)parent.getAdapter();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    ItemCategory item = adapter.getItemAt(position);
                    if (item == null) {
                        continue;
                    }

                    // With a half width of zero the rectangle matches the child's bounds exactly.
                    // The stroke is centred on that edge, so half of it falls outside the cell.
                    float dividerHalfWidth = 0;
                    float left = child.getLeft() + child.getTranslationX() - dividerHalfWidth;
                    int right = (int)(child.getRight() + child.getTranslationX() + dividerHalfWidth);
                    int top = (int)(child.getTop() + child.getTranslationY() - dividerHalfWidth);
                    int bottom = (int)(child.getBottom() + child.getTranslationY() + dividerHalfWidth);

                    tempRect.set((int)left, top, right, bottom);

                    c.drawRect(tempRect, paint);
                }
            }
        }
    }

    /**
     * Caches the item cell's child views. itemView is stored again here so the bind code can reach
     * it with a concrete type.
     */
    public static class NewsletterViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public View itemBox;
        public TextView nameView;
        public ImageView logoView;
        public LikeButton likeButton;

        public NewsletterViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemBox = itemView.findViewById(R.id.itemBoxView);
            nameView = (TextView)itemView.findViewById(R.id.nameView);
            logoView = (ImageView)itemView.findViewById(R.id.logoView);
            likeButton = (LikeButton)itemView.findViewById(R.id.likeIconView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(FrameLayout itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(FrameLayout itemView) {
            super(itemView);
        }
    }

    /**
     * Finds the item behind a view at the moment of the call, not at bind time. A click therefore
     * still gets the right item after inserts or removals have shifted positions.
     */
    public static class ItemLocator<T> {
        public ItemProvider<T> itemGetter;
        public RecyclerView recyclerView;
        public View itemView;

        public ItemLocator(ItemProvider<T> itemGetter, RecyclerView recyclerView, View itemView) {
            this.itemGetter = itemGetter;
            this.recyclerView = recyclerView;
            this.itemView = itemView;
        }

        /**
         * Returns null while the view has no adapter position, for example during a pending layout
         * or after removal.
         */
        public T findItem() {
            int position = recyclerView.getChildAdapterPosition(itemView);
            return position != RecyclerView.NO_POSITION ? itemGetter.getItem(position) : null;
        }
    }

    /**
     * Base listener that resolves the clicked item through its locator. It hands the item to
     * onItemClick only when one is found. Long clicks resolve the item but return false, so the
     * event is not consumed.
     */
    public static class ClickHandler<T> implements View.OnClickListener, View.OnLongClickListener {
        public ItemLocator<T> locator;

        public ClickHandler(ItemLocator<T> locator) {
            this.locator = locator;
        }

        /**
         * No-op by default; the anonymous subclasses in onCreateViewHolder override it.
         */
        public void onItemClick(View v, T item) {

        }

        @Override
        public void onClick(View v) {
            final T item = locator.findItem();
            if (item != null) {
                onItemClick(v, item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            T item = locator.findItem();
            return false;
        }
    }

    public interface ItemClickListener {

    }

    /**
     * The caller's list itself is kept, so changes the caller makes to it show here after a notify
     * call.
     */
    public ArrayList<ItemCategory> items;
    public ArrayList<View> headers;
    public ArrayList<View> footers;
    public Context context;
    /**
     * Both click handlers cast this to CompaniesPagerListener, so any other implementation fails
     * with a ClassCastException on click.
     */
    public ItemClickListener listener;
    /**
     * Pixel size applied to both the width and the height of every item cell, which makes the
     * cells square.
     */
    public int itemSize;
    /**
     * Used only to compute the checkerboard background. Zero is treated as one column.
     */
    public int columns;
    public int activeColor;
    public int inactiveColor;

    public CompanyNewsletterAdapter(Context context, ArrayList<ItemCategory> items, int itemSize, int columns) {
        super();
        this.context = context;
        this.items = items;
        this.headers = new ArrayList<>();
        this.footers = new ArrayList<>();
        this.itemSize = itemSize;
        this.columns = columns;
        this.activeColor = ColorUtils.getColor(context, R.color.orange);
        this.inactiveColor = -1381653;
    }

    public final int getItemListSize() {
        return items.size();
    }

    public final int getFooterCount() {
        return footers.size();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /**
     * Converts an adapter position to an index in the item list. For example, with 2 headers and 5
     * items, positions 2 to 6 map to items 0 to 4, and every other position gives null.
     */
    public final ItemCategory getItemAt(int position) {
        if (position >= getHeaderCount() && position < getHeaderCount() + getItemListSize()) {
            return items.get(position - getHeaderCount());
        }
        return null;
    }

    /**
     * Example with 2 headers, 5 items and 1 footer: position 1 gets the header constant plus 1,
     * and position 7 gets the footer constant plus 0. Positions 2 to 6 use the hash code of the
     * item's identificator. Any other position gets 0.
     */
    @Override
    public long getItemId(int position) {
        int listSize = getItemListSize();
        // headers and footers get fixed id ranges near Long.MAX_VALUE
        return getHeaderCount() > 0 && position >= 0 && position < getHeaderCount() ? 9223372036854775708L + position :
                (getFooterCount() > 0 && position >= getHeaderCount() + listSize ? 9223372036854775609L + (position - (getHeaderCount() + listSize)) :
                        (getItemAt(position) != null ? getItemAt(position).identificator.hashCode() : 0));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int actualPosition) {
        // Only item cells are bound. Header and footer holders already hold their views from
        // creation.
        if (holder instanceof NewsletterViewHolder) {
            final ItemCategory item = getItemAt(actualPosition);
            if (item != null) {
                NewsletterViewHolder viewHolder = (NewsletterViewHolder)holder;
                // Every part of the cell is set again on each bind because holders are recycled.
                // The like button's animation is cancelled and its scale reset to 1, since a
                // reused view may still be partway through the 1.5x like animation.
                viewHolder.itemView.getLayoutParams().width = itemSize;
                viewHolder.itemView.getLayoutParams().height = itemSize;

                int color;
                if (TextUtils.isEmpty(item.color)) {
                    // checkerboard background for items without their own color
                    int x = actualPosition % Math.max(columns, 1);
                    int y = actualPosition / Math.max(columns, 1);
                    color = ((x % 2) == (y % 2) ? Color.WHITE : -1443084);
                } else {
                    try {
                        int c;
                        // Color names and hex strings go through parseColor. If that throws, the
                        // string is read as a decimal integer. If both fail, the outer catch falls
                        // back to black.
                        try {
                            c = Color.parseColor(item.color);
                        } catch (Exception e) {
                            c = Integer.parseInt(item.color);
                        }
                        // Forcing the alpha byte to full makes a plain decimal RGB value opaque.
                        // Without it, a value such as 16711680 would have zero alpha and stay
                        // invisible.
                        color = 0xFF000000 | c;
                    } catch (Exception e) {
                        color = Color.BLACK;
                    }

                }
                // After the background, the like button's colour and style follow from the item. A
                // flagged item, whose toggle is still in flight, shows progress. A favourite shows
                // filled, and any other item an outline. The item is stored as the button's tag.
                viewHolder.itemView.setBackgroundColor(color);

                ((NewsletterViewHolder)holder).likeButton.animate().cancel();
                ((NewsletterViewHolder)holder).likeButton.setScaleX(1f);
                ((NewsletterViewHolder)holder).likeButton.setScaleY(1f);
                ((NewsletterViewHolder)holder).likeButton.stopProgress();
                ((NewsletterViewHolder)holder).likeButton.setStyle(ShapeProgressDrawable.ShapeType.HEART);
                ((NewsletterViewHolder)holder).likeButton.setColor(item.flag || item.isFavourite ? activeColor : inactiveColor);
                ((NewsletterViewHolder)holder).likeButton.setState(item.flag ? ShapeProgressDrawable.IndicatorState.PROGRESS : (item.isFavourite ? ShapeProgressDrawable.IndicatorState.FILL : ShapeProgressDrawable.IndicatorState.STROKE));
                ((NewsletterViewHolder)holder).likeButton.setTag(item);

                ((NewsletterViewHolder)holder).nameView.setText(item.itemName);

                // Caps the requested logo width, for example an itemSize of 1080 asks for an
                // 800-pixel-wide image.
                final int DESIRED_LOGO_SIZE = Math.min(itemSize, 800);

                final String imageUrl = item.logo.getShowUrlWithWidth(DESIRED_LOGO_SIZE);

                // Cancels any load still targeting this recycled ImageView. Without this, a slow
                // earlier request could put another item's logo into the cell.
                SdkHolder.getInstance(context).cancelRequest(((NewsletterViewHolder)holder).logoView);
                // The name is hidden while a logo URL exists and is shown only when there is none.
                // Both the placeholder and the error image are the empty drawable, so a failed
                // load leaves the cell blank.
                if (!TextUtils.isEmpty(imageUrl)) {
                    ((NewsletterViewHolder)holder).nameView.setVisibility(View.GONE);

                    RequestCreator imageRequest = SdkHolder.getInstance(context).load(imageUrl);
                    imageRequest.placeholder(R.drawable.empty_drawable);
                    imageRequest.error(R.drawable.empty_drawable);
                    imageRequest.into(((NewsletterViewHolder)holder).logoView, new LogoLoadCallback(this, (NewsletterViewHolder)holder));
                } else {
                    ((NewsletterViewHolder)holder).nameView.setVisibility(View.VISIBLE);
                    ((NewsletterViewHolder)holder).logoView.setImageResource(R.drawable.empty_drawable);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return getItemListSize() + getHeaderCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;

        if (getHeaderCount() > 0) {
            if (position < getHeaderCount()) {
                type = 100 + position;
            }
        }

        if (getFooterCount() > 0) {
            if (position >= getHeaderCount() + getItemListSize()) {
                type = 200 + (position - getHeaderCount() - getItemListSize());
            }
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view;
        RecyclerView.ViewHolder vh;

        // Footer and header types each get a FrameLayout as wide as the RecyclerView's content
        // area. The stored view is found again from the type number and placed inside it. Clipping
        // is turned off so the view can draw outside the container.
        if (viewType >= 200 && viewType < 299) {
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setClipToPadding(false);
            container.setClipChildren(false);
            container.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (viewType - 200 >= 0 &&
                    viewType - 200 < footers.size()) {
                View footer = footers.get(viewType - 200);
                // A view can have only one parent. Clearing the old container lets the same stored
                // view move into a newly created holder, because addView throws if the view is
                // still attached elsewhere.
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup)footer.getParent()).removeAllViews();
                }
                container.addView(footer);
            }
            vh = new FooterViewHolder(container);
        } else if (viewType >= 100 && viewType < 199) {
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setClipToPadding(false);
            container.setClipChildren(false);
            container.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (viewType - 100 >= 0 &&
                    viewType - 100 < headers.size()) {
                View footer = headers.get(viewType - 100);
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup)footer.getParent()).removeAllViews();
                }
                container.addView(footer);
            }
            vh = new HeaderViewHolder(container);
        } else {
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_company_newsletters, parent, false);
            vh = new NewsletterViewHolder(view);

            // One locator is shared by both click handlers of this holder. It reads the position
            // from the holder's root view when each click happens.
            ItemLocator<ItemCategory> locator = new ItemLocator<>(new ItemProvider<ItemCategory>() {
                @Override
                public ItemCategory getItem(int position) {
                    return getItemAt(position);
                }
            }, (RecyclerView)parent, ((NewsletterViewHolder)vh).itemView);

            ((NewsletterViewHolder)vh).itemBox.setOnClickListener(new ClickHandler<ItemCategory>(locator) {
                // Opens the newsletter screen for the tapped company. The screen gets the
                // company's identificator and the serialized item as arguments, and is shown
                // through the fragment's main activity.
                @Override
                public void onItemClick(View v, final ItemCategory item) {
                    if (listener != null) {
                        BaseLocationFragment fragment = ((CompaniesPagerListener)listener).fragment;
                        CompanyNewslettersFragment newslettersFragment = new CompanyNewslettersFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("companyId", item.identificator);
                        bundle.putSerializable("companyNewsletter", item);
                        newslettersFragment.setArguments(bundle);
                        fragment.getMainActivity().showWindow(newslettersFragment, true);
                    }
                }
            });
            ((NewsletterViewHolder)vh).likeButton.setOnClickListener(new ClickHandler<ItemCategory>(locator) {
                @Override
                public void onItemClick(View v, final ItemCategory item) {
                    if (listener != null) {
                        CompaniesPagerListener listener = ((CompaniesPagerListener)CompanyNewsletterAdapter.this.listener);
                        // A new toggle starts only when no like request is running in the fragment
                        // and this item has no request of its own in flight. Taps made during a
                        // request are ignored.
                        if (!listener.fragment.likeInProgress && !item.flag) {
                            if (v instanceof LikeButton) {
                                ((LikeButton)v).progressDrawable.changeState(ShapeProgressDrawable.IndicatorState.PROGRESS);
                                v.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200L).setInterpolator(new OvershootInterpolator()).setListener(new ScaleBackAnimatorListener(listener, v)).start();
                            }

                            CompaniesNewslettersFragment fragment = listener.fragment;
                            // Both guards are set before the async call so that a second tap
                            // arriving before the response is rejected. The next bind also draws
                            // the item in its progress state.
                            fragment.likeInProgress = true;
                            item.flag = true;
                            ApiClient apiClient = fragment.getMainActivity().requestQueue;
                            String identificator = item.identificator;
                            // Asks for the opposite of the current favourite state. Parameters are
                            // sent as strings, for example "state" becomes "true" when the item is
                            // not yet a favourite.
                            boolean state = !item.isFavourite;
                            HashMap<String, String> params = new HashMap<>();
                            params.put("identificator", String.valueOf(identificator));
                            params.put("state", String.valueOf(state));
                            apiClient.executeAsync(new ApiRequest("Newsletter/Company/markAsFavourite", params, null, null),
                                    new FavoriteToggleCallback(fragment, fragment, item, v));
                        }
                    }
                }
            });
        }
        return vh;
    }

}
