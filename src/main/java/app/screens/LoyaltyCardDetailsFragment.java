/*
 * Shows one loyalty card with its cover image, its barcode or number, and its company name. The
 * card comes from the JSON in the arguments, is replaced by the saved state when there is any, and
 * finally by restored data that parses. Container sizes come from the activity's screen info, and
 * both images load through the SDK image loader. The options menu offers edit and delete, and the
 * card is stored in the instance state.
 */
package app.screens;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.SdkHolder;
import app.model.ActionBarConfig;
import app.model.LoyaltyCard;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import com.squareup.picasso.RequestCreator;

/** Window showing details of a selected loyalty card. */
public class LoyaltyCardDetailsFragment extends BaseLocationFragment {
	private static final int MENU_ITEM_EDIT = 1;
	private static final int MENU_ITEM_DELETE = 2;

	public View progressBar;
	public ImageView cardImageView;
	public ImageView cardCodeImageView;
	public TextView cardValueView;
	public TextView companyNameView;
	public View infoContainer;
	public View cardNumberInfoView;

	public LoyaltyCard card;
	public Drawable placeholderDrawable;
	public Point cardImageSize;
	public float bigFontSize;
	public float extraFontSize;
	public Drawable errorDrawable;

	/**
	 * The action bar has a back button, the messages button and the menu button, which hosts the edit
	 * and delete menu.
	 */
	public LoyaltyCardDetailsFragment() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		ActionBarConfig.Style options = builder.style;
		options.type = MyActionBar.LeftButtonAction.BACK;
		options.showMessagesButton = true;
		options.showMenuButton = true;

