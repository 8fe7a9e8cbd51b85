/*
 * Lists status actions with their point rewards in a RecyclerView, padding the list with an empty
 * item before and after the real ones. Position 0 and the last position are zero-size spacers of
 * view type 1, and each position p between them shows items.get(p - 1) as view type 2. An action
 * row shows its label and its start value as "+ n" points, colours the points by its end value,
 * and gets a StatusActionClickListener. The context is held weakly, and the colours and the points
 * suffix are read from it once in the constructor.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.data.EnumTables;
import app.model.Option;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class StatusActionAdapter extends RecyclerView.Adapter<StatusActionAdapter.ActionViewHolder> {

    public WeakReference<Context> contextRef;
    public ArrayList<Option> items;
    public ActionListener listener;

    public int cyanColor;
    public int grayColor;
    public int goldColor;
    public int blackColor;

    public String pointsSuffix;

    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView descriptionView;
        public TextView pointsView;

        public ActionViewHolder(View root) {
            super(root);
            this.root = root;
            this.descriptionView = (TextView) root.findViewById(R.id.statusActionDescriptionView);
            this.pointsView = (TextView) root.findViewById(R.id.statusActionPointsView);
        }
    }

    public StatusActionAdapter(MainActivity context, ArrayList<Option> list) {

        this.items = list;
        this.contextRef = new WeakReference<Context>(context);
        this.grayColor = ColorUtils.getColor(getContext(), R.color.gray_700);
        this.goldColor = ColorUtils.getColor(getContext(), R.color.gold);
        this.cyanColor = ColorUtils.getColor(getContext(), R.color.dull_cyan);
        this.blackColor = ColorUtils.getColor(getContext(), R.color.black);
        this.pointsSuffix = getContext().getString(R.string.status_points_short);
    }

    // the first and the last position are empty spacer items
    @Override
    public int getItemViewType(int position) {
        // For example, 3 items give a count of 5: positions 0 and 4 are spacers, and positions 1
        // to 3 show items 0 to 2.
        if (position == 0 || position == getItemCount() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @NonNull
    @Override
    public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 2) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_action_item, parent, false);

            // Each action row is stretched to the RecyclerView's measured width at creation time.
            layout.getLayoutParams().width = parent.getMeasuredWidth();

            return new ActionViewHolder(layout);
        } else {
            View view = new View(parent.getContext());
            // A 0 by 0 view takes no space, so a spacer shows nothing.
            view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            return new ActionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ActionViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {

            // Subtracting one undoes the leading spacer's offset.
            Option option = items.get(position - 1);

            holder.descriptionView.setText(option.label);
            holder.pointsView.setText("+ " + option.start + " " + pointsSuffix);
            // The value of end is mapped by EnumTables.toZeroBased: 1 gives black, 2 gold, 3 gray,
            // and any other value cyan.
            switch (EnumTables.toZeroBased(option.end)) {
                case 1:
                    holder.pointsView.setTextColor(blackColor);
                    break;

                case 3:
                    holder.pointsView.setTextColor(grayColor);
                    break;

                case 2:
                    holder.pointsView.setTextColor(goldColor);
                    break;

                default:
                    holder.pointsView.setTextColor(cyanColor);

            }
            holder.root.setOnClickListener(new StatusActionClickListener(this, option));
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, while an empty list still gives the two spacers.
        return items != null ? items.size() + 2 : 0;
    }

    public final Context getContext() {
        // This returns null once the context has been garbage-collected, because only a weak
        // reference is kept.
        return contextRef.get();
    }

    public interface ActionListener {
    }
}
