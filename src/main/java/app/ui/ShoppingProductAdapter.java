/*
 * Binds shopping product rows in a swipeable list. Each row shows the product name and either its
 * quantity with a unit label or, when the quantity is zero or less, an add button. Unit labels are
 * loaded from string resources in the constructor. bindViewHolder formats the quantity with a
 * unit-dependent number of decimals, resets any ripple left on a reused row and attaches new
 * touch, click and swipe listeners that capture the current item. Item ids come from the items
 * themselves and are declared stable.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.data.EnumTables;
import app.model.ListItem;
import app.util.ColorUtils;
import app.widget.PressCircleDrawable;
import app.widget.PressRippleDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;
import pl.elnezo.tapon.mobile.views.widgets.SwipeLayout;

public class ShoppingProductAdapter extends BaseListAdapter<ListItem, Object> {

    /**
     * Short unit labels, loaded once in the constructor and placed after the formatted quantity in
     * bindViewHolder.
     */
    public String kilogramLabel;
    public String decagramLabel;
    public String gramLabel;

    public String literLabel;
    public String milliliterLabel;

    public String meterLabel;
    public String centimeterLabel;
    public String itemShortLabel;

    public ItemListener listener;

    /**
     * Keeps the color's RGB and replaces its alpha with 0x30, about 19 percent opacity; for
     * example, 0xFF123456 becomes 0x30123456. Field initializers run after the superclass
     * constructor, so getContext() can be called here.
     */
    public int tintColor = (0x30 << 24) | (0xffffff & ColorUtils.getColor(getContext(), R.color.medium_aquamarine));

    public interface ItemListener {
    }

    public static class ProductViewHolder {

        public SwipeLayout swipeLayout;
        public RippleLinearLayout itemBox;
        public TextView nameView;
        public TextView quantityView;
        public ImageView addView;
        public View deleteIcon;

        /**
         * The row's root view must itself be a SwipeLayout, or the cast throws. The other views
         * are found by id once and reused on each bind.
         */
        public ProductViewHolder(View rowView) {
            swipeLayout = (SwipeLayout) rowView;
            itemBox = (RippleLinearLayout) rowView.findViewById(R.id.itemBoxView);
            nameView = (TextView) rowView.findViewById(R.id.nameView);
            quantityView = (TextView) rowView.findViewById(R.id.quantityView);
            addView = (ImageView) rowView.findViewById(R.id.addView);
            deleteIcon = rowView.findViewById(R.id.deleteIconView);
        }
    }

    public ShoppingProductAdapter(Context context, ArrayList<ListItem> objects) {
        super(context, R.layout.item_select_shopping_product, objects);

        itemShortLabel = getContext().getString(R.string.unit_item_short);
        kilogramLabel = getContext().getString(R.string.unit_kilogram_short);
        decagramLabel = getContext().getString(R.string.unit_decagram_short);
        gramLabel = getContext().getString(R.string.unit_gram_short);
        literLabel = getContext().getString(R.string.unit_liter_short);
        milliliterLabel = getContext().getString(R.string.unit_milliliter_short);
        meterLabel = getContext().getString(R.string.unit_meter_short);
        centimeterLabel = getContext().getString(R.string.unit_centimeter_short);
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids let the list keep row identity across data changes, so each item's id must be
        // unique.
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions return 0 instead of throwing.
        if (position >= 0 && position < getCount())
            return items.get(position).id;

        return 0L;
    }

    @Override
    public Object createViewHolder(View rowView) {
        return new ProductViewHolder(rowView);
    }

    @Override
    public void bindViewHolder(int position, ListItem object, Object holder, ViewGroup parent) {
        ListItem item = object;
        final ProductViewHolder pvh = (ProductViewHolder)holder;

        // The swipe layout's expanded state follows isSynced, and swiping is enabled only while
        // the quantity is above zero.
        pvh.swipeLayout.setExpanded(item.isSynced);
        pvh.swipeLayout.setEnabled(item.quantity > 0);
        pvh.nameView.setText(item.name);
        String quantityLabel = "";
        // the number of decimals depends on the unit; whole numbers and values from 100 up have none
        switch (EnumTables.toZeroBased(item.unit)) {
            // Cases 0 and 4 use the item label with no decimals, so 2.6 prints as "3".
            case 0:
            case 4:
                quantityLabel = itemShortLabel;
                int scale = 0;
                quantityLabel = scale==2 ?
                        String.format(Locale.getDefault(), "%.2f %s", item.quantity, quantityLabel) :
                        scale==1 ?
                                String.format(Locale.getDefault(), "%.1f %s", item.quantity, quantityLabel) :
                                String.format(Locale.getDefault(), "%.0f %s", item.quantity, quantityLabel);
                break;
            // Uses two decimals unless the value is whole or at least 100: 1.5 prints as "1.50",
            // 2.0 as "2" and 150.25 as "150". The decimal separator follows the default locale, so
            // 1.5 may appear as "1,50".
            case 1:
                quantityLabel = kilogramLabel;
                scale = 2;
                if (item.quantity>=100 || item.quantity==(long)item.quantity) scale = 0;
                quantityLabel = scale==2 ?
                        String.format(Locale.getDefault(), "%.2f %s", item.quantity, quantityLabel) :
                        scale==1 ?
                                String.format(Locale.getDefault(), "%.1f %s", item.quantity, quantityLabel) :
                                String.format(Locale.getDefault(), "%.0f %s", item.quantity, quantityLabel);
                break;
            // Uses one decimal with the decagram label: 12.34 prints as "12.3", while 12.0 and
            // 250.4 print with none.
            case 2:
                quantityLabel =decagramLabel;
                scale = 1;
                if (item.quantity>=100 || item.quantity==(long)item.quantity) scale = 0;
                quantityLabel = scale==2 ?
                        String.format(Locale.getDefault(), "%.2f %s", item.quantity, quantityLabel) :
                        scale==1 ?
                                String.format(Locale.getDefault(), "%.1f %s", item.quantity, quantityLabel) :
                                String.format(Locale.getDefault(), "%.0f %s", item.quantity, quantityLabel);
                break;
            // Grams, milliliters (case 6) and centimeters (case 8) always print without decimals.
            case 3:
                quantityLabel = gramLabel;
                scale = 0;
                quantityLabel = scale==2 ?
                        String.format(Locale.getDefault(), "%.2f %s", item.quantity, quantityLabel) :
                        scale==1 ?
                                String.format(Locale.getDefault(), "%.1f %s", item.quantity, quantityLabel) :
                                String.format(Locale.getDefault(), "%.0f %s", item.quantity, quantityLabel);
                break;
            // Liters and meters (case 7) follow the same two-decimal rule as kilograms.
            case 5:
                quantityLabel = literLabel;
                scale = 2;
                if (item.quantity>=100 || item.quantity==(long)item.quantity) scale = 0;
                quantityLabel = scale==2 ?
                        String.format(Locale.getDefault(), "%.2f %s", item.quantity, quantityLabel) :
                        scale==1 ?
                                String.format(Locale.getDefault(), "%.1f %s", item.quantity, quantityLabel) :
                                String.format(Locale.getDefault(), "%.0f %s", item.quantity, quantityLabel);
                break;
            case 6:
                quantityLabel =milliliterLabel;
                scale = 0;
                quantityLabel = scale==2 ?
                        String.format(Locale.getDefault(), "%.2f %s", item.quantity, quantityLabel) :
                        scale==1 ?
                                String.format(Locale.getDefault(), "%.1f %s", item.quantity, quantityLabel) :
                                String.format(Locale.getDefault(), "%.0f %s", item.quantity, quantityLabel);
                break;
            case 7:
                quantityLabel =meterLabel;
                scale = 2;
                if (item.quantity>=100 || item.quantity==(long)item.quantity) scale = 0;
                quantityLabel = scale==2 ?
                        String.format(Locale.getDefault(), "%.2f %s", item.quantity, quantityLabel) :
                        scale==1 ?
                                String.format(Locale.getDefault(), "%.1f %s", item.quantity, quantityLabel) :
                                String.format(Locale.getDefault(), "%.0f %s", item.quantity, quantityLabel);
                break;
            case 8:
                quantityLabel = centimeterLabel;
                scale = 0;
                quantityLabel = scale==2 ?
                        String.format(Locale.getDefault(), "%.2f %s", item.quantity, quantityLabel) :
                        scale==1 ?
                                String.format(Locale.getDefault(), "%.1f %s", item.quantity, quantityLabel) :
                                String.format(Locale.getDefault(), "%.0f %s", item.quantity, quantityLabel);
                break;
            // An unknown unit shows only the item label, with no number.
            default:
                quantityLabel = itemShortLabel;
                break;
        }
        pvh.quantityView.setText(quantityLabel);
        // New press drawables are created on every bind: one tinted with tintColor for the add
        // button and one with a fixed translucent color for the delete icon.
        pvh.addView.setBackground(new PressCircleDrawable(tintColor, true));
        pvh.deleteIcon.setBackground(new PressCircleDrawable(0x33cccccc, true));

        // The delete icon accepts clicks only for synced items.
        if (item.isSynced) {
            pvh.deleteIcon.setClickable(true);
        } else {
            pvh.deleteIcon.setClickable(false);
        }

        // Rows are reused for other items, so any ripple still running from the previous item is
        // cancelled and shrunk to zero before the new item shows.
        pvh.itemBox.setRippleEnabled(false);
        PressRippleDrawable rippleDrawable = pvh.itemBox.rippleDrawable;
        if (rippleDrawable != null) {
            rippleDrawable.cancelAnimation();
            rippleDrawable.radius = 0f;
            rippleDrawable.invalidateSelf();
            rippleDrawable.setRippleProgress(0f);
        }
        // This unqualified name refers to the nested RippleTouchListener below, which plays the
        // ripple on the item box. The item box itself gets app.ui.RippleTouchListener, a different
        // class with the same simple name.
        pvh.addView.setOnTouchListener(new RippleTouchListener(pvh.itemBox, tintColor));

        // A zero or negative quantity hides the quantity text and shows the add button instead.
        if (item.quantity > 0) {
            pvh.quantityView.setVisibility(View.VISIBLE);
            pvh.addView.setVisibility(View.GONE);
        } else {
            pvh.quantityView.setVisibility(View.GONE);
            pvh.addView.setVisibility(View.VISIBLE);
        }

        // Listeners are rebuilt on each bind so they capture this item rather than whichever item
        // the reused row showed before.
        pvh.itemBox.setOnTouchListener(new app.ui.RippleTouchListener(this, pvh));
        pvh.quantityView.setOnClickListener(new RowClickListener(this, item));
        pvh.itemBox.setOnClickListener(new RowClickListener(this, item));
        pvh.addView.setOnClickListener(new RowClickListener(this, item));
        pvh.deleteIcon.setOnClickListener(new AmountClickListener(this, item));

        pvh.swipeLayout.setOnActionsListener(new SwipeActionListener(this, item, pvh));
    }

    /**
     * Starts a ripple on the given layout at the touch point when a finger goes down on another
     * view.
     */
    public static class RippleTouchListener implements View.OnTouchListener {

        public RippleLinearLayout ripple;
        public int rippleColor;

        public RippleTouchListener(RippleLinearLayout itemBox, int rippleColor) {
            ripple = itemBox;
            this.rippleColor = rippleColor;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionevent) {
            // The touch point is relative to the touched view, so adding the view's position in
            // its parent maps it into the parent's coordinates. This matches the ripple layout
            // when the touched view sits directly inside it.
            if(motionevent.getAction() ==MotionEvent.ACTION_DOWN )  {
                ripple.setRippleColor(rippleColor);
                ripple.startRipple(view.getX() + motionevent.getX(), view.getY() + motionevent.getY());
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires.
            return false;
        }
    }
}
