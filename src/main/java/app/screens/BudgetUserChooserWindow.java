/*
 * Lets the user pick people to invite to a shared budget, either from device contacts or from a
 * typed email or phone number, and sends all the invitations in one request. Contacts arrive
 * through the ContactsPermissionHelper callbacks into allUsers. Users already among the
 * participants or invitations of the budget parsed from the jsonBudget argument are flagged.
 * filterUsers rebuilds filteredUsers, the adapter's backing list, from allUsers, selectedUsers and
 * the search text. The busy flag is set while contacts load or invitations are sent, and it makes
 * the search, voice and confirm handlers ignore taps. setupViews must run before any handler,
 * since it creates the three lists and finds every view.
 */
package app.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.camera.ContactsPermissionHelper;
import app.model.ActionBarConfig;
import app.model.BudgetUser;
import app.model.UserBudget;
import app.model.LabeledItem;
import app.net.ApiClient;
import app.net.ApiRequest;
import text.StringUtils;
import app.ui.BudgetUserAdapter;
import app.util.DimensionUtils;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class BudgetUserChooserWindow extends BaseLocationFragment
        implements ContactsPermissionHelper.ContactsResultListener {

    public static final int noIndex = 0;

    public final ContactsPermissionHelper permissionHelper = new ContactsPermissionHelper();

    /**
     * allUsers holds every loaded contact, selectedUsers keeps the newest choice at index 0, and
     * filteredUsers is the list the adapter shows, refilled in place by filterUsers.
     */
    public ArrayList<BudgetUser> allUsers;
    public ArrayList<BudgetUser> filteredUsers;
    public ArrayList<BudgetUser> selectedUsers;

    /**
     * True while contacts load or an invitation request is pending; cleared again in onResult and
     * resetBusyState.
     */
    public boolean busy;
    public boolean voiceSearchAvailable;

    public View progressBar;
    public View smallProgressBar;
    public View usersEmptyInfo;
    public View keyboardPadding;
    public View underline;
    public ImageView searchIcon;
    public EditText searchInput;
    public TextView errorInfo;
    public View searchConfirmButton;
    public View budgetUsersConfirmButton;

    /**
     * Resolved once in setupViews: the underline is aqua when focused, gray otherwise, and red
     * after an invalid email or phone submit.
     */
    public int redColor;
    public int grayColor;
    public int aquaColor;

    public UserBudget budgetData;
    public BudgetUserAdapter usersAdapter;

    public TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSearchIcon();
            // Any edit resets the underline from red back to the focus color and hides the error
            // text.
            underline.setBackgroundColor(searchInput.hasFocus() ? aquaColor : grayColor);
            showError(null);
            // Filtering waits for the budget arguments, so with no budgetData typing does not
            // refilter the list.
            if (getMainActivity() != null && budgetData != null) {
                filterUsers(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    public BudgetUserAdapter.OnItemSelectedListener selectionListener = new BudgetUserAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position, boolean selected) {
            // position indexes filteredUsers and negative values are ignored. A newly selected
            // user goes to the front, and deselecting removes the first entry equal to that user.
            if (position >= 0) {
                if (selected) {
                    selectedUsers.add(0, filteredUsers.get(position));
                } else {
                    selectedUsers.remove(filteredUsers.get(position));
                }
                // Only the adapter is refreshed and filteredUsers is not rebuilt, so a deselected
                // user stays in view until the next filter.
                usersAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Configures this screen's action bar with back button, title, search, menu, logo and messages
     * button.
     */
    public BudgetUserChooserWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        MyActionBar.LeftButtonAction leftButtonAction = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style options = builder.style;
        options.type = leftButtonAction;
        options.titleResId = R.string.window_receipts_budget_user_chooser_title;
        options.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Undoes the busy state entered by the invite confirm click: hides the small progress bar and
     * re-enables the search input, search icon, search confirm button and invite button.
     */
    public static void resetBusyState(BudgetUserChooserWindow window) {
        window.busy = false;

        window.smallProgressBar.setVisibility(View.GONE);
        window.searchInput.setEnabled(true);
        window.searchConfirmButton.setEnabled(true);
        window.searchIcon.setEnabled(true);
        window.budgetUsersConfirmButton.setEnabled(true);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_receipts_budget_user_chooser;
    }

    @Override
    public void setupViews(View v, Bundle savedInstanceState) {
        ListView usersListView = v.findViewById(R.id.budgetUsersListView);
        progressBar = v.findViewById(R.id.windowProgressBar);
        smallProgressBar = v.findViewById(R.id.smallProgressBar);
        usersEmptyInfo = v.findViewById(R.id.usersEmptyListInfo);
        searchInput = v.findViewById(R.id.searchBudgetUserInputView);
        searchIcon = v.findViewById(R.id.searchBudgetUserIconView);
        searchConfirmButton = v.findViewById(R.id.searchBudgetUserConfirmButton);
        budgetUsersConfirmButton = v.findViewById(R.id.budgetUsersConfirmButton);
        keyboardPadding = v.findViewById(R.id.keyboardPaddingView);
        underline = v.findViewById(R.id.editTextUnderlineView);
        errorInfo = v.findViewById(R.id.errorInfoView);

        grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_200);
        redColor = ColorUtils.getColor(getMainActivity(), R.color.red);
        aquaColor = ColorUtils.getColor(getMainActivity(), R.color.medium_aquamarine);

        // Registers this fragment as the listener for contact loading results.
        permissionHelper.init(getMainActivity(), this, this);

        voiceSearchAvailable = SpotlightSearchFragment.isVoiceAvailable(getMainActivity());

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments budgetData stays null, which turns off filtering from the text
            // watcher and skips flagging of existing members.
            budgetData = UserBudget.parse(args.getString("jsonBudget"));
        }

        allUsers = new ArrayList<>();
        filteredUsers = new ArrayList<>();
        selectedUsers = new ArrayList<>();

        // The adapter is bound to the filteredUsers list itself, so filterUsers must mutate that
        // list in place rather than replace it.
        usersAdapter = new BudgetUserAdapter(getMainActivity(), filteredUsers, true, false);
        usersAdapter.listener = selectionListener;

        usersListView.setAdapter(usersAdapter);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action hides the keyboard and drops focus, which turns the underline
                // gray through the focus listener.
                DimensionUtils.hideKeyboard(getMainActivity(), v);
                v.clearFocus();
                return true;
            }
        });
        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                underline.setBackgroundColor(hasFocus ? aquaColor : grayColor);
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (busy) {
                    return;
                }

                // With empty text the icon starts speech recognition (request code 100, read back
                // in onActivityResult) when voice is available, and otherwise does nothing; with
                // text it clears the search.
                if (TextUtils.isEmpty(getSearchText())) {
                    if (voiceSearchAvailable) {
                        Context context = getMainActivity();
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.search_voice_info));

                        try {
                            BudgetUserChooserWindow.this.startActivityForResult(intent, 100);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(BudgetUserChooserWindow.this.getMainActivity(), R.string.search_voice_is_not_available,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    searchInput.setText("");
                }
            }
        });
        searchConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }

                DimensionUtils.hideKeyboard(getMainActivity(), searchInput);
                String searchText = getSearchText();
                // Only text that fully matches Android's email or phone pattern can be added by
                // hand; anything else turns the underline red.
                boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(searchText).matches();
                boolean isPhone = Patterns.PHONE.matcher(searchText).matches();

                if (isEmail || isPhone) {
                    // An entry that is already selected is left alone and the text is kept.
                    BudgetUser selected = findUserByValue(selectedUsers, searchText);
                    if (selected == null) {
                        BudgetUser found = findUserByValue(allUsers, searchText);
                        if (found == null) {
                            // An unknown address becomes a new user with an empty key and only the
                            // matching email or phone field set.
                            found = new BudgetUser("", isEmail ? searchText : null,
                                    isPhone ? searchText : null, null);
                        }

                        // Flagged users, who are already in the budget, are not added, though the
                        // text is still cleared.
                        if (!found.isFlagged) {
                            found.isSelected = true;
                            selectedUsers.add(0, found);
                        }

                        // Clearing the text fires the text watcher, which refilters and refreshes
                        // the adapter so the new selection appears when budgetData is present.
                        searchInput.setText("");
                    }
                } else {
                    underline.setBackgroundColor(redColor);
                }
            }
        });

        budgetUsersConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The busy check sits inside the non-empty branch, so an empty selection shows the
                // toast even while busy.
                if (selectedUsers.size() > 0) {
                    if (busy) {
                        return;
                    }

                    // Clearing the search fires the watcher, so the list shows the selection while
                    // the request runs.
                    searchInput.setText("");

                    ArrayList<BudgetUser> selectedUsers = BudgetUserChooserWindow.this.selectedUsers;
                    BudgetUserChooserWindow window = BudgetUserChooserWindow.this;

                    // From here the screen stays locked until resetBusyState runs.
                    BudgetUserChooserWindow.this.busy = true;

                    BudgetUserChooserWindow.this.smallProgressBar.setVisibility(View.VISIBLE);
                    BudgetUserChooserWindow.this.searchInput.setEnabled(false);
                    BudgetUserChooserWindow.this.searchConfirmButton.setEnabled(false);
                    BudgetUserChooserWindow.this.searchIcon.setEnabled(false);
                    BudgetUserChooserWindow.this.budgetUsersConfirmButton.setEnabled(false);
                    BudgetUserChooserWindow.this.showError(null);

                    ApiClient apiClient = BudgetUserChooserWindow.this.getMainActivity().requestQueue;
                    HashMap<String, String> params = new HashMap<>();

                    // Each user contributes one field, the telephone when present and otherwise
                    // the email. Users with neither are skipped but still use up their index. For
                    // example, selections [phone P, none, email E] give
                    // invitations[0][telephone]=P and invitations[2][email]=E.
                    for (int i = 0; i < selectedUsers.size(); i++) {
                        BudgetUser user = selectedUsers.get(i);
                        String key;
                        String value;

                        if (!TextUtils.isEmpty(user.telephone)) {
                            key = StringUtils.concat("invitations[", i, "][telephone]");
                            value = user.telephone;
                        } else if (!TextUtils.isEmpty(user.email)) {
                            key = StringUtils.concat("invitations[", i, "][email]");
                            value = user.email;
                        } else {
                            continue;
                        }
                        params.put(key, String.valueOf(value));
                    }

                    // The callback receives this window and the selected list so it can handle the
                    // invitation result.
                    apiClient.executeAsync(new ApiRequest("Account/ExtendedBudget/Invitation/invite", params, null, null),
                            new BudgetInvitationCallback(window, BudgetUserChooserWindow.this, selectedUsers));
                } else {
                    Toast.makeText(BudgetUserChooserWindow.this.getMainActivity(), R.string.window_receipts_budget_user_chooser_select_user,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // All progress, error and empty-list indicators start hidden, and updateSearchIcon picks
        // the icon for the current text.
        progressBar.setVisibility(View.GONE);
        smallProgressBar.setVisibility(View.GONE);
        showError(null);
        usersEmptyInfo.setVisibility(View.GONE);

        updateSearchIcon();
    }

    @Override
    public void onUserVisible() {
        permissionHelper.checkPolicy();
    }

    @Override
    public void onLoadStarted() {
        // Contact loading marks the screen busy and shows the full-screen progress bar.
        busy = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(ArrayList<LabeledItem> items) {
        busy = false;
        progressBar.setVisibility(View.GONE);

        for (int i = 0; i < items.size(); i++) {
            LabeledItem item = items.get(i);
            String key = item.name;
            Bitmap image = item.image;

            // A contact with no bitmap but with extraData has that value read as a content URI
            // into a bitmap. Any failure is logged, and the contact keeps a null image.
            if (image == null && item.extraData != null) {
                try {
                    image = MediaStore.Images.Media.getBitmap(getMainActivity().getContentResolver(), Uri.parse(item.extraData));
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }

            BudgetUser contact = new BudgetUser(key, item.primaryName, item.fallbackName, image);
            allUsers.add(contact);
            // The bitmap now lives in the BudgetUser, so the item's reference is cleared.
            item.image = null;
        }

        ArrayList<BudgetUser> usersFromBudget = new ArrayList<>();
        if (budgetData != null) {
            usersFromBudget.addAll(budgetData.participants);
            usersFromBudget.addAll(budgetData.invitations);
        }
        ArrayList<BudgetUser> all = allUsers;

        // users already in the budget cannot be invited again
        for (BudgetUser user : usersFromBudget) {
            // Budget members are matched to loaded contacts by equal recipient values, and matches
            // are flagged so the search confirm handler will not add them.
            BudgetUser existing = findUserByValue(all, user.recipient);

            if (existing != null) {
                existing.isFlagged = true;
            }
        }

        // Applies the current search text so the list reflects it once contacts arrive.
        filterUsers(getSearchText());
    }

    @Override
    public void bindViews(View v, Bundle savedInstanceState) {
    }

    @Override
    public void onKeyboardHidden(boolean force) {
        super.onKeyboardHidden(force);
        if (keyboardPadding != null) {
            keyboardPadding.getLayoutParams().height = 0;
            keyboardPadding.requestLayout();
        }
    }

    @Override
    public void onKeyboardShown(boolean force) {
        super.onKeyboardShown(force);

        if (keyboardPadding != null) {
            // While the keyboard is open the padding view gets a fixed 160 dp height, and layout
            // is requested only when that height actually changes.
            int keyboardHeight = DimensionUtils.dpToPx(160);

            if (keyboardPadding.getLayoutParams().height != keyboardHeight) {
                keyboardPadding.getLayoutParams().height = keyboardHeight;
                keyboardPadding.requestLayout();
            }
        }
    }

    @Override
    public void releaseViews() {
        // Stops any pending contact load and hides the keyboard as the views are released.
        permissionHelper.cancelLoad();
        if (searchInput != null) {
            DimensionUtils.hideKeyboard(getMainActivity(), searchInput);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 100 that carries data is used.
        if (requestCode != 100 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        try {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The top recognition match becomes the search text, which triggers filtering; a
            // missing or empty result list leaves the text unchanged.
            searchInput.setText(matches.get(0));
        } catch (Exception err) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onPermissionResult(requestCode, grantResults);
    }

    /**
     * Linear search by exact, case-sensitive equality of recipient that returns the first match or
     * null. Every user's recipient must be non-null for the equals call.
     */
    public final BudgetUser findUserByValue(ArrayList<BudgetUser> users, String searchText) {
        for (int i = 0; i < users.size(); i++) {
            BudgetUser user = users.get(i);

            if (user.recipient.equals(searchText)) {
                return user;
            }
        }

        return null;
    }

    /**
     * A null or empty error hides the error view; any other text shows it.
     */
    public final void showError(String error) {
        errorInfo.setText(error);
        errorInfo.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }

    public final void updateSearchIcon() {
        ImageView icon = searchIcon;
        // Resource 0 clears the image, which happens when the search is empty and voice search is
        // unavailable.
        int iconRes = 0;

        if (TextUtils.isEmpty(getSearchText())) {
            if (voiceSearchAvailable) {
                iconRes = R.drawable.ic_mic_black_24dp;
            }
        } else {
            iconRes = R.drawable.ic_clear_black_24dp;
        }

        icon.setImageResource(iconRes);
    }

    /**
     * Empty text shows the selection, or every contact when nothing is selected. Otherwise the
     * selection comes first, followed by contacts not already listed whose contact info or name
     * contains the text, ignoring case. For example, text "an" with selection [X] and contacts [X,
     * Yan, Zed] yields [X, Yan] when only Yan's fields contain "an".
     */
    public final void filterUsers(String text) {
        filteredUsers.clear();

        if (TextUtils.isEmpty(text)) {
            filteredUsers.addAll(selectedUsers.isEmpty() ? allUsers : selectedUsers);
        } else {
            filteredUsers.addAll(selectedUsers);

            for (int i = 0; i < allUsers.size(); i++) {
                BudgetUser user = allUsers.get(i);

                if (!filteredUsers.contains(user)) {
                    if (user.getContactInfo().toLowerCase().contains(text.toLowerCase())
                            || (!TextUtils.isEmpty(user.name) && user.name.toLowerCase().contains(text.toLowerCase()))) {
                        filteredUsers.add(user);
                    }
                }
            }
        }

        // The empty-info view appears exactly when the filtered list is empty.
        usersEmptyInfo.setVisibility(filteredUsers.isEmpty() ? View.VISIBLE : View.GONE);
        usersAdapter.notifyDataSetChanged();
    }

    public final String getSearchText() {
        return searchInput.getText().toString();
    }

}
