/*
 * Help screen listing quiz entries whose answers can open other screens. The items live in one
 * list that the adapter shares, so updates clear and refill that list instead of replacing it.
 * onSaveInstanceState writes the items as a JSON string, and setupViews reads them back together
 * with the list's scroll position. Help is loaded when the screen becomes visible with no items,
 * and every hide clears the list and loads again. An answer opens its screen through ScreenRouter
 * unless one of three checks rejects it with a toast.
 */
package app.screens;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import api.request.ApiRequests;
import app.camera.ScreenRouter;
import app.json.JsonUtils;
import app.model.ActionBarConfig;
import app.model.Quiz;
import app.model.ScreenId;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.ui.HelpQuestionAdapter;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class HelpFragment extends BaseLocationFragment {

    public View progress;
    public View emptyInfo;
    public ArrayList<Quiz> items;
    public HelpQuestionAdapter adapter;
    public ListView helpList;
    /**
     * The checks run in order and the first match wins: an unknown or none screen, then a screen
     * not open to guests, then a detail screen. Only a screen that passes all three is built and
     * shown.
     */
    public HelpQuestionAdapter.HelpAnswerListener actionListener = new HelpQuestionAdapter.HelpAnswerListener() {
        @Override
        public void onAnswerSelected(ScreenId screen) {
            int error = 0;
            if (screen == ScreenId.UNKNOWN || screen == ScreenId.NONE) {
                error = R.string.window_help_not_available_error;
            } else if (!ScreenRouter.isGuestWindow(screen)) {
                error = R.string.window_help_for_auth_error;
            } else if (ScreenRouter.isDetailWindow(screen)) {
                error = R.string.window_help_open_error;
            }

            if (error != 0) {
                Toast.makeText(getMainActivity(), error, Toast.LENGTH_SHORT).show();
                return;
            }

            BaseLocationFragment fragment = ScreenRouter.createFragment(getMainActivity(), screen, null);
            getMainActivity().showWindow(fragment, true);
        }
    };

    {
        // An instance initializer runs for every construction, so layoutFlags is set before any
        // lifecycle method reads it.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_help_title;
        layoutFlags = builder.build();
    }

    /**
     * Refills the fragment's existing list in place, because the adapter was given that same
     * instance. An empty result does not notify the adapter and shows the empty-info view instead.
     */
    public static void updateItems(HelpFragment fragment, ArrayList<Quiz> items) {
        fragment.items.clear();
        fragment.items.addAll(items);

        if (!fragment.items.isEmpty()) {
            fragment.adapter.notifyDataSetChanged();
        } else {
            fragment.emptyInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        helpList = rootView.findViewById(R.id.helpQuestionsList);
        emptyInfo = rootView.findViewById(R.id.helpEmptyListInfo);
        progress = rootView.findViewById(R.id.windowProgressBar);

        JSONArray source = null;
        if (savedInstanceState != null) {
            // A string that fails to parse leaves source null, and parseItems then returns an
            // empty list.
            String array = savedInstanceState.getString("LARGE_DATA_array");
            if (!TextUtils.isEmpty(array)) {
                try {
                    source = new JSONArray(array);
                } catch (Exception ignored) {
                }
            }
            items = parseItems(source);
        }

        // Without a saved bundle, items keeps its current value and is created empty only when
        // null.
        if (items == null) {
            items = new ArrayList<>();
        }

        adapter = new HelpQuestionAdapter(getMainActivity(), items, false);
        adapter.answerListener = actionListener;
        helpList.setAdapter(adapter);
        if (savedInstanceState != null) {
            // Restores the scroll position only after the adapter is set, so the list has rows to
            // position.
            Parcelable listState = savedInstanceState.getParcelable("listView");
            if (listState != null) {
                helpList.onRestoreInstanceState(listState);
            }
        }
        hideProgress();
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_help;
    }

    @Override
    public boolean supportsActionBar() {
        // Supported only once items is non-empty. items must already be non-null, which setupViews
        // guarantees.
        return !items.isEmpty();
    }

    @Override
    public void onViewPrepared(View fragmentView) {
        if (helpList != null) {
            helpList.smoothScrollToPosition(0);
        }
    }

    public final void loadHelp() {
        // The progress view stays visible until hideProgress is called. The reply goes to
        // ListLoadRequestCallback.
        emptyInfo.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        ApiClient apiClient = getMainActivity().requestQueue;
        ApiRequest request = ApiRequests.getHelpBundle(5);
        apiClient.executeAsync(request, new ListLoadRequestCallback(this, this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ArrayList<Quiz> source = items;

        JSONArray array = new JSONArray();
        if (source != null) {
            for (int i = 0; i < source.size(); i++) {
                JSONObject quizJson = source.get(i).toJson();
                array.put(quizJson);
            }
        }

        // The whole list is stored as one JSON string under the key setupViews reads. A null list
        // stores an empty array.
        outState.putString("LARGE_DATA_array", array.toString());
        outState.putParcelable("listView", helpList.onSaveInstanceState());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUserVisible() {
        if (items.isEmpty()) {
            loadHelp();
        }
    }

    @Override
    public void onUserHidden() {
        // Hiding discards the shown items and starts a fresh load at once.
        items.clear();
        adapter.notifyDataSetChanged();
        loadHelp();
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    public final ArrayList<Quiz> parseItems(JSONArray source) {
        ArrayList<Quiz> items = new ArrayList<>();

        // A null or empty array gives an empty list. Entries that are not JSON objects are
        // skipped.
        if (JsonUtils.isEmptyArray(source)) {
            return items;
        }

        for (int i = 0; i < source.length(); i++) {
            JSONObject src = source.optJSONObject(i);
            if (src != null) {
                Quiz item = new Quiz(src);
                items.add(item);
            }
        }

        return items;
    }
}
