/*
 * Runs the form for creating a receipt folder, with a name, an optional purchase category and an
 * add-to-budget toggle. setupViews binds the views and restores saved state, then applies any
 * category handed back under request code 1. Confirm checks the name against existingNames and
 * posts "Account/Storage/Folder/add" through FolderCreateCallback. loadBudget fetches the extended
 * budget, and applyBudgetResponse decides whether the budget toggle is shown. The static helpers
 * take the fragment explicitly so that callbacks can end progress or re-enable the form.
 */
package app.screens;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.camera.SdkHolder;
import com.squareup.picasso.RequestCreator;
import app.model.ActionBarConfig;
import app.model.UserBudget;
import app.model.Folder;
import app.model.PurchaseCategory;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.util.DimensionUtils;
import app.util.ColorUtils;
import api.request.ApiRequests;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.BlobView;
import pl.elnezo.tapon.mobile.views.widgets.ObservableScrollView;

public class AddReceiptFolderFragment extends BaseLocationFragment {

	/**
	 * A categoryId of 0 means no category was picked, and then purchaseCategoryId is left out of
	 * the request.
	 */
	public static final int NO_SELECTION = 0;

	public ObservableScrollView scrollView;
	public BlobView blobView;
	public TextView nameInfoView;
	public EditText nameInput;
	public View confirmButton;
	public TextView errorView;
	public View progressView;
	public View changeButton;
	public View budgetContainer;
	public ImageView budgetIconView;
	public ImageView iconView;

	public PurchaseCategory category;
	public ArrayList<String> existingNames;
	public boolean loading;
	public boolean budgetLoaded;
	public boolean userHasBudget;
	public boolean addToBudget;

	public int accentColor;
	public int normalTextColor;
	public int inactiveColor;
	public int errorColor;

	/**
	 * Builds the list used for the duplicate-name check. A null folder list gives an empty list,
	 * and empty or null names are skipped, so folders named "Food", "" and null give ["Food"].
	 */
	public static ArrayList<String> extractFolderNames(ArrayList<Folder> folders) {
		ArrayList<String> folderNames = new ArrayList<>();
		if (folders != null) {
			for (int i = 0; i < folders.size(); i++) {
				String name = folders.get(i).name;
				if (!TextUtils.isEmpty(name)) {
					folderNames.add(name);
				}
			}
		}
		return folderNames;
	}

