/*
 * Binds Company rows for a ListView and gives each company a cached progress drawable for its like
 * button. It removes companies one at a time, with a slide-out animation when the row is on
 * screen. Removals that arrive while an animation runs wait in pendingRemovals.
 * processPendingRemovals clears isAnimating and feeds the next one back into animateRemove, so
 * queued removals run in arrival order. Each removal notifies the registered listener before
 * removeItem drops the company and its drawable. As the scroll listener, it also moves the
 * parent's ConfettiDrawable background, captured on first bind, in step with how far the list has
 * scrolled.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.HashMap;

import app.camera.SdkHolder;
import app.model.Company;
import app.screens.CompaniesWindow;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.LikeButton;
import pl.elnezo.tapon.mobile.views.widgets.ShapeProgressDrawable;
import com.squareup.picasso.RequestCreator;

public class CompaniesAdapter extends BaseListAdapter
        implements AbsListView.OnScrollListener {
    public static final int DEFAULT_SIZE = 0;
    /**
     * Keyed by company id, so a row's like-button drawable keeps its state across rebinds and view
     * recycling; removeItem drops the entry.
     */
    public HashMap<Long, ShapeProgressDrawable> logoDrawables;
    /**
     * Taken from the list's background in bindViewHolder; onScroll does nothing while it is null.
     */
    public ConfettiDrawable backgroundDrawable;
    public int strokeColor;
    public int strokeWidth;
    /**
     * Must be a CompaniesWindow.CompaniesListener: removeItem and animateRemove cast it to reach
     * onCompanyChanged and its window.
     */
    public CompanyChangeListener removeListener;
    public CompanyClickListener clickListener;
    // scroll range to position rise effect
    public int scrollRange;
    /**
     * True while a row's slide-out runs; animateRemove queues requests instead of removing while
     * it is set.
     */
    public boolean isAnimating = false;
    /**
     * First-in, first-out queue of companies whose removal was requested during an animation.
     */
    public final ArrayList<Company> pendingRemovals = new ArrayList<>();
    public final HashMap<Long, Integer> positionsById = new HashMap<Long, Integer>();
    /**
     * Row height in pixels, measured once from the first visible child in onScroll and then reused
     * for every row.
     */
    public int itemHeight;

    /**
     * Removes by equals and refreshes the list. On success it also drops the cached drawable and,
     * when a listener is set, shows the window's empty view if its companies list is empty or asks
     * it to reload otherwise. Returns false and changes nothing if the company was not present.
     */
    public boolean removeItem(Company item) {
        boolean deleted = items.remove(item);
        if (deleted) {
            notifyDataSetChanged();
        }
        if (deleted) {
            logoDrawables.remove(item.id);
            if (removeListener != null) {
                CompaniesWindow window = ((CompaniesWindow.CompaniesListener) removeListener).window;
                if (window.companies.isEmpty()) {
                    window.emptyContainer.setVisibility(View.VISIBLE);
                } else {
                    window.requestCompanies();
                }
            }
        }
        return deleted;
    }

    /**
     * Looks the company up by id rather than by reference, so another instance with the same id
     * still matches; position stays -1 when none does, which fails every range check below and
     * removes nothing.
     */
    public void animateRemove(final ListView listView, final Company item) {
        if (!isAnimating) {
            int position = -1;
            for (int i = 0; i < getCount(); i++) {
                Company company = (Company) getItem(i);
                if (company.id == item.id) {
                    position = i;
                    break;
                }
            }
            // from and to are adapter positions; position - from turns a visible position into a
            // child index.
            int from = listView.getFirstVisiblePosition();
            int to = listView.getLastVisiblePosition();
            // A visible row slides off to the left over 600 ms. RemovalAnimationListener finishes
            // the job, so this path returns before draining the queue.
            if (position >= from && position <= to) {
                final View view = listView.getChildAt(position - from);
                if (view != null) {
                    if (removeListener != null) {
                        ((CompaniesWindow.CompaniesListener) removeListener)
                                .onCompanyChanged((Company) items.get(position));
                    }
                    isAnimating = true;
                    // Disabling the list blocks touch input on rows while this one slides away.
                    listView.setEnabled(false);
                    final CompanyViewHolder viewHolderTag = (CompanyViewHolder) view.getTag();
                    // Hidden only for the slide; bindViewHolder makes it visible again when the
                    // view is rebound.
                    viewHolderTag.likeButton.setVisibility(View.INVISIBLE);
                    // Transient state keeps the ListView from recycling this child for another row
                    // while it is being moved.
                    ViewCompat.setHasTransientState(view, true);
                    view.animate()
                            .x(-view.getWidth())
                            .setDuration(600)
                            .setListener(new RemovalAnimationListener(this, view, listView))
                            .start();
                    return;
                } else {
                    // The position is inside the visible range but has no child view, so the
                    // company is removed without animation.
                    if (position >= 0 && position < getCount()) {
                        if (removeListener != null) {
                            ((CompaniesWindow.CompaniesListener) removeListener)
                                    .onCompanyChanged((Company) items.get(position));
                        }
                        removeItem((Company) items.get(position));
                    }
                }
            } else {
                if (position >= 0 && position < getCount()) {
                    if (removeListener != null) {
                        ((CompaniesWindow.CompaniesListener) removeListener)
                                .onCompanyChanged((Company) items.get(position));
                    }
                    // Keep the first child's pixel offset so the list can be re-anchored after the
                    // removal.
                    int top = 0;
                    View firstItemView = listView.getChildAt(0);
                    if (firstItemView != null) {
                        top = firstItemView.getTop();
                    }
                    removeItem((Company) items.get(position));
                    // Removing a row above the screen shifts every visible position down by one;
                    // for example with from = 5 and position = 2, setSelectionFromTop(4, top)
                    // keeps the same row at the same offset instead of letting the content jump.
                    if (position < from) {
                        listView.setSelectionFromTop(from - 1, top);
                    }
                }
            }
            // Non-animated paths reach here, so the next queued removal, if any, starts at once.
            processPendingRemovals(listView);
        } else {
            pendingRemovals.add(item);
        }
    }

    /**
     * Clears the flag first so the call to animateRemove proceeds instead of re-queueing. It takes
     * only the head of the queue, and each non-animated removal calls back here, so the queue
     * drains until it is empty or a visible row starts animating.
     */
    public final void processPendingRemovals(ListView listView) {
        isAnimating = false;
        if (!pendingRemovals.isEmpty()) {
            final Company item = pendingRemovals.get(0);
            pendingRemovals.remove(item);
            animateRemove(listView, item);
        }
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids let the ListView match rows to companies by id across data changes.
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Falls back to 0 when no company can be read at that position, such as an index outside
        // the list.
        try {
            return ((Company) items.get(position)).id;
        } catch (Exception ignored) {
        }
        return 0;
    }

    @Override
    public Object createViewHolder(View rowView) {
        return new CompanyViewHolder(rowView);
    }

    @Override
    public void bindViewHolder(int position, Object itemObj, Object holderObj, ViewGroup parentView) {
        final Company item = (Company) itemObj;
        final CompanyViewHolder holder = (CompanyViewHolder) holderObj;
        // Captured once, from the first bind whose parent has a ConfettiDrawable background.
        if (backgroundDrawable == null && parentView.getBackground() instanceof ConfettiDrawable) {
            backgroundDrawable = (ConfettiDrawable) parentView.getBackground();
        }
        // The placeholder goes in first, so it stays when the logo URL is empty and shows until a
        // download finishes.
        holder.logoView.setImageResource(item.logoPlaceholder);
        holder.nameView.setText(item.name);
        holder.industryView.setText(item.industry != null ? item.industry.name : "");
        ShapeProgressDrawable drawable = logoDrawables.get(item.id);
        if (drawable == null) {
            drawable = new ShapeProgressDrawable(strokeWidth, strokeColor, ShapeProgressDrawable.IndicatorState.STROKE);
            logoDrawables.put(item.id, drawable);
        }
        // Undo the x offset and hidden like button that a slide-out leaves on a recycled view.
        holder.rootView.setX(0);
        holder.likeButton.setVisibility(View.VISIBLE);
        holder.likeButton.setDrawable(drawable);
        // load image to imageView
        String logoLink = item.logo.url;
        // Cancel any pending load aimed at this recycled ImageView so an earlier row's logo cannot
        // land in it.
        SdkHolder.getInstance(getContext()).cancelRequest(holder.logoView);
        if (!TextUtils.isEmpty(logoLink)) {
            RequestCreator imageRequest = SdkHolder.getInstance(getContext()).load(logoLink);
            // Picasso request: scale to the view's size, show a blank drawable while loading and
            // the company placeholder on failure.
            imageRequest.fit();
            imageRequest.placeholder(R.drawable.empty_drawable);
            imageRequest.error(item.logoPlaceholder);
            imageRequest.into(holder.logoView, null);
        }
        // add listener
        holder.likeButton.setOnClickListener(
                new LikeClickListener(this, parentView, item));
        holder.rootView.setOnClickListener(
                new app.ui.CompanyClickListener(this, parentView, item));
    }

    public CompaniesAdapter(Context context, ArrayList<Company> list) {
        super(context, R.layout.companies_item, list);
        logoDrawables = new HashMap<>();
        strokeColor = ColorUtils.getColor(getContext(), R.color.tree_poppy);
        // Stroke width is 3 dp and scrollRange is 4000 dp, both converted to pixels for the
        // current display.
        strokeWidth = DimensionUtils.dpToPx(3);
        scrollRange = DimensionUtils.dpToPx(4000);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        ListAdapter listAdapter = absListView.getAdapter();
        if (listAdapter.getCount() > 0) {
            absListView.getLastVisiblePosition();
            listAdapter.getCount();
        }
    }

    /**
     * Maps scroll distance to a vertical progress for the background: 1 at the top, falling to 0
     * once the content has risen by scrollRange minus the list height. It runs only when there are
     * more rows than fit on screen.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (backgroundDrawable != null && totalItemCount > 0) {
            if (totalItemCount > visibleItemCount) {
                try {
                    View firstVisibleView = view.getChildAt(0);
                    // init item height
                    if (Float.isNaN(itemHeight) || itemHeight == 0) {
                        itemHeight = firstVisibleView.getHeight();
                    }
                    int dividerHeight = view instanceof ListView ? ((ListView) view).getDividerHeight() : 0;
                    float start = firstVisibleView.getY();
                    // Pixels scrolled so far: whole rows above the first visible one plus the part
                    // of that child above the top, since its y is zero or negative. For example,
                    // itemHeight 200, divider 2, firstVisibleItem 3 and y -50 give 606 + 50 = 656.
                    // With a range of 10000 px, progress is 0.0656 and the background gets 0.9344.
                    float allContentRiseHeight = (itemHeight + dividerHeight) * firstVisibleItem - start;
                    float range = scrollRange - view.getHeight();
                    float progress = allContentRiseHeight / Math.max(range, 1); // prevent divide by 0
                    // Clamped to 0..1, so scrolling past the range holds the background at 0.
                    backgroundDrawable.setYProgress(Math.min(Math.max(0, 1 - progress), 1));
                } catch (Exception ignored) {
                }
            }
        }
    }

    public interface CompanyClickListener {
    }

    /**
     * Declares no methods; callers reach the concrete CompaniesWindow.CompaniesListener through a
     * cast instead.
     */
    public interface CompanyChangeListener {

    }

    /**
     * Caches a row's child views, found once per inflated row, so binding avoids repeated lookups.
     */
    public static class CompanyViewHolder {
        public View rootView;
        public ImageView logoView;
        public TextView nameView;
        public TextView industryView;
        public LikeButton likeButton;

        public CompanyViewHolder(View rowView) {
            rootView = rowView;
            logoView = rowView.findViewById(R.id.companyLogoView);
            nameView = rowView.findViewById(R.id.companyNameView);
            industryView = rowView.findViewById(R.id.companyIndustryView);
            likeButton = rowView.findViewById(R.id.likeIconView);
        }
    }
}
