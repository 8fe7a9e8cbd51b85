/*
 * Shows the members a shopping list is shared with and lets the list's owner open
 * UserChooserWindow to change them. The list comes from the "jsonList" argument or, after
 * recreation, from saved state. sendShareSettings re-requests the list when the window becomes
 * visible or hidden, and when a matching socket update arrives. While that request runs, busy is
 * true: confirm is disabled, confirm clicks do nothing, and refresh updates are ignored. The
 * unlock helpers end the busy state, and applyShoppingListJson replaces the displayed members.
 */
package app.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONObject;

import api.request.ApiRequests;
import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.Member;
import app.model.ShoppingList;
import app.net.ApiRequest;
import app.socket.ContentUpdate;
import app.socket.SocketPackage;
import app.ui.ShoppingUserAdapter;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class ShoppingListShareWindow extends BaseLocationFragment {

    /**
     * Built with this window at field-initialisation time and given to the adapter in setupViews.
     */
    public ShoppingUserAdapter.ShoppingUserListener adapterListener = new UserActionCallback(this);

    public CollapsingProgressBar footerProgress;
    public View confirmButton;
    public ShoppingUserAdapter listAdapter;
    public ShoppingList shoppingList;
    public ArrayList<Member> listItems;
    /**
     * Set by sendShareSettings and reset only by the two unlock helpers.
     */
    public boolean busy;
    
    /**
     * Both unlock helpers do the same three steps: clear busy, collapse the footer progress and
     * re-enable confirm.
     */
    public static void unlockConfirm(final ShoppingListShareWindow window) {
        window.busy = false;
        window.footerProgress.collapse();
        window.confirmButton.setEnabled(true);
    }

    public static void unlockConfirmOnError(final ShoppingListShareWindow window) {
        window.busy = false;
        window.footerProgress.collapse();
        window.confirmButton.setEnabled(true);
    }

    @Override
    public boolean supportsActionBar() {
        return false;
    }

    @Override
    public void onUserVisible() {
        // The list is re-requested both when the window becomes visible and when it becomes
        // hidden.
        sendShareSettings();
    }

    @Override
    public void onUserHidden() {
        sendShareSettings();
    }

    /**
     * The footer progress is hidden even when parsing fails. On success, listItems is refilled in
     * place because the adapter was built on this same list object in setupViews; a new list would
     * not be seen by the adapter.
     */
    public static void applyShoppingListJson(final ShoppingListShareWindow window, final JSONObject json) {
        window.footerProgress.hideProgress();
        final ShoppingList list = ShoppingList.parse(json);
        if (list != null) {
            window.shoppingList = list;
            window.listItems.clear();
            window.listItems.addAll(window.shoppingList.sharedWith);
            window.listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResultReceived(SocketPackage event) {
        if (shoppingList == null) {
            return;
        }
        // Only socket packages with command 4 are handled; all others are ignored.
        if (event.commandName != 4)
        {
            return;
        }

        final JSONObject pl = event.getPayloadJson();
        final ContentUpdate cUpdate = ContentUpdate.fromJson(pl);
        if (cUpdate == null) {
            return;
        }

        // Update type 0 triggers a refresh and type 2 shows the removed-list dialog, both only for
        // this list's id. Other types are ignored.
        switch (EnumTables.toZeroBased(cUpdate.updateType)) {
            case 0:
                // Skipped while a request is already pending, so updates cannot stack requests.
                if (busy) {
                    return;
                }
                if (shoppingList.id != cUpdate.packageId) {
                    return;
                }
                sendShareSettings();
                break;

            case 2:
                if (shoppingList.id != cUpdate.packageId) {
                    return;
                }

                //show info
                showListRemovedDialog();
                break;
        }
    }

    /**
     * Does nothing without a list. Confirm stays locked until the request callback unlocks
     * it.
     */
    public final void sendShareSettings() {
        if (shoppingList == null) {
            return;
        }
        busy = true;
        footerProgress.showProgress();
        confirmButton.setEnabled(false);
        final ApiRequest refreshRequest = ApiRequests.getChecklist(shoppingList.id, 5);

        getMainActivity().requestQueue.executeAsync(refreshRequest, new ShoppingListShareCallback(this, this));
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        final ListView listView = (ListView) view.findViewById(R.id.shoppingListShareSettingsListView);
        confirmButton = view.findViewById(R.id.shoppingListShareSettingsConfirmButton);

        final View headerView = LayoutInflater.from(getMainActivity()).inflate(R.layout.header_shopping_list_share_settings, listView, false);
        footerProgress = (CollapsingProgressBar) LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_ex, listView, false);

        Bundle args = getArguments();

        if (args != null) {
            // Saved state is read after the arguments, so it wins when both are present.
            shoppingList = ShoppingList.fromJson(args.getString("jsonList"));
        }
        if (savedInstanceState != null) {
            shoppingList = (ShoppingList) savedInstanceState.getSerializable("LARGE_DATA_list");
        }

        // Only the list's owner gets an editable adapter and a visible confirm button; without a
        // list, both stay off.
        boolean canEdit = shoppingList != null && shoppingList.owner;
        listItems = new ArrayList<Member>();
        if (shoppingList != null) {
            listItems.addAll(shoppingList.sharedWith);
        }

        listAdapter = new ShoppingUserAdapter(getMainActivity(), listItems, canEdit);
        listAdapter.listener = adapterListener;
        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerProgress);
        listView.setAdapter(listAdapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy || shoppingList == null) {
                    return;
                }
                final UserChooserWindow frag = new UserChooserWindow();
                final Bundle args = new Bundle();
                // The next window gets the list under the same "jsonList" key this window reads,
                // plus fromSettings set to true.
                args.putString("jsonList", shoppingList.toJson().toString());
                args.putBoolean("fromSettings", true);
                frag.setArguments(args);

                getMainActivity().showWindow(frag, true);
            }
        });
        confirmButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        // The footer starts collapsed until sendShareSettings shows progress.
        footerProgress.collapse();
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {

    }

    public final void showListRemovedDialog() {
        DimensionUtils.showMessageDialog(getMainActivity(),
                getString(R.string.oops_name),
                getString(R.string.info_shopping_list_was_removed),
                getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        // The dialog can outlive the fragment's attachment, so the activity is
                        // checked before the windows are popped.
                        if (getMainActivity() != null) {
                            getMainActivity().popWindowsTo(1, true, true);
                            getMainActivity().popWindow();
                        }
                        dialog.dismiss();
                    }
                }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same key as read in setupViews.
        outState.putSerializable("LARGE_DATA_list", shoppingList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_shopping_list_share_settings;
    }

    {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.showSearch = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();

        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_shopping_list_share_settings_title;
        builder.style.showMessagesButton = true;

        layoutFlags = builder.build();
    }
}
