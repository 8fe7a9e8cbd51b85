/*
 * Lists release notes entries. Each row shows the entry's created date and, when available, its
 * expiration date, using one of two format strings. The expiration date is parsed from a
 * "yyyy-MM-dd HH:mm:ss" string and reformatted as day.month.year. If parsing fails, the raw string
 * is shown instead, and a null string selects the single-date format. Each row gets a
 * RuleClickListener bound to its entry.
 */
package app.ui;

import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.model.ReleaseNotes;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class RulesPolicyAdapter extends BaseListAdapter {
    public RulesListener listener;

    @Override
    public Object createViewHolder(View view) {
        return new RulesHolder(view);
    }

    @Override
    public void bindViewHolder(int position, Object data, Object holder, ViewGroup parent) {
        ReleaseNotes item = (ReleaseNotes) data;
        RulesHolder h = (RulesHolder) holder;

        String nameStr;

        Calendar calendar = Calendar.getInstance();

        String endCal;
        try {
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // A null or malformed expirationDate throws here; the catch falls back to the raw
            // value, which is null in the first case.
            calendar.setTime(originalFormat.parse(item.expirationDate));
            endCal = DateFormat.format("dd.MM.yyyy", calendar).toString();
        } catch (Exception e) {
            endCal = item.expirationDate;
        }

        Resources res = parent.getContext().getResources();

        // The two-argument format is used when there is an end date to show; otherwise only the
        // created date is formatted.
        if (endCal != null) {
            nameStr = res.getString(R.string.window_rules_and_policy_adapter_info_2_format, item.getCreatedDateFormatted(), endCal);
        } else {
            nameStr = res.getString(R.string.window_rules_and_policy_adapter_info_1_format, item.getCreatedDateFormatted());
        }

        h.nameView.setText(nameStr);
        // A new listener is attached on each bind so that it refers to this row's entry.
        h.view.setOnClickListener(new RuleClickListener(this, item));
    }

    public RulesPolicyAdapter(MainActivity context, ArrayList<ReleaseNotes> data) {
        super(context, R.layout.rules_item, data);
    }

    /**
     * Declares no methods; it is only passed around as a reference, for example from
     * RulesPagerAdapter into RegulationsFragment and its rules adapter.
     */
    public interface RulesListener {

    }

    public static class RulesHolder {
        public RulesHolder(View view) {
            this.view = view;
            nameView = view.findViewById(R.id.rulesName);
        }

        public View view;
        public TextView nameView;
    }
}
