/*
 * A tap first needs a listener on the adapter, which must be a PromotionClickCallback; its owner
 * supplies both the main activity that shows windows and the startActivity call used for outside
 * intents. The item's action picks a fragment and fills one Bundle with its arguments. When a
 * fragment results it is shown; when none does, the raw action decides whether the item's url is
 * opened as a link or its video url is offered to a video player.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.camera.ScreenRouter;
import app.data.EnumTables;
import app.model.DashboardItem;
import app.model.ScreenId;
import app.screens.BaseLocationFragment;
import app.screens.CompanyProfileFragment;
import app.screens.MainPromotionsWindow.PromotionClickCallback;
import app.screens.MessageWindow;
import app.screens.MessageWindowFragment;
import app.screens.PromotionDetailsFragment;
import pl.elnezo.tapon.mobile.MainActivity;

/**
 * Opens the screen that matches a dashboard item's action; falls back to an external link or video
 * when no screen is built.
 */
public class DashboardItemClickListener implements View.OnClickListener {
    /**
     * The adapter is kept, not its listener, so the listener is read at click time and a later
     * change on the adapter is still seen.
     */
    public final PromotionAdapter owner;
    public final DashboardItem item;

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            DashboardItem item = this.item;
            // The listener must be a PromotionClickCallback or this cast throws.
            PromotionClickCallback callback = (PromotionClickCallback) owner.listener;
            // Stays null unless a case below builds a fragment; null at the end selects the link
            // or video fallback.
            BaseLocationFragment window = null;

            if (item != null) {
                // One bundle serves every case; case 5 ignores it and case 6 hands it over empty.
                Bundle bundle = new Bundle();
                // Cases use the zero-based action. Any action without a case here, including 4,
                // builds no window and falls through to the fallback below.
                switch (EnumTables.toZeroBased(item.action)) {
                    case 0:
                        window = new PromotionDetailsFragment();
                        // The item id travels as a long under a key that differs per case:
                        // promotionId here, messageId, startPrizeId or companyId below.
                        bundle.putLong("promotionId", item.getIdAsLong());
                        window.setArguments(bundle);
                        break;
                    case 1:
                        window = new MessageWindow();
                        bundle.putLong("messageId", item.getIdAsLong());
                        window.setArguments(bundle);
                        break;
                    case 2:
                        window = new CompanyProfileFragment();
                        // Case 2 also opens the company profile, but it passes a prize id to start
                        // on.
                        bundle.putLong("startPrizeId", item.getIdAsLong());
                        window.setArguments(bundle);
                        break;
                    case 3:
                        window = new CompanyProfileFragment();
                        // Unlike case 2, this opens the profile by company id with no starting
                        // prize.
                        bundle.putLong("companyId", item.getIdAsLong());
                        window.setArguments(bundle);
                        break;
                    case 5:
                        ScreenId screenId = ScreenId.fromCode(item.windowName);
                        // Screens the router cannot open leave window null, so the fallback below
                        // runs.
                        if (ScreenRouter.isKnownWindow(screenId)) {
                            // Detail screens are built from the item's objectId and data JSON;
                            // other known screens are created with null arguments.
                            boolean withObject = ScreenRouter.isDetailWindow(screenId);
                            MainActivity activity = callback.owner.getMainActivity();
                            if (withObject) {
                                window = ScreenRouter.createFragmentFromLink(activity, screenId, item.objectId, item.getDataJson());
                            } else {
                                window = ScreenRouter.createFragment(activity, screenId, null);
                            }
                        }
                        break;
                    case 6:
                        // The data JSON is passed with the still empty bundle, so no url, window
                        // name or object id is added as in case 7.
                        window = MessageWindowFragment.newInstance(item.getDataJson(), bundle);
                        break;
                    case 7:
                        // Only non-empty fields go into the bundle, so the fragment sees missing
                        // keys instead of empty values.
                        if (!TextUtils.isEmpty(item.url)) {
                            bundle.putString("webUrl", item.url);
                        }
                        if (!TextUtils.isEmpty(item.windowName)) {
                            bundle.putString("windowName", item.windowName);
                        }
                        if (!TextUtils.isEmpty(item.objectId)) {
                            bundle.putString("objectId", item.objectId);
                        }
                        window = MessageWindowFragment.newInstance(item.getDataJson(), bundle);
                        break;
                }
            }

            if (window != null) {
                // A built fragment always wins; the fallback below runs only when window is null.
                callback.owner.getMainActivity().showWindow(window, true);
            } else {
                // This compares the raw action, not the zero-based value used by the switch.
                if (item.action == 5) { // link
                    if (!TextUtils.isEmpty(item.url)) {
                        // Parsing and startActivity are wrapped so a failure, such as no app that
                        // can handle the intent, is printed and the tap ends quietly.
                        try {
                            Uri link = Uri.parse(item.url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, link);
                            callback.owner.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any action other than raw 5 that built no fragment lands here, so such items
                    // try their video url.
                    if (!TextUtils.isEmpty(item.video.url)) {
                        try {
                            Uri uri = Uri.parse(item.video.url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setDataAndType(uri, "video/*");
                            callback.owner.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Neither argument is checked; both are read only when the row is clicked.
     */
    public DashboardItemClickListener(PromotionAdapter owner, DashboardItem item) {
        this.owner = owner;
        this.item = item;
    }
}
