/*
 * Shows one savings goal: a header with image, name, value, planned date and progress, above a
 * list of its payouts. The constructor sets up the action bar, and bindViews adds the edit spinner
 * and edit button to it. setupViews wires the list and header and restores the goal from arguments
 * or saved state, and updateGoalView draws a goal into all these views. Each time the window
 * becomes visible, loadGoal requests the goal by id. DetailsCallback answers through the static
 * onRequest methods and applyGoal, which either opens a success window when the goal has just been
 * completed or redraws the view.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import app.camera.SdkHolder;
import app.data.EnumTables;
import app.dialog.SavingGoalDialog;
import app.json.JsonUtils;
import app.model.ActionBarConfig;
import app.model.Currency;
import app.model.CurrencyDto;
import app.model.Payout;
import app.model.SavingsGoal;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.SavingsGoalAdapter;
import app.ui.ShoppingGoalAdapter;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.GradientRingDrawable;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.BlobView;
import pl.elnezo.tapon.mobile.views.widgets.MaterialProgressBar;
import pl.elnezo.tapon.mobile.views.widgets.ParticleView;
import androidx.transition.TransitionManager;
import com.squareup.picasso.RequestCreator;

public class ShoppingGoalDetailsWindow extends BaseLocationFragment {

	/**
	 * Day.month.year pattern used for dateEdit's text; the same layout is shown as its hint.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

	public ListView listView;
	public View progressView;
	public MaterialProgressBar editProgress;
	public ParticleView particleView;
	public TextView imageValueView;
	public BlobView blobView;
	public GradientRingDrawable ringDrawable;
	public View addButton;
	public ImageView editButton;
	public View keyboardPaddingView;

	public ProgressBar goalProgressBar;
	public TextView valueProgressInfoView;
	public TextView dateProgressInfoView;
	public ImageView goalImageView;
	public EditText nameEdit;
	public EditText valueEdit;
	public EditText dateEdit;

	public View dateInfoView;
	public View historyInfoView;
	public ViewGroup headerView;
	public SavingsGoalAdapter savingsAdapter;
	/**
	 * Backing list handed to savingsAdapter; updateGoalView replaces its contents and then
	 * notifies the adapter.
	 */
	public ArrayList<Payout> savings;

	public int grayColor;
	public int orangeColor;
	public int tangoColor;
	/**
	 * Goal currently shown. It is set from arguments, overwritten by saved state and replaced by
	 * applyGoal after each load.
	 */
	public SavingsGoal goal;
	/**
	 * True from loadGoal until any of the three request-ending handlers runs; supportsActionBar
	 * returns it.
	 */
	public boolean loading;

    /**
     * Built from the user profile's currency, or from an empty JSON object when there is no
     * profile. The adapter, the dialog and all number formatting use it.
     */
    public Currency currency;

	/**
	 * Action bar settings are fixed here, before any view exists, and kept in layoutFlags.
	 * updateGoalView later compares layoutFlags.style.text with the goal name.
	 */
	public ShoppingGoalDetailsWindow() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;

		builder.setDefaultTextStyle();
		builder.setDefaultColors();

		builder.style.type = MyActionBar.LeftButtonAction.BACK;

		layoutFlags = builder.build();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_shopping_goal_details;
	}

	@Override
	public void releaseViews() {

	}

	/**
	 * Given to savingsAdapter in setupViews.
	 */
	public SavingsGoalAdapter.SavingsActionListener adapterListener = new SavingsListener(this);

	/**
	 * Builds the action bar's right-side views in code. The spinner square is buttonSize minus
	 * buttonPadding, so 48dp minus 12dp gives 36dp before margins, and the edit button is a full
	 * 48dp with 12dp padding.
	 */
	@Override
	public void bindViews(View view, Bundle inState) {
		final int color = ColorUtils.getColor(getMainActivity(), R.color.white);
		final int buttonSize = DimensionUtils.dpToPx(48);
		final int margin = DimensionUtils.dpToPx(8);
		final int buttonPadding = DimensionUtils.dpToPx(12);

		editProgress = new MaterialProgressBar(getMainActivity(), null);

		int diff = buttonSize - buttonPadding;

		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(diff, diff);
		progressParams.setMargins(margin, margin, margin, margin);

		editProgress.setLayoutParams(progressParams);
		editProgress.setBorderSize(DimensionUtils.dpToPx(2));
		editProgress.setColor(color);

		editButton = new ImageView(getMainActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		progressParams.setMargins(margin, margin, margin, margin);

		editButton.setLayoutParams(params);
		editButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		editButton.setImageResource(R.drawable.ic_mode_edit_black_24dp);
		editButton.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the creator with the current goal under the key shoppingGoal; if no goal
				// is known yet, null is passed.
				ShoppingGoalCreatorWindow fragment = new ShoppingGoalCreatorWindow();

				Bundle bundle = new Bundle();
				bundle.putSerializable("shoppingGoal", goal);
				fragment.setArguments(bundle);

				getMainActivity().showWindow(fragment, true);
			}
		});

		// The spinner starts visible here, but setupViews hides it; showEditProgress shows it
		// again only while a load runs.
		getActionBar().addRightView(editProgress);
		getActionBar().addRightView(editButton);
	}

	/**
	 * Finds views, builds the list header, restores the goal and hides every view that depends on
	 * state. updateGoalView then shows the ones the goal needs.
	 */
	@Override
	public void setupViews(View view, Bundle savedState) {
		listView = (ListView) view.findViewById(R.id.shoppingGoalSavingsListView);
		progressView = view.findViewById(R.id.windowProgressBar);
		keyboardPaddingView = view.findViewById(R.id.keyboardPaddingView);

		addButton = view.findViewById(R.id.shoppingGoalAddButton);

		blobView = (BlobView) view.findViewById(R.id.shoppingGoalBlobView);

		// header view
		final LayoutInflater inflater = LayoutInflater.from(getMainActivity());
		// Inflated against the list to get its layout params, but not attached, because
		// addHeaderView attaches it.
		headerView = (ViewGroup) inflater.inflate(R.layout.header_shopping_goal, listView, false);
		goalImageView = (ImageView) headerView.findViewById(R.id.imageView);
		nameEdit = (EditText) headerView.findViewById(R.id.nameView);
		valueEdit = (EditText) headerView.findViewById(R.id.valueView);
		dateEdit = (EditText) headerView.findViewById(R.id.dateView);
		dateInfoView = headerView.findViewById(R.id.dateInfoView);
		historyInfoView = headerView.findViewById(R.id.historyInfoView);

		goalProgressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);
		valueProgressInfoView = (TextView) headerView.findViewById(R.id.valueProgressInfoView);
		dateProgressInfoView = (TextView) headerView.findViewById(R.id.dateProgressInfoView);
		particleView = (ParticleView) headerView.findViewById(R.id.particleView);
		imageValueView = (TextView) headerView.findViewById(R.id.imageValueView);

		orangeColor = ColorUtils.getColor(getMainActivity(), R.color.orange);
		tangoColor = ColorUtils.getColor(getMainActivity(), R.color.tango);
		grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_200);

		// The adapter gets this same list instance, so later clear and addAll calls are seen by
		// it.
		savings = new ArrayList<>();

		UserProfile profile = getMainActivity().session.getUserProfile();

		CurrencyDto currencyDto = profile != null ? profile.currency : new CurrencyDto(new JSONObject());
		currency = new Currency(currencyDto);

		savingsAdapter = new SavingsGoalAdapter(getMainActivity(), savings, currency);
		savingsAdapter.listener = adapterListener;

		listView.addHeaderView(headerView);
		listView.setAdapter(savingsAdapter);
		// Keeps the blob background moving with the header as the list scrolls.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int scrollY = 0;
				// Only the first row's offset is known. Once that row scrolls off, the blob is
				// moved up a full list height. Example: a first row top of -120px gives scrollY
				// 120 and a translation of -120.
				if (firstVisibleItem == 0) {
					View child = view.getChildAt(0);
					if (child != null) {
						scrollY = -child.getTop();
					}
				} else {
					scrollY = view.getHeight();
				}
				blobView.setTranslationY(-scrollY);
			}
		});

		blobView.setDebug(false);
		blobView.setGap(0.1f);
		blobView.setOffset(0.1f);
		blobView.setPosition(0.5f);

		ringDrawable = new GradientRingDrawable(getResources().getDisplayMetrics().density);
		goalImageView.setBackground(ringDrawable);

		Bundle args = getArguments();

		if (args != null) {
			goal = (SavingsGoal) args.getSerializable("goal");
		}
		// Read after the arguments, so a restored goal wins over the one first passed in.
		if (savedState != null) {
			goal = (SavingsGoal) savedState.getSerializable("goal");
		}

		// Header fields only display the goal; editing happens in ShoppingGoalCreatorWindow.
		nameEdit.setEnabled(false);
		valueEdit.setEnabled(false);
		dateEdit.setEnabled(false);

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: value 500 and savingsAmount 120 give leftValue 380 and rightValue -120.
				// With no goal, both are 0.
				double leftValue = goal != null ? (goal.value - goal.savingsAmount) : 0;
				double rightValue = goal != null ? (-goal.savingsAmount) : 0;

				SavingGoalDialog dialog = new SavingGoalDialog(getMainActivity(), currency, leftValue, rightValue);

				dialog.listener = new ProgressListener(ShoppingGoalDetailsWindow.this);

				dialog.show();
			}
		});

		goalImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Particles burst only for a completed goal.
				if (goal != null) {
					if (goal.completed) {
						particleView.spawnParticles(particleView.getWidth() / 2.0f, particleView.getHeight() / 2.0f);
					}
				}
			}
		});

		valueEdit.setHint(NumberFormatter.formatNumber(currency, 0, true));
		dateEdit.setHint("dd.mm.yyyy");

		// Every view that depends on state starts hidden. With no goal, the window stays this way
		// until applyGoal receives one.
		hideEditProgress();
		progressView.setVisibility(View.GONE);
		historyInfoView.setVisibility(View.GONE);
		dateInfoView.setVisibility(View.GONE);
		dateEdit.setVisibility(View.GONE);
		goalProgressBar.setVisibility(View.GONE);
		valueProgressInfoView.setVisibility(View.GONE);
		dateProgressInfoView.setVisibility(View.GONE);
		imageValueView.setVisibility(View.GONE);
		addButton.setVisibility(View.GONE);

		if (goal != null) {
			updateGoalView(goal, false);
		}
	}

	/**
	 * Gives the list 200dp of bottom space while the keyboard is shown, and asks for layout only
	 * when the height actually changes.
	 */
	@Override
	public void onKeyboardShown(boolean hasActionBar) {
		super.onKeyboardShown(hasActionBar);

		int min = DimensionUtils.dpToPx(200);

		if (keyboardPaddingView != null && keyboardPaddingView.getLayoutParams().height != min) {
			keyboardPaddingView.getLayoutParams().height = min;
			keyboardPaddingView.requestLayout();
		}
	}

	/**
	 * Sets the padding back to zero. Unlike onKeyboardShown, this asks for layout every time.
	 */
	@Override
	public void onKeyboardHidden(boolean hasTabBar) {
		super.onKeyboardHidden(hasTabBar);

		int min = 0;

		if (keyboardPaddingView != null) {
			keyboardPaddingView.getLayoutParams().height = min;
			keyboardPaddingView.requestLayout();
		}
	}

	/**
	 * Draws the given goal into the action bar, header, image and payout list. animate enables the
	 * action bar overlay animation and a delayed header transition. The planned date is read from
	 * the field this.goal, not from the parameter, so both callers set the field first.
	 */
	public final void updateGoalView(SavingsGoal goal, boolean animate) {
		final int largeImageSize = DimensionUtils.dpToPx(150);
		final int smallImageSize = DimensionUtils.dpToPx(90);
		final int imagePadding = DimensionUtils.dpToPx(4);

		// Completed goals can no longer be edited.
		editButton.setVisibility(goal.completed ? View.GONE : View.VISIBLE);

		// empty and missing header texts count as equal
		String headerText = layoutFlags.style.text;
		boolean headerEmpty = TextUtils.isEmpty(headerText);
		// Example: a null header and the name "" count as equal, so changed is false. A header of
		// "Bike" and the name "Car" give true.
		boolean changed = !(headerEmpty == TextUtils.isEmpty(goal.name) && (headerEmpty || headerText.equals(goal.name)));

		if (changed) {
			setHeaderText(goal.name);

			// update the action bar
			getMainActivity().setWindowOverlay(animate);
		}

		if (animate) {
			// begin animation
			TransitionManager.beginDelayedTransition(headerView, null);
		}

		// The progress bar works in whole units and cuts off fractions. Example: value 99.90 and
		// saved 50.75 give max 99 and progress 50.
		int max = (int) goal.value;
		int progress = (int) goal.savingsAmount;

		this.goalProgressBar.setMax(max);
		this.goalProgressBar.setProgress(progress);

		Calendar calendar = this.goal.getPlannedEndCalendar();

		// A completed goal gets a large centred image and particles and hides progress and the add
		// button. An open goal gets a small end-aligned image, shows progress and the add button,
		// and adds 80dp of bottom padding to the list.
		if (goal.completed) {
			setLayoutSize(this.goalImageView, largeImageSize, largeImageSize, Gravity.CENTER);

			this.goalProgressBar.setVisibility(View.GONE);
			this.valueProgressInfoView.setVisibility(View.GONE);
			this.dateProgressInfoView.setVisibility(View.GONE);
			this.particleView.setVisibility(View.VISIBLE);
			this.addButton.setVisibility(View.GONE);

			listView.setPadding(0, 0, 0, 0);
		} else {
			setLayoutSize(this.goalImageView, smallImageSize, smallImageSize,  Gravity.END | Gravity.CENTER_VERTICAL);

			this.goalProgressBar.setVisibility(View.VISIBLE);
			this.valueProgressInfoView.setVisibility(View.VISIBLE);
			this.dateProgressInfoView.setVisibility(View.VISIBLE);
			this.particleView.setVisibility(View.INVISIBLE);
			this.addButton.setVisibility(View.VISIBLE);

			listView.setPadding(0, 0, 0, DimensionUtils.dpToPx(80));
		}
		nameEdit.setText(goal.name);
		valueEdit.setText(NumberFormatter.formatNumber(currency, goal.value, false));
        valueProgressInfoView.setText(NumberFormatter.formatNumber(currency, goal.savingsAmount, true));

        // Values above 9.99 lose their fraction and are formatted with truncate set. Example:
        // 1234.56 becomes 1234, while 5.50 keeps its fraction.
        final double number = goal.value > 9.99 ? (int) goal.value : goal.value;
        final boolean truncate = goal.value > 9.99;

		CharSequence value = NumberFormatter.formatNumberWith(currency, number, true, truncate);
		imageValueView.setText(value);

		// Clamped at zero, so a goal saved beyond its value shows nothing missing. Example: value
		// 100 and saved 130 give 0.
		double remaning = Math.max(0, goal.value - goal.savingsAmount);

		CharSequence text = TextUtils.concat(getString(R.string.window_shopping_goal_details_missed) + ": ", NumberFormatter.formatNumber(currency, remaning, true));

		if (calendar != null) {
			this.dateInfoView.setVisibility(View.VISIBLE);
			this.dateEdit.setVisibility(View.VISIBLE);

			this.dateEdit.setText(DATE_FORMAT.format(calendar.getTime()));

			Calendar today = Calendar.getInstance();

			int daysBetween = ShoppingGoalAdapter.daysBetween(today, calendar);

			// The day count from today to the planned end picks the plural day word: form 1 uses
			// one_day, form 2 two_four_days, and any other form other_days.
			switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(daysBetween))) {
				case 1: {
					// one
					text = TextUtils.concat(text, "\n" + getString(R.string.window_shopping_goal_details_remained) + ": " + daysBetween + " " + getString(R.string.one_day));
				} break;

				case 2: {
					// few
					text = TextUtils.concat(text, "\n" + getString(R.string.window_shopping_goal_details_remained) + ": " + daysBetween + " " + getString(R.string.two_four_days));
				} break;

				case 3:
				default: {
					// many
					text = TextUtils.concat(text, "\n" + getString(R.string.window_shopping_goal_details_remained) + ": " + daysBetween + " " + getString(R.string.other_days));
				} break;
			}
		} else {
			this.dateInfoView.setVisibility(View.GONE);
			this.dateEdit.setVisibility(View.GONE);
		}

		this.dateProgressInfoView.setText(text);

		// The photo URL is requested at the large size. Whether it exists decides the ring style
		// and whether the value text replaces the image.
		String url = goal.getPhotoUrl(largeImageSize);

		// Ring style: a completed goal with a photo gets a 5dp orange-to-tango ring, a completed
		// goal without one a 2dp gray ring, and an open goal a 4dp gray ring.
		if (goal.completed) {
			if (TextUtils.isEmpty(url)) {
				// gray ring
				ringDrawable.setColors(grayColor, grayColor);
				ringDrawable.setStrokeWidth(DimensionUtils.dpToPx(2));
			} else {
				ringDrawable.setColors(orangeColor, tangoColor);
				ringDrawable.setStrokeWidth(DimensionUtils.dpToPx(5));
			}
		} else {
			ringDrawable.setColors(grayColor, grayColor);
			ringDrawable.setStrokeWidth(DimensionUtils.dpToPx(4));
		}

		goalImageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

		// A photo loads through the SdkHolder loader with an empty placeholder. Without one,
		// completed goals show the value text instead of an image, and open goals show the budget
		// icon.
		if (!TextUtils.isEmpty(url)) {
			imageValueView.setVisibility(View.GONE);
			goalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(url);
			request.placeholder(R.drawable.empty_drawable);
			request.into(goalImageView, null);

		} else {

			goalImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			if (goal.completed) {
				goalImageView.setImageDrawable(null);
				imageValueView.setVisibility(View.VISIBLE);
			} else {
				imageValueView.setVisibility(View.GONE);
				goalImageView.setImageResource(R.drawable.ic_budget_cyan_48dp);
			}
		}

		// Payouts are copied into the adapter's list, and ripples are turned off for completed
		// goals.
		savings.clear();
		savings.addAll(goal.savings);

		savingsAdapter.rippleEnabled = !goal.completed;
		savingsAdapter.notifyDataSetChanged();

		historyInfoView.setVisibility(savings.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean supportsActionBar() {
		return loading;
	}

	@Override
	public void onUserVisible() {
		// Reloads from the server every time the window becomes visible, not only the first time.
		loadGoal();
		blobView.startAnimation();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Particles are shown only between onStart and onStop, and only for completed goals.
		if (goal != null) {
			if (goal.completed) {
				particleView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("goal", goal);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();

		particleView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sends Account/Wish/get with the goal id, or 0 when no goal is known. Before that it marks
	 * the window as loading, shows the spinner and disables add and edit; the onRequest handlers
	 * undo these three steps.
	 */
	public final void loadGoal() {
		long id = goal != null ? goal.id : 0;

		loading = true;

		showEditProgress();

		setButtonsEnabled(false);

		ApiClient client = getMainActivity().requestQueue;

		HashMap<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(id));

		Settings settings = new Settings(5, -2L, false, false);

		ApiRequest request = new ApiRequest("Account/Wish/get",
				params, settings, null);
		DetailsCallback callback = new DetailsCallback(this, this);
		client.executeAsync(request, callback);
	}

	/**
	 * All three end handlers do the same work: hide the spinner, clear loading and enable the
	 * buttons again.
	 */
	public static void onRequestFinished(ShoppingGoalDetailsWindow window) {
		window.hideEditProgress();
		window.loading = false;
		window.setButtonsEnabled(true);
	}

	public static void onRequestError(ShoppingGoalDetailsWindow window) {
		window.hideEditProgress();
		window.loading = false;
		window.setButtonsEnabled(true);
	}

	public static void onRequestCancelled(ShoppingGoalDetailsWindow window) {
		window.loading = false;
		window.hideEditProgress();
		window.setButtonsEnabled(true);
	}

	/**
	 * An empty JSON object leaves the current goal unchanged. Otherwise the new goal replaces the
	 * field. If a goal was already known and open and the new one is completed, a success window
	 * naming the goal opens instead of a redraw; in every other case the view is redrawn with
	 * animation.
	 */
	public static void applyGoal(ShoppingGoalDetailsWindow window, JSONObject object) {
		SavingsGoal savingsGoal = null;

		if (!JsonUtils.isEmptyObject(object)) {
			savingsGoal = new SavingsGoal(object);
		}

		if (savingsGoal != null) {
			boolean hadGoal = window.goal != null;
			boolean completed = hadGoal && window.goal.completed;
			boolean nowCompleted = savingsGoal.completed;

			window.goal = savingsGoal;

			if (hadGoal && !completed && nowCompleted) {
				// completed goal!!!

				SuccessFragment fragment = new SuccessFragment();

				Bundle bundle = new Bundle();
				bundle.putString("action", "shoppingGoalCompleted");
				bundle.putString("desc", window.getString(R.string.window_shopping_goal_details_success));
				bundle.putString("extraDesc", window.getString(R.string.window_shopping_goal_details_extra_success) + ": <h3>" + savingsGoal.name + "</h3>");

				fragment.setArguments(bundle);
				window.getMainActivity().showWindow(fragment, true);

			} else {
				window.updateGoalView(savingsGoal, true);
			}
		}
	}

	public final void setButtonsEnabled(boolean enabled) {
		addButton.setEnabled(enabled);
		editButton.setEnabled(enabled);
	}

	public final void hideEditProgress() {
		editProgress.setVisibility(View.GONE);
	}

	public final void showEditProgress() {
		editProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Resizes the view in place and needs its existing layout params. gravity is applied only when
	 * those are FrameLayout params and is ignored otherwise.
	 */
	public final void setLayoutSize(View v, int w, int h, int gravity) {
		View view = v;

		android.view.ViewGroup.LayoutParams params = view.getLayoutParams();

		params.width = w;
		params.height = h;

		if (params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) params).gravity = gravity;
		}

		view.requestLayout();
	}

	/**
	 * Adapter listener that holds this window; setupViews assigns it to savingsAdapter through
	 * adapterListener.
	 */
	public static class SavingsListener implements SavingsGoalAdapter.SavingsActionListener {
		public final ShoppingGoalDetailsWindow window;

		public SavingsListener(ShoppingGoalDetailsWindow window) {
			this.window = window;
		}
	}
}
