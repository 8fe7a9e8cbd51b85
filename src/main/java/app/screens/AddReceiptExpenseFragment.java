/*
 * Lets the user add an expense, a name and a positive value, to a receipts folder chosen from a
 * grid or passed in through the arguments. setupViews builds the grid with the form as its header
 * and footers for "add folder" and list progress, restores text, and wires the listeners.
 * onUserVisible reloads folders when none is preselected. The confirm button validates the form,
 * disables it and sends an async add request. The static helpers take the fragment as a parameter
 * so response handlers can hide progress, end a refresh or apply a folder list. The refreshing
 * flag keeps swipe refreshes from starting a second load.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.ActionBarConfig;
import app.model.Currency;
import app.model.Folder;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.util.ShowKeyboardRunnable;
import app.widget.ZigzagDrawable;
import api.request.ApiRequests;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.adapters.ReceiptsFoldersRecyclerAdapter;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

public class AddReceiptExpenseFragment extends BaseLocationFragment{

	/**
	 * Passed as the first argument of ApiRequests.listFolders whenever loadFolders builds its
	 * request.
	 */
	public static final int NO_PARENT=0;

	public EditText nameEdit;
	public EditText valueEdit;
	public TextView nameInfoView;
	public TextView valueInfoView;
	public TextView foldersInfoView;
	public TextView errorView;
	public View progressBar;
	public View listProgressBar;
	public SwipeRefreshLayout swipeRefreshLayout;
	public RecyclerView recyclerView;

	public ReceiptsFoldersRecyclerAdapter adapter;
	public ReceiptsFoldersRecyclerAdapter.PredictiveGridLayoutManager layoutManager;
	public View addButton;

	//info colors
	public int whiteColor;
	/**
	 * grayColor puts the name and value labels back to normal once their text changes; redColor
	 * marks each label whose field fails validation in the add click handler.
	 */
	public int grayColor;
	public int redColor;

	/**
	 * Computed once in setupViews from the screen width, before the layout manager is created, and
	 * handed to the grid through layoutListener.
	 */
	public int spanCount;

	/**
	 * True only on a fresh start, when the name was prefilled with the current date and time;
	 * onUserVisible then focuses the name and selects all of it so typing replaces it.
	 */
	public boolean useDefaultName;

	/**
	 * True when no folder came in the arguments; it decides whether the folder label, the
	 * add-folder footer and swipe refresh are offered.
	 */
	public boolean isNewFolder;
	/**
	 * Set by loadFolders and cleared by stopFoldersRefresh; while set, a swipe only stops the
	 * indicator instead of loading again.
	 */
	public boolean refreshing;

	/**
	 * The same list instance is handed to the adapter, so it is refilled in place and followed by
	 * notifyDataSetChanged rather than being replaced.
	 */
	public ArrayList<Folder> folders;
	/**
	 * Comes from the arguments or from the adapter selection; the add button refuses to submit
	 * while it is null.
	 */
	public Folder selectedFolder;
	public boolean showFolderDetails;
	/**
	 * Zero means no folder to reselect; otherwise the folder with this id is selected after each
	 * folder list arrives.
	 */
	public long createdFolderId;

	/**
	 * Configures an action bar with back, title, search, menu and logo plus the add-expense title,
	 * and stores the built config in layoutFlags.
	 */
	public AddReceiptExpenseFragment() {
		ActionBarConfig.Builder builder=new ActionBarConfig.Builder();
		builder.showBackButton=true;
		builder.showTitle=true;
		builder.showSearch=true;
		builder.showMenu=true;
		builder.showLogo=true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		builder.style.type= MyActionBar.LeftButtonAction.BACK;
		builder.style.titleResId=R.string.window_receipts_add_expense_title;
		layoutFlags=builder.build();
	}

	/**
	 * Reverses what the add button does before sending: hides the header spinner and re-enables
	 * the form.
	 */
	public static void hideProgressAndEnable(AddReceiptExpenseFragment fragment) {
		fragment.progressBar.setVisibility(View.GONE);
		fragment.setFormEnabled(true);
	}

	/**
	 * Ends both refresh indicators and clears refreshing, so the next swipe can start a load
	 * again.
	 */
	public static void stopFoldersRefresh(AddReceiptExpenseFragment fragment) {
		fragment.listProgressBar.setVisibility(View.GONE);
		fragment.swipeRefreshLayout.setRefreshing(false);
		fragment.refreshing=false;
	}

	/**
	 * Builds a fresh list from the "folders" array. A null response or a missing array yields an
	 * empty list, which empties the grid. Entries whose Folder constructor throws are skipped
	 * silently.
	 */
	public static void applyFoldersResponse(AddReceiptExpenseFragment fragment, JSONObject response) {
		ArrayList<Folder> allFolders=new ArrayList<>();
		if (response!=null) {
			JSONArray list=response.optJSONArray("folders");
			if(list!=null) {
				for (int i = 0; i < list.length(); i++) {
					try {
						allFolders.add(new Folder(list.getJSONObject(i)));
					}catch (Exception e){}
				}
			}
		}
		// Clear plus addAll keeps the list instance the adapter was built with.
		fragment.folders.clear();
		fragment.folders.addAll(allFolders);
		fragment.adapter.notifyDataSetChanged();

		// For example, with createdFolderId 42 and loaded ids [7, 42], selectItem(1) is called;
		// every matching position is selected.
		if(fragment.createdFolderId!=0){
			for(int i=0;i<fragment.folders.size();i++){
				if(fragment.folders.get(i).id==fragment.createdFolderId){
					fragment.adapter.selectItem(i);
				}
			}
		}
	}

	/**
	 * Left empty because all view lookup happens in setupViews.
	 */
	@Override
	public void bindViews(View mainView, Bundle savedInstanceState) {

	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_receipts_add_expense;
	}

	/**
	 * Builds the grid, header and footers, restores or prefills the form, and wires every
	 * listener. The header fields stay null until this runs, so the listeners and helpers rely on
	 * it having run first.
	 */
	@Override
	public void setupViews(View container, Bundle savedInstanceState) {
		recyclerView=(RecyclerView)container.findViewById(R.id.receiptsFoldersRecyclerView);
		swipeRefreshLayout=(SwipeRefreshLayout)container.findViewById(R.id.receiptsFoldersSwipeRefreshLayout);
		addButton=container.findViewById(R.id.receiptsAddExpenseConfirmButton);

		// Created before the adapter so both share one list.
		folders=new ArrayList<>();
		spanCount=ReceiptsFoldersFragment.computeColumnCount(106,getMainActivity().screenInfo.width,recyclerView);
		adapter=new ReceiptsFoldersRecyclerAdapter(getMainActivity(),folders,true,true,true);
		adapter.selectionListener=adapterListener;
		// Stable ids let the item animator track folders across notifyDataSetChanged.
		adapter.setHasStableIds(true);
		layoutManager=new ReceiptsFoldersRecyclerAdapter.PredictiveGridLayoutManager(getMainActivity(),layoutListener);
		layoutManager.predictiveEnabled = false;
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new ReceiptsFoldersRecyclerAdapter.FolderItemAnimator());
		recyclerView.addItemDecoration(new ReceiptsFoldersRecyclerAdapter.FolderItemDecoration(layoutListener));
		recyclerView.setAdapter(adapter);

		// Inflated against the RecyclerView without attaching, so the header gets list layout
		// params but is added later as an adapter header.
		View headerView= LayoutInflater.from(getMainActivity()).inflate(R.layout.header_receipts_add_expense, recyclerView, false);
		nameEdit=headerView.findViewById(R.id.expenseNameView);
		valueEdit=headerView.findViewById(R.id.expenseValueView);
		nameInfoView=headerView.findViewById(R.id.expenseNameInfoView);
		valueInfoView=headerView.findViewById(R.id.expenseValueInfoView);
		progressBar=headerView.findViewById(R.id.smallProgressBar);
		errorView=headerView.findViewById(R.id.errorInfoView);
		foldersInfoView=headerView.findViewById(R.id.addExpenseFoldersInfoView);
		View contentFrameContainer=headerView.findViewById(R.id.contentFrameContainer);
		View dummyView=headerView.findViewById(R.id.dummyView);
		View dummyHorizontalDividerView=headerView.findViewById(R.id.dummyHorizontalDividerView);

		View addFolderFooter=LayoutInflater.from(getMainActivity()).inflate(R.layout.footer_add_folder, recyclerView, false);
		RippleLinearLayout addFolderContainer=addFolderFooter.findViewById(R.id.addFolderContainer);
		View progressFooter=LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer, recyclerView, false);
		listProgressBar=progressFooter.findViewById(R.id.listProgressBar);

		ColorUtils.getColor(getMainActivity(),R.color.colorAccent);
		whiteColor=ColorUtils.getColor(getMainActivity(),R.color.white);
		grayColor=ColorUtils.getColor(getMainActivity(),R.color.gray_800);
		int grayBorderColor=ColorUtils.getColor(getMainActivity(),R.color.gray_200);
		redColor=ColorUtils.getColor(getMainActivity(), R.color.red);

		// showFolderDetails becomes true when it was requested or when no folder was preselected.
		Bundle arguments=getArguments();
		if(arguments!=null) {
			selectedFolder=(Folder)arguments.getSerializable("folder");
			showFolderDetails=arguments.getBoolean("showFolderDetails") || selectedFolder==null;
			arguments.getDouble("longitude", Double.NaN);
			arguments.getDouble("latitude", Double.NaN);
		}

		// After recreation the typed texts come back and the default-name focus behaviour is
		// turned off. Otherwise the name is prefilled from a string resource holding the time in
		// "dd.MM.yyyy HH:mm".
		if(savedInstanceState!=null) {
			nameEdit.setText(savedInstanceState.getString("name"));
			valueEdit.setText(savedInstanceState.getString("value"));
			useDefaultName=false;
		}else{
			Calendar calendar=Calendar.getInstance();
			String defaultName=getString(R.string.window_receipts_add_expense_default_name_format,new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(calendar.getTime()));
			nameEdit.setText(defaultName);
			useDefaultName=true;
		}

		// Must follow the argument read because it depends on selectedFolder.
		isNewFolder=selectedFolder==null;

		// Order matters: the form header comes first, then the add-folder tile only when choosing
		// a folder, then the progress footer last, below everything.
		if(adapter.getHeaderCount() < 99) {
			adapter.headerViews.add(headerView);
		}
		if(isNewFolder && adapter.getFooterCount() < 99) {
			adapter.footerViews.add(addFolderFooter);
		}
		if(adapter.getFooterCount() < 99) {
			adapter.footerViews.add(progressFooter);
		}

		addFolderContainer.setBorderColor(grayBorderColor);
		addFolderContainer.setBaseBackgroundColor(whiteColor);
		addFolderContainer.setBorderSize(DimensionUtils.dpToPx(1));
		ViewCompat.setElevation(addFolderContainer,0);
		// Opens the folder-creation screen and passes the names of the currently loaded folders
		// under existingFoldersNamesArray.
		addFolderContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity=getMainActivity();
				AddReceiptFolderFragment fragment=new AddReceiptFolderFragment();
				Bundle args=new Bundle();
				args.putStringArrayList("existingFoldersNamesArray", AddReceiptFolderFragment.extractFolderNames(folders));
				fragment.setArguments(args);
				mainActivity.showWindow(fragment, true);
			}
		});
		swipeRefreshLayout.setOnRefreshListener(refreshListener);
		swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan,R.color.tree_poppy);
		// Empty or unparsable value text leaves value at 0, which fails the check. All three
		// checks run before returning, so every bad label turns red at once. For example, an empty
		// name, value "12.5" and no folder turn the name and folder labels red, leave the value
		// label alone, and send nothing.
		final View.OnClickListener addClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name=nameEdit.getText().toString();
				double value=0;
				try {
					value = Double.valueOf(valueEdit.getText().toString());
				}catch (Exception e){}

				boolean invalidInput=false;
				if(TextUtils.isEmpty(name)){
					nameInfoView.setTextColor(redColor);
					invalidInput=true;
				}

				if(value<=0){
					invalidInput=true;
					valueInfoView.setTextColor(redColor);
				}

				if(selectedFolder==null) {
					invalidInput=true;
					foldersInfoView.setTextColor(redColor);
				}

				if(invalidInput){
					return;
				}

				// Hides the keyboard, locks the form and shows the spinner before the async call;
				// hideProgressAndEnable undoes this.
				DimensionUtils.hideKeyboard(getMainActivity(),nameEdit);
				setFormEnabled(false);
				errorView.setText(null);
				progressBar.setVisibility(View.VISIBLE);

				//executze request with callback 
				ApiClient requestQueue=getMainActivity().requestQueue;
				long folderId=selectedFolder.id;
				// The value is sent as String.valueOf of the double, for example 12.5 becomes
				// "12.5".
				HashMap<String,String> params=new HashMap<>();
				params.put("folderId",String.valueOf(folderId));
				if(name!=null){
					params.put("name",name);
				}
				params.put("value",String.valueOf(value));
				ApiRequest request=new ApiRequest("Account/Storage/Folder/File/add",params,null,null);
				requestQueue.executeAsync(request,new FolderCallback(AddReceiptExpenseFragment.this,AddReceiptExpenseFragment.this,selectedFolder));

			}
		};
		addButton.setOnClickListener(addClickListener);
		// Editing either field resets its label colour and clears any shown server error.
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nameInfoView.setTextColor(grayColor);
				errorView.setText(null);
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		valueEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				valueInfoView.setTextColor(grayColor);
				errorView.setText(null);

			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// When restored with request code 1, the stored id is kept so the next folder load can
		// select that folder.
		if(getRestoredRequestCode()==1){
			Bundle restoredData=getRestoredData();
			if(restoredData!=null){
				createdFolderId=restoredData.getLong(KEY_CREATED_FOLDER_ID);
			}
		}

		// Enter or Done hides the keyboard and drops focus; returning false leaves the default
		// editor handling in place.
		valueEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				|| (actionId == EditorInfo.IME_ACTION_DONE)) {

					DimensionUtils.hideKeyboard(v.getContext(),v);
					v.clearFocus();
				}
				return false;
			}
		});
		// The hint shows zero formatted in the budget currency.
		Currency budgetCurrency=BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
		valueEdit.setHint(NumberFormatter.formatWithUnit(budgetCurrency,0.0,true));

		contentFrameContainer.setBackground(new ZigzagDrawable(getResources().getDisplayMetrics().density));
		// Starting a drag while the list holds focus dismisses the keyboard.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING && recyclerView.hasFocus()) {
					recyclerView.clearFocus();
					DimensionUtils.hideKeyboard(recyclerView.getContext(),recyclerView);
				}
			}
		});

		// With a preset folder the folder label and swipe are off and the container carries the
		// window background. When choosing a folder, the container is white and the header carries
		// that background instead.
		if(!isNewFolder){
			foldersInfoView.setVisibility(View.GONE);
			swipeRefreshLayout.setEnabled(false);
			dummyView.setVisibility(View.VISIBLE);
			dummyHorizontalDividerView.setVisibility(View.GONE);

			container.setBackgroundResource(R.drawable.window_background);
			headerView.setBackgroundResource(0);
		}else{

			foldersInfoView.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setEnabled(true);
			dummyView.setVisibility(View.GONE);
			dummyHorizontalDividerView.setVisibility(View.VISIBLE);

			container.setBackgroundColor(whiteColor);
			headerView.setBackgroundResource(R.drawable.window_background);
		}

		// Starts with no error and both spinners hidden.
		errorView.setText(null);
		progressBar.setVisibility(View.GONE);
		listProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Gives the layout manager and the item decoration the span count and view types; it reports
	 * that full-span items exist.
	 */
	public ReceiptsFoldersRecyclerAdapter.GridInfo layoutListener=new ReceiptsFoldersRecyclerAdapter.GridInfo() {
		@Override
		public int getSpanCount() {
			return spanCount;
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean hasFullSpanItems() {
			return true;
		}
	};

	/**
	 * Any change whitens the folder label, clearing its red error, and takes focus and the
	 * keyboard away from the fields. The position is used directly as an index into folders.
	 * Deselecting sets selectedFolder to null, which blocks submission.
	 */
	public ReceiptsFoldersRecyclerAdapter.SelectionListener adapterListener=new ReceiptsFoldersRecyclerAdapter.SelectionListener(){

		@Override
		public void onSelectionChanged(int position, boolean value) {
			foldersInfoView.setTextColor(whiteColor);
			DimensionUtils.hideKeyboard(getMainActivity(),nameEdit);
			nameEdit.clearFocus();
			valueEdit.clearFocus();
			if(value) {
				selectedFolder = folders.get(position);
			}else{
				selectedFolder=null;
			}
		}
	};

	/**
	 * A swipe during a running load just stops the indicator, so two loads never overlap from
	 * swiping.
	 */
	public SwipeRefreshLayout.OnRefreshListener refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if(!refreshing) {
				loadFolders();
			}else{
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	/**
	 * Without a chosen folder the list is emptied and reloaded each time the screen becomes
	 * visible; this path does not check refreshing.
	 */
	@Override
	public void onUserVisible(){
		if(selectedFolder==null) {
			folders.clear();
			adapter.notifyDataSetChanged();
			loadFolders();
		}
		if(useDefaultName && nameEdit!=null){
			nameEdit.requestFocus();
			if(nameEdit.getText().length()>0)
				nameEdit.setSelection(0,nameEdit.getText().length());
			nameEdit.post(new ShowKeyboardRunnable(getMainActivity(), nameEdit, true));
		}
	}

	/**
	 * Shows the footer spinner and sets refreshing; clearing both is left to stopFoldersRefresh.
	 */
	public final void loadFolders(){
		listProgressBar.setVisibility(View.VISIBLE);
		refreshing=true;
		ApiRequest request=ApiRequests.listFolders(NO_PARENT,false,5);
		getMainActivity().requestQueue.executeAsync(request,new MessageRequestCallback(this,this));
	}

	/**
	 * Swipe refresh is toggled only in folder-choosing mode, because it stays disabled when a
	 * folder was preset. Disabled controls are dimmed to 0.4 alpha.
	 */
	public final void setFormEnabled(boolean value) {
		nameEdit.setEnabled(value);
		valueEdit.setEnabled(value);
		addButton.setEnabled(value);
		recyclerView.setEnabled(value);
		if(isNewFolder) {
			swipeRefreshLayout.setEnabled(value);
		}

		float alpha= value ? 1f : 0.4f;
		nameEdit.setAlpha(alpha);
		valueEdit.setAlpha(alpha);
		addButton.setAlpha(alpha);
	}

	/**
	 * Only the two texts are saved; setupViews reads them back under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("name", nameEdit.getText().toString());
		outState.putString("value", valueEdit.getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Key under which the restored data holds the id of a newly created folder.
	 */
	private static final String KEY_CREATED_FOLDER_ID ="createdFolderId";
}
