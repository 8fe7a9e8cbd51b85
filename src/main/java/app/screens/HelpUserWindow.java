/*
 * Shows a list of help questions fetched from the API, and opens the screen an answer points to or
 * shows a toast explaining why it cannot. The items list is one shared object: the adapter
 * displays it, while refreshItems and onUserHidden change it in place and then notify the adapter.
 * setupViews restores the items and the list scroll state from the bundle keys that
 * onSaveInstanceState writes. showLoading starts an async request handled by
 * HelpQuestionsCallback. setupViews must run before the visibility callbacks, since they use
 * items, the adapter and the views.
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

import app.camera.ScreenRouter;
import app.json.JsonUtils;
import app.model.ActionBarConfig;
import app.model.Quiz;
import app.model.ScreenId;
import app.ui.HelpQuestionAdapter;
import api.request.ApiRequests;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class HelpUserWindow extends BaseLocationFragment {
    public HelpQuestionAdapter adapter;
    public ArrayList<Quiz> items;
    public ListView questionsList;
    public View emptyListInfo;
    public View progressBar;
    /**
     * Checks run in order: UNKNOWN or NONE gives the not-available toast, a screen the router does
     * not know gives the not-authorised toast, and a detail screen gives the open-error toast. Any
     * other screen is created with null arguments and shown.
     */
    public HelpQuestionAdapter.HelpAnswerListener listener = new HelpQuestionAdapter.HelpAnswerListener() {
        @Override
        public void onAnswerSelected(ScreenId screenId) {
            if (screenId != ScreenId.UNKNOWN && screenId != ScreenId.NONE) {
                if (ScreenRouter.isKnownWindow(screenId)) {
                    if (!ScreenRouter.isDetailWindow(screenId)) {
                        BaseLocationFragment window = ScreenRouter.createFragment(getMainActivity(), screenId, null);
                        getMainActivity().showWindow(window, true);
                    } else {
                        Toast.makeText(getMainActivity(), R.string.window_help_user_open_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getMainActivity(), R.string.window_help_for_not_auth_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getMainActivity(), R.string.window_help_not_available_error, Toast.LENGTH_SHORT).show();
            }

        }
    };

    public HelpUserWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style options = builder.style;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.titleResId = R.string.window_help_user_title;
        options.showMessagesButton = true;
        this.layoutFlags = builder.build();
    }

    @Override
    public void bindViews(View view, Bundle bundle) {
    }

    @Override
    public boolean supportsActionBar() {
        // Returns true only once items is non-empty, and it needs items to be set already.
        return !this.items.isEmpty();
    }

    @Override
    public void setupViews(View view, Bundle bundle) {
        this.questionsList = (ListView)view.findViewById(R.id.helpQuestionsList);
        this.emptyListInfo = view.findViewById(R.id.helpEmptyListInfo);
        this.progressBar = view.findViewById(R.id.windowProgressBar);
        // With a bundle, an unparsable or empty saved string leaves array null, and parseItems
        // then returns an empty list.
        if (bundle != null) {
            String jsonString = bundle.getString("LARGE_DATA_array");
            JSONArray array = null;
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    array = new JSONArray(jsonString);
                } catch (Exception e) {
                    // malformed saved state is ignored
                }
            }

            this.items = this.parseItems(array);
        }

        // On a first creation without a bundle, items is still null here, so an empty list is
        // made.
        if (this.items == null) {
            this.items = new ArrayList();
        }

        // The adapter gets the same list object, which is why later updates change items in place
        // instead of replacing it.
        this.adapter = new HelpQuestionAdapter(this.getMainActivity(), this.items, true);
        this.adapter.answerListener = this.listener;
        this.questionsList.setAdapter(this.adapter);
        if (bundle != null) {
            Parcelable state = bundle.getParcelable("listView");
            if (state != null) {
                this.questionsList.onRestoreInstanceState(state);
            }
        }

        // The progress bar starts hidden; onUserVisible shows it again and fetches when the list
        // is empty.
        this.hideLoading();
    }

    @Override
    public void onViewPrepared(View view) {
        if (this.questionsList != null) {
            this.questionsList.smoothScrollToPosition(0);
        }

    }

    @Override
    public void onUserVisible() {
        // Restored items skip the request; only an empty list triggers a fetch.
        if (this.items.isEmpty()) {
            this.showLoading();
        }

    }

    @Override
    public void onUserHidden() {
        // Clears the list so the next visit starts fresh. showLoading also sends a new request
        // immediately, even though the window is now hidden.
        this.items.clear();
        this.adapter.notifyDataSetChanged();
        this.showLoading();
    }

    public final void showLoading() {
        this.emptyListInfo.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        // The callback receives this window in both of its arguments, and it handles the result.
        this.getMainActivity().requestQueue.executeAsync(ApiRequests.getHelpBundle(5), new HelpQuestionsCallback(this, this));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_help_user;
    }

    /**
     * Entries that are not JSON objects are skipped, so an array holding two objects and a number
     * gives two quizzes.
     */
    public final ArrayList<Quiz> parseItems(JSONArray array) {
        ArrayList<Quiz> items = new ArrayList();
        if (!JsonUtils.isEmptyArray(array)) {
            for(int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    items.add(new Quiz(item));
                }
            }
        }

        return items;
    }

    /**
     * Replacing the contents in place keeps the adapter's reference valid. On a non-empty result,
     * neither the empty-list info nor the progress bar is changed here.
     */
    public static void refreshItems(HelpUserWindow window, ArrayList<Quiz> items) {
        window.items.clear();
        window.items.addAll(items);
        // On an empty result the empty-list info is shown as well.
        window.adapter.notifyDataSetChanged();
        if (window.items.isEmpty()) {
            window.emptyListInfo.setVisibility(View.VISIBLE);
        }

    }

    public void hideLoading() {
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ArrayList<Quiz> data = this.items;
        // Each quiz is written with toJson under the key setupViews reads, so a null or empty list
        // is stored as an empty JSON array.
        JSONArray array = new JSONArray();
        if (data != null) {
            for(int i = 0; i < data.size(); ++i) {
                array.put(data.get(i).toJson());
            }
        }

        outState.putString("LARGE_DATA_array", array.toString());
        // questionsList must already be set, because its scroll state is saved under "listView"
        // for setupViews to restore.
        outState.putParcelable("listView", this.questionsList.onSaveInstanceState());
        super.onSaveInstanceState(outState);
    }
}
