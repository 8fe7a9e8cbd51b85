/*
 * Shows coupon filters as chips in a header/footer-capable RecyclerView adapter, drawing selected
 * filters with the selected background and white text and the rest with the gray ones. Each
 * created row gets an ItemLocator that finds the pressed filter through an ItemProvider over this
 * adapter. A tap flips that filter; a long press sets every visible filter in the dialog to the
 * opposite of the pressed one. Both handlers act only when listener is set, cast it to
 * CouponFilterDialog.FilterListener, and then refresh the dialog's adapter and tabs.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.dialog.CouponFilterDialog;
import app.model.PromotionalCouponFilter;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;

public class PromoCouponsFilterAdapter extends BaseHeaderFooterAdapter {

	public ItemListener listener;

	public int selectedColor;
	public int unselectedColor;

	public PromoCouponsFilterAdapter(Context context, ArrayList items) {
		super(context, items);

		selectedColor = ColorUtils.getColor(context, R.color.white);
		unselectedColor = ColorUtils.getColor(context, R.color.gray_750);
	}

	@Override
	public long stableIdOf(Object object) {
		// Filter ids serve as the base adapter's stable ids.
		return ((PromotionalCouponFilter) object).id;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(RecyclerView parent) {
		View itemView = LayoutInflater.from(context)
				.inflate(R.layout.item_promotional_coupons_filter, parent, false);

		FilterViewHolder viewHolder = new FilterViewHolder(itemView);

		// Handlers are attached once per view holder, not per bind, so no filter is captured here.
		// The filter is obtained through this provider, using the row view and its RecyclerView.
		ItemLocator<PromotionalCouponFilter> itemLocator = new ItemLocator<PromotionalCouponFilter>(
				new ItemProvider<PromotionalCouponFilter>() {
					@Override
					public PromotionalCouponFilter getItem(int index) {
						return (PromotionalCouponFilter) PromoCouponsFilterAdapter.this.getItem(index);
					}
				}, parent, itemView);

		viewHolder.itemBox.setOnClickListener(new ItemClickHandler<PromotionalCouponFilter>(itemLocator) {
			@Override
			public void onItemClick(View caller, PromotionalCouponFilter item) {
				if (listener != null) {
					CouponFilterDialog.FilterListener handler = (CouponFilterDialog.FilterListener) listener;
					// The filter flips before the refresh, so the rebind and updateTabs see the
					// new state.
					item.isSelected = !item.isSelected;
					handler.dialog.adapter.notifyDataSetChanged();
					handler.dialog.updateTabs();
				}
			}});

		viewHolder.itemBox.setOnLongClickListener(new ItemClickHandler<PromotionalCouponFilter>(itemLocator) {

			// a long click sets every filter to the opposite of the pressed one
			@Override
			public boolean onItemLongClick(View caller, PromotionalCouponFilter item) {
				if (listener != null) {
					CouponFilterDialog.FilterListener handler = (CouponFilterDialog.FilterListener) listener;
					boolean newValue = !item.isSelected;
					// This iterates the dialog's visibleItems, not this adapter's own list.
					for (PromotionalCouponFilter filter : handler.dialog.visibleItems) {
						filter.isSelected = newValue;
					}
					handler.dialog.adapter.notifyDataSetChanged();
					handler.dialog.updateTabs();
					// Returning true consumes the long press, so no ordinary click follows it.
					return true;
				}
				// With no listener, returning false leaves the press unconsumed.
				return false;
			}
		});

		return viewHolder;
	}

	@Override
	public void bindItem(int position, Object object, RecyclerView.ViewHolder viewHolder) {
		PromotionalCouponFilter product = (PromotionalCouponFilter) object;
		FilterViewHolder holder = (FilterViewHolder) viewHolder;

		holder.nameView.setText(product.name);


		// Both branches set the background and the text colour, so a recycled holder never keeps
		// the other state's look.
		if (product.isSelected) {
			holder.nameView.setBackgroundResource(R.drawable.bg_round_rect_cyan);
			holder.nameView.setTextColor(selectedColor);
		} else {
			holder.nameView.setBackgroundResource(R.drawable.bg_round_rect_gray);
			holder.nameView.setTextColor(unselectedColor);
		}
	}

	@Override
	public boolean isBindable(RecyclerView.ViewHolder viewHolder) {
		return viewHolder instanceof FilterViewHolder;
	}

	public static class FilterViewHolder extends RecyclerView.ViewHolder {

		public View itemBox;
		public TextView nameView;

		public FilterViewHolder(View root) {
			super(root);
			itemBox = root.findViewById(R.id.itemBoxView);
			nameView = (TextView) root.findViewById(R.id.nameView);
			ImageView avatarView = (ImageView) root.findViewById(R.id.logoView);
		}
	}

	public interface ItemListener {
	}
}
