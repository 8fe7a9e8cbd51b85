/*
 * Renders side menu slots either as a divider or as a clickable entry with icon, label and numeric
 * badge. bindViewHolder chooses the form from the slot's enabled flag and resets the views the
 * other form sets, because holders are recycled between slots. Clicks go to a
 * SideMenuItemClickListener, which reads this adapter's listener.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.Slot;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

public class SideMenuAdapter extends BaseListAdapter {

    public SideMenuListener listener;

    public SideMenuAdapter(Context context, ArrayList<Slot> data) {
        super(context, R.layout.side_menu_item, data);
    }

    @Override
    public Object createViewHolder(View view) {
        return new SideMenuHolder(view);
    }

    @Override
    public void bindViewHolder(int position, Object item, Object holder, final ViewGroup parent) {
        Slot menuSlot = (Slot) item;
        SideMenuHolder menuHolder = (SideMenuHolder) holder;
        // Slots with enabled set show only the divider; the entry's listener, icon and badge are
        // cleared so a recycled row shows nothing from its earlier slot.
        if (menuSlot.enabled) {
            menuHolder.menuItemView.setVisibility(View.GONE);
            menuHolder.menuDividerView.setVisibility(View.VISIBLE);
            menuHolder.menuItemView.setOnClickListener(null);
            menuHolder.menuIconView.setImageResource(0);
            menuHolder.menuIconBadgeView.setVisibility(View.GONE);
        } else {
            menuHolder.menuItemView.setVisibility(View.VISIBLE);
            menuHolder.menuDividerView.setVisibility(View.GONE);
            menuHolder.menuNameView.setText(menuSlot.label);
            // selected switches the label to all caps; count is used as the icon's drawable
            // resource id.
            menuHolder.menuNameView.setAllCaps(menuSlot.selected);
            menuHolder.menuIconView.setImageResource(menuSlot.count);
            // The badge shows the level for 1 to 9 and "!" from 10 up, e.g. 3 shows "3" and 12
            // shows "!"; 0 or less hides it.
            if (menuSlot.level > 0) {
                menuHolder.menuIconBadgeView.setVisibility(View.VISIBLE);
                String value;
                if (menuSlot.level >= 10) {
                    value = "!";
                } else {
                    value = String.valueOf(menuSlot.level);
                }
                menuHolder.menuIconBadgeView.setText(value);
            } else {
                menuHolder.menuIconBadgeView.setVisibility(View.GONE);
            }
            menuHolder.menuItemView.setOnClickListener(new SideMenuItemClickListener(this, menuSlot));
        }
    }

    public interface SideMenuListener {

    }

    public static class SideMenuHolder {
        public RippleLinearLayout menuItemView;
        public ImageView menuIconView;
        public TextView menuNameView;
        public TextView menuIconBadgeView;
        public View menuDividerView;

        public SideMenuHolder(View view) {
            this.menuItemView = (RippleLinearLayout) view.findViewById(R.id.menuItemView);
            this.menuIconView = (ImageView) view.findViewById(R.id.menuIconView);
            this.menuNameView = (TextView) view.findViewById(R.id.menuNameView);
            this.menuIconBadgeView = (TextView) view.findViewById(R.id.menuIconBadgeView);
            this.menuDividerView = view.findViewById(R.id.menuDividerView);
        }
    }
}
