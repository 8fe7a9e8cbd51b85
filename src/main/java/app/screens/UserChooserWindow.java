/*
 * Lets the user pick exactly one person, either from device contacts or as a typed email or phone
 * number, and asks the server to add them to a shopping list passed in as JSON. Contacts arrive
 * through ContactsPermissionHelper callbacks into allUsers. filterUsers then rebuilds the
 * displayed list from allUsers, selectedUsers and the search text. The loading flag blocks the
 * search and confirm actions while contacts load or the add request runs, and resetLoadingState
 * undoes the disabling done before the request. A socket update reporting removal of this list
 * shows a dialog that leaves the window.
 */
package app.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.LabeledItem;
import app.model.Member;
import app.model.ShoppingList;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.socket.ContentUpdate;
import app.socket.SocketPackage;
import app.ui.SelectableUserAdapter;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class UserChooserWindow extends BaseLocationFragment implements ContactsPermissionHelper.ContactsResultListener {
	public static final int ZERO_INDEX = 0;
	public final ContactsPermissionHelper permissionHelper = new ContactsPermissionHelper();
	/**
	 * allUsers holds every loaded contact. selectedUsers is cleared by the search confirm before
	 * each addition, and the list confirm requires it to hold exactly one member.
	 */
	public ArrayList<Member> allUsers;
	public ArrayList<Member> filteredUsers;
	public ArrayList<Member> selectedUsers;
	public ShoppingList shoppingList;
	public int grayColor, redColor, accentColor;
	public View usersEmptyListInfo;
	public EditText searchInput;
	public ImageView searchIconView;
	public View windowProgressBar, smallProgressBar;
	public TextView errorInfoView;
	public View searchConfirmButton;
	public View listConfirmButton;
	public View keyboardPaddingView;
	public View underlineView;
	public SelectableUserAdapter userAdapter;
	public boolean voiceSearchAvailable;
	/**
	 * Set while contacts load and while the add request runs. The click handlers return early when
	 * it is true.
	 */
	public boolean loading;
	/**
	 * Read from the "fromSettings" argument. showRemovedDialog uses it to choose how far to pop
	 * the window stack.
	 */
	public boolean fromSettings;

	public UserChooserWindow() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		ActionBarConfig.Style style = builder.style;
		style.type = MyActionBar.LeftButtonAction.BACK;
		style.titleResId = R.string.window_shopping_list_user_chooser_title;
		style.bold = true;
		layoutFlags = builder.build();
	}

	@Override
	public boolean supportsActionBar() {
		return false;
	}

	@Override
	public void onKeyboardHidden(boolean open) {
		super.onKeyboardHidden(open);
		if (keyboardPaddingView != null) {
			// Collapses the padding added by onKeyboardShown.
			keyboardPaddingView.getLayoutParams().height = 0;
			keyboardPaddingView.requestLayout();
		}
	}

	@Override
	public void onKeyboardShown(boolean reminderToolbar) {
		super.onKeyboardShown(reminderToolbar);
		if (keyboardPaddingView != null) {
			int height = DimensionUtils.dpToPx(160);
			// Layout is requested only when the height actually changes, so repeated keyboard
			// events cause no extra relayout.
			if (keyboardPaddingView.getLayoutParams().height != height) {
				keyboardPaddingView.getLayoutParams().height = height;
				keyboardPaddingView.requestLayout();
			}
		}
	}

	@Override
	public void setupViews(View root, Bundle savedInstanceState) {
		ListView usersListView = root.findViewById(R.id.shoppingListUsersListView);
		windowProgressBar = root.findViewById(R.id.windowProgressBar);
		smallProgressBar = root.findViewById(R.id.smallProgressBar);
		usersEmptyListInfo = root.findViewById(R.id.usersEmptyListInfo);
		searchInput = root.findViewById(R.id.searchShoppingUserInputView);
		searchIconView = root.findViewById(R.id.searchShoppingUserIconView);
		searchConfirmButton = root.findViewById(R.id.searchShoppingUserConfirmButton);
		listConfirmButton = root.findViewById(R.id.shoppingListUsersConfirmButton);
		keyboardPaddingView = root.findViewById(R.id.keyboardPaddingView);
		underlineView = root.findViewById(R.id.editTextUnderlineView);
		errorInfoView = root.findViewById(R.id.errorInfoView);
		grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_200);
		redColor = ColorUtils.getColor(getMainActivity(), R.color.red);
		accentColor = ColorUtils.getColor(getMainActivity(), R.color.medium_aquamarine);
		permissionHelper.init(getMainActivity(), this, this);
		voiceSearchAvailable = SpotlightSearchFragment.isVoiceAvailable(getMainActivity());
		Bundle arguments = getArguments();
		if (arguments != null) {
			String list = arguments.getString("jsonList");
			// Parsed from the "jsonList" argument. Without arguments shoppingList stays null, and
			// the text watcher then skips filtering.
			shoppingList = ShoppingList.fromJson(list);
			fromSettings = arguments.getBoolean("fromSettings");
		}

		allUsers = new ArrayList<>();
		filteredUsers = new ArrayList<>();
		selectedUsers = new ArrayList<>();

		// The adapter keeps this same filteredUsers instance. filterUsers therefore changes it in
		// place and only calls notifyDataSetChanged, and the field must not be reassigned.
		userAdapter = new SelectableUserAdapter(getMainActivity(), filteredUsers, true, false);
		userAdapter.selectionListener = userAdapterListener;
		usersListView.setAdapter(userAdapter);

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes every editor action: the keyboard closes and focus
				// leaves the field with no other handling.
				DimensionUtils.hideKeyboard(getMainActivity(), v);
				v.clearFocus();
				return true;
			}
		});
		searchInput.addTextChangedListener(searchTextWatcher);
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				underlineView.setBackgroundColor(hasFocus ? accentColor : grayColor);
			}
		});

		searchIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (loading) {
					return;
				}

				// When the field is empty the icon starts voice search, otherwise it clears the
				// field, matching what updateSearchIcon shows. With voice unavailable, a click on
				// an empty field does nothing.
				if (TextUtils.isEmpty(getQuery())) {
					if (!voiceSearchAvailable) {
						return;
					}
					Context context = getMainActivity();
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(
							RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.search_voice_info));
					try {
						// Request code 100 is matched in onActivityResult. Devices without a
						// recognizer activity get a toast instead.
						startActivityForResult(intent, 100);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getMainActivity(), R.string.search_voice_is_not_available, Toast.LENGTH_SHORT).show();
					}
				} else {
					// Clearing fires searchTextWatcher, which refilters with an empty term.
					searchInput.setText("");
				}
			}
		});

		searchConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loading) {
					return;
				}

				DimensionUtils.hideKeyboard(getMainActivity(), searchInput);
				String query = getQuery();
				// Only text matching the platform email or phone patterns is accepted. Anything
				// else just turns the underline red.
				boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(query).matches();
				boolean isPhone = Patterns.PHONE.matcher(query).matches();
				if (!isEmail && !isPhone) {
					underlineView.setBackgroundColor(redColor);
					return;
				}

				// If the contact is already selected, nothing changes. Otherwise a loaded contact
				// with exactly this identificator is reused, or a new member is built from the
				// query, and it replaces any previous selection.
				Member user = findUserByContact(selectedUsers, query);
				if (user == null) {
					user = findUserByContact(allUsers, query);
					if (user == null) {
						user = new Member("", query, null);
					}

					user.isSelected = true;

					clearSelectedUsers();
					selectedUsers.add(0, user);
					// With selectedUsers now non-empty, clearing the field refilters with an empty
					// term, so the list shows only the chosen member.
					searchInput.setText("");
				}
			}
		});

		listConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add request needs exactly one selected member. Zero or several show a toast
				// instead.
				if (selectedUsers.size() == 1) {
					if (loading) {
						return;
					}

					searchInput.setText("");

					String user = selectedUsers.get(0).identificator;
					// The identificator is classified again because a selected contact may hold
					// either an email or a phone. A value matching neither pattern leaves both
					// email and phone null.
					boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(user).matches();
					boolean isPhone = Patterns.PHONE.matcher(user).matches();

					final String email = isEmail ? user : null;
					final String phone = isPhone ? user : null;

					// These controls stay disabled until resetLoadingState runs.
					loading = true;
					smallProgressBar.setVisibility(View.VISIBLE);
					searchInput.setEnabled(false);
					searchConfirmButton.setEnabled(false);
					searchIconView.setEnabled(false);
					listConfirmButton.setEnabled(false);
					setErrorMessage(null);

					ApiClient client = getMainActivity().requestQueue;
					long listId = shoppingList.id;

					HashMap<String, String> params = new HashMap<>();
					// The list id goes into the parameters. "email" is added when the helper
					// returns false, and "telephone" only when a phone was detected.
					if (!TextUtilsHelper.putIdAndCheckEmpty(listId, params, "id", email)) {
						params.put("email", String.valueOf(email));
					}
					if (!TextUtils.isEmpty(phone)) {
						params.put("telephone", String.valueOf(phone));
					}

					ApiRequest request = new ApiRequest("Account/Checklist/addFriend", params, null, null);
					// AddFriendCallback is handed this window twice, and the outcome of the
					// request is handled there.
					client.executeAsync(request, new AddFriendCallback(UserChooserWindow.this, UserChooserWindow.this));
				} else {
					Toast.makeText(getMainActivity(), R.string.window_shopping_list_user_chooser_select_user, Toast.LENGTH_SHORT).show();
				}
			}
		});

		windowProgressBar.setVisibility(View.GONE);
		smallProgressBar.setVisibility(View.GONE);
		setErrorMessage(null);
		usersEmptyListInfo.setVisibility(View.GONE);

		updateSearchIcon();
	}

	@Override
	public void onUserVisible() {
		permissionHelper.checkPolicy();
	}

	@Override
	public void releaseViews() {
		permissionHelper.cancelLoad();
		if (searchInput != null) {
			DimensionUtils.hideKeyboard(getMainActivity(), searchInput);
		}
	}

	public final void clearSelectedUsers() {
		for (int i = 0; i < selectedUsers.size(); ++i) {
			selectedUsers.get(i).isSelected = false;
		}
		selectedUsers.clear();
	}

	public final void filterUsers(String term) {
		filteredUsers.clear();
		// With no term, the list shows the selection if there is one, otherwise every contact.
		// With a term, selected members come first. They are followed by other contacts whose
		// identificator or non-empty name contains the term ignoring case; for example, the term
		// "an" keeps a contact named "Anna".
		if (TextUtils.isEmpty(term)) {
			filteredUsers.addAll(selectedUsers.isEmpty() ? allUsers : selectedUsers);
		} else {
			filteredUsers.addAll(selectedUsers);
			for (Member user : allUsers) {
				if (!filteredUsers.contains(user)) {
					if (user.identificator.toLowerCase().contains(term.toLowerCase()) ||
							!TextUtils.isEmpty(user.name) && user.name.toLowerCase().contains(term.toLowerCase())) {
						filteredUsers.add(user);
					}
				}
			}
		}

		// The empty-list info appears whenever nothing passes the filter.
		usersEmptyListInfo.setVisibility(filteredUsers.isEmpty() ? View.VISIBLE : View.GONE);
		userAdapter.notifyDataSetChanged();
	}

	public final String getQuery() {
		return searchInput.getText().toString();
	}

	public final Member findUserByContact(ArrayList<Member> users, String contact) {
		for (int i = 0; i < users.size(); ++i) {
			Member user = users.get(i);
			// The match is exact and case-sensitive. The first hit wins, and null means no match.
			if (user.identificator.equals(contact)) {
				return user;
			}
		}
		return null;
	}

	public final void setErrorMessage(String message) {
		errorInfoView.setText(message);
		// A null or empty message hides the view entirely with GONE.
		errorInfoView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onLoadStarted() {
		// Contact loading callback: loading blocks user actions until onResult clears it.
		loading = true;
		windowProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResult(ArrayList<LabeledItem> contacts) {
		loading = false;
		windowProgressBar.setVisibility(View.GONE);
		for (int i = 0; i < contacts.size(); ++i) {
			LabeledItem contact = contacts.get(i);
			String uri = contact.name;
			// Falls back to fallbackName when primaryName is empty. The contact's name field
			// becomes the member's first constructor argument.
			String name = TextUtils.isEmpty(contact.primaryName) ? contact.fallbackName : contact.primaryName;
			Bitmap image = contact.image;
			// When no bitmap came with the contact, extraData is parsed as an image URI. Any
			// failure is printed, and the member is created with a null image.
			if (image == null && contact.extraData != null) {
				try {
					image = MediaStore.Images.Media.getBitmap(getMainActivity().getContentResolver(), Uri.parse(contact.extraData));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			allUsers.add(new Member(uri, name, image));
			// After this line the bitmap reference is held only by the member.
			contact.image = null;
		}

		// Refiltering with the current query keeps any text typed while contacts were loading.
		filterUsers(getQuery());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Voice search result: the first match is written into the search field, which
			// triggers filtering. A null or empty match list throws, and the exception is ignored.
			case 100: {
				if (resultCode == Activity.RESULT_OK && data != null) {
					try {
						ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						searchInput.setText(matches.get(0));
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	}

	public final void updateSearchIcon() {
		// Zero clears the icon, which happens when the field is empty and voice search is
		// unavailable.
		int iconRes = 0;
		String query = getQuery();
		if (TextUtils.isEmpty(query)) {
			if (voiceSearchAvailable) {
				iconRes = R.drawable.ic_mic_black_24dp;
			}
		} else {
			iconRes = R.drawable.ic_clear_black_24dp;
		}
		searchIconView.setImageResource(iconRes);
	}

	public final void showRemovedDialog() {
		DimensionUtils.showMessageDialog(getMainActivity(), getString(R.string.oops_name), getString(R.string.info_shopping_list_was_removed),
				getString(R.string.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getMainActivity() != null) {
							// Pops the window stack to position 3 when opened from settings,
							// otherwise 2, then pops one more window. Navigation is skipped when
							// getMainActivity returns null, but the dialog is still dismissed.
							int targetPage = fromSettings ? 3 : 2;
							getMainActivity().popWindowsTo(targetPage, true, true);
							getMainActivity().popWindow();
						}
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		permissionHelper.onPermissionResult(requestCode, grantResults);
	}

	@Override
	public void onResultReceived(SocketPackage pack) {
		// Only command 4 packets are examined, and only when a shopping list was passed in.
		if (shoppingList == null || pack.commandName != 4) {
			return;
		}

		ContentUpdate update = ContentUpdate.fromJson(pack.getPayloadJson());
		// The update type is converted to zero-based before it is compared with 2. The package id
		// must also equal this list's id, and anything else is ignored.
		if (update == null || EnumTables.toZeroBased(update.updateType) != 2
				|| shoppingList.id != update.packageId) {
			return;
		}

		showRemovedDialog();
	}

	public TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit refreshes the icon and the underline and clears any error. It then
			// refilters, unless the window is detached or no shopping list was passed.
			updateSearchIcon();
			underlineView.setBackgroundColor(searchInput.hasFocus() ? accentColor : grayColor);
			setErrorMessage(null);
			if (getMainActivity() != null && shoppingList != null) {
				filterUsers(s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public SelectableUserAdapter.SelectionListener userAdapterListener = new SelectionCallback(this);

	/**
	 * Reverses the disabling done by the list confirm button. The method is static and takes the
	 * window explicitly.
	 */
	public static void resetLoadingState(UserChooserWindow window) {
		window.loading = false;
		window.smallProgressBar.setVisibility(View.GONE);
		window.searchInput.setEnabled(true);
		window.searchConfirmButton.setEnabled(true);
		window.searchIconView.setEnabled(true);
		window.listConfirmButton.setEnabled(true);
	}

	@Override
	public void bindViews(View root, Bundle savedInstanceState) {

	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_shopping_list_user_chooser;
	}

	/**
	 * Holds a reference to the window and is installed as the adapter's selectionListener in
	 * setupViews.
	 */
	public static class SelectionCallback implements SelectableUserAdapter.SelectionListener {
		public final UserChooserWindow window;

		public SelectionCallback(UserChooserWindow window) {
			this.window = window;
		}
	}
}
