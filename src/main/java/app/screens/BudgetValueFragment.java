/*
 * Provides the budget creator's step page where the user enters the income value of the shared
 * UserBudget. bindBudget writes the value into an EditText, and a TextWatcher writes each edit
 * back into budget.incomeValue, flags the budget as changed and notifies valueListener and
 * changeListener. canProceed lets the creator move on only for a positive value. The scroll
 * position is reported to budgetListener and is saved and restored under "scrollPosition".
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

import app.model.UserBudget;
import app.model.Currency;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.ConfigurableScrollView;

public class BudgetValueFragment extends Fragment implements BudgetCreatorFragment.PageInfo, BudgetCreatorFragment.Scrollable, BudgetCreatorFragment.VisibilityAware, BudgetCreatorFragment.Refreshable, BudgetCreatorFragment.StepValidator {
	
	public UserBudget budget;
	
	public TextView infoTitleView;
	public EditText valueEditText;
	public View keyboardPaddingView;
	public ConfigurableScrollView scrollView;
	
	/**
	 * Gates the watcher: it starts false and becomes true only at the end of a bindBudget call
	 * that found both a budget and a MainActivity, so text set programmatically during binding, or
	 * typed before any such bind, never reaches the budget.
	 */
	public boolean updatingText;

	public BudgetCreatorFragment.PageScrollListener budgetListener;
	public BudgetCreatorFragment.StepValidator valueListener;
	
	public BudgetCreatorFragment.FragmentChangeListener changeListener;
	
	@Override
	public String getTitle() {
		if (getMainActivity() != null) {
			// A budget with id 0 is new and gets the create title; any other id gets the edit
			// title.
			return getString(budget != null && budget.id == 0 ? R.string.window_receipts_budget_creator_value_create : R.string.window_receipts_budget_creator_value_edit);
		} else {
			return null;
		}
	}
	
	@Override
	public int getIconRes() {
		return R.drawable.ic_budget_cyan_48dp;
	}

	@Override
	public String getDescription() {
		if (getMainActivity() != null) {
			return getString(R.string.window_receipts_budget_creator_value_info);
		} else {
			return null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_receipts_budget_creator_value, container, false);
		
		scrollView = (ConfigurableScrollView) v.findViewById(R.id.contentScrollView);
		infoTitleView = (TextView) v.findViewById(R.id.budgetCreatorInfoTitleView);
		valueEditText = (EditText) v.findViewById(R.id.budgetCreatorValueView);
		keyboardPaddingView = v.findViewById(R.id.keyboardPaddingView);
		
		scrollView.setScrollToChildAfterFocusImmediately(true);
		// Every scroll is forwarded to budgetListener as the current scrollY with an offset of 0.
		scrollView.addScrollListener(new BudgetCreatorFragment.NoOpActionBarListener() {
			@Override
			public void onScrollChanged(int y, boolean fromTouch, boolean isDown) {
				if (budgetListener != null) {
					budgetListener.onScroll(getScrollPosition(), 0);
				}
			}
		});
		
		valueEditText.addTextChangedListener(watcher);
		
		// Binding happens before the scroll restore, so the restored position applies to the
		// filled-in content.
		bindBudget();
		
		Bundle extras = getArguments();
		// A state bundle passed in the arguments under "savedInstanceState" takes precedence over
		// the framework's own saved state.
		Bundle savedState = extras == null ? null : (Bundle) extras.getParcelable("savedInstanceState");
		
		if (savedState != null) {
			scrollView.scrollTo(0, savedState.getInt("scrollPosition"));
		} else if (savedInstanceState != null) {
			scrollView.scrollTo(0, savedInstanceState.getInt("scrollPosition"));
		}
		
		return v;
	}
	
	public final void bindBudget() {
		
		// Without a budget or a hosting MainActivity nothing is bound, and updatingText keeps its
		// current value.
		if (budget == null || getMainActivity() == null) {
			return;
		}
		
		updatingText = false;
		
		final Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
		final double value = budget.incomeValue;
		
		if (valueEditText != null) {
			// The hint always shows zero formatted in the budget creator's currency, so an empty
			// field still shows the expected format.
			valueEditText.setHint(NumberFormatter.formatNumber(currency, 0, true));
			// A value of 0 or less leaves the field empty with only the hint; a positive value
			// such as 250.0 is written as fixed text and fully selected, so the first keystroke
			// replaces it.
			if (value > 0) {
				valueEditText.setText(NumberFormatter.formatFixed(currency, value));
				valueEditText.selectAll();
			}
		}
		if (infoTitleView != null) {
			infoTitleView.setText(budget.id == 0 ? R.string.window_receipts_budget_creator_value_create : R.string.window_receipts_budget_creator_value_edit);
		}

		notifyChanged();
		
		updatingText = true;
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("scrollPosition", getScrollPosition());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public int getScrollPosition() {
		return scrollView != null ? scrollView.getScrollY() : 0;
	}
	
	public MainActivity getMainActivity() {
		if (getActivity() instanceof MainActivity) {
			return (MainActivity) getActivity();
		} else {
			return null;
		}
	}

	public TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// While a bind is in progress, or before the first one, edits are not written to the
			// budget.
			if (!updatingText) {
				return;
			}
			
			final BudgetValueFragment screen = BudgetValueFragment.this;
			
			double value;
			try {
				// Text that Double.valueOf cannot parse, such as an empty field or "12,5", counts
				// as 0, which makes canProceed false.
				value = Double.valueOf(s.toString());
			} catch (Exception ex) {
				value = 0;
			}
			
			if (screen.budget != null) {
				// The changed flag is raised only when the parsed value differs; retyping the same
				// amount leaves it untouched.
				if (screen.budget.incomeValue != value) {
					screen.budget.changed = true;
				}
				screen.budget.incomeValue = value;
			}
			
			screen.notifyChanged();
			if (screen.changeListener != null) {
				screen.changeListener.onFragmentChanged(screen);
			}
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	@Override
	public boolean isActive() {
		return true;
	}
	
	@Override
	public boolean isButtonVisible() {
		return false;
	}

	@Override
	public void onPageShown() {
		if (keyboardPaddingView != null) {
			// While the page is shown, 200 dp of extra space sits below the field, and layout is
			// requested only when the height actually differs.
			int h = DimensionUtils.dpToPx(200);
			if (keyboardPaddingView.getLayoutParams().height != h) {
				keyboardPaddingView.getLayoutParams().height = h;
				keyboardPaddingView.requestLayout();
			}
		}
	}

	@Override
	public void onPageHidden() {
		if (keyboardPaddingView != null) {
			// Collapses the padding to zero when the page leaves the screen.
			keyboardPaddingView.getLayoutParams().height = 0;
			keyboardPaddingView.requestLayout();
		}
	}

	@Override
	public boolean isProgressVisible() {
		return false;
	}
	
	@Override
	public void onChanged() {
	}

	@Override
	public void refresh() {
		BudgetValueFragment.this.notifyChanged();
	}
	
	public void notifyChanged() {
		if (valueListener != null) {
			valueListener.onChanged();
		}
	}

	@Override
	public int getScrollOffset() {
		return getScrollPosition();
	}

	@Override
	public boolean canProceed(boolean positiveOnly) {
		// positiveOnly is not consulted; a missing budget or an income of 0 or less blocks the
		// step.
		return budget != null && budget.incomeValue > 0;
	}
	
}
