/*
 * Drives the savings step of the budget creator: it shows how much of the income is left after
 * costs and lets the user type the savings they want. Typed text goes through the text watcher
 * into the shared budget object, which is marked changed. The watcher then notifies the step and
 * fragment listeners and re-checks the error view. updateHints works the other way, from the
 * budget into the views, and turns the watcher off while it does so. The left amount comes from
 * getSavingsAmount, and the scroll offset is saved to and restored from a bundle.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.model.UserBudget;
import app.model.Currency;
import app.util.NumberFormatter;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.ConfigurableScrollView;

public class BudgetCreatorSavingsFragment extends Fragment implements BudgetCreatorFragment.PageInfo, BudgetCreatorFragment.Scrollable, BudgetCreatorFragment.VisibilityAware, BudgetCreatorFragment.Refreshable, BudgetCreatorFragment.StepValidator {
	public ConfigurableScrollView contentScrollView;
	public TextView leftAmountView;
	public EditText savingsValueView;
	public View keyboardPaddingView;
	public View errorView;

	public BudgetCreatorFragment.PageScrollListener listener;
	public BudgetCreatorFragment.StepValidator changeListener;
	public BudgetCreatorFragment.FragmentChangeListener amountListener;
	/**
	 * Starts false and is set true only at the end of updateHints, so typing is ignored until
	 * updateHints has run once. It is false while updateHints sets text itself, so those writes
	 * don't flow back into the budget.
	 */
	public boolean watching;

	public UserBudget budget;

	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			if (!watching) return;
			double savings;
			try {
				// Empty or unparseable text counts as zero. For example, "" and "12,5" both make
				// Double.valueOf throw, so desirableSavingsIncomes becomes 0.
				savings = Double.valueOf(charSequence.toString());
			} catch (Exception ig) {
				savings = 0;
			}
			if (budget != null) {
				// The budget is marked changed only when the value really differs, so retyping the
				// same number leaves it clean.
				if (budget.desirableSavingsIncomes != savings) {
					budget.changed = true;
				}
				budget.desirableSavingsIncomes = savings;
			}
			if (changeListener != null) {
				changeListener.onChanged();
			}
			if (amountListener != null) {
				amountListener.onFragmentChanged(BudgetCreatorSavingsFragment.this);
			}
			updateErrorVisibility();
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	@Override
	public String getDescription() {
		if (getMainActivity() == null) return null;
		return getString(R.string.window_receipts_budget_creator_savings_info);
	}

	@Override
	public void refresh() {
		// Passes true so only the left amount is refreshed and text the user is typing is not
		// overwritten.
		updateHints(true);
		if (changeListener != null) {
			changeListener.onChanged();
		}
	}

	@Override
	public void onChanged() {

	}

	@Override
	public boolean canProceed(boolean save) {
		return true;
	}

	@Override
	public boolean isButtonVisible() {
		return false;
	}

	@Override
	public String getTitle() {
		if (getMainActivity() == null) return null;
		return getString(R.string.window_receipts_budget_creator_savings_title);
	}

	@Override
	public int getIconRes() {
		return R.drawable.ic_savings_cyan_48dp;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isProgressVisible() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_receipts_budget_creator_savings, container, false);

		contentScrollView = view.findViewById(R.id.contentScrollView);
		leftAmountView = view.findViewById(R.id.budgetCreatorLeftAmountView);
		savingsValueView = view.findViewById(R.id.budgetCreatorSavingsValueView);
		keyboardPaddingView = view.findViewById(R.id.keyboardPaddingView);
		errorView = view.findViewById(R.id.budgetCreatorErrorView);

		contentScrollView.setScrollToChildAfterFocusImmediately(true);
		contentScrollView.addScrollListener(new BudgetCreatorFragment.NoOpActionBarListener() {
			@Override
			public void onScrollChanged(int state, boolean userTriggered, boolean scrolling) {
				// Forwards the current vertical scroll offset on every scroll change.
				if (listener != null) {
					listener.onScroll(getScrollPosition(), 3);
				}
			}
		});

		savingsValueView.addTextChangedListener(textWatcher);
		// With no budget or no MainActivity yet, the hints are not filled and watching stays false
		// until refresh runs.
		if (budget != null && getMainActivity() != null) {
			updateHints(false);
		}
		// Runs after updateHints, so the error starts hidden even if updateHints just showed it;
		// it reappears on the next text change or refresh.
		errorView.setVisibility(View.INVISIBLE);

		Bundle savedInstanceExtra = null;
		Bundle args = getArguments();
		if (args != null) {
			savedInstanceExtra = args.getParcelable("savedInstanceState");
		}
		// A bundle passed in the arguments under "savedInstanceState" takes precedence over the
		// system's saved state.
		if (savedInstanceExtra != null) {
			contentScrollView.scrollTo(0, savedInstanceExtra.getInt("scrollPosition"));
		} else if (savedInstanceState != null) {
			contentScrollView.scrollTo(0, savedInstanceState.getInt("scrollPosition"));
		}
		return view;
	}

	public final double getSavingsAmount() {
		double savingsAmount = 0;
		if (budget != null) {
			Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
			// Both sides are rounded half-even to the currency's digits before subtracting. For
			// example, income 2500 minus costs 1830.25 with 2 digits gives 669.75.
			savingsAmount = new BigDecimal(budget.incomeValue)
					.setScale(currency.digits, RoundingMode.HALF_EVEN)
					.subtract(new BigDecimal(budget.getTotalCosts(currency))
							.setScale(currency.digits, RoundingMode.HALF_EVEN)).doubleValue();
			// A deficit never shows as negative. Income 1200 against costs 1350.40 gives -150.40,
			// which is clamped to 0.
			if (savingsAmount < 0) {
				savingsAmount = 0;
			}
		}
		return savingsAmount;
	}

	/**
	 * onlyLeftAmount true refreshes only the left amount and the error. False also refills the
	 * input from the budget. The field always gets a formatted zero as its hint.
	 */
	public final void updateHints(boolean onlyLeftAmount) {
		watching = false;
		if (budget != null) {
			Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
			if (leftAmountView != null) {
				double amount = getSavingsAmount();
				leftAmountView.setText(NumberFormatter.formatNumber(currency, amount, true));
			}
		}
		if (budget != null) {
			Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
			double desiredSavings = budget.desirableSavingsIncomes;
			if (savingsValueView != null) {
				savingsValueView.setHint(NumberFormatter.formatNumber(currency, 0, true));
				// A zero or negative saved value leaves the field untouched, so an empty field
				// shows the zero hint.
				if (!onlyLeftAmount && desiredSavings > 0) {
					savingsValueView.setText(NumberFormatter.formatFixed(currency, desiredSavings));
				}
			}
			updateErrorVisibility();
		}
		watching = true;
	}

	public final void updateErrorVisibility() {
		if (budget != null && errorView != null) {
			double desiredSavings = budget.desirableSavingsIncomes;
			double savingsAmount = getSavingsAmount();
			// The comparison is strict. Desired 700 against 669.75 available shows the error,
			// while exactly 669.75 hides it.
			errorView.setVisibility(desiredSavings > savingsAmount
					? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public int getScrollOffset() {
		return getScrollPosition();
	}

	@Override
	public void onPageShown() {
		if (keyboardPaddingView != null) {
			// The view's height is set to 200dp, and a layout pass is requested only when the
			// height actually changes.
			int paddingHeight = DimensionUtils.dpToPx(200);
			if (keyboardPaddingView.getLayoutParams().height != paddingHeight) {
				keyboardPaddingView.getLayoutParams().height = paddingHeight;
				keyboardPaddingView.requestLayout();
			}
		}
	}

	@Override
	public void onPageHidden() {
		if (keyboardPaddingView != null) {
			// Collapses the padding whenever the page leaves view, so it takes no space on other
			// pages.
			keyboardPaddingView.getLayoutParams().height = 0;
			keyboardPaddingView.requestLayout();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the same key that onCreateView reads back.
		outState.putInt("scrollPosition", getScrollPosition());
		super.onSaveInstanceState(outState);
	}

	@Override
	public int getScrollPosition() {
		// Returns 0 before the view exists, so saving state early still works.
		return (contentScrollView != null) ? contentScrollView.getScrollY() : 0;
	}

	@SuppressWarnings("ConstantConditions")
	public MainActivity getMainActivity() {
		// Returns null when not attached to a MainActivity. getDescription and getTitle check for this.
		return (MainActivity) ((getActivity() instanceof MainActivity) ? getActivity() : null);
	}
}
