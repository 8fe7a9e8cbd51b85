/*
 * Runs a tabbed search screen. A SearchView, a search button and an optional voice button sit in
 * the action bar, and a ViewPager shows one SpotlightFragment per result type. Typing schedules a
 * delayed search; submitting, the search button, or switching pages with changed text calls
 * reloadAll, which cancels running requests, rebuilds tabStates and searches the current type.
 * Each TabState, keyed by type, holds its results, paging counter and request slots; performSearch
 * sends "Account/Spotlight/search" with phrase, type, paging and location, and handleSearchResults
 * appends items and can add tabs found in "#ALL" results. setupViews reads searchView and
 * tabLayout, so bindViews must create them first.
 */
package app.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

import app.model.ActionBarConfig;
import app.model.SpotlightItem;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.SearchPagerAdapter;
import app.ui.SpotlightListAdapter;
import app.util.AttemptCounter;
import app.util.ColorUtils;
import app.util.DimensionUtils;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class SpotlightSearchFragment extends BaseLocationFragment {
	
	public static final int DEFAULT_INDEX;

	public SearchPagerAdapter pagerAdapter;

	/**
	 * Created on the constructing thread, so delayed searches run on that thread's looper.
	 */
	public Handler handler;
	/**
	 * The scheduled DelayedPanelRunnable, or null when nothing is scheduled; cancelPendingSearch
	 * resets it to null.
	 */
	public Runnable pendingSearch;
	/**
	 * Phrase actually sent with requests; typed text is compared against it to decide whether a
	 * reload is needed.
	 */
	public String submittedQuery;
	/**
	 * Tracks whether the search field is empty; it picks the back or cancel left button and gates
	 * togglePanel.
	 */
	public boolean queryEmpty;
	/**
	 * Category key of the last selected page; reloadAll falls back to "#ALL" while it is null.
	 */
	public String currentType;
	/**
	 * Shared with the pager adapter as itemsByKey, so tabs added here appear after the adapter is
	 * refreshed.
	 */
	public HashMap<String, TabState> tabStates;

	public MyActionBar actionBar;
	public EditText searchText;
	public SearchView searchView;
	public ImageView searchButton;
	public ImageView voiceButton;
	public TabLayout tabLayout;
	public View particleView;

	/**
	 * Last readings from onLocationChanged, kept apart from the coordinates sent with searches.
	 */
	public double locationLongitude;
	public double locationLatitude;
	/**
	 * Coordinates sent with searches; NaN means no position is stored yet.
	 */
	public double longitude;
	public double latitude;

	public ViewPager viewPager;

	static {
		DEFAULT_INDEX = 0;
	}

	/**
	 * Configures the action bar with a back button at the start edge; the built config goes into
	 * the inherited layoutFlags.
	 */
	public SpotlightSearchFragment() {
		handler = new Handler();

		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.showSubtitle = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();

		MyActionBar.LeftButtonAction backAction = MyActionBar.LeftButtonAction.BACK;
		ActionBarConfig.Style leftButton = builder.style;
		leftButton.type = backAction;
		leftButton.gravity = Gravity.START;

		layoutFlags = builder.build();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_spotlight_search;
	}
	
	@Override
	public void onUserVisible() {
		// setupViews leaves the pager invisible, so it is shown only here, together with the tab
		// strip in the action bar.
		addViewToActionBar(tabLayout, true);
		viewPager.setVisibility(View.VISIBLE);

		// The keyboard opens only when there is no query and the current tab has no results yet.
		if (queryEmpty) {
			TabState tabState = getCurrentTab();

			if ((tabState != null) && tabState.results.isEmpty()) {
				searchView.requestFocus();

				DimensionUtils.showKeyboard(getMainActivity(), searchText);
			}
		}

		updateActionBar(true);
		updateLocation();
	}

	@Override
	public void onUserHidden() {
		// Stops a scheduled search from firing while the screen is hidden.
		cancelPendingSearch();
		DimensionUtils.hideKeyboard(getMainActivity(), searchView);
	}

	@Override
	public boolean togglePanel(boolean display) {

		// Hiding with a non-empty query and the cancel button showing clears the query and resets
		// tabs, returning true to consume the event; any other hide returns false.
		if (display)
			return super.togglePanel(true);
		else if (!queryEmpty && (getActionBar() != null))
			if (getActionBar().getLeftButtonAction() == MyActionBar.LeftButtonAction.CANCEL) {
				searchView.setQuery("", true);
				submittedQuery = "";
				queryEmpty = true;
				
				// Passing null rebuilds only the default tabs, dropping tabs added from "#ALL"
				// results.
				resetResults(null);
				
				return true;
			}

		return false;
	}

	@Override
	public void setupViews(View view, Bundle savedInstanceState) {
		viewPager = view.findViewById(R.id.spotlightPager);
		particleView = view.findViewById(R.id.particleView);

		if (savedInstanceState != null) {
			// The bundle holds serialized app classes (TabState, SpotlightItem), so it needs this
			// class loader to read them back.
			savedInstanceState.setClassLoader(SpotlightSearchFragment.class.getClassLoader());
			
			// NaN defaults mean no stored position, so storeLocation accepts the first one it
			// gets.
			longitude = savedInstanceState.getDouble("longitude", Double.NaN);
			latitude = savedInstanceState.getDouble("latitude", Double.NaN);
		} else {
			longitude = Double.NaN;
			latitude = Double.NaN;
		}

		locationLongitude = Double.NaN;
		locationLatitude = Double.NaN;

		pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), getMainActivity());

		if (savedInstanceState != null) {
			// Per-page fragment bundles keyed by page key, as written in onSaveInstanceState.
			HashMap<String, Bundle> adapterStates = (HashMap<String, Bundle>) savedInstanceState.getSerializable("adapter");
			
			if (adapterStates != null) {
				pagerAdapter.savedStates = adapterStates;
			}
			
			// Restored states come back without searchRequest or pendingRequest, because those
			// fields are transient.
			tabStates = (HashMap<String, TabState>) savedInstanceState.getSerializable("LARGE_DATA_itemsArray");
			
			submittedQuery = savedInstanceState.getString("submittedQuery");
			
			// Restores the text without submitting it.
			searchView.setQuery(submittedQuery, false);
		}

		// With nothing restored, the ten default tabs are built from scratch.
		if (tabStates == null) {

			tabStates = new HashMap<>();
			initTabs(null);
		}
		
		queryEmpty = TextUtils.isEmpty(searchView.getQuery());

		// Clearing focus is posted so it runs after the view is laid out, keeping the keyboard
		// closed when there is already text or results.
		if (!queryEmpty || !tabStates.get("#ALL").results.isEmpty())
			searchView.post(new Runnable() {
				@Override
				public void run() {
					
					searchView.clearFocus();
				}
			});
		
		pagerAdapter.optionsListener = tabListener;
		pagerAdapter.listener = fragmentListener;
		pagerAdapter.callback = dataListener;
		pagerAdapter.itemsByKey = tabStates;
		// refreshState runs before searchQuery is set here, so it sees the adapter's previous
		// query value.
		pagerAdapter.refreshState(false);
		pagerAdapter.searchQuery = submittedQuery;

		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(final int position) {
				cancelPendingSearch();
				
				// Example: submittedQuery "tea" and field "tea" leave the query unchanged and only
				// fill this tab; field "teas" sets submittedQuery to "teas" and reloads every tab.
				final Fragment fragment = pagerAdapter.fragments.get(position);
				
				if (fragment instanceof SpotlightFragment) {
					final SpotlightFragment panelFragment = (SpotlightFragment) fragment;
					final String type = panelFragment.category;
					
					currentType = type;

					String query = searchView.getQuery().toString();

					boolean reloaded = true;

					// a changed query reloads every tab, otherwise only the selected tab is filled in
					if ((TextUtils.isEmpty(query) && TextUtils.isEmpty(submittedQuery)) || (!TextUtils.isEmpty(query) && query.equals(submittedQuery)) || (!TextUtils.isEmpty(submittedQuery) && submittedQuery.equals(query)))
						reloaded = false;
					else {

						submittedQuery = query;

						reloadAll(false);
					}
					
					if (!reloaded) {
						TabState tabState = getTabState(SpotlightSearchFragment.this, type);

						if (tabState != null) {

							updateQueryHint(tabState);

							// An empty tab whose paging is exhausted shows its empty view;
							// otherwise its first page is loaded.
							if (tabState.results.isEmpty())
								if (tabState.paging.exhausted)
									panelFragment.onShow();
								else
									startTabLoading(SpotlightSearchFragment.this, tabState, false);
						}
					}
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		if (savedInstanceState != null) {
			// getInt returns 0 when the key is missing, so the first page is selected.
			int pagerIndex = savedInstanceState.getInt("pagerIndex");

			if (pagerIndex >= 0)
				viewPager.setCurrentItem(pagerIndex);
		}

		if (tabStates.isEmpty()) {
			searchView.setIconifiedByDefault(false);
			searchView.setIconified(false);
		}
		else {
			searchView.setIconifiedByDefault(false);
			searchView.requestFocus();
		}

		// Stays invisible until onUserVisible shows it.
		viewPager.setVisibility(View.INVISIBLE);
	}

	@Override
	public void bindViews(View view, Bundle packed) {
		actionBar = getActionBar();

		// The drawer offset serves as both the search view height and its left margin.
		int h = (int) getMainActivity().getDrawerOffset();
		int color = ColorUtils.getColor(getMainActivity(), R.color.white);

		boolean supportsVoice = isVoiceAvailable(getMainActivity());
		
		searchView = new SearchView(getMainActivity(), null, R.style.MySearchViewStyle);
		
		// Zero width with weight 1 lets the search view fill the remaining action bar width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, h, 1f);
		lp.setMargins(h, 0, 0, 0);
		
		searchView.setLayoutParams(lp);
		searchView.setQueryHint(getString(R.string.window_spotlight_search_hint));
		searchView.setMaxWidth(Integer.MAX_VALUE);
		
		searchText = (EditText) searchView.findViewById(R.id.search_src_text);
		
		if (searchText != null) {

			searchText.setHintTextColor(0xB4FFFFFF);
			searchText.setTextColor(color);

			// Queries are capped at 128 characters.
			searchText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(128) });

			// the cursor drawable can only be set through reflection
			try {
				// Sets a private TextView field; any failure is ignored and the default cursor
				// stays.
				Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
				cursorDrawableRes.setAccessible(true);
				cursorDrawableRes.set(searchText, R.drawable.white_cursor);
			}
			catch (Exception e) {
			}

			searchText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					applySearchHint(SpotlightSearchFragment.this);
				}
			});

			searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						applySearchHint(SpotlightSearchFragment.this);
					else
						updateQueryHint(getCurrentTab());
				}
			});
		}

		// Removes the SearchView's own icons, since search and voice are offered by separate
		// buttons added below.
		hideImageViews(searchView);
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String query) {

				// Each keystroke drops the earlier schedule, so a search runs only after typing
				// pauses for 3000 ms.
				cancelPendingSearch();

				boolean empty = TextUtils.isEmpty(query);

				// run the search once typing pauses
				if ((!empty && !query.equals(submittedQuery)) || (empty && !TextUtils.isEmpty(submittedQuery)))
					pendingSearch = new DelayedPanelRunnable(SpotlightSearchFragment.this, query, empty);

				handler.postDelayed(pendingSearch, 3000);

				boolean empty2 = TextUtils.isEmpty(query);
				
				// The left button is updated only when emptiness flips, through the WithAnim
				// setter because false is passed.
				if (empty2 != queryEmpty) {
					queryEmpty = empty2;
					
					updateActionBar(false);
				}
				
				applySearchHint(SpotlightSearchFragment.this);
				
				return false;
			}
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Skipped when the fragment has no activity, since reloadAll needs its request
				// queue.
				if (getMainActivity() != null) {
					submittedQuery = query;
					
					reloadAll(false);
					
					searchView.clearFocus();
				}

				return false;
			}
		});

		searchButton = MyActionBar.createIconView(getMainActivity(), R.drawable.ic_search_black_24dp, color);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				DimensionUtils.hideKeyboard(getMainActivity(), searchView);

				String query = searchView.getQuery().toString();

				searchView.setQuery(query, true);
				searchView.clearFocus();

				submittedQuery = query;

				reloadAll(false);
			}
		});

		if (supportsVoice) {
			voiceButton = MyActionBar.createIconView(getMainActivity(), R.drawable.ic_mic_black_24dp, color);
			voiceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = createVoiceIntent(getMainActivity());
					
					try {
						// Request code 100 is matched in onActivityResult.
						startActivityForResult(intent, 100);
					}
					catch (ActivityNotFoundException e) {

						Toast.makeText(getMainActivity(), R.string.search_voice_is_not_available, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		// The action bar is passed only for layout params; the tab strip is attached later in
		// onUserVisible.
		tabLayout = (TabLayout) LayoutInflater.from(getMainActivity()).inflate(R.layout.tab_layout_cyan, getActionBar(), false);
		tabLayout.setBackgroundColor(ColorUtils.getColor(getMainActivity(), R.color.colorAccent));
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// Reselecting a tab scrolls its list back to the top.
				int i = tab.getPosition();

				Fragment fragment = pagerAdapter.getFragment(i);

				if (fragment instanceof SpotlightFragment) {
					ListView lv = ((SpotlightFragment) fragment).listView;

					if (lv != null)
						lv.smoothScrollToPosition(0);
				}
			}
		});

		// Views are added in this order: search field, search button, then voice button.
		getActionBar().addRightView(searchView);
		getActionBar().addRightView(searchButton);
		if (voiceButton != null)
			getActionBar().addRightView(voiceButton);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {

		HashMap<String, Bundle> adapterStates = null;

		if (pagerAdapter != null) {
			// Only pages with a live fragment are saved; other pages keep any bundle stored
			// earlier, and existing bundles are reused.
			int count = pagerAdapter.itemKeys.size();

			for (int i = 0; i < count; i++) {
				Fragment f = pagerAdapter.getFragment(i);

				if (f != null) {
					String key = pagerAdapter.itemKeys.get(i);
					Bundle bundle = pagerAdapter.savedStates.get(key);
					
					if (bundle == null)
						bundle = new Bundle();

					f.onSaveInstanceState(bundle);

					pagerAdapter.savedStates.put(key, bundle);
				}
			}

			adapterStates = pagerAdapter.savedStates;
		}

		// adapterStates stays null when no adapter was created.
		outState.putSerializable("adapter", adapterStates);
		outState.putString("submittedQuery", submittedQuery);
		outState.putSerializable("LARGE_DATA_itemsArray", tabStates);

		outState.putDouble("longitude", longitude);
		outState.putDouble("latitude", latitude);

		outState.putInt("pagerIndex", viewPager.getCurrentItem());

		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Prefers the last known device location when permission and provider allow. Profile
	 * coordinates are tried only if nothing is stored; both go through storeLocation, which may
	 * keep the old point.
	 */
	public void updateLocation() {
		
		if (permissionGranted && providerEnabled) {
			Location location = getLastKnownLocation();

			if (location != null)
				storeLocation(location.getLongitude(), location.getLatitude());
		}

		// fall back to the location stored in the user profile
		if (!hasLocation()) {
			UserProfile user = getMainActivity().session.getUserProfile();

			if (user != null)
				storeLocation(user.longitude, user.latitude);
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		
		// These readings are not fed into the coordinates used by performSearch.
		locationLongitude = location.getLongitude();
		locationLatitude = location.getLatitude();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		particleView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		particleView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Any failure, such as no fragment at the position or a page that is not a SpotlightFragment,
	 * ends in the catch and returns null.
	 */
	public TabState getCurrentTab() {
		
		try {
			int position = viewPager.getCurrentItem();
			
			String type = ((SpotlightFragment) pagerAdapter.getFragment(position)).category;
			
			if (tabStates != null)
				return tabStates.get(type);
		}
		catch (Exception e) {
		}

		return null;
	}

	public static TabState getTabState(SpotlightSearchFragment owner, String type) {
		return (owner.tabStates == null) ? null : owner.tabStates.get(type);
	}
	
	/**
	 * indexOf gives -1 for an unknown type; whatever getFragment does with that, exceptions are
	 * caught and null is returned.
	 */
	public final SpotlightFragment getFragmentFor(String type) {
		
		if (pagerAdapter != null) {
			int index = -1;
			
			try {
				index = pagerAdapter.itemKeys.indexOf(type);
			}
			catch (Exception ex) {
			}
			
			try {
				return (SpotlightFragment) pagerAdapter.getFragment(index);
			}
			catch (Exception ex) {
			}
		}
		
		return null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Takes the first recognition result; submitting a non-empty query runs onQueryTextSubmit.
		// A null or empty list ends in the catch.
		if ((requestCode == 100) && (resultCode == Activity.RESULT_OK) && (data != null)) {
			try {
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				
				searchView.setQuery(matches.get(0), true);
			}
			catch (Exception ex) {
			}
		}
	}

	public static void applySearchHint(SpotlightSearchFragment owner) {
		owner.searchView.setQueryHint(owner.getString(R.string.window_spotlight_search_hint));
	}

	public final void cancelPendingSearch() {
		if (pendingSearch != null) {
			handler.removeCallbacks(pendingSearch);

			pendingSearch = null;
		}
	}

	/**
	 * Hides the image views (icons) inside the search view, recursively.
	 */
	public final void hideImageViews(ViewGroup searchView) {
		// Recurses into child groups, so icons nested at any depth are hidden.
		int count = searchView.getChildCount();
		
		for (int i = 0; i < count; i++)
			if (searchView.getChildAt(i) instanceof ViewGroup)
				hideImageViews((ViewGroup) searchView.getChildAt(i));
			else if (searchView.getChildAt(i) instanceof ImageView) {

				// Zero-size params plus GONE keep the icons from taking any space.
				searchView.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
				searchView.getChildAt(i).setVisibility(View.GONE);
			}
	}

	/**
	 * pageIndex equals the map size at insertion, so the defaults get 0 to 9 and a preserved extra
	 * tab gets 10.
	 */
	public final void initTabs(TabState preserve) {
		
		addTab("#ALL");
		addTab("COMPANY");
		addTab("SHOP");
		addTab("PROMOTION");
		addTab("PRIZE");
		addTab("NEWSLETTERS");
		addTab("NEWSLETTER_PAGE");
		addTab("RECEIPT");
		addTab("FOLDER");
		addTab("AD");

		// A type already among the defaults is not added twice, because addTab skips existing
		// keys.
		if (preserve != null)
			addTab(preserve.type);
	}

	/**
	 * Returns true only when the type is new; duplicates leave the existing state and its
	 * pageIndex untouched.
	 */
	public final boolean addTab(String type) {
		
		if (!tabStates.containsKey(type)) {

			tabStates.put(type, new TabState(type, tabStates.size()));

			return true;
		}
		
		return false;
	}

	public final boolean hasLocation() {
		return !Double.isNaN(longitude) && !Double.isNaN(latitude);
	}

	/**
	 * Takes the new position when nothing is stored yet or it moved more than 100 units away.
	 */
	public final void storeLocation(double newLongitude, double newLatitude) {
		
		// When a stored coordinate is NaN, delta may be NaN too; the explicit NaN checks still
		// accept the new position.
		double delta = DimensionUtils.distance(longitude, latitude, newLongitude, newLatitude);
		
		if ((!Double.isNaN(delta) && (delta > 100.0d)) || Double.isNaN(longitude) || Double.isNaN(latitude)) {
			
			longitude = newLongitude;
			latitude = newLatitude;
		}
	}

	public final void updateActionBar(boolean animMode) {
		MyActionBar.LeftButtonAction backMode = MyActionBar.LeftButtonAction.BACK;
		MyActionBar.LeftButtonAction cancelMode = MyActionBar.LeftButtonAction.CANCEL;

		if (searchText != null)
			searchText.setEnabled(true);

		searchView.setEnabled(true);
		searchButton.setVisibility(View.VISIBLE);

		if (voiceButton != null)
			voiceButton.setVisibility(View.VISIBLE);

		// With animMode true the plain setter is used, and with false the WithAnim setter. An
		// empty query shows back; otherwise cancel, which togglePanel checks.
		if (queryEmpty)
			if (animMode)
				actionBar.setBaseLeftButtonAction(backMode);
			else
				actionBar.setBaseLeftButtonActionWithAnim(backMode);
		else {
			if (animMode)
				actionBar.setBaseLeftButtonAction(cancelMode);
			else
				actionBar.setBaseLeftButtonActionWithAnim(cancelMode);
		}
	}

	public final void updateQueryHint(final TabState tabState) {
		
		// Type hints show only while no query is submitted; NEWSLETTERS, NEWSLETTER_PAGE, "#ALL"
		// and tabs added from results use the all-types hint.
		if (TextUtils.isEmpty(submittedQuery) && (tabState != null))
			if ("COMPANY".equals(tabState.type))
				searchView.setQueryHint(getString(R.string.window_spotlight_search_company_hint));
			else if ("SHOP".equals(tabState.type))
				searchView.setQueryHint(getString(R.string.window_spotlight_search_shop_hint));
			else if ("RECEIPT".equals(tabState.type))
				searchView.setQueryHint(getString(R.string.window_spotlight_search_receipts_hint));
			else if ("FOLDER".equals(tabState.type))
				searchView.setQueryHint(getString(R.string.window_spotlight_search_folder_hint));
			else if ("PROMOTION".equals(tabState.type))
				searchView.setQueryHint(getString(R.string.window_spotlight_search_promotion_hint));
			else if ("PRIZE".equals(tabState.type))
				searchView.setQueryHint(getString(R.string.window_spotlight_search_prize_hint));
			else if ("AD".equals(tabState.type))
				searchView.setQueryHint(getString(R.string.window_spotlight_search_ad_hint));
			else
				searchView.setQueryHint(getString(R.string.window_spotlight_search_all_hint));
	}
	
	public final void resetResults(TabState tabState) {
		
		// Fresh TabState objects replace the old ones, so earlier results and paging are
		// discarded.
		tabStates.clear();
		
		initTabs(tabState);
		
		pagerAdapter.searchQuery = submittedQuery;
		// The adapter gets the current query before refreshing, then redraws its pages.
		pagerAdapter.refreshState(true);

		pagerAdapter.notifyDataSetChanged();
	}
	
	public final void reloadAll(boolean animated) {
		
		cancelPendingSearch();
		
		for (Map.Entry<String, TabState> mapEntry : tabStates.entrySet()) {
			TabState tabState = mapEntry.getValue();
			
			// Running requests are cancelled on the old states before those states are discarded.
			tabState.pendingRequest = null;
			
			if (tabState.searchRequest != null)
				getMainActivity().requestQueue.cancelTask(tabState.searchRequest);
		}

		updateLocation();

		// Taken before the reset so its type stays a tab in the rebuilt map.
		TabState tabState = getCurrentTab();

		if (currentType == null)
			currentType = "#ALL";
		
		resetResults(tabState);

		// Looks up the new, empty state for the remembered type; if that type is no longer a tab,
		// no search is sent.
		tabState = tabStates.get(currentType);
		
		if (tabState != null) {
			
			viewPager.setCurrentItem(tabState.pageIndex);
			
			performSearch(tabState, animated);
		}
	}

	public final void performSearch(final TabState tabState, boolean animation) {

		DimensionUtils.hideKeyboard(getMainActivity(), searchView);
		searchView.clearFocus();
		
		boolean forceRefresh = tabState.forceRefresh;
		// A forced refresh passes 4 instead of 5 as the first Settings argument.
		int cacheMode = forceRefresh ? 4 : 5;
		
		String query = submittedQuery;
		// "#ALL" sends no type parameter.
		String type = tabState.type.equals("#ALL") ? null : tabState.type;

		AttemptCounter pagingSettings = tabState.paging;
		int limit = pagingSettings.limit;
		// attempts counts non-empty pages received; for example, after two such pages currentPage
		// is 2. startTabLoading resets it.
		int from = pagingSettings.attempts;

		double longitude = this.longitude;
		double latitude = this.latitude;
		
		HashMap<String, String> params = new HashMap<>();
		
		params.put("phrase", (query == null) ? "" : query);
		
		if (!TextUtils.isEmpty(type))
			params.put("type", String.valueOf(type));

		if (limit > 0)
			params.put("limit", String.valueOf(limit));

		params.put("currentPage", String.valueOf(from));

		// NaN coordinates are left out of the request.
		if (!Double.isNaN(longitude))
			params.put("longitude", String.valueOf(longitude));

		if (!Double.isNaN(latitude))
			params.put("latitude", String.valueOf(latitude));
		
		Settings settings = new Settings(cacheMode, 1209600000L, false, true);
		ApiRequest request = new ApiRequest("Account/Spotlight/search", params, settings, null);
		
		// a running request is cancelled and this one waits until it is done
		if (tabState.searchRequest != null) {
			tabState.pendingRequest = request;

			getMainActivity().requestQueue.cancelTask(tabState.searchRequest);
		}
		else {
			// Marked as the active request before it runs, so a later call queues behind it.
			tabState.searchRequest = request;

			requestTab(tabState, animation, request);
		}
	}
	
	/**
	 * Clears the results and paging, redraws the list empty, then requests the first page.
	 */
	public static void startTabLoading(SpotlightSearchFragment owner, TabState tabState, boolean animation) {
		// Reset before performSearch reads it, so this path passes 5 as the first Settings
		// argument.
		tabState.forceRefresh = false;
		tabState.paging.reset();
		tabState.results.clear();
		
		SpotlightFragment fragment = owner.getFragmentFor(tabState.type);
		
		if (fragment != null)
			fragment.refreshAdapter();

		owner.performSearch(tabState, animation);
	}

	public final void requestTab(final TabState tabState, boolean animation, ApiRequest request) {
		// endReached stays true while the request runs; clearTabRequest sets it back to false.
		tabState.endReached = true;

		// A non-animated request shows the page's loading state.
		if (!animation) {
			SpotlightFragment fragment = getFragmentFor(tabState.type);

			if (fragment != null)
				fragment.showLoadingState();
		}

		getMainActivity().requestQueue.executeAsync(request, new SpotlightSearchCallback(this, this, tabState));
	}

	/**
	 * Frees the request slot, so the next performSearch executes directly instead of queueing.
	 */
	public static void clearTabRequest(SpotlightSearchFragment owner, TabState tabState) {
		tabState.searchRequest = null;
		tabState.endReached = false;

		SpotlightFragment fragment = owner.getFragmentFor(tabState.type);
		
		if (fragment != null)
			fragment.hideProgress();
	}

	public static void refreshFragment(SpotlightSearchFragment owner, SpotlightFragment page) {
		if (page != null)
			page.onHide();
	}

	public static void handleSearchResults(SpotlightSearchFragment owner, TabState tabState, JSONArray array) {
		
		ArrayList<SpotlightItem> items = new ArrayList<>();
		
		// Objects that fail to parse are skipped and do not count toward the page size.
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				try {
					items.add(new SpotlightItem(array.getJSONObject(i)));
				}
				catch (Exception ex) {
				}
		
		SpotlightFragment fragment;

		// Example with limit 25: 0 items or 18 items mark paging exhausted; 25 items increment
		// attempts and leave paging open.
		if (items.isEmpty()) {
			//end
			tabState.paging.exhausted = true;

			fragment = owner.getFragmentFor(tabState.type);
			
			if (fragment != null)
				fragment.showProgress();
		} else {
			tabState.paging.incrementAttempts();
			
			if (tabState.paging.limit > 0) {
				
				if (items.size() < tabState.paging.limit) {
					//end
					tabState.paging.exhausted = true;
					
					fragment = owner.getFragmentFor(tabState.type);

					if (fragment != null)
						fragment.showProgress();
				}
			}
		}
		
		tabState.results.addAll(items);
		
		// A non-empty list is redrawn and its hint refreshed; an empty tab shows its empty view.
		if (!tabState.results.isEmpty()) {
			fragment = owner.getFragmentFor(tabState.type);

			if (fragment != null)
				fragment.refreshAdapter();

			owner.updateQueryHint(tabState);
		} else {
			fragment = owner.getFragmentFor(tabState.type);
			
			if (fragment != null)
				fragment.onShow();
		}
		
		// In "#ALL" results, items with typeCode 10 add a tab named by their type; the adapter is
		// refreshed only when a new tab was actually added.
		if ("#ALL".equals(tabState.type)) {
			//apply additional tabs
			ArrayList<String> applicableTabs = new ArrayList<>();
			
			for (int i = 0; i < items.size(); i++)
				if (items.get(i).typeCode == 10)
					applicableTabs.add(items.get(i).type);
			
			if (!applicableTabs.isEmpty()) {
				boolean tabsAdded = false;
				
				for (int i = 0; i < applicableTabs.size(); i++)
					if (owner.addTab(applicableTabs.get(i)))
						tabsAdded = true;
				
				if (tabsAdded) {
					owner.pagerAdapter.refreshState(false);
					owner.pagerAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Free-form recognition in the default locale, with a prompt string.
	 */
	public static Intent createVoiceIntent(Context context) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.search_voice_info));
		
		return intent;
	}

	/**
	 * Voice is offered only when some activity can handle the recognition intent.
	 */
	public static boolean isVoiceAvailable(Context context) {
		Intent intent = createVoiceIntent(context);
		
		return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
	}

	/**
	 * Success and failure are handled the same way, by calling onHide on the page.
	 */
	public SpotlightFragment.RefreshCallback dataListener = new RefreshCallbackImpl(this) {
		@Override
		public void onDataLoaded(SpotlightFragment callback, TabState data) {
			refreshFragment(SpotlightSearchFragment.this, callback);
		}

		@Override
		public void onFailure(SpotlightFragment callback, TabState data) {
			refreshFragment(SpotlightSearchFragment.this, callback);
		}
	};

	public SpotlightListAdapter.SpotlightListener tabListener = new TabSelectorCallback(this) {
		@Override
		public void onNext(boolean animation) {
			// Loads the next page of the current tab unless its paging is exhausted.
			TabState tabState = getCurrentTab();

			if ((tabState != null) && !tabState.paging.exhausted)
				performSearch(tabState, animation);
		}

		@Override
		public void onRefresh(boolean animation) {
			TabState tabState = getCurrentTab();

			if (tabState != null) {
				// Marks the tab for a forced refresh, then restarts its loading from the first
				// page.
				tabState.forceRefresh = true;

				startTabLoading(SpotlightSearchFragment.this, tabState, animation);
			}
		}
	};

	public SpotlightFragment.PageCallback fragmentListener = new PageCallbackImpl(this) {
		@Override
		public void onLaunched(SpotlightFragment callback, boolean active, boolean restoring) {

			// Works on the currently selected tab rather than the launched page's own category; an
			// active page moves the pager to that tab's index.
			TabState tabState = getCurrentTab();

			if (tabState != null) {
				if (active)
					viewPager.setCurrentItem(tabState.pageIndex);

				if (tabState.results.isEmpty()) {
					if (tabState.paging.exhausted)
						callback.onShow();
					else
						startTabLoading(SpotlightSearchFragment.this, tabState, false);
				}
			}
		}
	};

	/**
	 * Search state of one result tab; the requests are not kept across state saving.
	 */
	public static class TabState implements Serializable {
		
		/**
		 * In-flight request; a newer one waits in pendingRequest while this one is cancelled.
		 */
		public transient ApiRequest searchRequest;
		public transient ApiRequest pendingRequest;
		
		public String type;
		/**
		 * Position of this tab in the pager, fixed at insertion order.
		 */
		public int pageIndex;
		public boolean endReached;
		public ArrayList<SpotlightItem> results;
		/**
		 * Page size 25; attempts counts pages received and exhausted marks the end of results.
		 */
		public AttemptCounter paging;
		public boolean forceRefresh;

		public TabState(String type, int pageIndex) {
			this.type = type;
			this.pageIndex = pageIndex;
			
			results = new ArrayList<>();
			paging = new AttemptCounter(25);

			endReached = false;
			forceRefresh = false;
		}
	}

	public abstract static class RefreshCallbackImpl implements SpotlightFragment.RefreshCallback {
		/**
		 * Keeps the fragment passed at construction.
		 */
		public final SpotlightSearchFragment owner;

		public RefreshCallbackImpl(SpotlightSearchFragment owner) {
			this.owner = owner;
		}

		public abstract void onDataLoaded(SpotlightFragment callback, TabState data);

		public abstract void onFailure(SpotlightFragment callback, TabState data);
	}

	public abstract static class TabSelectorCallback implements SpotlightListAdapter.SpotlightListener {
		/**
		 * Keeps the fragment passed at construction.
		 */
		public final SpotlightSearchFragment fragment;

		public TabSelectorCallback(SpotlightSearchFragment fragment) {
			this.fragment = fragment;
		}

		public abstract void onNext(boolean animation);

		public abstract void onRefresh(boolean animation);
	}

	public abstract static class PageCallbackImpl implements SpotlightFragment.PageCallback {
		/**
		 * Keeps the fragment passed at construction.
		 */
		public final SpotlightSearchFragment owner;

		public PageCallbackImpl(SpotlightSearchFragment owner) {
			this.owner = owner;
		}

		public abstract void onLaunched(SpotlightFragment callback, boolean active, boolean restoring);
	}
}