		layoutFlags = builder.build();
	}

	/**
	 * Must be called only after setupViews, which assigns progressBar.
	 */
	public static void hideProgress(LoyaltyCardDetailsFragment fragment) {
		fragment.progressBar.setVisibility(View.GONE);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_loyalty_card_details;
	}

	@Override
	public void setupViews(View view, Bundle savedInstanceState) {
		View mainScrollView = view.findViewById(R.id.mainScrollView);
		progressBar = view.findViewById(R.id.windowProgressBar);
		cardImageView = view.findViewById(R.id.cardImageView);
		cardCodeImageView = view.findViewById(R.id.cardCodeImageView);
		cardValueView = view.findViewById(R.id.cardValueView);
		companyNameView = view.findViewById(R.id.companyNameView);
		infoContainer = view.findViewById(R.id.infoContainer);
		cardNumberInfoView = view.findViewById(R.id.cardNumberInfoView);
		View cardImageContainer = view.findViewById(R.id.cardImageContainer);
		View frameInfoContainer = view.findViewById(R.id.frameInfoContainer);

		// These sizes are in pixels, which is why they are later applied with COMPLEX_UNIT_PX.
		bigFontSize = getResources().getDimensionPixelSize(R.dimen.font_big);
		extraFontSize = getResources().getDimensionPixelSize(R.dimen.font_extra);

		//Parse data from intent
		Bundle args = getArguments();
		if (args != null) {
			String jsonCard = args.getString("jsonCard");
			card = LoyaltyCard.parse(jsonCard);
		}

		//Restore data from saved state
		if (savedInstanceState != null) {
			// Whenever a saved bundle exists, its card replaces the one parsed from the arguments.
			card = (LoyaltyCard) savedInstanceState.getSerializable("LARGE_DATA_card");
		}

		mainScrollView.setBackground(new ConfettiDrawable(20, 212062213L, 0.2F));

		int totalWidth = getMainActivity().screenInfo.maxWidth;
		int imageWidth = getMainActivity().screenInfo.contentWidth;
		int imageHeight = getMainActivity().screenInfo.contentHeight;

		cardImageSize = new Point(imageWidth, imageHeight);
		// placeholderDrawable is a drawn card background and errorDrawable is an empty drawable,
		// both at the card image size.
		placeholderDrawable = AddLoyaltyCardWindow.createCardBackground(getMainActivity(), cardImageSize.x, cardImageSize.y);
		getMainActivity();
		errorDrawable = AddLoyaltyCardWindow.createEmptyDrawable(cardImageSize.x, cardImageSize.y);

		// The image and info containers span the full width, while the frame matches the card
		// image size.
		cardImageContainer.getLayoutParams().width = totalWidth;
		infoContainer.getLayoutParams().width = totalWidth;
		frameInfoContainer.getLayoutParams().width = cardImageSize.x;
		frameInfoContainer.getLayoutParams().height = cardImageSize.y;

		// Restored data is the last source and wins only when its JSON parses to a card.
		Bundle restoredData = getRestoredData();
		if (restoredData != null) {
			LoyaltyCard restoredCard = LoyaltyCard.parse(restoredData.getString("jsonCard"));
			if (restoredCard != null) {
				card = restoredCard;
			}
		}

		if (card != null) {
			infoContainer.setVisibility(View.VISIBLE);
			cardValueView.setText(card.code.value);
			companyNameView.setText(card.getCompanyName());

			//Setup image
			String imageUrl = card.cover.url;
			if (!TextUtils.isEmpty(imageUrl)) {
				progressBar.setVisibility(View.VISIBLE);
				companyNameView.setVisibility(View.GONE);
				RequestCreator imageRequest = SdkHolder.getInstance(getMainActivity()).load(imageUrl);
				// fit() resizes the image to the view's bounds. Note that the empty drawable shows
				// while loading and the card background shows if loading fails.
				imageRequest.fit();
				imageRequest.placeholder(errorDrawable);
				imageRequest.error(placeholderDrawable);
				imageRequest.into(cardImageView, new ErrorViewToggleListener(this));

			} else {
				// Without a cover, the company name is drawn over the plain card background
				// instead.
				cardImageView.setImageDrawable(placeholderDrawable);
				companyNameView.setVisibility(View.VISIBLE);
			}

			//Setup barcode
			String barcodeImageUrl = card.formatCode(cardImageSize.x);
			if (!TextUtils.isEmpty(barcodeImageUrl)) {
				// For code type 31, the text value is hidden and only the barcode shows.
				if (card.code.typeId == 31) {
					cardValueView.setVisibility(View.GONE);
				} else {
					cardValueView.setVisibility(View.VISIBLE);
				}
				// The number uses the big font under a barcode, and the extra font when it is
				// shown alone.
				cardValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigFontSize);
				cardCodeImageView.setVisibility(View.VISIBLE);
				cardNumberInfoView.setVisibility(View.VISIBLE);
				RequestCreator barcodeRequest = SdkHolder.getInstance(getMainActivity()).load(barcodeImageUrl);
				barcodeRequest.placeholder(R.drawable.empty_drawable_21);
				barcodeRequest.error(R.drawable.empty_drawable_21);
				barcodeRequest.into(cardCodeImageView, null);
			} else {
				cardValueView.setVisibility(View.VISIBLE);
				cardCodeImageView.setImageResource(R.drawable.empty_drawable_21);
				cardValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraFontSize);
				cardCodeImageView.setVisibility(View.GONE);
				cardNumberInfoView.setVisibility(View.GONE);
			}

			//Set listeners
			cardCodeImageView.setOnClickListener(new LoyaltyCardClickListener(this, card));
			cardValueView.setOnClickListener(new CopyReferralCodeListener(this, card));

			//Update header
			String companyName = (card.company == null) ? "" : card.company.name;
			setHeaderText(getString(R.string.window_loyalty_card_details_title) + " " + companyName);
		}
	}

	@Override
	public void bindViews(View view, Bundle savedInstanceState) {

	}

	@Override
	public void onUserVisible() {

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Edit and delete appear only when a card exists, and onOptionsItemSelected checks the
		// card again before acting.
		if (card != null) {
			menu.add(Menu.NONE, MENU_ITEM_EDIT, Menu.NONE, getString(R.string.window_loyalty_card_details_edit));
			menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, getString(R.string.window_loyalty_card_details_delete));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (card != null) {
			switch (item.getItemId()) {
				case MENU_ITEM_EDIT:
					editLoyaltyCard(card);
					return true;

				case MENU_ITEM_DELETE:
					deleteLoyaltyCard(card);
					return true;

				default:
					break;
			}
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored under the key that setupViews reads back on restore.
		savedInstanceState.putSerializable("LARGE_DATA_card", card);

		super.onSaveInstanceState(savedInstanceState);
	}

	private void deleteLoyaltyCard(final LoyaltyCard card) {
		// Only the delete button's listener removes the card. Cancel goes to its own listener.
		DimensionUtils.showConfirmDialog(getMainActivity(),
				getString(R.string.window_loyalty_card_details_delete_card),
				getString(R.string.window_loyalty_card_details_delete_question),
				getString(R.string.window_loyalty_card_details_delete),
				new LoyaltyCardRemoveListener(this, card),
				getString(R.string.window_loyalty_card_details_cancel),
				new LoyaltyCardRemoveCancelListener(this));
	}

	private void editLoyaltyCard(LoyaltyCard card) {
		EditLoyaltyCardFragment editFragment = new EditLoyaltyCardFragment();
		Bundle extras = new Bundle();
		// Passes the card as JSON under the same "jsonCard" key this screen reads from its own
		// arguments.
		extras.putString("jsonCard", card.toJson().toString());
		editFragment.setArguments(extras);
		getMainActivity().showWindow(editFragment, true);
	}
}
