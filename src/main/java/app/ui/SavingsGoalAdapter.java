/*
 * Shows a list of Payout entries, one row each, with the entry's creation date, its signed value
 * and a delete icon. createViewHolder looks up a row's child views once into a ViewHolder, and
 * bindViewHolder fills them for one entry. Each bind also attaches new click and long-click
 * listeners tied to that entry and holder.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.model.Currency;
import app.model.Payout;
import app.util.ColorUtils;
import app.util.NumberFormatter;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

public class SavingsGoalAdapter extends BaseListAdapter {
    /**
     * Display pattern for the date column: day, month and four-digit year separated by dots. It is
     * static, so every adapter instance shares it.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    public Currency currencyFormat;
    public int redColor;
    public int aquamarineColor;
    public boolean rippleEnabled;
    public SavingsActionListener listener;


    public interface SavingsActionListener {

    }

    public SavingsGoalAdapter(Context context, ArrayList<Payout> items, Currency currencyFormat) {
        super(context, R.layout.item_shopping_goal_saving, items);

        this.currencyFormat = currencyFormat;
        // Both colors are resolved once here, so each bind only picks between two ints.
        redColor = ColorUtils.getColor(getContext(), R.color.red);
        aquamarineColor = ColorUtils.getColor(getContext(), R.color.medium_aquamarine);
    }


    @Override
    public Object createViewHolder(View view) {
        ViewHolder h = new ViewHolder();

        h.itemBox = (RippleLinearLayout) view.findViewById(R.id.itemBoxView);
        h.dateView = (TextView) view.findViewById(R.id.dateView);
        h.valueView = (TextView) view.findViewById(R.id.valueView);
        h.deleteIcon = view.findViewById(R.id.deleteIconView);

        return h;
    }

    @Override
    public void bindViewHolder(int position, Object item, Object vh, ViewGroup parent) {
        Payout entry = (Payout) item;
        ViewHolder h = (ViewHolder) vh;

        // falls back to the current time when the stored date can't be parsed
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(entry.createdDate));
        } catch (Exception ignored) {
        }
        String date = dateFormat.format(calendar.getTime());
        h.dateView.setText(date);

        // Only values of zero or more get an explicit "+", so 5 and 0 are prefixed and -5 is not.
        String sign = entry.value < 0 ? "" : "+";
        CharSequence value = TextUtils.concat(sign, NumberFormatter.formatNumber(currencyFormat, entry.value, true));
        h.valueView.setText(value);
        h.valueView.setTextColor(entry.value < 0 ? redColor : aquamarineColor);

        // GONE removes the icon from layout entirely, so unflagged rows take no space for it.
        h.deleteIcon.setVisibility(entry.flagged ? View.VISIBLE : View.GONE);
        // A new listener on each bind keeps a reused row view pointing at the entry it currently
        // shows.
        h.deleteIcon.setOnClickListener(new BoundRemoveListener(this, entry));

        h.itemBox.setRippleEnabled(rippleEnabled);
        h.itemBox.setOnLongClickListener(new ToggleSelectionListener(this, entry, h));
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Holds the four child views found in one row.
     */
    public static class ViewHolder {
        public RippleLinearLayout itemBox;
        public TextView dateView;
        public TextView valueView;
        public View deleteIcon;
    }
}
