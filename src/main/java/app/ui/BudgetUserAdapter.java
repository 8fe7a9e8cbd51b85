/*
 * Binds BudgetUser rows for a list that can be plain, single-select or multi-select, and exposes a
 * '#', A to Z fast-scroll index through SectionIndexer. Each notifyDataSetChanged call rebuilds
 * sectionStarts and stamps every user's sectionLetter, so getSectionForPosition and
 * getPositionForSection agree with the current items. The index only moves forward through the
 * letters, so it assumes the items are already in sortKey order under BudgetUser.collator.
 * toggleSelection changes the isSelected flags, reports the change to the listener, then calls
 * notifyDataSetChanged so rows are redrawn and the index rebuilt, while bindViewHolder only reads
 * the flags and display fields.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.BudgetUser;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;

public class BudgetUserAdapter extends BaseListAdapter<BudgetUser, Object> implements SectionIndexer
{
    /**
     * Section labels returned by getSections: index 0 is '#', then 'A' to 'Z' at indices 1 to 26.
     * Indices into this array are the section numbers used by getSectionForPosition,
     * getPositionForSection and sectionStarts.
     */
    public static final Character[] SECTION_LETTERS = new Character[]{
            '#',
            'A',
            'B',
            'C',
            'D',
            'E',
            'F',
            'G',
            'H',
            'I',
            'J',
            'K',
            'L',
            'M',
            'N',
            'O',
            'P',
            'Q',
            'R',
            'S',
            'T',
            'U',
            'V',
            'W',
            'X',
            'Y',
            'Z'
    };

    public boolean selectable;
    public boolean multiSelect;
    /**
     * sectionStarts.get(s) is the first item position of section s. It is rebuilt by
     * notifyDataSetChanged and holds one entry per section reached, so letters after the last
     * item's section have no entry.
     */
    public ArrayList<Integer> sectionStarts;

    /**
     * Tints for the selection icon, resolved once in the constructor and reused on every bind.
     */
    public int selectedColor;
    public int unselectedColor;

    /**
     * Receives selection changes from toggleSelection with either the row position or -1; while it
     * is null, changes are not reported.
     */
    public OnItemSelectedListener listener;

    public interface OnItemSelectedListener
    {
        void onItemSelected(int position, boolean select);
    }

    @Override
    public Object createViewHolder(View view)
    {
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(final int position, BudgetUser item, Object holder, final ViewGroup parent)
    {
        BudgetUser contact = item;
        ViewHolder vh = (ViewHolder) holder;

        // Rows are reused, so the old click listener is removed before the row is reconfigured;
        // fresh listeners are attached at the end.
        vh.itemBox.setOnClickListener(null);

        if (selectable)
        {
            // In multi-select mode the icon always has the selected tint and is shown only for
            // selected users; in single-select mode it is always shown and its tint marks the
            // state.
            if (multiSelect)
            {
                vh.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                vh.selectionIcon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);

                if (contact.isSelected)
                {
                    vh.selectionIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    vh.selectionIcon.setVisibility(View.GONE);
                }
            }
            else
            {
                vh.selectionIcon.setVisibility(View.VISIBLE);

                if (contact.isSelected)
                {
                    vh.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                    vh.selectionIcon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                }
                else
                {
                    vh.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                    vh.selectionIcon.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
        else
        {
            vh.selectionIcon.setVisibility(View.GONE);
        }

        vh.nameView.setText(contact.name);
        vh.loginView.setText(contact.getContactInfo());
        // Users without a name hide the name line and show only the contact info.
        vh.nameView.setVisibility(!TextUtils.isEmpty(contact.name) ? View.VISIBLE : View.GONE);

        vh.deleteIcon.setVisibility(View.GONE);

        if (contact.avatarBitmap != null)
        {
            vh.logoView.setImageBitmap(contact.avatarBitmap);
        }
        else
        {
            vh.logoView.setImageResource(R.drawable.ic_person_cyan_54dp);
        }

        // Flagged users are drawn at 40% opacity with the row box and icon disabled; the click
        // listeners below are still attached.
        if (contact.isFlagged)
        {
            vh.itemBox.setEnabled(false);
            vh.selectionIcon.setEnabled(false);
            vh.itemView.setAlpha(0.4f);
        }
        else
        {
            vh.itemBox.setEnabled(true);
            vh.selectionIcon.setEnabled(true);
            vh.itemView.setAlpha(1f);
        }

        vh.itemBox.setOnClickListener(new BudgetUserClickListener(this, parent, position));
        vh.selectionIcon.setOnClickListener(new PositionClickListener(this, parent, position));
    }

    public BudgetUserAdapter(Context context, ArrayList<BudgetUser> items, boolean selectable, boolean multiSelect)
    {
        super(context, R.layout.item_select_budget_user, items);
        this.selectable = selectable;
        this.multiSelect = multiSelect;
        this.selectedColor = ColorUtils.getColor(getContext(), R.color.medium_aquamarine);
        this.unselectedColor = ColorUtils.getColor(getContext(), R.color.gray_250);
        this.sectionStarts = new ArrayList<>();
    }

    /**
     * Flips the isSelected flag of the user at position and reports it. In multi-select mode it
     * first counts and clears every user's flag, so afterwards only the toggled user can be
     * selected. When at most one user was selected beforehand (always true in single-select mode,
     * where the count stays 0), the listener gets the real position; otherwise it gets -1.
     * Example: three users selected, an unselected one is tapped: count 3, all cleared, that user
     * set, listener called with (-1, true).
     */
    public static void toggleSelection(BudgetUserAdapter adapter, int position)
    {
        BudgetUser user = adapter.items.get(position);

        boolean wasSelected = user.isSelected;

        int numberOfSelections = 0;

        if (adapter.multiSelect)
        {
            for (int i = 0; i < adapter.getCount(); i++)
            {
                if (adapter.getItem(i).isSelected)
                {
                    numberOfSelections++;
                }

                adapter.getItem(i).isSelected = false;
            }
        }

        if (wasSelected)
        {
            user.isSelected = false;

            if (numberOfSelections <= 1)
            {
                if (adapter.listener != null)
                {
                    adapter.listener.onItemSelected(position, false);
                }
            }
            else
            {
                adapter.notifyListener(-1, false);
            }
        }
        else
        {
            user.isSelected = true;

            if (numberOfSelections <= 1)
            {
                if (adapter.listener != null)
                {
                    adapter.listener.onItemSelected(position, true);
                }
            }
            else
            {
                adapter.notifyListener(-1, true);
            }
        }

        // Redraws the rows and, through the override below, rebuilds the section index.
        adapter.notifyDataSetChanged();
    }

    /**
     * Call listeners when selection is changed (with new selection state)
     */
    public final void notifyListener(int position, boolean state)
    {
        if (listener != null)
        {
            listener.onItemSelected(position, state);
        }
    }

    // ------------------------------------------------------------------------
    // Overriden methods 
    // ------------------------------------------------------------------------

    @Override
    public int getSectionForPosition(int position)
    {
        // Out-of-range positions and letters not found in SECTION_LETTERS both map to section 0,
        // the '#' section.
        int sectionIndex = 0;

        if (position < 0 || position >= getCount())
            return sectionIndex;

        BudgetUser contact = items.get(position);
        char letter = contact.sectionLetter;

        for (int i = 0; i < SECTION_LETTERS.length; i++)
        {
            // The Character element is unboxed here, so char values are compared.
            if (SECTION_LETTERS[i] == letter)
                return i;
        }

        return sectionIndex; // return index 0 for # rather than -1
    }

    @Override
    public int getPositionForSection(int section)
    {
        // Negative sections go to the top. A section past the end of sectionStarts goes to the
        // last recorded start, and an empty index gives 0. Example: with sectionStarts [0, 0, 3],
        // section 5 returns 3.
        if (section < 0)
        {
            return 0;
        }

        return (section < sectionStarts.size() ? sectionStarts.get(section) : (!sectionStarts.isEmpty() ? sectionStarts.get(sectionStarts.size() - 1) : 0));
    }

    @Override
    public Object[] getSections()
    {
        return SECTION_LETTERS;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        // "analyze" the values, creating the index as you go
        sectionStarts.clear();
        // The rebuild starts at '#' with position 0 as its start. For each item in order, while
        // its sortKey sorts after the current letter, the next letter becomes current and i is
        // recorded as its start, so skipped letters share the same start. With sorted items, each
        // item gets the first letter its key does not sort after. Example: if item 0's key sorts
        // after '#' and 'A' but not after 'B', sectionStarts becomes [0, 0, 0] and the item is
        // tagged 'B'.
        char sectionStart = SECTION_LETTERS[0];
        sectionStarts.add(0);
        int section = 0;
        int totalCount = getCount();

        for (int i = 0; i < totalCount; i++)
        {
            BudgetUser contact = getItem(i);
            // The bound stops at index 26, so keys that sort after 'Z' stay in the 'Z' section.
            while (BudgetUser.collator.compare(contact.sortKey, String.valueOf(sectionStart)) > 0 && section < SECTION_LETTERS.length - 1)
            {
                sectionStart = SECTION_LETTERS[++section];
                sectionStarts.add(i);
            }

            contact.sectionLetter = sectionStart;
        }
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Holds the row's child views, looked up once per row view so bindViewHolder can reuse them.
     */
    public static class ViewHolder
    {
        public View itemView;
        public View itemBox;
        public TextView nameView;
        public TextView loginView;
        public ImageView logoView;
        public ImageView selectionIcon;
        public ImageView deleteIcon;

        public ViewHolder(View view)
        {
            this.itemView = view;
            itemBox = view.findViewById(R.id.itemBoxView);
            nameView = (TextView) view.findViewById(R.id.nameView);
            loginView = (TextView) view.findViewById(R.id.loginView);
            logoView = (ImageView) view.findViewById(R.id.logoView);
            selectionIcon = (ImageView) view.findViewById(R.id.selectionIconView);
            deleteIcon = (ImageView) view.findViewById(R.id.deleteIconView);
        }
    }
}
