/*
 * Shows a pickable list of purchase categories loaded from the server. The constructor builds the
 * action bar config, and setupViews creates one list that is shared with the adapter and hides
 * both status views. loadCategories marks a load as pending, shows the progress bar and queues a
 * request whose callback is given this fragment. The static hideLoading and applyCategories clear
 * that pending state and refill the shared list in place.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.ActionBarConfig;
import app.model.PurchaseCategory;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.FolderIconAdapter;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class CategoryPickerFragment extends BaseLocationFragment {

    public View emptyView;
    public View progressBar;
    public FolderIconAdapter iconAdapter;
    /**
     * The same ArrayList instance is handed to the adapter in setupViews, so it is changed in
     * place and never reassigned.
     */
    public ArrayList<PurchaseCategory> folderIcons;
    /**
     * Set by loadCategories and cleared by hideLoading; supportsActionBar also reads it.
     */
    public boolean loaded;

    public CategoryPickerFragment() {
        ActionBarConfig.Builder b = new ActionBarConfig.Builder();
        b.showBackButton = true;
        b.showTitle = true;
        b.showSearch = true;
        b.showMenu = true;
        b.showLogo = true;
        b.setDefaultTextStyle();
        b.setDefaultColors();
        b.style.type = MyActionBar.LeftButtonAction.BACK;
        b.style.titleResId = R.string.window_folder_icon_chooser_title;
        b.style.showMessagesButton = true;
        layoutFlags = b.build();

    }

    /**
     * Created at field initialisation and bound to this fragment; setupViews attaches it to the
     * adapter.
     */
    public FolderIconAdapter.FolderIconSelectionListener adapterListener = new app.ui.FolderIconSelectionListener(this);

    @Override
    public int getLayoutResId() {
        return R.layout.window_folder_icon_chooser;
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        ListView listView = (ListView) view.findViewById(R.id.folderIconChooserListView);
        emptyView = view.findViewById(R.id.emptyListInfoView);
        progressBar = view.findViewById(R.id.windowProgressBar);
        folderIcons = new ArrayList<PurchaseCategory>();
        iconAdapter = new FolderIconAdapter(getMainActivity(), folderIcons);
        iconAdapter.listener = adapterListener;
        listView.setAdapter(iconAdapter);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }


    /**
     * Needs setupViews to have run first, since it touches progressBar and emptyView.
     */
    public final void loadCategories() {
        loaded = true;
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        getMainActivity().requestQueue.executeAsync(new ApiRequest(
                "Purchase/Categories/getAll", null, new Settings(5, -2L, false, false), null),
                new ContactRequestCallback(this, this));
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public boolean supportsActionBar() {

        // True while a load is pending or once the list holds at least one entry; before
        // setupViews the list is null, so this rests on loaded alone.
        return loaded || folderIcons != null && folderIcons.isEmpty() == false;
    }

    @Override
    public void onUserVisible() {
        // Each time the fragment becomes visible, a fresh request is sent.
        loadCategories();
    }

    @Override
    public void onUserHidden() {
        // Becoming hidden also sends a fresh request.
        loadCategories();
    }

    public static void hideLoading(CategoryPickerFragment fragment) {
        fragment.loaded = false;
        fragment.progressBar.setVisibility(View.GONE);
        fragment.emptyView.setVisibility(View.GONE);
    }


    /**
     * Each element that throws while it is read or parsed is skipped, and the remaining elements
     * are kept; a null array yields only the leading entry. For example, three elements with the
     * second one malformed give the list two items, and folderIcons then holds three.
     */
    public static void applyCategories(CategoryPickerFragment fragment, JSONArray array) {
        ArrayList<PurchaseCategory> list = new ArrayList<PurchaseCategory>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                list.add(new PurchaseCategory(array.getJSONObject(i)));
                            } catch (Exception e) {
                                // ignore malformed entries
                            }
                        }
                    }

                    fragment.folderIcons.clear();
                    // A category built from an empty JSON object always goes first, ahead of the
                    // server's entries.
                    fragment.folderIcons.add(new PurchaseCategory(new JSONObject()));
                    fragment.folderIcons.addAll(list);
                    fragment.iconAdapter.notifyDataSetChanged();
                    if (fragment.folderIcons.isEmpty()) {
                        fragment.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        fragment.emptyView.setVisibility(View.GONE);
                    }


    }

}
