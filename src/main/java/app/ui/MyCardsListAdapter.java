/*
 * Shows the user's card assignments, one row each, with a numbered card label, the assignment date
 * and a badge whose click goes to a remove handler for that assignment. The stored timestamp is
 * parsed as yyyy-MM-dd HH:mm:ss and shown as dd-MM-yyyy.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.model.ShopAssignment;
import app.widget.PressCircleDrawable;
import androidx.core.view.ViewCompat;
import pl.elnezo.tapon.mobile.R;

public class MyCardsListAdapter extends BaseListAdapter {

    public interface MyCardsListener {

    }

    public MyCardsListener myCardsListener;

    /**
     * Output format shared by every row; parsing uses a separate pattern built on each bind.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    public String cardLabel;

    public MyCardsListAdapter(Context context, ArrayList<ShopAssignment> list) {
        super(context, R.layout.my_cards_list_item, list);
        cardLabel = getContext().getString(R.string.window_my_cards_adapter_card);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public Object createViewHolder(View view) {
        return new MyCardHolder(view);
    }

    @Override
    public void bindViewHolder(int position, Object data, Object view, final ViewGroup parent) {
        ShopAssignment assignment = (ShopAssignment) data;
        MyCardHolder holder = (MyCardHolder) view;

        holder.name.setText(cardLabel + " #" + assignment.id);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            // If the date is missing or does not parse, the calendar keeps the current time, so
            // the row shows today's date.
            calendar.setTime(simpleDateFormat.parse(assignment.assignmentDate));
        } catch (Exception ex) {

        }

        holder.date.setText(dateFormat.format(calendar.getTime()));

        Drawable background = holder.inactiveBadge.getBackground();
        // Only a badge without the circle drawable gets a new one, so a recycled badge keeps the
        // drawable it already has.
        if (!(background instanceof PressCircleDrawable)) {
            PressCircleDrawable drawable = new PressCircleDrawable(869059788, true);
            ViewCompat.setBackground(holder.inactiveBadge, drawable);
        }

        // A new handler on each bind ties the badge to the current assignment.
        holder.inactiveBadge.setOnClickListener(new CardRemoveClickListener(this, assignment));
    }

    public static class MyCardHolder {
        public TextView name;
        public TextView date;
        public View inactiveBadge;

        public MyCardHolder(View view) {
            View itemBox = view.findViewById(R.id.itemBoxView);
            name = (TextView) view.findViewById(R.id.nameView);
            date = (TextView) view.findViewById(R.id.dateView);
            inactiveBadge = view.findViewById(R.id.deActiveView);
        }
    }
}
