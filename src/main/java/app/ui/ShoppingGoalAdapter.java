/*
 * Binds savings-goal rows with their target, saved amount and progress, and for completed goals
 * how many days they took; it also manages selection. Selection is stored in each SavingsGoal's
 * isFavorite flag: toggleSelection and countAndClearSelection change it, selectionListener is told
 * of changes, and bindViewHolder draws it in single- or multi-select style. The scroll callbacks
 * forward to an optional scrollListener, call loadMoreListener at the end of the list, and move a
 * ConfettiDrawable header taken from the list background.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pl.elnezo.tapon.mobile.R;

import app.data.EnumTables;
import app.model.Currency;
import app.model.CurrencyDto;
import app.model.SavingsGoal;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.ConfettiDrawable;

public class ShoppingGoalAdapter extends BaseListAdapter implements AbsListView.OnScrollListener
{

    /**
     * Scroll distance in pixels, set from 4000 dp, over which the header's Y progress falls from 1
     * to 0, less the list's own height.
     */
    public int scrollRangePx;

    public interface SelectionListener
    {

        public void onSelectionChanged(int position, boolean selected);

    }

    public SelectionListener selectionListener;

    /**
     * Passed to the row listeners; GoalLongClickListener casts it to
     * ShoppingGoalsFragment2.GoalsListener.
     */
    public ItemCallback itemCallback;
    public Callback loadMoreListener;

    /**
     * Formats goal values and saved amounts in the currency passed to the constructor.
     */
    public Currency formatter;
    public boolean selectable;
    public boolean multiSelect;

    public AbsListView.OnScrollListener scrollListener;
    /**
     * Row heights by adapter position, recorded as each row becomes the top visible row; positions
     * never recorded read as 0.
     */
    public SparseIntArray itemHeights = new SparseIntArray();
    /**
     * Taken from the list background in bindViewHolder; stays null if that background is not a
     * ConfettiDrawable.
     */
    public ConfettiDrawable header;

    public int selectedColor, accentColor, grayColor, secondaryColor, primaryColor;
    public String finishWithText, lessThanDayText, oneDayText, twoFourDaysText, otherDaysText;

    public ShoppingGoalAdapter(Context context, ArrayList<SavingsGoal> categories, CurrencyDto currency, boolean selectable, boolean multiSelect)
    {
        super(context, R.layout.item_shopping_goal, categories);

        formatter = new Currency(currency);
        this.selectable = selectable;
        this.multiSelect = multiSelect;
        selectedColor = ColorUtils.getColor(getContext(), R.color.medium_aquamarine);
        accentColor = ColorUtils.getColor(getContext(), R.color.orange);
        grayColor = ColorUtils.getColor(getContext(), R.color.gray_250);
        secondaryColor = ColorUtils.getColor(getContext(), R.color.gray_350);
        primaryColor = ColorUtils.getColor(getContext(), R.color.gray_800);
        finishWithText = getContext().getString(R.string.window_shopping_goals_adapter_finish_with);
        lessThanDayText = getContext().getString(R.string.window_shopping_goals_adapter_finish_less_one_day);
        final String remainedText = getContext().getString(R.string.window_shopping_goals_adapter_remained);
        oneDayText = getContext().getString(R.string.one_day);
        twoFourDaysText = getContext().getString(R.string.two_four_days);
        otherDaysText = getContext().getString(R.string.other_days);
        scrollRangePx = DimensionUtils.dpToPx(4000);
    }

    // Counts the selected goals and clears every selection.
    public final int countAndClearSelection()
    {
        // With three of five goals selected this returns 3 and leaves all five unselected; an
        // empty adapter returns 0.
        int count = 0;

        for (int i = 0; i < this.getCount(); i++) {
            if (((SavingsGoal) this.getItem(i)).isFavorite)
                count++;

            ((SavingsGoal) this.getItem(i)).isFavorite = false;
        }

        return count;
    }

    /**
     * Flips the selection of the goal at position and reports the change. In single-select mode
     * selectedCount is 0, so the change is always reported for that position. In multi-select mode
     * every flag is cleared first, so at most this goal is selected afterwards; when more than one
     * was selected before, the listener gets position -1 instead.
     */
    public static void toggleSelection(ShoppingGoalAdapter adapter, int position)
    {
        final SavingsGoal goal = (SavingsGoal) adapter.items.get(position);
        final boolean selected = goal.isFavorite;
        // in multi-select mode all selections are cleared before the toggle
        final int selectedCount = adapter.multiSelect ? adapter.countAndClearSelection() : 0;

        // Example in multi-select mode: with goals 2 and 4 selected, toggling 4 counts 2, clears
        // both, leaves 4 unselected and reports (-1, false).
        if (selected)
        {
            goal.isFavorite = false;
            
            // A count of 0 or 1 reports the exact position; larger counts report -1 through
            // notifySelectionChanged.
            if (selectedCount <= 1)
            {
                if (adapter.selectionListener != null)
                    adapter.selectionListener.onSelectionChanged(position, false);
            }
            else
            {
                adapter.notifySelectionChanged(-1, false);
            }
        }
        else
        {
            goal.isFavorite = true;
            
            if (selectedCount <= 1)
            {
                if (adapter.selectionListener != null)
                    adapter.selectionListener.onSelectionChanged(position, true);
            }
            else
            {
                adapter.notifySelectionChanged(-1, true);
            }
        }

        // All rows are redrawn, because flags on other goals may have been cleared.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns whole days from c1 to c2, rounded up; c2 before c1 gives 0. For example, 25 hours is
     * 90,000,000 ms, or 1.04 days, which rounds up to 2, and exactly 24 hours gives 1.
     */
    public static int daysBetween(Calendar c1, Calendar c2)
    {
        final long mtime1 = c1.getTimeInMillis();
        final long mtime2 = c2.getTimeInMillis();
        final long time = mtime2 - mtime1;

        if (time < 0)
        {
            return 0;
        }
        else
        {
            // The 86,400,000 ms per day fits in an int, and the division is done in double before
            // ceil.
            return (int) Math.ceil(time / (double) (1000 * 60 * 60 * 24)); // ms * sec * min * hr
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (this.scrollListener != null)
            this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // The header moves only when the list has items and more of them than are visible at once.
        if (this.header != null && totalItemCount > 0 && totalItemCount > visibleItemCount)
        {
            // Any exception, such as having no child at index 0, leaves the header unchanged.
            try
            {
                // The top row's current height is stored at its position, so rows already scrolled
                // past keep their last measured height.
                final int oldHeight = this.itemHeights.get(firstVisibleItem);
                final int newHeight = view.getChildAt(0).getHeight();

                if (oldHeight != newHeight)
                    this.itemHeights.put(firstVisibleItem, newHeight);

                int rulerHeight = 0;

                // Summing the recorded heights above the top row gives the pixels scrolled past;
                // rows never recorded add 0.
                for (int i = 0; i < firstVisibleItem; i++)
                {
                    rulerHeight += this.itemHeights.get(i);
                }

                final float dividerHeight = (view instanceof ListView) ? ((ListView) view).getDividerHeight() * firstVisibleItem : 0;
                // The top child's getY() is 0 or negative when it is partly scrolled off, so
                // subtracting it adds the hidden part.
                final float scrolledHeight = rulerHeight + dividerHeight - view.getChildAt(0).getY();
                // Example: with scrollRangePx 8000, a 2000 px list and 3000 px scrolled, the
                // fraction is 3000 / 6000 = 0.5, so the progress is 0.5; at 6000 px or more the
                // progress stays 0. The max with 1 keeps the divisor positive.
                final float scrollFraction = scrolledHeight / Math.max(scrollRangePx - view.getHeight(), 1);

                this.header.setYProgress(Math.min(Math.max(0, 1 - scrollFraction), 1));

            }
            catch (Exception ex)
            {
            }
        }
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (this.scrollListener != null)
            this.scrollListener.onScrollStateChanged(view, scrollState);

        // More items load once the last adapter row is visible; an empty adapter never triggers a
        // load.
        final ListAdapter adapter = view.getAdapter();

        if (adapter.getCount() > 0 && view.getLastVisiblePosition() >= adapter.getCount() - 1)
        {
            if (this.loadMoreListener != null)
                this.loadMoreListener.call();
        }
    }

    /**
     * Reports a change only if a listener is set; toggleSelection passes -1 when more than one
     * goal was selected before the toggle.
     */
    public final void notifySelectionChanged(int position, boolean selected)
    {
        if (this.selectionListener != null)
            this.selectionListener.onSelectionChanged(position, selected);
    }

    // Holder

    @Override
    public Object createViewHolder(View view)
    {
        return new GoalViewHolder(view);
    }

    @Override
    public void bindViewHolder(final int position, Object itemObject, Object viewItem, final ViewGroup parent)
    {
        final SavingsGoal goal = (SavingsGoal) itemObject;
        final GoalViewHolder item = (GoalViewHolder) viewItem;

        // The header is cached from the first bind whose parent has a ConfettiDrawable background;
        // later binds skip the check.
        if (this.header == null)
            if (parent.getBackground() instanceof ConfettiDrawable)
                this.header = (ConfettiDrawable) parent.getBackground();

        // In single-select mode every row shows the check, coloured for selected goals and grey
        // for the rest; in multi-select mode only selected goals show it.
        if (this.selectable)
        {
            if (!this.multiSelect)
            {
                item.selectionIcon.setVisibility(View.VISIBLE);

                if (goal.isFavorite)
                {
                    item.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                    item.selectionIcon.setColorFilter(this.selectedColor, PorterDuff.Mode.SRC_IN);
                }
                else
                {
                    item.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                    item.selectionIcon.setColorFilter(this.grayColor, PorterDuff.Mode.SRC_IN);
                }
            } 
            else {
                item.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                item.selectionIcon.setColorFilter(this.selectedColor, PorterDuff.Mode.SRC_IN);

                if (goal.isFavorite)
                    item.selectionIcon.setVisibility(View.VISIBLE);
                else
                    item.selectionIcon.setVisibility(View.GONE);
            }
        }
        else
        {
            item.selectionIcon.setVisibility(View.GONE);
        }

        // The amounts are cast to int because ProgressBar takes int max and progress; any
        // fractional part is dropped.
        final int progressMax = (int)goal.value;
        final int progressValue = (int)goal.savingsAmount;
        // isCompleted is the negation of goal.completed. Goals still in progress show the saved
        // amount and progress bar; completed goals show the finish text with a greyed name and
        // value.
        final boolean isCompleted = !goal.completed;

        item.logoView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);

        item.nameText.setText(goal.name);
        item.valueText.setText(NumberFormatter.formatNumber(this.formatter, goal.value, true));
        item.progressBar.setMax(progressMax);
        item.progressBar.setProgress(progressValue);

        String finishText = null;

        if (goal.completed)
        {
            Calendar calendar = null;
            // The finish date is the createdDate of the first entry in goal.savings. With no
            // savings, or a date that fails to parse, finishText stays null and the info text is
            // empty.
            if (!goal.savings.isEmpty())
            {
                // Both dates are parsed as yyyy-MM-dd HH:mm:ss in the default locale and time
                // zone.
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                calendar = Calendar.getInstance();
                try
                {
                    calendar.setTime(sdf2.parse(goal.savings.get(0).createdDate));
                }
                catch (Exception e)
                {
                    calendar = null;
                }
            }

            if (calendar != null)
            {
                Calendar created = Calendar.getInstance();
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try
                {
                    // If the goal's createdDate fails to parse, created keeps the current time,
                    // and a first saving dated earlier gives a daysBetween of 0.
                    created.setTime(sdf2.parse(goal.createdDate));
                }
                catch (Exception e)
                {
                }
                int diff = daysBetween(
                        created,
                        calendar
                );
                // The zero-based plural form of the day count picks the text: 0 gives the
                // less-than-a-day text alone. The other forms build finishWithText, a space, the
                // count, a space and the day unit.
                switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(diff))) {
                    case 0:
                        finishText = this.lessThanDayText;
                        break;
                    case 1:
                        finishText = (new StringBuilder(this.finishWithText).append(' ').append(diff).append(' ').append(this.oneDayText)).toString();
                        break;
                    case 2:
                        finishText = (new StringBuilder(this.finishWithText).append(' ').append(diff).append(' ').append(this.twoFourDaysText)).toString();
                        break;
                    default:
                        finishText = (new StringBuilder(this.finishWithText).append(' ').append(diff).append(' ').append(this.otherDaysText)).toString();
                        break;
                }
            }
        }

        item.infoText.setText(finishText);
        item.currentValueText.setText(NumberFormatter.formatNumber(this.formatter, goal.savingsAmount, true));
        item.currentValueText.setVisibility(isCompleted ? View.VISIBLE : View.GONE);

        if (isCompleted)
        {
            item.nameText.setTextColor(this.primaryColor);
            item.valueText.setTextColor(this.primaryColor);
            item.infoText.setVisibility(View.GONE);
            item.progressBar.setVisibility(View.VISIBLE);
            item.logoView.setVisibility(View.VISIBLE);
            item.progressContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            item.nameText.setTextColor(this.secondaryColor);
            item.valueText.setTextColor(this.secondaryColor);
            item.infoText.setVisibility(View.VISIBLE);
            item.progressBar.setVisibility(View.GONE);
            item.logoView.setVisibility(View.GONE);
            item.progressContainer.setVisibility(View.GONE);
        }

        // New listeners are set on every bind, so each holds the position and goal of the row's
        // current item.
        item.logoView.setOnClickListener(new SpotClickListener(this, parent, position, goal));
        item.itemBox.setOnClickListener(new GoalDialogClickListener(this, parent, position, goal));
        item.itemBox.setOnLongClickListener(new GoalLongClickListener(this, parent, goal));
    }

    public interface ItemCallback
    {
    }

    /**
     * Holds a row's subviews, each found by id once; logoView is the view with id addView.
     */
    public static class GoalViewHolder
    {
        public View itemBox;
        public ImageView logoView;
        public TextView nameText;
        public TextView valueText;
        public TextView currentValueText;
        public TextView infoText;
        public ImageView selectionIcon;
        public ProgressBar progressBar;
        public View progressContainer;

        public GoalViewHolder(View view)
        {
            this.itemBox = view.findViewById(R.id.itemBoxView);
            this.logoView = (ImageView) view.findViewById(R.id.addView);
            this.nameText = (TextView) view.findViewById(R.id.nameView);
            this.valueText = (TextView) view.findViewById(R.id.valueView);
            this.currentValueText = (TextView) view.findViewById(R.id.currentValueView);
            this.infoText = (TextView) view.findViewById(R.id.infoView);
            this.selectionIcon = (ImageView) view.findViewById(R.id.selectionIconView);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            this.progressContainer = view.findViewById(R.id.progressContainer);
        }
    }

}
