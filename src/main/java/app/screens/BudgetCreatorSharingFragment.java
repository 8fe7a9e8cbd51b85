/*
 * Runs the sharing page of a budget creator wizard. A switch reveals a search field and a list of
 * known contacts. Typing filters that list, tapping an entry flags it, and confirming a typed
 * email or phone number adds a new invitation. Choices are kept in selectedUsers and mirrored into
 * budget.newInvitations, and each change calls changeListener so the host can ask canProceed
 * again. refreshViews draws the budget's existing participants and invitations and picks which
 * controls to show. The budget, the contact list and the listeners are assigned from outside, and
 * onCreateView must run before filterUsers or refreshViews because both use lists and views
 * created there.
 */
package app.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import app.model.UserBudget;
import app.model.BudgetUser;
import androidx.transition.TransitionManager;
import app.ui.BudgetUserAdapter;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.ConfigurableScrollView;

public class BudgetCreatorSharingFragment extends Fragment implements BudgetCreatorFragment.Scrollable,
                                                                      BudgetCreatorFragment.Refreshable,
                                                                      BudgetCreatorFragment.VisibilityAware,
                                                                      BudgetCreatorFragment.PageInfo,
                                                                      BudgetCreatorFragment.StepValidator {

    /**
     * canProceed compares budget.id against this value and treats any other id as a budget that
     * already exists.
     */
    public static final int ZERO = 0;
    /**
     * Set to 200dp tall while the page is shown and to zero when it is hidden, which adds extra
     * scroll room below the content only while the page is visible.
     */
    public View keyboardPaddingView;

    /**
     * The full contact list passed to setUsers. onCreateView keeps it if it was set before the
     * view existed.
     */
    public ArrayList<BudgetUser> allUsers;
    /**
     * Users picked in this session. The code keeps it equal to budget.newInvitations and always
     * lists it first in displayedUsers.
     */
    public ArrayList<BudgetUser> selectedUsers;
    /**
     * The adapter's backing list. filterUsers rebuilds it in place, so the adapter must not be
     * given a different list.
     */
    public ArrayList<BudgetUser> displayedUsers;
    /**
     * Participants plus invitations already on the budget. It is used only to flag the matching
     * entries of allUsers through markSelected.
     */
    public ArrayList<BudgetUser> budgetUsers;
    /**
     * Assigned from outside. Most methods do nothing or report a neutral value while it is null.
     */
    public UserBudget budget;
    public ConfigurableScrollView contentScrollView;
    public View addPerson1View;
    public View addPerson2View;
    public View addPerson3View;

    public View activateContainer;
    public View infoContainer;
    public View searchContainer;
    public SwitchCompat activateSwitch;
    public ViewGroup contentFrame;
    public ViewGroup confirmedContainer;
    public ViewGroup notConfirmedContainer;
    public View confirmedFrame;
    public View notConfirmedFrame;
    public ListView listView;
    public View emptyListInfoView;
    public EditText searchInputView;
    public ImageView searchIconView;
    /**
     * Computed once per view. It decides whether the empty search field shows a microphone icon
     * and whether tapping that icon starts speech recognition.
     */
    public boolean voiceSearchAvailable;
    /**
     * The three underline colours: gray for idle, focusColor while the field has focus, and
     * errorColor after a rejected entry or a failed canProceed.
     */
    public int grayColor;
    public int focusColor;
    public int errorColor;
    public View searchConfirmButton;
    public View listContainer;
    public View underlineView;
    public View spacingView;
    public View noResultInfoView;
    public View infoView;
    public View emptyListIconView;
    public View progressContainer;
    /**
     * Mirrors the switch and is restored from saved state. It drives which views show,
     * isButtonVisible, and the empty-selection check in canProceed.
     */
    public boolean addPersonEnabled;

    public BudgetUserAdapter adapter;
    public BudgetCreatorFragment.PageScrollListener scrollListener;
    public BudgetCreatorFragment.StepValidator changeListener;
    public BudgetCreatorFragment.PageSwipeListener focusCallback;
    public CancelListener cancelListener;

    /**
     * Serializes the budget to JSON under "jsonBudget" and opens the chooser window through
     * MainActivity. Nothing happens if the budget is null or the fragment is not attached to a
     * MainActivity. It is static and takes the fragment so that all three add-person click
     * handlers can share it.
     */
    public static void showBudgetScreen(BudgetCreatorSharingFragment fragment) {
        if (fragment.budget != null && fragment.getMainActivity() != null) {
            BudgetUserChooserWindow window = new BudgetUserChooserWindow();
            Bundle bundle = new Bundle();

            bundle.putString("jsonBudget", fragment.budget.toJson().toString());

            window.setArguments(bundle);
            fragment.getMainActivity().showWindow(window, true);
        }
    }

    @Override
    public String getDescription() {
        // The info text is returned whenever the budget has neither participants nor invitations,
        // whether or not it has an id. A null budget counts as having none. It returns null when
        // either list is non-empty or when the fragment is detached.
        if (getMainActivity() != null) {
            boolean hasParticipants = budget != null && !budget.participants.isEmpty();
            boolean hasInvitations = budget != null && !budget.invitations.isEmpty();
            boolean hasId = budget != null && budget.id > 0;

            if(!hasParticipants && !hasInvitations && !hasId) {
                return getString(R.string.window_receipts_budget_creator_sharing_info);
            }

            if (hasParticipants || hasInvitations) {
                return null;
            } else {
                return getString(R.string.window_receipts_budget_creator_sharing_info);
            }
        }

        return null;
    }

    @Override
    public boolean canProceed(boolean showError) {
        if (getMainActivity() == null || budget == null) {
            return false;
        }

        //if budget is already saved ...dont check
        if(budget.id != ZERO) {
            return true;
        }

        //if user want add persons but do not chose any ... its error
        //otherwise in ok
        if(addPersonEnabled && selectedUsers != null && selectedUsers.isEmpty()) {
            if (showError) {
                underlineView.setBackgroundColor(errorColor);
            }
            return false;

        } else {
            return true;
        }
    }

    @Override
    public void refresh() {
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    @Override
    public void onChanged() {
    }

    @Override
    public boolean isActive() {
        boolean hasParticipants = budget != null && !budget.participants.isEmpty();
        boolean hasInvitations = budget != null && !budget.invitations.isEmpty();
        boolean hasId = budget != null && budget.id > 0;

        if (!hasParticipants && !hasInvitations && !hasId) {
            return false;
        }

        return !(hasParticipants || hasInvitations);
    }

    @Override
    public boolean isButtonVisible() {
        return !addPersonEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receipts_budget_creator_sharing, container, false);

        contentScrollView = view.findViewById(R.id.contentScrollView);
        addPerson1View = view.findViewById(R.id.budgetCreatorSharingAddPerson1View);
        addPerson2View = view.findViewById(R.id.budgetCreatorSharingAddPerson2View);
        addPerson3View = view.findViewById(R.id.budgetCreatorSharingAddPerson3View);
        activateContainer = view.findViewById(R.id.budgetCreatorSharingActivateContainer);
        infoContainer = view.findViewById(R.id.budgetCreatorSharingInfoContainer);
        searchContainer = view.findViewById(R.id.budgetCreatorSharingSearchContainer);

        confirmedContainer = view.findViewById(R.id.budgetCreatorSharingConfirmedContainer);
        notConfirmedContainer = view.findViewById(R.id.budgetCreatorSharingNotConfirmedContainer);
        confirmedFrame = view.findViewById(R.id.budgetCreatorSharingConfirmedFrame);
        notConfirmedFrame = view.findViewById(R.id.budgetCreatorSharingNotConfirmedFrame);

        activateSwitch = view.findViewById(R.id.budgetCreatorSharingActivateSwitchView);
        contentFrame = view.findViewById(R.id.contentFrameContainer);
        listView = view.findViewById(R.id.budgetCreatorSharingListView);
        listContainer = view.findViewById(R.id.budgetCreatorSharingListContainer);
        emptyListInfoView = view.findViewById(R.id.budgetCreatorSharingEmptyListInfoView);
        spacingView = view.findViewById(R.id.budgetCreatorSharingSpacingView);

        searchInputView = view.findViewById(R.id.budgetCreatorSharingSearchInputView);
        searchIconView = view.findViewById(R.id.budgetCreatorSharingSearchIconView);
        searchConfirmButton = view.findViewById(R.id.budgetCreatorSharingSearchConfirmButton);

        underlineView = view.findViewById(R.id.editTextUnderlineView);

        noResultInfoView = view.findViewById(R.id.budgetCreatorSharingNoResultInfo);
        infoView =  view.findViewById(R.id.budgetCreatorSharingInfoView);
        emptyListIconView =  view.findViewById(R.id.budgetCreatorSharingEmptyListIconView);
        keyboardPaddingView = view.findViewById(R.id.keyboardPaddingView);
        progressContainer = view.findViewById(R.id.budgetCreatorInfoProgressContainer);

        voiceSearchAvailable = SpotlightSearchFragment.isVoiceAvailable(getMainActivity());
        grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_200);
        errorColor = ColorUtils.getColor(getMainActivity(), R.color.red);
        focusColor = ColorUtils.getColor(getMainActivity(), R.color.medium_aquamarine);

        // allUsers survives view recreation, but the other three lists start empty. refreshViews
        // then reloads selectedUsers from budget.newInvitations.
        if(allUsers == null) {
            allUsers = new ArrayList<BudgetUser>();
        }
        selectedUsers = new ArrayList<BudgetUser>();
        displayedUsers = new ArrayList<BudgetUser>();
        budgetUsers = new ArrayList<BudgetUser>();

        // The adapter shares displayedUsers, and searchResultListener reads flagged items back
        // from it.
        adapter = new BudgetUserAdapter(getMainActivity(), displayedUsers, true, false);
        adapter.listener = searchResultListener;
        listView.setAdapter(adapter);

        contentScrollView.setScrollToChildAfterFocusImmediately(true);
        // Reports the current scroll offset to the host on every scroll change.
        contentScrollView.addScrollListener(new BudgetCreatorFragment.NoOpActionBarListener() {
            @Override
            public void onScrollChanged(int oldY, boolean run, boolean hiddenActionBar) {
                if (scrollListener != null) {
                    scrollListener.onScroll(getScrollOffset(), 5);
                }
            }
        });

        // All three add-person views open the same chooser window. refreshViews decides which one
        // is visible.
        addPerson1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showBudgetScreen(BudgetCreatorSharingFragment.this);
            }
        });
        addPerson2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showBudgetScreen(BudgetCreatorSharingFragment.this);
            }
        });
        addPerson3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showBudgetScreen(BudgetCreatorSharingFragment.this);
            }
        });

        // Any editor action, not only "done", hides the keyboard and clears focus. Returning true
        // consumes the event.
        searchInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                DimensionUtils.hideKeyboard(getMainActivity(), v);
                v.clearFocus();
                return true;
            }
        });
        searchInputView.addTextChangedListener(searchTextWatcher);
        searchInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                underlineView.setBackgroundColor(
                        hasFocus ?
                                focusColor :
                                grayColor);
            }
        });
        // The icon works as a microphone while the field is empty and as a clear button otherwise.
        // Request code 100 is matched in onActivityResult. The toast covers devices that report
        // voice support but have no activity to handle the intent.
        searchIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (getMainActivity() != null) {
                    if (TextUtils.isEmpty(getSearchText())) {
                        if (voiceSearchAvailable) {
                            Context context = getMainActivity();

                            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.search_voice_info));
                            try {
                                startActivityForResult(intent, 100);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getMainActivity(), R.string.search_voice_is_not_available, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        searchInputView.setText("");
                    }
                }
            }
        });
        searchConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (getMainActivity() != null) {
                    DimensionUtils.hideKeyboard(getMainActivity(), searchInputView);
                    String searchText = getSearchText();

                    boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(searchText).matches();
                    boolean isPhone = Patterns.PHONE.matcher(searchText).matches();

                    if (isEmail || isPhone) {
                        if (findUserByLogin(selectedUsers, searchText) == null) {
                            BudgetUser user = findUserByLogin(allUsers, searchText);

                            if (user == null) {
                                user = new BudgetUser("", isEmail ? searchText : null, isPhone ? searchText : null, null);
                            }

                            user.isFlagged = true;
                            // Inserted at index 0 so that the newest pick appears at the top.
                            // Clearing the text below fires the watcher, whose empty-query filter
                            // then shows just the selected users.
                            selectedUsers.add(0, user);
                            budget.newInvitations.add(user);

                            //reset search text
                            searchInputView.setText("");

                            if (changeListener != null) {
                                changeListener.onChanged();
                            }
                        }
                    } else {
                        underlineView.setBackgroundColor(errorColor);
                    }
                }
            }
        });

        noResultInfoView.setVisibility(View.GONE);

        //set initial value
        Bundle bundle = null;
        // A bundle passed in the arguments under "savedInstanceState" takes priority over the
        // framework's saved state.
        if (getArguments() != null) {
            bundle = getArguments().getParcelable("savedInstanceState");
        }

        //scroll to position during configuration change
        if (bundle != null) {
            contentScrollView.scrollTo(0, bundle.getInt("scrollPosition"));
            addPersonEnabled = bundle.getBoolean("addPersonEnabled");
        } else if (savedInstanceState != null) {
            contentScrollView.scrollTo(0, savedInstanceState.getInt("scrollPosition"));
            addPersonEnabled = savedInstanceState.getBoolean("addPersonEnabled");
        }
        // The checked state is set before the listener is attached, so restoring a saved value
        // does not run the listener's clearing logic.
        activateSwitch.setChecked(addPersonEnabled);
        activateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching off throws away everything chosen in this session. Switching on
                // schedules a delayed call to focusCallback.
                addPersonEnabled = isChecked;

                if(contentFrame != null) {
                    // Animates the visibility changes below inside contentFrame.
                    TransitionManager.beginDelayedTransition(contentFrame, null);
                }

                if(infoContainer != null) {
                    // While the switch is off, the info container is hidden but still takes up its
                    // space. While it is on, the container is removed from the layout.
                    infoContainer.setVisibility(addPersonEnabled ? View.GONE : View.INVISIBLE);
                }
                if(searchContainer != null) {
                    searchContainer.setVisibility(addPersonEnabled ? View.VISIBLE : View.GONE);
                }
                if(activateContainer != null) {
                    ColorUtils.setBackground(activateContainer, addPersonEnabled ? R.drawable.bg_round_rect_white_10dp : 0, true);
                }
                if(listContainer != null) {
                    listContainer.setVisibility(addPersonEnabled ? View.VISIBLE : View.GONE);
                }
                if(spacingView != null) {
                    spacingView.setVisibility(! addPersonEnabled ? View.VISIBLE : View.GONE);
                }
                if (!addPersonEnabled) {
                    if(searchInputView != null) {
                        // Clearing the text fires the watcher before the selection is cleared,
                        // which is why filterUsers("") runs again at the end of this branch.
                        searchInputView.setText("");

                        if (getMainActivity() != null) {
                            DimensionUtils.hideKeyboard(getMainActivity(), searchInputView);
                        }
                    }
                    if(contentFrame != null) {
                        contentFrame.removeCallbacks(delayedScrollTask);
                    }
                    // Unflags the picks so the shared contact objects no longer show as selected,
                    // then empties both selectedUsers and budget.newInvitations.
                    for (BudgetUser user : selectedUsers) {
                        user.isFlagged = false;
                    }
                    selectedUsers.clear();
                    if(budget != null) {
                        budget.newInvitations.clear();
                    }
                    filterUsers("");
                } else {
                    if(focusCallback != null && contentFrame != null) {
                        // Removing the task first means that quick repeated toggles leave at most
                        // one pending run. It fires after 600 ms.
                        contentFrame.removeCallbacks(delayedScrollTask);
                        contentFrame.postDelayed(delayedScrollTask, 600L);
                    }
                }
                if(changeListener != null) {
                    changeListener.onChanged();
                }
            }
        });

        if(progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }

        refreshViews();

        return view;
    }

    /**
     * Swaps the icon between a microphone (or no image, resource 0, when voice is unavailable) and
     * a clear icon. It resets the underline colour and refilters on every keystroke once the
     * budget and adapter exist.
     */
    public TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(getSearchText())) {
                searchIconView.setImageResource(voiceSearchAvailable ? R.drawable.ic_mic_black_24dp : 0);
            } else {
                searchIconView.setImageResource(R.drawable.ic_clear_black_24dp);
            }
            underlineView.setBackgroundColor(
                    searchInputView.hasFocus() ?
                            focusColor :
                            grayColor);

            if (getMainActivity() != null && budget != null && adapter != null) {
                filterUsers(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Posted when the switch turns on. It tells the host that adding people has been enabled.
     */
    public Runnable delayedScrollTask = new Runnable() {
        @Override
        public void run() {
            if(focusCallback != null) {
                focusCallback.onAddPersonEnabled();
            }
        }
    };

    public BudgetUserAdapter.OnItemSelectedListener searchResultListener = new BudgetUserAdapter.OnItemSelectedListener() {
        // Ignores position and selected. It rebuilds selectedUsers from every item currently in
        // the adapter whose isFlagged is true, whatever set that flag, and copies the result into
        // budget.newInvitations. Flagged users that the current filter does not show are dropped
        // from the selection.
        @Override
        public void onItemSelected(int position, boolean selected) {
            if(budget != null && adapter != null) {
                //clear list whenever selection changes
                selectedUsers.clear();

                //and add checked one to selected to display in confirm list as input field
                ArrayList<BudgetUser> checkedUsers = new ArrayList<>();
                for (int index = 0; index < adapter.getCount(); index++) {
                    if (adapter.getItem(index).isFlagged) {
                        checkedUsers.add(adapter.getItem(index));
                    }
                }
                selectedUsers.addAll(checkedUsers);

                //add also to new invitations of the budget
                budget.newInvitations.clear();
                budget.newInvitations.addAll(selectedUsers);

                //notify listener
                if (changeListener != null) {
                    changeListener.onChanged();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        searchInputView.setText(result.get(0));
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("scrollPosition", getScrollPosition());
        outState.putBoolean("addPersonEnabled", addPersonEnabled);

        super.onSaveInstanceState(outState);
    }

    @Override
    public int getScrollPosition() {
        return getScrollOffset();
    }

    @Override
    public int getScrollOffset() {
        if (contentScrollView != null) {
            return contentScrollView.getScrollY();
        }

        return 0;
    }

    @Override
    public String getTitle() {
        if (getMainActivity() != null) {
            return getString(R.string.window_receipts_budget_creator_sharing_title);
        }

        return null;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_sharing_cyan_48dp;
    }

    @Override
    public void onPageHidden() {
        if (emptyListIconView != null) {
            emptyListIconView.setVisibility(View.VISIBLE);
        }
        if (keyboardPaddingView != null) {
            keyboardPaddingView.getLayoutParams().height = 0;
            keyboardPaddingView.requestLayout();
        }
    }

    @Override
    public void onPageShown() {
        if (emptyListIconView != null) {
            emptyListIconView.setVisibility(View.GONE);
        }
        if (keyboardPaddingView != null) {
            // Calls requestLayout only when the height actually changes, so showing the page again
            // does not force an extra layout pass.
            int padding = DimensionUtils.dpToPx(200);

            if (keyboardPaddingView.getLayoutParams().height != padding) {
                keyboardPaddingView.getLayoutParams().height = padding;
                keyboardPaddingView.requestLayout();
            }
        }
    }

    @Override
    public boolean isProgressVisible() {
        return progressContainer != null && progressContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity. Callers guard
     * against that.
     */
    public MainActivity getMainActivity() {
        if (getActivity() instanceof MainActivity) {
            return (MainActivity) getActivity();
        }

        return null;
    }

    /**
     * Can be called before or after onCreateView. Before it, budgetUsers and displayedUsers are
     * null, so only the reference is stored. After it, entries already on the budget are flagged
     * and the list is refiltered with the current search text.
     */
    public void setUsers(ArrayList<BudgetUser> users) {
        this.allUsers = users;

        if(allUsers != null && budgetUsers != null) {
            markSelected(allUsers, budgetUsers);
        }

        if(displayedUsers != null && selectedUsers != null && adapter != null) {
            filterUsers(getSearchText());
        }
    }

    /**
     * Returns an empty string before the view exists.
     */
    public final String getSearchText() {
        if (searchInputView != null) {
            return searchInputView.getText().toString();
        }

        return "";
    }

    /**
     * An empty query shows only the selected users. A non-empty query shows the selected users
     * first, then each contact not already listed whose contact info or name contains the query,
     * ignoring case. Example: the query "an" matches a contact named "Ann" because "ann" contains
     * "an". It needs the lists and views created in onCreateView.
     */
    public final void filterUsers(String query) {
        displayedUsers.clear();
        if (TextUtils.isEmpty(query)) {
            if(!selectedUsers.isEmpty()) {
                displayedUsers.addAll(selectedUsers);
            }
        } else {
            displayedUsers.addAll(selectedUsers);

            for (BudgetUser contact : allUsers) {
                if (displayedUsers.contains(contact)) {
                    continue;
                }

                if (contact.getContactInfo().toLowerCase().contains(query.toLowerCase()) ||
                        (!TextUtils.isEmpty(contact.name) && contact.name.toLowerCase().contains(query.toLowerCase()))) {
                    displayedUsers.add(contact);
                }
            }
        }

        //when no result label
        if (TextUtils.isEmpty(query)) {
            if (displayedUsers.isEmpty()) {
                emptyListInfoView.setVisibility(View.VISIBLE);
            } else {
                emptyListInfoView.setVisibility(View.GONE);
            }
            noResultInfoView.setVisibility(View.GONE);

        } else {
            emptyListInfoView.setVisibility(View.GONE);

            if (displayedUsers.isEmpty()) {
                noResultInfoView.setVisibility(View.VISIBLE);
            } else {
                noResultInfoView.setVisibility(View.GONE);
            }
        }

        adapter.notifyDataSetChanged();
    }

    public final BudgetUser findUserByLogin(ArrayList<BudgetUser> users, String login) {
        for (int i = 0; i < users.size(); i++) {
            BudgetUser user = users.get(i);

            if (user.getContactInfo().equals(login)) {
                return user;
            }
        }

        return null;
    }

    public final void refreshViews() {
        // Does nothing without a budget or an attached MainActivity. Otherwise it reloads the
        // lists from the budget, flags existing members in allUsers, picks a layout for a budget
        // that is new and empty versus one that has an id or members, applies the switch-dependent
        // visibility, and notifies changeListener.
        if (budget != null && getMainActivity() != null) {
            boolean hasParticipants = !budget.participants.isEmpty();
            boolean hasInvitations = !budget.invitations.isEmpty();
            boolean hasId = budget.id > 0;

            budgetUsers.clear();
            budgetUsers.addAll(budget.participants);
            budgetUsers.addAll(budget.invitations);

            selectedUsers.clear();
            // Reloading from newInvitations is what brings back picks after the view is recreated.
            selectedUsers.addAll(budget.newInvitations);

            if(allUsers != null && budgetUsers != null) {
                markSelected(allUsers, budgetUsers);
            }

            // A budget with no id and no members shows only the activation switch and the info
            // view, with every member section emptied and hidden.
            if (!hasParticipants && !hasInvitations && !hasId) {
                if(confirmedFrame != null) {
                    confirmedFrame.setVisibility(View.GONE);
                }
                if(confirmedContainer != null) {
                    confirmedContainer.removeAllViews();
                }
                if(notConfirmedFrame != null) {
                    notConfirmedFrame.setVisibility(View.GONE);
                }
                if(notConfirmedContainer != null) {
                    notConfirmedContainer.removeAllViews();
                }
                if(activateContainer != null) {
                    activateContainer.setVisibility(View.VISIBLE);
                }
                if(addPerson1View != null) {
                    addPerson1View.setVisibility(View.GONE);
                }
                if(addPerson2View != null) {
                    addPerson2View.setVisibility(View.GONE);
                }
                if(addPerson3View != null) {
                    addPerson3View.setVisibility(View.GONE);
                }
                if(infoView != null) {
                    infoView.setVisibility(View.VISIBLE);
                }
            } else {
                if (confirmedFrame != null) {
                    confirmedFrame.setVisibility(hasParticipants ? View.VISIBLE : View.GONE);
                }

                if (confirmedContainer != null) {
                    confirmedContainer.removeAllViews();

                    for (int index = 0; index < budget.participants.size(); index++) {
                        BudgetUser user = budget.participants.get(index);

                        // The last participant loses its divider only when invitations follow it.
                        // Example: with three participants and some invitations, indexes 0 and 1
                        // get a divider and index 2 does not. With no invitations, all three get
                        // one.
                        boolean showDivider = index != (budget.participants.size() - 1) || !hasInvitations;

                        View view = createUserRow(user, confirmedContainer, showDivider, false);

                        confirmedContainer.addView(view);
                    }
                }

                // The first add-person view shows only when there are no invitations and the
                // second only when there are some. The third shows only when neither participants
                // nor invitations exist, which here means a saved budget with an id.
                if(addPerson1View != null) {
                    addPerson1View.setVisibility(!hasInvitations ? View.VISIBLE : View.GONE);
                }

                if (notConfirmedFrame != null) {
                    notConfirmedFrame.setVisibility(hasInvitations ? View.VISIBLE : View.GONE);
                }

                if (notConfirmedContainer != null) {
                    notConfirmedContainer.removeAllViews();

                    for (int index = 0; index < budget.invitations.size(); index++) {
                        BudgetUser user = budget.invitations.get(index);

                        // Invitation rows always get a divider and a delete icon that reports to
                        // cancelListener.
                        View view = createUserRow(user, notConfirmedContainer, true, true);

                        notConfirmedContainer.addView(view);
                    }
                }

                if(addPerson2View != null) {
                    addPerson2View.setVisibility(hasInvitations ? View.VISIBLE : View.GONE);
                }

                if(activateContainer != null) {
                    activateContainer.setVisibility(View.GONE);
                }
                if(spacingView != null) {
                    spacingView.setVisibility(View.VISIBLE);
                }
                if(infoView != null) {
                    infoView.setVisibility(hasParticipants || hasInvitations ? View.GONE : View.VISIBLE);
                }
                if(addPerson3View != null) {
                    addPerson3View.setVisibility(hasParticipants || hasInvitations ? View.GONE : View.VISIBLE);
                }
            }

            // Repeats the switch listener's visibility rules so that a restored addPersonEnabled
            // is shown correctly without the listener firing.
            if(infoContainer != null) {
                infoContainer.setVisibility(addPersonEnabled ? View.GONE : View.INVISIBLE);
            }

            if(searchContainer != null) {
                searchContainer.setVisibility(addPersonEnabled ? View.VISIBLE : View.GONE);
            }

            if(activateContainer != null) {
                ColorUtils.setBackground(activateContainer, addPersonEnabled ? R.drawable.bg_round_rect_white_10dp : 0, true);
            }

            if(listContainer != null) {
                listContainer.setVisibility(addPersonEnabled ? View.VISIBLE : View.GONE);
            }

            if(spacingView != null) {
                spacingView.setVisibility(! addPersonEnabled ? View.VISIBLE : View.GONE);
            }

            if(changeListener != null) {
                changeListener.onChanged();
            }
        }
    }

    public final View createUserRow(final BudgetUser user, ViewGroup container, boolean showDivider, boolean showDeleteIcon) {
        // The login line shows recipient if it is set, otherwise name. The name line shows
        // fullName. Each line is hidden when its text is empty.
        LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        View rowView = inflater.inflate(R.layout.item_select_budget_user, container, false);
        TextView nameView = rowView.findViewById(R.id.nameView);
        TextView loginView = rowView.findViewById(R.id.loginView);
        View iconView = rowView.findViewById(R.id.selectionIconView);
        View deleteView = rowView.findViewById(R.id.deleteIconView);
        View dividerView = rowView.findViewById(R.id.dividerView);

        String login = null;
        if (!TextUtils.isEmpty(user.recipient)) {
            login = user.recipient;
        } else if (!TextUtils.isEmpty(user.name)) {
            login = user.name;
        }

        nameView.setText(user.fullName);
        nameView.setVisibility(TextUtils.isEmpty(user.fullName) ? View.GONE : View.VISIBLE);
        loginView.setText(login);
        loginView.setVisibility(TextUtils.isEmpty(login) ? View.GONE : View.VISIBLE);

        iconView.setVisibility(View.GONE);
        deleteView.setVisibility(showDeleteIcon ? View.VISIBLE : View.GONE);
        // Only calls cancelListener with this row's user. Removing the row is left to a later
        // refreshViews.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelListener != null) {
                    cancelListener.onCancel(user);
                }
            }
        });
        dividerView.setVisibility(showDivider ?  View.VISIBLE: View.GONE);

        return rowView;
    }

    public final void markSelected(ArrayList<BudgetUser> users, ArrayList<BudgetUser> alreadySelected) {
        // Only sets isFlagged to true, matched by exact contact info. Members missing from
        // users are skipped.
        for(BudgetUser selected : alreadySelected) {
            BudgetUser user = findUserByLogin(users, selected.getContactInfo());
            if(user != null) {
                user.isFlagged = true;
            }
        }
    }

    /**
     * Receives the user whose invitation delete icon was tapped.
     */
    public static interface CancelListener {
        void onCancel(BudgetUser user);
    }
}
