/*
 * Shows level-profit cards with cover images. The adapter also acts as the list's scroll listener.
 * It asks for more data near the end of the list and maps the scroll offset onto the progress of a
 * confetti background drawable. The drawable is taken from the list's background on the first
 * bind, and until then the scroll progress does nothing.
 */
package app.ui;

import android.content.Context;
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

import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.model.LevelProfit;
import app.util.Callback;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;

import com.squareup.picasso.RequestCreator;

import pl.elnezo.tapon.mobile.R;

public class ProfitListAdapter extends BaseListAdapter implements AbsListView.OnScrollListener {

  public Callback loadMoreListener;
  public ItemClickListener itemListener;

  /**
   * Row heights by adapter position, recorded as each row becomes the first visible one; onScroll
   * sums them to estimate the scroll offset.
   */
  public SparseIntArray itemHeights = new SparseIntArray();

  public ConfettiDrawable progressDrawable;
  public int maxScrollHeight;
  public int imageWidth;

  public ProfitListAdapter(Context context, ArrayList<LevelProfit> items) {
    super(context, R.layout.profit_item, items);
    // The scroll distance that the full background progress is spread over.
    maxScrollHeight = DimensionUtils.dpToPx(4000);
    imageWidth = LayoutSizes.clampedScreenWidth(getContext());
  }

  @Override
  public Object createViewHolder(View view) {
    return new ProfitListAdapter.ViewHolder(view);
  }

  @Override public void bindViewHolder(int position, Object item, Object holder, ViewGroup parent) {
    LevelProfit card = (LevelProfit) item;
    ProfitListAdapter.ViewHolder vh = (ProfitListAdapter.ViewHolder) holder;

    // The list's background is checked on each bind until a ConfettiDrawable is found.
    if (progressDrawable == null && parent.getBackground() instanceof ConfettiDrawable) {
      progressDrawable = (ConfettiDrawable) parent.getBackground();
    }

    // The card's placeholder is set first, so a card with no photo URL still shows an image and a
    // recycled view drops the previous card's cover.
    vh.cover.setImageResource(card.placeholderDrawable);
    vh.description.setText(card.name + " - " + card.description);

    String url = card.photo.getShowUrlWithWidth(imageWidth);
    SdkHolder.getInstance(getContext()).cancelRequest(vh.cover);
    if (!TextUtils.isEmpty(url)) {
      RequestCreator request = SdkHolder.getInstance(getContext()).load(url);
      request.fit();
      request.placeholder(R.drawable.empty_drawable_21);
      request.error(card.placeholderDrawable);
      request.into(vh.cover, null);
    }
    // A new listener is bound to this card on every bind, so a recycled row reports its current
    // card.
    vh.itemBox.setOnClickListener(new ProfitClickListener(this, card));
  }

  @Override public long getItemId(int position) {
    return 0;
  }

  @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
    ListAdapter adapter = view.getAdapter();
    // Loads more when the last visible row is within the final two. For example, with 10 items, a
    // last visible position of 8 or 9 calls loadMoreListener. This check runs on every
    // scroll-state change.
    if (adapter.getCount() > 0 && view.getLastVisiblePosition() >= adapter.getCount() - 2) {
      if (loadMoreListener != null) {
        loadMoreListener.call();
      }
    }
  }

  @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Only updates when the list is taller than its viewport and the drawable is known.
    if (progressDrawable != null && totalItemCount > 0 && totalItemCount > visibleItemCount) {
      try {
        int currentHeight = itemHeights.get(firstVisibleItem);
        View firstVisibleView = view.getChildAt(0);
        int firstVisibleHeight = firstVisibleView.getHeight();
        if (currentHeight != firstVisibleHeight) {
          itemHeights.put(firstVisibleItem, firstVisibleHeight);
        }
        int sum = 0;
        for (int i = 0; i < itemHeights.size(); ++i) {
          // SparseIntArray keeps its keys in ascending order, so the loop can stop at the first
          // key at or after the first visible row. Rows never recorded add nothing, so a fast jump
          // undercounts the offset.
          if (itemHeights.keyAt(i) < firstVisibleItem) {
            sum += itemHeights.valueAt(i);
          } else {
            break;
          }
        }
        int margins = firstVisibleItem * (view instanceof ListView ? ((ListView) view).getDividerHeight() : 0);
        // The first view's y is zero or negative while it is partly scrolled off, so subtracting
        // it adds the hidden part. For example, with sum 900, margins 6 and y -94 the offset is
        // 1000; with maxScrollHeight 4000 and a list height of 1000 that gives 1000/3000, and the
        // progress is set to about 0.67.
        float yProgress = (sum + margins - firstVisibleView.getY()) / Math.max(maxScrollHeight - view.getHeight(), 1.0f);
        progressDrawable.setYProgress(Math.min(Math.max(0.0f, 1.0f - yProgress), 1.0f));
      } catch (Exception ignored) { }
    }
  }

  public interface ItemClickListener {
    void onCardClick(LevelProfit item);
  }

  public static class ViewHolder {

    public View itemBox;
    public ImageView cover;
    public TextView description;

    public ViewHolder(View view) {
      itemBox = view.findViewById(R.id.itemBoxView);
      cover = (ImageView) view.findViewById(R.id.coverView);
      description = (TextView) view.findViewById(R.id.descriptionView);
    }

  }

}