	public AddReceiptFolderFragment() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.setDefaultColors();
		builder.setDefaultTextStyle();
		ActionBarConfig.Style content = builder.style;
		content.type = MyActionBar.LeftButtonAction.BACK;
		content.titleResId = R.string.window_receipts_add_folder_title;
		layoutFlags = builder.build();
	}

	/**
	 * supportsActionBar returns loading || budgetLoaded, so clearing loading changes its answer
	 * only while budgetLoaded is still false.
	 */
	public static void onLoadComplete(AddReceiptFolderFragment owner) {
		owner.hideProgress();
		owner.loading = false;
	}

	@Override
	public void setupViews(View view, Bundle savedInstanceState) {
		scrollView = view.findViewById(R.id.contentScrollView);
		blobView = view.findViewById(R.id.receiptsFoldersBlobView);
		nameInfoView = view.findViewById(R.id.addFolderNameInfoView);
		nameInput = view.findViewById(R.id.addFolderNameView);
		confirmButton = view.findViewById(R.id.receiptsAddFoldersConfirmButton);
		errorView = view.findViewById(R.id.errorInfoView);
		progressView = view.findViewById(R.id.smallProgressBar);
		changeButton = view.findViewById(R.id.addFolderChangeButton);
		budgetContainer = view.findViewById(R.id.addFolderBudgetContainer);
		budgetIconView = view.findViewById(R.id.addFolderBudgetIconView);
		iconView = view.findViewById(R.id.addFolderIconView);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// existingNames stays null when there are no arguments or the key is absent, and
			// confirm then treats every name as new.
			existingNames = arguments.getStringArrayList("existingFoldersNamesArray");
		}
		// A fresh screen opts in to the budget by default, and a saved state read below overrides
		// this.
		addToBudget = true;
		accentColor = ColorUtils.getColor(getMainActivity(), R.color.colorAccent);
		normalTextColor = ColorUtils.getColor(getMainActivity(), R.color.gray_800);
		inactiveColor = ColorUtils.getColor(getMainActivity(), R.color.gray_200);
		errorColor = ColorUtils.getColor(getMainActivity(), R.color.red);
		blobView.setDebug(false);
		blobView.setGap(.1f);
		blobView.setOffset(0f);
		blobView.setPosition(.3f);
		if (savedInstanceState != null) {
			category = (PurchaseCategory) savedInstanceState.getSerializable("category");
			budgetLoaded = savedInstanceState.getBoolean("isBudgetLoaded");
			userHasBudget = savedInstanceState.getBoolean("userHasBudget");
			addToBudget = savedInstanceState.getBoolean("addFolderToBudget");
			nameInput.setText(savedInstanceState.getString("name"));
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final long categoryId;
				boolean budgetFolder;
				boolean hasErrors;
				String message;
				String folderName = nameInput.getText().toString();
				// Read at click time, so the category in use is whichever one was last restored or
				// set.
				categoryId = category != null ? category.categoryId : NO_SELECTION;
				// The toggle counts only when the user has a budget, so "false" is sent whenever
				// the budget container is hidden for lack of a budget.
				budgetFolder = userHasBudget && addToBudget;
				hasErrors = false;
				// An empty name only turns the label red and shows no message. A duplicate name
				// shows a message, and the match is exact and case-sensitive, so "food" passes
				// when "Food" exists.
				if (TextUtils.isEmpty(folderName)) {
					hasErrors = true;
					nameInfoView.setTextColor(errorColor);
				} else {
					if (existingNames != null && existingNames.contains(folderName)) {
						message = getString(R.string.error_folder_name_already_exist);
						errorView.setText(message);
						hasErrors = true;
					}
				}
				if (!hasErrors) {
					DimensionUtils.hideKeyboard(getMainActivity(), nameInput);
					// The form stays disabled while the request runs, which blocks a second submit
					// until onAddFailed re-enables it.
					setFormEnabled(false);
					errorView.setText(null);
					progressView.setVisibility(View.VISIBLE);
					ApiClient client = getMainActivity().requestQueue;
					HashMap<String, String> params = new HashMap<>();
					params.put("name", String.valueOf(folderName));
					if (categoryId != NO_SELECTION) {
						params.put("purchaseCategoryId", String.valueOf(categoryId));
					}
					params.put("addToExtendedBudget", String.valueOf(budgetFolder));
					client.executeAsync(new ApiRequest("Account/Storage/Folder/add", params, null, null), new FolderCreateCallback(AddReceiptFolderFragment.this, AddReceiptFolderFragment.this));
				}
			}
		});
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Any edit clears both error cues, the red label and the duplicate message.
				nameInfoView.setTextColor(normalTextColor);
				errorView.setText(null);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}
		});
		// Moves the blob with the scroll. With a height of 1600 the threshold is 100. At scrollY
		// 50 the position is 0.5-50/1600=0.46875 with no translation. At scrollY 300 the effective
		// scroll is capped at 100, giving position 0.4375, and the view is translated by
		// -(300-100)=-200. The height>1 guard skips the division until the view has been laid out.
		scrollView.setScrollViewCallbacks(new BudgetCreatorFragment.NoOpActionBarListener() {
			@Override
			public void onScrollChanged(int scrollY, boolean dragging, boolean scrolling) {
				ScrollView view = scrollView;
				int currentScrollY = view != null ? view.getScrollY() : 0;
				int viewHeight = blobView.getHeight();
				if (viewHeight > 1) {
					int threshold = viewHeight / 16;
					int effectiveScroll = Math.min(currentScrollY, threshold);
					int translatedScroll = Math.max(0, currentScrollY - threshold);
					int clippedScroll = Math.min(translatedScroll, viewHeight);
					float ratio = 0.5f - (float) effectiveScroll / viewHeight;
					blobView.setPosition(ratio);
					blobView.setTranslationY(-clippedScroll);
				}
			}
		});
		// Runs after the saved-state restore, so a PurchaseCategory returned under request code 1
		// replaces the saved category. A value of any other type is ignored.
		if (getRestoredRequestCode() == 1) {
			Bundle bundle = getRestoredData();
			if (bundle != null) {
				Serializable categorySerializable = bundle.getSerializable("category");
				if (categorySerializable instanceof PurchaseCategory) {
					category = (PurchaseCategory) categorySerializable;
				}
			}
		}
		budgetContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips the toggle and tints the icon accent when on and gray when off.
				boolean newState = !addToBudget;
				ImageView imageView;
				int color;
				addToBudget = newState;
				if (newState) {
					imageView = budgetIconView;
					color = accentColor;
				} else {
					imageView = budgetIconView;
					color = inactiveColor;
				}
				imageView.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
			}
		});
		// Sets the initial tint from addToBudget, which may have come from saved state.
		ImageView imageView;
		int color;
		if (addToBudget) {
			imageView = budgetIconView;
			color = accentColor;
		} else {
			imageView = budgetIconView;
			color = inactiveColor;
		}
		imageView.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
		if (category != null) {
			// Asks for the icon URL at 48dp converted to pixels. An empty URL or a null category
			// shows the default folder icon, and a failed load falls back to the same icon.
			int iconSizePx = DimensionUtils.dpToPx(48);
			String iconUrl = category.getExtendedIconValue(iconSizePx);
			if (!TextUtils.isEmpty(iconUrl)) {
				RequestCreator imageRequest = SdkHolder.getInstance(getContext()).load(iconUrl);
				imageRequest.fit();
				imageRequest.placeholder(R.drawable.empty_drawable);
				imageRequest.error(R.drawable.ic_folders_cyan_48dp);
				imageRequest.into(iconView, null);
			} else {
				iconView.setImageResource(R.drawable.ic_folders_cyan_48dp);
			}
		} else {
			iconView.setImageResource(R.drawable.ic_folders_cyan_48dp);
		}
		// The budget row stays hidden until a budget response has confirmed that the user has one.
		if (budgetLoaded) {
			budgetContainer.setVisibility(userHasBudget ? View.VISIBLE : View.GONE);
		} else {
			budgetContainer.setVisibility(View.GONE);
		}
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CategoryPickerFragment fragment = new CategoryPickerFragment();
				getMainActivity().showWindow(fragment, true);
			}
		});
		errorView.setText(null);
		// Clears leftovers from the layout so the form starts with no error and no spinner.
		hideProgress();
	}

	/**
	 * Shows progress and sets loading before the request. ConfigRequestCallback handles the
	 * response.
	 */
	public final void loadBudget() {
		progressView.setVisibility(View.VISIBLE);
		loading = true;
		getMainActivity().requestQueue.executeAsync(ApiRequests.getExtendedBudget(5), new ConfigRequestCallback(this, this));
	}

	/**
	 * A null result from UserBudget.fromJson means the user has no budget. budgetLoaded is still set,
	 * so onUserVisible will not fetch again.
	 */
	public static void applyBudgetResponse(AddReceiptFolderFragment fragment, JSONObject response) {
		UserBudget budget = UserBudget.fromJson(response);
		fragment.budgetLoaded = true;
		fragment.userHasBudget = budget != null;
		if (!fragment.userHasBudget) {
			fragment.budgetContainer.setVisibility(View.GONE);
		} else {
			fragment.budgetContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void bindViews(View view, Bundle savedInstanceState) {

	}

	@Override
	public boolean supportsActionBar() {
		// The action bar is supported once a budget fetch has started or has completed.
		return loading || budgetLoaded;
	}

	@Override
	public void releaseViews() {
		DimensionUtils.hideKeyboard(getMainActivity(), nameInput);
	}

	@Override
	public void onUserVisible() {
		// The keyboard opens only for an empty name, so restored text does not trigger it.
		if (TextUtils.isEmpty(nameInput.getText())) {
			nameInput.requestFocus();
			DimensionUtils.showKeyboard(getMainActivity(), nameInput);
		}
		// budgetLoaded is saved and restored, so a recreated screen that already knows the budget
		// does not fetch it again.
		if (!budgetLoaded) {
			loadBudget();
		}
		blobView.startAnimation();
	}

	@Override
	public void onUserHidden() {
		// This fetches again every time, whatever budgetLoaded holds.
		loadBudget();
	}

	/**
	 * The flag controls enabled state. Only the name input and confirm button are dimmed to 0.4
	 * alpha; the change button and budget row are disabled without dimming.
	 */
	public final void setFormEnabled(boolean visible) {
		nameInput.setEnabled(visible);
		changeButton.setEnabled(visible);
		confirmButton.setEnabled(visible);
		budgetContainer.setEnabled(visible);
		float alpha;
		if (visible) {
			alpha = 1f;
		} else {
			alpha = .4f;
		}
		nameInput.setAlpha(alpha);
		confirmButton.setAlpha(alpha);
	}

	public final void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in setupViews.
		outState.putString("name", nameInput.getText().toString());
		outState.putSerializable("category", category);
		outState.putBoolean("isBudgetLoaded", budgetLoaded);
		outState.putBoolean("userHasBudget", userHasBudget);
		outState.putBoolean("addFolderToBudget", addToBudget);
		super.onSaveInstanceState(outState);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_receipts_add_folder;
	}

	/**
	 * Called when adding fails, it restores the form the confirm handler disabled.
	 */
	public static void onAddFailed(AddReceiptFolderFragment fragment) {
		fragment.hideProgress();
		fragment.setFormEnabled(true);
	}
}
