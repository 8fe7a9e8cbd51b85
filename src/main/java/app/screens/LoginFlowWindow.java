/*
 * Lists countries in a pull-to-refresh list and sets the user's current country when one is
 * tapped. The loading flag is shared by both request paths: loadCountries and the tap handler each
 * set it and skip their work while it is already set. The static helpers take the window and reset
 * that flag, fill the list from a JSON array or stop the refresh spinner. Countries are requested
 * again whenever onUserVisible or onUserHidden runs.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Country;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.ui.CountryAdapter;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class LoginFlowWindow extends BaseLocationFragment {

    public ListView countriesList;

    public SwipeRefreshLayout refreshLayout;
    public ArrayList<Country> countries;
    public CountryAdapter adapter;
    public boolean loading;
    public View progressBar;

    public static final int NONE = 0;

    {
        final ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        final ActionBarConfig.Style style = builder.style;
        style.type = MyActionBar.LeftButtonAction.BACK;
        style.titleResId = R.string.window_countries_title;
        // This screen's action bar shows the messages button.
        style.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_countries;
    }

    @Override
    public void setupViews(View wrapper, Bundle savedInstanceState) {
        countriesList = (ListView) wrapper.findViewById(R.id.countriesListView);
        progressBar = wrapper.findViewById(R.id.windowProgressBar);
        refreshLayout = (SwipeRefreshLayout) wrapper.findViewById(R.id.countriesSwipeRefreshLayout);

        final LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        // The header row is inflated against the list as parent but not attached, then added with
        // addHeaderView, so it occupies list position 0.
        final View headerView = inflater.inflate(R.layout.header_companies, countriesList, false);

        // Later code clears and refills this same list object in place rather than assigning a new
        // one, then notifies the adapter.
        countries = new ArrayList<>();
        final UserProfile userProfile = getMainActivity().session.getUserProfile();
        adapter = new CountryAdapter(getMainActivity(), countries, userProfile);
        adapter.listener = countryClickListener;
        countriesList.addHeaderView(headerView);
        countriesList.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void bindViews(View wrapper, Bundle savedInstanceState) {
    }

    public final void loadCountries(final boolean manual) {
        // While a request is in flight, a second call does nothing, so overlapping loads are not
        // sent.
        if (loading) {
            return;
        }
        // The old entries are dropped before the request, so the list stays empty until it is
        // refilled.
        countries.clear();
        adapter.notifyDataSetChanged();
        // A manual pull already shows the swipe spinner, so the full progress bar is shown only
        // for automatic loads.
        if (!manual) {
            progressBar.setVisibility(View.VISIBLE);
        }
        loading = true;
        getMainActivity().requestQueue
                .executeAsync(ApiRequests.getCountries(5),
                        new LoadErrorCallback(this, this));
    }

    public CountryAdapter.OnCountrySelectedListener countryClickListener
            = new CheckedChangeHandler() {
        @Override
        public void onCountrySelected(final View view, final Country country) {
            // Taps are ignored while any request runs; otherwise the swipe spinner and the loading
            // flag mark the setCurrentCountry call as in progress.
            if (!loading) {
                refreshLayout.setRefreshing(true);
                loading = true;
                final ApiClient requestQueue = getMainActivity().requestQueue;
                final HashMap<String, String> params = new HashMap<>();
                params.put("countryId", String.valueOf(country.countryId));
                requestQueue.executeAsync(new ApiRequest("Account/setCurrentCountry", params, null, null),
                        new LoginFlowCallback(LoginFlowWindow.this, LoginFlowWindow.this));
            }
        }
    };

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull during a running request is not queued; the spinner started by the gesture is
            // simply turned off.
            if (!loading) {
                loadCountries(true);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public boolean supportsActionBar() {
        return loading;
    }

    public static void hideLoading(LoginFlowWindow window) {
        window.loading = false;
        window.progressBar.setVisibility(View.GONE);
    }

    /**
     * Only stops the spinner when no request is running, so a refresh still in flight keeps its
     * indicator.
     */
    public static void stopRefreshIfIdle(LoginFlowWindow window) {
        if (!window.loading) {
            window.refreshLayout.setRefreshing(false);
        }
    }

    public static void populateCountries(LoginFlowWindow window, JSONArray array) {
        final ArrayList<Country> countries = new ArrayList<>();
        // A null array yields an empty list, and an entry that fails to parse is skipped; e.g.
        // three entries with one bad one give two countries.
        if (array != null) {
            for (int i = NONE; i < array.length(); i++) {
                try {
                    countries.add(new Country(array.getJSONObject(i)));
                } catch (Exception ignored) {
                }
            }
        }
        // Copies into the existing list the adapter was built with, then notifies it.
        window.countries.clear();
        window.countries.addAll(countries);
        window.adapter.notifyDataSetChanged();
    }

    public static void finishRefresh(LoginFlowWindow window) {
        window.refreshLayout.setRefreshing(false);
        window.loading = false;
        window.adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserHidden() {
        loadCountries(false);
    }

    @Override
    public void onUserVisible() {
        loadCountries(false);
    }

    @Override
    public void onViewPrepared(View view) {
        // countriesList is null before setupViews has run; otherwise the list scrolls back to the
        // top.
        if (countriesList != null) {
            countriesList.smoothScrollToPosition(0);
        }
    }


}
