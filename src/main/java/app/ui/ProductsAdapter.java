/*
 * Binds reward rows for a list and also listens to that list's scrolling. bindViewHolder first
 * resets each reused row to a blank state, then fills in the name, the description and an image
 * loaded through Picasso. It adds a stamps text when the company's loyalty program is of type 4,
 * or a points text otherwise, and always enables the QR code button. bindViewHolder picks up a
 * ConfettiDrawable from the parent's background, and onScroll uses it, together with the row
 * heights cached in itemHeights, to set a vertical progress. onScrollStateChanged calls
 * loadMoreListener when the last row is visible.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.camera.LayoutSizes;
import app.camera.SdkHolder;
import app.data.EnumTables;
import app.data.HtmlBuilder;
import app.model.Company;
import app.model.ItemQuantity;
import app.model.LoyaltyProgram;
import app.model.Reward;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.R;

public class ProductsAdapter extends BaseListAdapter implements AbsListView.OnScrollListener {

	
	public interface ProductsCallback {
		
	}
	
	public ProductsCallback callback;
	public Company company;
	
	/**
	 * Matched against each product by id in the stamps branch; when it is null or has no match, no
	 * stamps text is shown.
	 */
	public ArrayList<ItemQuantity> requirements;
	
	/**
	 * Holds the value from LayoutSizes.clampedScreenWidth and is passed to getShowUrlWithWidth
	 * when building the image URL.
	 */
	public int placeholderId;
	public int grayColor;
	public String qrCodeLabel;
	/**
	 * The points and product labels are picked by the zero-based plural case of a count: case 1,
	 * case 2, or the "other" label for anything else.
	 */
	public String onePointLabel;
	public String twoFourPointsLabel;
	public String otherPointsLabel;
	public String oneProductLabel;
	public String twoFourProductsLabel;
	public String otherProductsLabel;
	public String freeProductLabel;
	
	/**
	 * Taken from the parent's background on the first bind where that background is a
	 * ConfettiDrawable; onScroll does nothing until it is set.
	 */
	public ConfettiDrawable shadowDrawable;
	/**
	 * Row heights keyed by position, recorded only when a row is the first visible one; unrecorded
	 * positions read as 0.
	 */
	public SparseIntArray itemHeights = new SparseIntArray();
	
	/**
	 * 4000 dp in pixels; the scroll offset is divided by this minus the list height to get a 0 to
	 * 1 value.
	 */
	public int maxScrollRange;
	public Callback loadMoreListener;
	public int cyanColor;
	

	public ProductsAdapter(Context context, ArrayList<Reward> products) {
		super(context, R.layout.products_item, products);
		
		grayColor = ColorUtils.getColor(context, R.color.gray_400);
		cyanColor = ColorUtils.getColor(context, R.color.dull_cyan);
		placeholderId = LayoutSizes.clampedScreenWidth(getContext()); 
		maxScrollRange = DimensionUtils.dpToPx(4000);
		
		qrCodeLabel = context.getString(R.string.window_company_profile_products_adapter_get_qrcode);
		onePointLabel = context.getString(R.string.one_point);
		twoFourPointsLabel = context.getString(R.string.two_four_points);
		otherPointsLabel = context.getString(R.string.other_points);
		oneProductLabel = context.getString(R.string.one_product);
		twoFourProductsLabel = context.getString(R.string.two_four_products);
		otherProductsLabel = context.getString(R.string.other_products);
		freeProductLabel = context.getString(R.string.window_company_profile_products_adapter_free_product);
	}
	
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public Object createViewHolder(View convertView) {
		return new ProductViewHolder(convertView);
	}
	
	public static class ProductViewHolder {

		public ImageView coverImage;
		public TextView nameText;
		public TextView descriptionText;
		public TextView pointsText;
		public TextView statisticsText;
		public Button qrCodeButton;
		public View buttonsContainer;

		public ProductViewHolder(View convertView) {
			coverImage = (ImageView) convertView.findViewById(R.id.coverView);
			nameText = (TextView) convertView.findViewById(R.id.nameView);
			descriptionText = (TextView) convertView.findViewById(R.id.descriptionView);
			pointsText = (TextView) convertView.findViewById(R.id.pointsView);
			statisticsText = (TextView) convertView.findViewById(R.id.statisticsView);
			qrCodeButton = (Button) convertView.findViewById(R.id.getQrCodeView);
			buttonsContainer = convertView.findViewById(R.id.productButtonsContainer);

		}
	}
	
	
	@Override
	public void bindViewHolder(int position, Object item, Object viewHolder, ViewGroup parent) {
		Reward product = ((Reward) item);
		ProductViewHolder rowViewHolder  = (ProductViewHolder) viewHolder;
		
		if (shadowDrawable == null && parent.getBackground() instanceof ConfettiDrawable) {
			shadowDrawable = (ConfettiDrawable) parent.getBackground();
		}
		
		// Row views are reused, so the listener, button state and texts are cleared before the new
		// product's content is written.
		rowViewHolder.coverImage.setImageResource(product.imageResId);
		rowViewHolder.qrCodeButton.setOnClickListener(null);
		rowViewHolder.qrCodeButton.setTextColor(grayColor);
		rowViewHolder.qrCodeButton.setEnabled(false);
		
		rowViewHolder.pointsText.setVisibility(View.INVISIBLE);
		rowViewHolder.pointsText.setText(null);
		rowViewHolder.statisticsText.setVisibility(View.GONE);
		rowViewHolder.statisticsText.setText(null);
		
		rowViewHolder.nameText.setText(product.name);
		rowViewHolder.descriptionText.setText(product.description);
		
		LoyaltyProgram program;
		// Only a loyalty program of type 4 takes the stamps branch; a null company or program
		// falls to the points branch.
		boolean isStampsProgram = company != null && (program = company.loyaltyProgram) != null && program.type == 4;
		if (isStampsProgram) {
			String productId = product.id;
			
			ItemQuantity quantity = null;
			if (requirements != null) {
				// Linear search by product id that keeps the first matching requirement.
				for (int i = 0; i < requirements.size(); i++) {
					if (requirements.get(i).id.equals(productId)) {
						quantity = requirements.get(i);
						break;
					}
				}
			}
			
			if (quantity != null) {
				int required = quantity.required;
				
				String pointsText;
				// The plural case selects the format string; case 0 and the default both use the
				// "other stamps" format.
				switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(required))) {
					case 0:
						pointsText = getContext().getString(R.string.window_company_profile_products_adapter_required_other_stamps_format, String.valueOf(required));
						break;
					case 1:
						pointsText = getContext().getString(R.string.window_company_profile_products_adapter_required_one_stamp_format, String.valueOf(required));
						break;
					case 2:
						pointsText = getContext().getString(R.string.window_company_profile_products_adapter_required_two_four_stamps_format, String.valueOf(required));
						break;
					default:
						pointsText = getContext().getString(R.string.window_company_profile_products_adapter_required_other_stamps_format, String.valueOf(required));
						break;
				}
				rowViewHolder.pointsText.setVisibility(View.VISIBLE);
				rowViewHolder.pointsText.setText(pointsText);
				
				// remainder counts stamps bought beyond those already redeemed. Example: required
				// 5, bought 12 and received 1 give remainder 7 and freeCount 12 / 5 - 1 = 1.
				int remainder = (quantity.bought - quantity.received * quantity.required);
				int freeCount = 0;
				// A required count of 0 skips the division and leaves freeCount at 0.
				if (required > 0) {
					freeCount = quantity.bought / required - quantity.received;
				}
				if (freeCount > 0) {
					rowViewHolder.statisticsText.setVisibility(View.VISIBLE);
					
					String statisticsText;
					switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(freeCount))) {
						case 0:
							statisticsText = freeProductLabel + " " + freeCount + " " + otherProductsLabel;
							break;
						case 1:
							statisticsText = freeProductLabel + " " + freeCount + " " + oneProductLabel;
							break;
						case 2:
							statisticsText = freeProductLabel + " " + freeCount + " " + twoFourProductsLabel;
							break;
						default:
							statisticsText = freeProductLabel + " " + freeCount + " " + otherProductsLabel;
							break;
					}
					rowViewHolder.statisticsText.setText(statisticsText);
				} else if (remainder < required) {
					rowViewHolder.statisticsText.setVisibility(View.VISIBLE);
					
					int pointsLeft = quantity.required - remainder;
					String statisticsText;
					switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(pointsLeft))) {
						case 0:
							statisticsText = getContext().getString(R.string.window_company_profile_products_adapter_missing_other_stamps_format, String.valueOf(pointsLeft));
							break;
						case 1:
							statisticsText = getContext().getString(R.string.window_company_profile_products_adapter_missing_one_stamp_format, String.valueOf(pointsLeft));
							break;
						case 2:
							statisticsText = getContext().getString(R.string.window_company_profile_products_adapter_missing_two_four_stamps_format, String.valueOf(pointsLeft));
							break;
						default:
							statisticsText = getContext().getString(R.string.window_company_profile_products_adapter_missing_other_stamps_format, String.valueOf(pointsLeft));
							break;
					}
					
					rowViewHolder.statisticsText.setText(statisticsText);
				}
			}
			
		} else { // points program
			// Zero or negative points leave pointsText hidden, since it was set INVISIBLE during
			// the reset.
			if (product.points > 0) {
				rowViewHolder.pointsText.setVisibility(View.VISIBLE);
				String pointsLabel;
				switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(product.points))) {
					case 1:
						pointsLabel = onePointLabel;
						break;
					case 2:
						pointsLabel = twoFourPointsLabel;
						break;
					default:
						pointsLabel = otherPointsLabel;
						break;
				}
				// The number is formatted with DimensionUtils.getNumberFormat() and follows a "+ "
				// prefix, with the plural label after it.
				String pointsText = "+ " + HtmlBuilder.builderOf(DimensionUtils.getNumberFormat().format(product.points), " ").append(pointsLabel);
				rowViewHolder.pointsText.setText(pointsText);
			}
		}
		
		// These lines run for every product, so the gray, disabled state set during the reset
		// never remains once binding completes.
		rowViewHolder.buttonsContainer.setVisibility(View.VISIBLE);
		rowViewHolder.qrCodeButton.setVisibility(View.VISIBLE);
		rowViewHolder.qrCodeButton.setTextColor(cyanColor);
		rowViewHolder.qrCodeButton.setEnabled(true);
		rowViewHolder.qrCodeButton.setText(qrCodeLabel);
		rowViewHolder.qrCodeButton.setOnClickListener(new ProductQrClickListener(this, product));
			
		String image = product.photo.getShowUrlWithWidth(placeholderId);
		
		// Cancelling any earlier Picasso request for this ImageView keeps a reused row from
		// receiving its previous product's image.
		SdkHolder.getInstance(getContext()).cancelRequest(rowViewHolder.coverImage);
		// With an empty URL, only the resource image set at the start of the bind remains.
		if (!TextUtils.isEmpty(image)) {
			RequestCreator request = SdkHolder.getInstance(getContext()).load(image);
			// fit() sizes the image to the ImageView, the placeholder shows while loading, and a
			// failed load falls back to the product's resource image.
			request.fit();
			request.placeholder(R.drawable.empty_drawable_21);
			request.error(product.imageResId);
			request.into(rowViewHolder.coverImage, null);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// Progress is only computed when the list has more items than are visible, that is, when
		// it can actually scroll.
		if (shadowDrawable != null && totalItemCount > 0) {
			if (totalItemCount > visibleItemCount) {
				try {
					// The first visible child's height is cached under its position so later
					// scrolls can sum the heights of rows above it.
					int currentHeight = itemHeights.get(firstVisibleItem);
					View child = view.getChildAt(0);
					int height = child.getHeight();
					if (currentHeight != height) {
						itemHeights.put(firstVisibleItem, height);
					}
					
					// sum of the known heights of the rows above the first visible one
					currentHeight = 0;
					for (int i = 0; i < firstVisibleItem; i++) {
						currentHeight += itemHeights.get(i);
					}
					
					// childTop holds the divider height for a ListView, or 0 for other views.
					int childTop = view instanceof ListView ? ((ListView) view).getDividerHeight() : 0;
					// Example: first visible 2, divider 2, two cached heights of 300 and
					// child.getY() -50 give 4 + 600 + 50 = 654; with a range of 4000 px and a list
					// height of 1000 that is 654 / 3000, about 0.22. The max with 1 keeps the
					// divisor positive.
					float value = (firstVisibleItem * childTop + currentHeight - child.getY()) / Math.max((float) maxScrollRange - view.getHeight(), 1.0F);
					
					if (value < 0) {
						value = 0;
					}
					
					if (value > 1) {
						value = 1;
					}
					
					// The progress is 1 at the top and falls to 0 once the offset reaches the
					// scroll range minus the list height.
					shadowDrawable.setYProgress(1 - value);

				} catch (Exception e) {
				}
				
			}
		}

	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ListAdapter adapter = view.getAdapter();
		// Fires on every scroll state change while the last item is visible, so the listener can
		// be called more than once for the same end of the list.
		if (adapter.getCount() > 0) {
			if (view.getLastVisiblePosition() >= (adapter.getCount() - 1) && loadMoreListener != null) {
				loadMoreListener.call();
			}
		}
	}
}
