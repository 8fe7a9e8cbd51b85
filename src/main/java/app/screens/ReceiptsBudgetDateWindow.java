/*
 * One page of the BudgetCreatorFragment flow, where the payday is picked as a day of the month
 * from 1 to 31 and stored in budgetDate.payday. budgetDate, listener, callbacks and scrollListener
 * are public fields that this class never sets itself. The page reports picker changes through
 * callbacks, its scroll offset through scrollListener, and passes refresh on to listener. It also
 * shrinks its scroll view while the picker is dragged, and pads its bottom for the keyboard while
 * the page is shown.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.model.UserBudget;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CustomNumberPicker;
import pl.elnezo.tapon.mobile.views.widgets.ObservableScrollView;

public class ReceiptsBudgetDateWindow extends Fragment implements
        BudgetCreatorFragment.PageInfo,
        BudgetCreatorFragment.Scrollable,
        BudgetCreatorFragment.VisibilityAware,
        BudgetCreatorFragment.Refreshable,
        BudgetCreatorFragment.StepValidator {

    public CustomNumberPicker datePicker;
    public ObservableScrollView scrollView;
    public View keyboardPaddingView;
    public BudgetCreatorFragment.StepValidator listener;
    public BudgetCreatorFragment.FragmentChangeListener callbacks;
    public BudgetCreatorFragment.PageScrollListener scrollListener;
    public UserBudget budgetDate;
    /**
     * Gate for picker changes: payday is written only while this is true. updatePickerValue clears
     * it around its setValue call, so if setValue fires the change listener, a programmatic value
     * is not written back and callbacks is not notified. Each change event sets it true again.
     */
    public boolean ignoreValueChange;

    @Override
    public void refresh() {
        // A refresh passes the change on to the listener; without a listener nothing happens.
        BudgetCreatorFragment.StepValidator listener = this.listener;
        if (listener != null) {
            listener.onChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_receipts_budget_creator_date, container, false);

        datePicker = (CustomNumberPicker) rootView.findViewById(R.id.budgetCreatorDatePickerView);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.contentScrollView);
        keyboardPaddingView = rootView.findViewById(R.id.keyboardPaddingView);

        // Reports every scroll to scrollListener with the current scrollY and the constant 1.
        scrollView.addScrollListener(new BudgetCreatorFragment.NoOpActionBarListener() {
            @Override
            public void onScrollChanged(int scrollY, boolean isFingerTouching, boolean isContinuousScrolling) {
                if (scrollListener != null) {
                    final int scrollPosition = getScrollPosition();
                    scrollListener.onScroll(scrollPosition, 1);
                }
            }
        });

        // Days 1 to 31, shown with two digits.
        datePicker.setMaxValue(31);
        datePicker.setMinValue(1);
        datePicker.setFormatter(CustomNumberPicker.getTwoDigitFormatter());
        datePicker.setOnValueChangedListener(new CustomNumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
                if (ignoreValueChange && budgetDate != null) {
                    budgetDate.payday = newVal;

                    if (callbacks != null) {
                        callbacks.onFragmentChanged(ReceiptsBudgetDateWindow.this);
                    }
                }
                ignoreValueChange = true;
            }
        });
        datePicker.setOnParentInteraction(new CustomNumberPicker.OnParentInteraction() {
            // defaultHeight is 50dp in pixels; height keeps the layout height saved when a drag
            // begins.
            public float defaultHeight = DimensionUtils.dpToPx(50);
            float height = 0;

            @Override
            public void onScrollBegin() {
                // While the picker is dragged, the scroll view shrinks by three times 50dp.
                // Example: at density 3 that is 450px, so a 1200px view becomes 750px.
                height = scrollView.getLayoutParams().height;
                scrollView.getLayoutParams().height = (int) (scrollView.getHeight() - defaultHeight * 3);
                scrollView.requestLayout();
            }

            @Override
            public void onScrollEnd(boolean changePerformed) {
                // Restores the saved layout height, which may be a MATCH_PARENT or WRAP_CONTENT
                // constant rather than pixels, then scrolls back to the top.
                scrollView.getLayoutParams().height = (int) height;
                scrollView.requestLayout();
                scrollView.scrollTo(scrollView.getScrollX(), 0);
            }
        });

        // A scroll position in a Bundle nested in the arguments under savedInstanceState wins over
        // the framework's saved state; without either, the view stays at the top.
        final Bundle args = getArguments();
        Bundle savedInstState = null;
        if (args != null) {
            savedInstState = args.getParcelable("savedInstanceState");
        }
        if (savedInstState != null) {
            scrollView.scrollTo(0, savedInstState.getInt("scrollPosition"));
        } else if (savedInstanceState != null) {
            scrollView.scrollTo(0, savedInstanceState.getInt("scrollPosition"));
        }

        // Pushes the current budgetDate.payday into the picker once the view exists.
        updatePickerValue();

        return rootView;
    }

    public final void updatePickerValue() {
        // Does nothing without a budget or a MainActivity host; datePicker can still be null if
        // this runs before onCreateView.
        if (budgetDate != null && getMainActivity() != null) {
            ignoreValueChange = false;

            if (datePicker != null) {
                datePicker.setValue(budgetDate.payday);
            }

            ignoreValueChange = true;
        }
    }

    @Override
    public void onPageShown() {
        if (keyboardPaddingView != null) {
            // Adds 200dp of bottom space while the page is shown, laying it out again only when
            // the height differs; onPageHidden sets it back to 0.
            final int paddingHeight = DimensionUtils.dpToPx(200);

            if (keyboardPaddingView.getLayoutParams().height != paddingHeight) {
                keyboardPaddingView.getLayoutParams().height = paddingHeight;
                keyboardPaddingView.requestLayout();
            }
        }
    }

    @Override
    public void onPageHidden() {
        if (keyboardPaddingView != null) {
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
        if (scrollView != null) {
            return scrollView.getScrollY();
        }
        return 0;
    }

    public MainActivity getMainActivity() {
        if (getActivity() instanceof MainActivity) {
            return (MainActivity) getActivity();
        }
        // Null when detached or hosted by another activity; getTitle and getDescription then return
        // null.
        return null;
    }

    @Override
    public String getTitle() {
        if (getMainActivity() != null) {
            return getString(R.string.window_receipts_budget_creator_date_title);
        }
        return null;
    }

    @Override
    public String getDescription() {
        if (getMainActivity() != null) {
            return getString(R.string.window_receipts_budget_creator_date_info);
        }
        return null;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_budget_date_cyan_48dp;
    }

    @Override
    public int getScrollOffset() {
        return getScrollPosition();
    }

    @Override
    public boolean isActive() {
        // The info panel of this step is always active.
        return true;
    }

    @Override
    public boolean isButtonVisible() {
        return false;
    }

    /**
     * Nothing happens here; refresh calls the onChanged of listener, not this one.
     */
    @Override
    public void onChanged() {

    }

    @Override
    public boolean canProceed(boolean selected) {
        // Any payday lets the flow go on, so this step never blocks.
        return true;
    }

    @Override
    public boolean isProgressVisible() {
        return false;
    }
}
