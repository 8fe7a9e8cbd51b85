/*
 * Budget-creator page that edits a budget's fixed costs, either as one typed total or, with the
 * switch on, as named cost rows whose total is shown read-only instead. rebuildRows builds one
 * predefined row per localized name, matching existing costs by exact name, and turns every
 * remaining active cost into an extra row. Text watchers write edits straight into the shared
 * UserBudget, mark it changed and report through changeListener and saveListener. The listening
 * flag mutes the switch listener and the total watcher while views are filled in code. Rows are
 * only built once budget is set, and canProceed checks them before the creator moves on.
 */
package app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.dialog.ConfirmDialog;
import app.model.UserBudget;
import app.model.BudgetCost;
import app.model.Currency;
import androidx.transition.TransitionManager;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.ConfigurableScrollView;

public class FixedCostsFragment extends Fragment
	implements BudgetCreatorFragment.PageInfo, BudgetCreatorFragment.Scrollable, BudgetCreatorFragment.VisibilityAware,
		BudgetCreatorFragment.Refreshable, BudgetCreatorFragment.StepValidator
{
	public SwitchCompat costsSwitch;
	public ViewGroup costsContainer;
	public View addButton;
	public ViewGroup extraContainer;
	public ViewGroup predefinedContainer;
	public View visibilityContainer;
	public ImageView visibilityIcon;
	public TextView visibilityText;
	public View keyboardPadding;
	public ConfigurableScrollView scrollView;
	public EditText valueView;
	public View errorView;

	/**
	 * Receives the current scroll offset on every scroll of scrollView.
	 */
	public BudgetCreatorFragment.PageScrollListener updateListener;
	/**
	 * Told through onChanged whenever costs, names or the total change.
	 */
	public BudgetCreatorFragment.StepValidator changeListener;
	/**
	 * Told through onFragmentChanged after each edit that alters the budget.
	 */
	public BudgetCreatorFragment.FragmentChangeListener saveListener;

	/**
	 * Filled in onCreateView; its order is the order of the predefined rows, and a cost maps to a
	 * row only if its name equals one of these strings exactly.
	 */
	public ArrayList<String> predefinedNames;

	/**
	 * Shared model edited in place; while it is null most methods return early and edits are not
	 * stored.
	 */
	public UserBudget budget;

	/**
	 * False while views are filled in code (rebuildRows, updateCostValue from the switch), so the
	 * switch listener and valueWatcher ignore the resulting events.
	 */
	public boolean listening;
	/**
	 * When true, row icons become trash icons, inputs are disabled, and clicking an extra row's
	 * icon deletes that row.
	 */
	public boolean removeMode;

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isButtonVisible() {
		return false;
	}

	@Override
	public boolean isProgressVisible() {
		return false;
	}

	@Override
	public boolean canProceed(boolean showNotifications) {
		MainActivity main = getMainActivity();

		if((main == null) || (budget == null)) return false;

		// an existing budget that has not been changed is accepted without checking the costs
		if((budget.id != 0) && !budget.changed) return true;

		// Rules per active cost: an empty name with value 0 and id 0 is a blank new row and
		// passes; an empty name with a value (for example 5) or a stored id fails; a name with
		// value 0 or less fails.
		boolean result = true;

		// if was disabled, do not need to validate
		if(budget.hasCosts) {
			for(BudgetCost item : budget.getActiveCosts()) {
				// name is empty - not allowed (add row with name)
				if(TextUtils.isEmpty(item.name)) {
					if((item.value > 0) || (item.id != 0)) {
						result = false;
					}
				}
				// value is not set - not allowed (add value or remove row)
				else if(item.value <= 0) {
					result = false;
				}
			}
		}

		if(result == false) {
			// The toast is shown only on request, so silent checks can run without user feedback.
			if(showNotifications) {
				Toast.makeText(main, getString(R.string.window_receipts_budget_creator_cost_fields_required), Toast.LENGTH_SHORT).show();
			}
		}

		return result;
	}

	@Override
	public void refresh() {
		updateRowStates();
		notifyCostsChanged();
	}

	@Override
	public void onPageShown() {
		if(keyboardPadding == null) return;

		// The padding view is 200dp tall while the page is shown and 0 when hidden; the check
		// skips a layout pass if the height is already set.
		int h = DimensionUtils.dpToPx(200);

		if(keyboardPadding.getLayoutParams().height != h) {
			keyboardPadding.getLayoutParams().height = h;
			keyboardPadding.requestLayout();
		}
	}

	@Override
	public void onPageHidden() {
		if(keyboardPadding != null) {
			keyboardPadding.getLayoutParams().height = 0;
			keyboardPadding.requestLayout();
		}
	}

	@Override
	public int getIconRes() {
		return R.drawable.ic_fixed_costs_cyan_48dp;
	}

	@Override
	public String getTitle() {
		// Returns null when not attached to MainActivity, since getString needs an attached
		// fragment.
		if(getMainActivity() == null) return null;

		return getString(R.string.window_receipts_budget_creator_fixed_costs_title);
	}

	@Override
	public String getDescription() {
		if(getMainActivity() == null) return null;

		return getString(R.string.window_receipts_budget_creator_fixed_costs_info);
	}

	@Override
	public int getScrollPosition() {
		return getScrollOffset();
	}

	@Override
	public void onChanged() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_receipts_budget_creator_fixed_costs, container, false);

		scrollView = view.findViewById(R.id.contentScrollView);
		valueView = view.findViewById(R.id.budgetCreatorCoastValueView);
		costsSwitch = view.findViewById(R.id.budgetCreatorCostsSwitchView);
		costsContainer = view.findViewById(R.id.budgetCreatorCostsContainer);
		addButton = view.findViewById(R.id.budgetCreatorAddExtraCostButton);
		predefinedContainer = view.findViewById(R.id.budgetCreatorPredefinedCostsContainer);
		extraContainer = view.findViewById(R.id.budgetCreatorExtraCostsContainer);
		visibilityContainer = view.findViewById(R.id.budgetCreatorCostsVisibilityContainer);
		visibilityText = view.findViewById(R.id.budgetCreatorCostsVisibilityView);
		visibilityIcon = view.findViewById(R.id.budgetCreatorCostsVisibilityIconView);
		keyboardPadding = view.findViewById(R.id.keyboardPaddingView);
		errorView = view.findViewById(R.id.budgetCreatorErrorView);
		
		predefinedNames = new ArrayList<String>();
		predefinedNames.add(getString(R.string.window_receipts_budget_creator_fixed_costs_rent));
		predefinedNames.add(getString(R.string.window_receipts_budget_creator_fixed_costs_water_bill));
		predefinedNames.add(getString(R.string.window_receipts_budget_creator_fixed_costs_electricity_bill));
		predefinedNames.add(getString(R.string.window_receipts_budget_creator_fixed_costs_phone_bill));
		predefinedNames.add(getString(R.string.window_receipts_budget_creator_fixed_costs_internet_bill));
		predefinedNames.add(getString(R.string.window_receipts_budget_creator_fixed_costs_tv_bill));
		predefinedNames.add(getString(R.string.window_receipts_budget_creator_fixed_costs_loan_instalment));

		scrollView.setScrollToChildAfterFocusImmediately(true);
		// Every scroll change passes the current offset to updateListener together with the
		// constant 2.
		scrollView.addScrollListener(new BudgetCreatorFragment.NoOpActionBarListener() {
			@Override
			public void onScrollChanged(int scrollY, boolean constant, boolean fromTouch) {
				if(updateListener == null) return;
				updateListener.onScroll(getScrollOffset(), 2);
			}
		});

		costsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ignores setChecked calls made while rebuilding.
				if(listening == false) return;

				if(budget != null) {
					// The budget is marked changed only when the value really flips.
					if(budget.hasCosts != isChecked) {
						budget.changed = true;
					}

					budget.hasCosts = isChecked;
				}

				// updateCostValue rewrites valueView's text; muting listening stops valueWatcher
				// from parsing that formatted text back into fixedCosts.
				listening = false;
				updateCostValue();
				listening = true;

				notifyCostsChanged();
				notifyUpdate();

				beginCostsTransition();
				costsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

				// The total field is editable only when costs are not itemized, because otherwise
				// it shows the computed total.
				valueView.setEnabled(!isChecked);

				if(isChecked) {
					// Posted so the scroll runs after the container's visibility change has been
					// laid out.
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.smoothScrollTo(0, DimensionUtils.dpToPx(180));
						}
					});
				}
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(budget != null) {
					Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
					// A blank cost (empty name, value 0) passes canProceed until a value is typed
					// without a name.
					BudgetCost item = new BudgetCost("", 0);
					budget.addCost(item);

					if(extraContainer != null) {
						beginCostsTransition();
						View row = createExtraRow(currency, item);
						extraContainer.addView(row);
					}
				}

				notifyCostsChanged();
				notifyUpdate();
			}
		});

		visibilityContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isVisible = predefinedContainer.getVisibility() == View.VISIBLE;

				beginCostsTransition();
				setPredefinedVisible(!isVisible);
			}
		});

		valueView.addTextChangedListener(valueWatcher);

		// Resets to a collapsed default; rebuildRows then applies the budget's real switch state
		// and rows.
		costsSwitch.setChecked(false);
		costsContainer.setVisibility(View.GONE);
		errorView.setVisibility(View.INVISIBLE);

		rebuildRows();

		// restore saved state
		boolean isPredefinedVisible = true;
		// A bundle passed in the arguments under "savedInstanceState" takes precedence over the
		// system-saved state; with neither, the predefined rows start expanded.
		Bundle savedState = null;

		if(getArguments() != null) {
			savedState = getArguments().getParcelable("savedInstanceState");
		}

		if(savedState != null) {
			scrollView.scrollTo(0, savedState.getInt("scrollPosition"));
			isPredefinedVisible = savedState.getBoolean("predefinedVisible");
		}
		else if(savedInstanceState != null) {
			scrollView.scrollTo(0, savedInstanceState.getInt("scrollPosition"));
			isPredefinedVisible = savedInstanceState.getBoolean("predefinedVisible");
		}

		setPredefinedVisible(isPredefinedVisible);

		return view;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys match those read back in onCreateView.
		outState.putInt("scrollPosition", getScrollOffset());
		outState.putBoolean("predefinedVisible", predefinedContainer.getVisibility() == View.VISIBLE);
		super.onSaveInstanceState(outState);
	}

	@Override
	public int getScrollOffset() {
		if(scrollView != null) {
			return scrollView.getScrollY();
		}

		return 0;
	}

	public final void beginCostsTransition() {
		if(costsContainer == null) return;
		// Must run before the view change so the next layout change inside costsContainer is
		// animated with the default transition.
		TransitionManager.beginDelayedTransition(costsContainer, null);
	}

	public final void setPredefinedVisible(boolean visible) {
		if(visible) {
			// The icon is turned 180 degrees while the list is expanded and back to 0 when
			// collapsed.
			visibilityIcon.setRotation(180);
			visibilityText.setText(R.string.window_receipts_budget_creator_fixed_costs_hide_predefined);
			predefinedContainer.setVisibility(View.VISIBLE);
		}
		else {
			visibilityText.setText(R.string.window_receipts_budget_creator_fixed_costs_show_predefined);
			visibilityIcon.setRotation(0);
			predefinedContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the total field from budget.getTotalCosts: with itemized costs the total is shown with
	 * its unit; otherwise a positive total is shown as a plain number and selected for editing,
	 * and 0 clears the field so the zero hint shows.
	 */
	public final void updateCostValue() {
		if(budget == null) return;

		Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
		double totalValue = budget.getTotalCosts(currency);

		if(valueView != null) {
			valueView.setHint(NumberFormatter.formatWithUnit(currency, 0, true));

			if(budget.hasCosts) {
				valueView.setText(NumberFormatter.formatWithUnit(currency, totalValue, true));
			}
			else if(totalValue > 0) {
				valueView.setText(NumberFormatter.formatFixed(currency, totalValue));
				valueView.selectAll();
			}
			else {
				valueView.setText(null);
			}
		}

		updateErrorVisibility();
	}

	/**
	 * Reapplies icon, enabled state and hint to existing rows (for example after removeMode or the
	 * currency changes) without rebuilding them; views without a CostRow tag are skipped.
	 */
	public final void updateRowStates() {
		Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());

		if(extraContainer != null) {
			for(int i = 0, n = extraContainer.getChildCount(); i < n; ++i) {
				View view = extraContainer.getChildAt(i);

				if((view == null) || !(view.getTag() instanceof CostRow)) continue;

				CostRow row = (CostRow)view.getTag();
				boolean hasReminder = row.cost.reminder != null && !row.cost.reminder.isDeleted;

				updateIcon(row.iconView, hasReminder);
				row.nameView.setEnabled(!removeMode);
				row.valueView.setEnabled(!removeMode);
				row.valueView.setHint(NumberFormatter.formatWithUnit(currency, 0, true));
			}
		}

		if(predefinedContainer != null) {
			for(int i = 0, n = predefinedContainer.getChildCount(); i < n; ++i) {
				View view = predefinedContainer.getChildAt(i);

				if((view == null) || !(view.getTag() instanceof CostRow)) continue;

				CostRow row = (CostRow)view.getTag();
				boolean hasReminder = row.cost.reminder != null && !row.cost.reminder.isDeleted;

				updateIcon(row.iconView, hasReminder);
				// Predefined names are fixed labels, so only their value field follows removeMode.
				row.valueView.setEnabled(!removeMode);
				row.valueView.setHint(NumberFormatter.formatWithUnit(currency, 0, true));
			}
		}
	}

	/**
	 * Marks the budget changed; an unsaved cost (id 0) is dropped from the list, while a stored
	 * one stays in it and is only flagged isDeleted.
	 */
	public final void removeCost(BudgetCost cost) {
		if(budget == null) return;

		budget.changed = true;

		if(cost.id == 0) {
			budget.costs.remove(cost);
		}
		else {
			cost.isDeleted = true;
		}
	}

	public final void notifyUpdate() {
		if(saveListener != null) {
			saveListener.onFragmentChanged(this);
		}
	}

	public final void notifyCostsChanged() {
		if(changeListener != null) {
			changeListener.onChanged();
		}
	}

	public final void updateErrorVisibility() {
		if((budget == null) || (errorView == null)) return;

		Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
		double currentValue = budget.getTotalCosts(currency);

		// Warns when costs exceed income, for example income 3000 and total 3200; equal values
		// hide it. INVISIBLE keeps the layout space reserved.
		errorView.setVisibility((currentValue > budget.incomeValue) ? View.VISIBLE : View.INVISIBLE);
	}

	public final void updateIcon(ImageView view, boolean hasAlert) {
		// removeMode overrides the reminder state; otherwise a reminder that is not deleted gives
		// the cyan bell.
		view.setImageResource(removeMode
			? R.drawable.ic_trash_cyan_36dp
			: hasAlert
			? R.drawable.ic_bell_cyan_36dp
			: R.drawable.ic_bell_36dp);
	}

	public final View createExtraRow(Currency currency, BudgetCost cost) {
		View view = LayoutInflater.from(getMainActivity()).inflate(R.layout.item_budget_cost, extraContainer, false);
		CostRow row = new CostRow(cost, view);
		view.setTag(row);

		String caption = cost.name;
		double value = cost.value;
		boolean hasAlert = cost.reminder != null && !cost.reminder.isDeleted;

		row.nameView.setText(caption);
		row.nameView.setEnabled(!removeMode);
		row.valueView.setEnabled(!removeMode);
		// Name edits go straight into cost.name.
		row.nameView.addTextChangedListener(new NameWatcher(cost));
		row.valueView.setHint(NumberFormatter.formatWithUnit(currency, 0, true));

		// A zero value leaves the field empty so the zero hint shows.
		if(value > 0) {
			row.valueView.setText(NumberFormatter.formatFixed(currency, value));
		}

		// Attached after the initial text is set, so filling the row does not count as an edit.
		row.valueView.addTextChangedListener(new ValueWatcher(row, false));

		updateIcon(row.iconView, hasAlert);

		row.iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In remove mode a click deletes the cost and its row and refreshes the total;
				// otherwise it opens a ConfirmDialog for the row with a BoundListener bound to
				// this fragment.
				if(removeMode) {
					removeCost(row.cost);

					if(extraContainer != null) {
						beginCostsTransition();
						extraContainer.removeView(row.rowView);
					}

					updateCostValue();

					notifyCostsChanged();
					notifyUpdate();
				}
				else {
					ConfirmDialog dialog = new ConfirmDialog(getMainActivity(), row);
					dialog.listener = new BoundListener(FixedCostsFragment.this);
					dialog.show();
				}
			}
		});

		return view;
	}

	public final void rebuildRows() {
		if((budget == null) || (getMainActivity() == null)) return;

		// Muted for the whole rebuild, so setChecked and the total text set below do not count as
		// edits.
		listening = false;
		Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
		boolean enabled = budget.hasCosts;
		updateCostValue();
		valueView.setEnabled(!enabled);

		// get details from the current budget
		ArrayList<BudgetCost> costsList = new ArrayList<>(budget.getActiveCosts());
		// update switch state and internal containers visibility
		costsSwitch.setChecked(enabled);
		costsContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);

		// create predefined rows
		if(predefinedContainer != null) {
			predefinedContainer.removeAllViews();

			for(int i = 0; i < predefinedNames.size(); ++i) {
				String rowName = predefinedNames.get(i);
				BudgetCost rowBudgetCost = null;

				// search for matching cost in current item
				for(BudgetCost cost : costsList) {
					// The first cost with the exact name wins; a second cost named, for example,
					// with the rent string is left in costsList and becomes an extra row.
					if(cost.name.equals(rowName)) {
						rowBudgetCost = cost;
						break;
					}
				}

				// found predefined with existing value, remove from another list
				if(rowBudgetCost != null) {
					costsList.remove(rowBudgetCost);
				}
				// no costs for this predefined row, create temporary one
				else {
					// The placeholder is not added to the budget; ValueWatcher adds it once a
					// value above 0 is typed.
					rowBudgetCost = new BudgetCost(rowName, 0);
				}

				// create custom row for this cost
				rowName = rowBudgetCost.name;
				double value = rowBudgetCost.value;
				View view = LayoutInflater.from(getMainActivity()).inflate(R.layout.item_budget_predefined_cost, predefinedContainer, false);
				CostRow row = new CostRow(rowBudgetCost, view);
				view.setTag(row);
				boolean hasAlert = rowBudgetCost.reminder != null && !rowBudgetCost.reminder.isDeleted;

				row.nameView.setText(rowName);
				row.nameView.setEnabled(!removeMode);
				row.valueView.setEnabled(!removeMode);
				row.valueView.setHint(NumberFormatter.formatWithUnit(currency, 0, true));

				// Rows without a value are dimmed to half alpha and their icon is disabled until a
				// value is entered.
				if(value > 0) {
					row.valueView.setText(NumberFormatter.formatFixed(currency, value));
					row.nameView.setAlpha(1.0f);
					row.iconView.setAlpha(1.0f);
					row.iconView.setEnabled(true);
				}
				else {
					row.nameView.setAlpha(0.5f);
					row.iconView.setAlpha(0.5f);
					row.iconView.setEnabled(false);
				}

				row.valueView.addTextChangedListener(new ValueWatcher(row, true));

				updateIcon(row.iconView, hasAlert);

				row.iconView.setOnClickListener(new ItemToggleListener(this, row));

				predefinedContainer.addView(view);
			}
		}

		// create extra rows
		if(extraContainer != null) {
			// Costs that matched no predefined name, including blank ones, become extra rows in
			// list order.
			extraContainer.removeAllViews();

			for(int i = 0; i < costsList.size(); ++i) {
				View view = createExtraRow(currency, costsList.get(i));
				extraContainer.addView(view);
			}
		}

		listening = true;
	}

	public TextWatcher valueWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the typed total counts, and only when costs are not itemized and the change
			// came from the user.
			if((listening == false) || (budget == null) || budget.hasCosts) return;

			double value;

			try {
				// Text that does not parse, such as "" or "12,5", is taken as 0.
				value = Double.valueOf(s.toString());
			}
			catch(Exception ignored) {
				value = 0;
			}

			if(budget != null) {
				if(budget.fixedCosts != value) {
					budget.changed = true;
				}

				budget.fixedCosts = value;
			}

			notifyCostsChanged();
			notifyUpdate();
			updateErrorVisibility();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// do nothing
		}
	};

	/**
	 * Binds one cost to its row views; stored as the row view's tag so rows can be found again in
	 * updateRowStates.
	 */
	public static class CostRow {
		public TextView nameView;
		public TextView valueView;
		public ImageView iconView;
		public BudgetCost cost;
		public View rowView;

		public CostRow(BudgetCost cost, View view) {
			this.cost = cost;
			this.rowView = view;
			this.nameView = view.findViewById(R.id.budgetCostNameView);
			this.valueView = view.findViewById(R.id.budgetCostValueView);
			this.iconView = view.findViewById(R.id.budgetCostIconView);
		}
	}

	/**
	 * Parses a row's value field into its cost; predefined decides whether the row's cost joins or
	 * leaves the budget with its value.
	 */
	public class ValueWatcher implements TextWatcher {
		public CostRow row;
		public boolean predefined;

		public ValueWatcher(CostRow row, boolean predefined) {
			this.row = row;
			this.predefined = predefined;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			double value;

			try {
				// Unparseable text, such as an empty field, is taken as 0.
				value = Double.valueOf(s.toString());
			}
			catch(Exception ignored) {
				value = 0;
			}

			if(predefined) {
				// value set, add to internals
				if(value > 0) {
					if(budget != null) {
						budget.addCost(row.cost);
					}
					row.nameView.setAlpha(1.0f);
					row.iconView.setAlpha(1.0f);
					row.iconView.setEnabled(true);
				}
				// value not set, remove from internals
				else {
					removeCost(row.cost);
					row.nameView.setAlpha(0.5f);
					row.iconView.setAlpha(0.5f);
					row.iconView.setEnabled(false);
				}
			}

			if(budget != null) {
				budget.changed = true;
				// Stored after the add or remove step, and only when a budget is set.
				row.cost.value = value;
			}

			notifyCostsChanged();
			notifyUpdate();
			// Refreshes the total field and error marker after each keystroke.
			updateCostValue();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// do nothing
		}
	}

	/**
	 * Copies every name change of an extra row into its cost and marks the budget changed.
	 */
	public class NameWatcher implements TextWatcher {
		public BudgetCost cost;

		public NameWatcher(BudgetCost cost) {
			this.cost = cost;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String value = s.toString();

			if(budget != null) {
				budget.changed = true;
				cost.name = value;
			}

			notifyCostsChanged();
			notifyUpdate();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// do nothing
		}
	}

	/**
	 * Returns null when the fragment is detached or hosted by another activity; callers check for
	 * this.
	 */
	public MainActivity getMainActivity() {
		Activity activity = getActivity();

		if(activity instanceof MainActivity) {
			return (MainActivity) activity;
		}

		return null;
	}

}
