/*
 * Shows Member rows with an optional selection icon and an alphabetical fast-scroll index.
 * Selection changes made through toggleSelection are copied into the UserChooserWindow behind
 * selectionListener by notifySelectionChanged. The index is rebuilt in notifyDataSetChanged, which
 * fills sectionStarts and stamps each member's sectionLetter. getSectionForPosition and
 * getPositionForSection read only those results, so they match the current items only after that
 * method has run.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.Member;
import app.screens.UserChooserWindow;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;

public class SelectableUserAdapter extends BaseListAdapter implements SectionIndexer {
    /**
     * Section labels for the fast-scroll index: '#' for entries before 'A', then the 26 letters;
     * an index into this array is a section number, shared with sectionStarts.
     */
    public static final Character[] SECTION_LETTERS = new Character[]{
            '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    };
    public boolean selectionMode;
    public boolean multiSelect;
    public SelectionListener selectionListener;
    public int selectedColor, unselectedColor;
    /**
     * Item index where each section begins, holding entries only up to the last letter reached.
     */
    public ArrayList<Integer> sectionStarts;

    public SelectableUserAdapter(Context context, ArrayList<Member> list,
                                 boolean selectionMode,
                                 boolean multiSelect) {
        super(context, R.layout.item_select_shopping_user, list);
        this.selectionMode = selectionMode;
        this.multiSelect = multiSelect;
        selectedColor = ColorUtils.getColor(getContext(), R.color.medium_aquamarine);
        unselectedColor = ColorUtils.getColor(getContext(), R.color.gray_250);
        sectionStarts = new ArrayList<Integer>();
    }

    @Override
    public Object createViewHolder(View rowView) {
        return new SelectableUserViewHolder(rowView);
    }

    @Override
    public void bindViewHolder(int position, Object itemObj, Object holderObj, ViewGroup parentView) {
        Member item = (Member) itemObj;
        SelectableUserViewHolder holder = (SelectableUserViewHolder) holderObj;

        holder.itemBox.setOnClickListener(null);

        // Single-select shows the icon on every row, tinted by state; multiSelect shows it only on
        // selected rows, always tinted as selected.
        if (selectionMode) {
            if (!multiSelect) {
                holder.selectionIcon.setVisibility(View.VISIBLE);
                if (item.isSelected) {
                    holder.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                    holder.selectionIcon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                } else {
                    holder.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                    holder.selectionIcon.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
                }
            } else {
                holder.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                holder.selectionIcon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                if (item.isSelected) {
                    holder.selectionIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectionIcon.setVisibility(View.GONE);
                }
            }
        } else {
            holder.selectionIcon.setVisibility(View.GONE);
        }

        holder.nameView.setText(item.name);
        holder.loginView.setText(item.identificator);
        holder.nameView.setVisibility(TextUtils.isEmpty(item.name) ? View.GONE : View.VISIBLE);

        Bitmap avatar = item.avatarBitmap;
        if (avatar != null) {
            holder.logoView.setImageBitmap(avatar);
        } else {
            holder.logoView.setImageResource(R.drawable.ic_person_cyan_54dp);
        }

        // Listeners capture the bind position, so they act on whatever item sits at that index
        // when tapped.
        holder.itemBox.setOnClickListener(new RemoveClickListener(this, parentView, position));
        holder.selectionIcon.setOnClickListener(new ToggleClickListener(this, parentView, position));
    }

    // in multiSelect mode every other selection is cleared before the toggle
    public static void toggleSelection(SelectableUserAdapter adapter, int position) {
        Member user = (Member) adapter.items.get(position);
        boolean wasSelected = user.isSelected;
        // Counts selections made before the clearing loop; it stays 0 when multiSelect is false,
        // so that mode always reports the position.
        int selectedCount = 0;
        if (adapter.multiSelect) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (((Member) adapter.getItem(i)).isSelected) {
                    selectedCount++;
                }
                ((Member) adapter.getItem(i)).isSelected = false;
            }
        }
        // With more than one prior selection, -1 is passed, which notifySelectionChanged ignores.
        // For example, with three members selected, a tap on one of them clears all three and
        // leaves the window's list untouched.
        if (wasSelected) {
            user.isSelected = false;
            if (selectedCount <= 1) {
                adapter.notifySelectionChanged(position, false);
            } else {
                adapter.notifySelectionChanged(-1, false);
            }
        } else {
            user.isSelected = true;
            if (selectedCount <= 1) {
                adapter.notifySelectionChanged(position, true);
            } else {
                adapter.notifySelectionChanged(-1, true);
            }
        }
        // This also rebuilds the section index through the override below.
        adapter.notifyDataSetChanged();
    }

    /**
     * position indexes window.filteredUsers, which must match this adapter's order. A negative position is
     * ignored. A selection is inserted at the front after clearSelectedUsers.
     */
    public final void notifySelectionChanged(int position, boolean isSelected) {
        if (selectionListener != null) {
            // selectionListener must be a UserChooserWindow.SelectionCallback; the cast reaches
            // its window.
            UserChooserWindow window = ((UserChooserWindow.SelectionCallback) selectionListener).window;
            if (position >= 0) {
                if (isSelected) {
                    window.clearSelectedUsers();
                    window.selectedUsers.add(0, window.filteredUsers.get(position));
                } else {
                    window.selectedUsers.remove(window.filteredUsers.get(position));
                }
                window.userAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Out-of-range positions and letters not in SECTION_LETTERS both map to section 0, '#'.
        // For example, a sectionLetter of 'C' returns 3.
        if (position < 0 || position >= getCount()) {
            return 0;
        }
        Member user = (Member) items.get(position);
        char firstLetter = user.sectionLetter;
        for (int i = 0; i < SECTION_LETTERS.length; i++) {
            if (SECTION_LETTERS[i] == firstLetter) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // Sections past the recorded starts map to the last start. For example, sortKeys Adam, Bob
        // and Carl in plain alphabetical order give sectionStarts [0, 0, 1, 2], so section 10
        // ('J') returns 2.
        if (section < 0) {
            return 0;
        }
        if (section < sectionStarts.size()) {
            return sectionStarts.get(section);
        }
        if (sectionStarts.isEmpty()) {
            return 0;
        }
        return sectionStarts.get(sectionStarts.size() - 1);
    }

    @Override
    public Object[] getSections() {
        return SECTION_LETTERS;
    }

    public interface SelectionListener {
    }

    /**
     * Items are expected sorted by sortKey. A member gets the last letter its sortKey does not
     * precede under Member.collator, and advancing stops at 'Z'. A start index is recorded at every
     * advance, so skipped letters repeat an index.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        sectionStarts.clear();
        char firstLetter = SECTION_LETTERS[0];
        int sectionPosition = 0;
        // Section 0, '#', always starts at item 0, and members sorting before "A" keep the letter
        // '#'.
        sectionStarts.add(0);
        Member user;
        for (int i = 0, n = getCount(); i < n; i++) {
            user = (Member) getItem(i);
            // For example, if the first sortKey is "Carl", the loop steps through A, B and C for
            // that one member and adds 0 three times.
            while (sectionPosition < SECTION_LETTERS.length - 1
                    && Member.collator.compare(
                    user.sortKey, String.valueOf(SECTION_LETTERS[sectionPosition + 1])) >= 0) {
                firstLetter = SECTION_LETTERS[++sectionPosition];
                sectionStarts.add(i);
            }
            user.sectionLetter = firstLetter;
        }
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated.
     */
    public static class SelectableUserViewHolder {
        public View itemBox;
        public TextView nameView;
        public TextView loginView;
        public ImageView logoView;
        public ImageView selectionIcon;

        public SelectableUserViewHolder(View view) {
            itemBox = view.findViewById(R.id.itemBoxView);
            nameView = (TextView) view.findViewById(R.id.nameView);
            loginView = (TextView) view.findViewById(R.id.loginView);
            logoView = (ImageView) view.findViewById(R.id.logoView);
            selectionIcon = (ImageView) view.findViewById(R.id.selectionIconView);
        }
    }
}
