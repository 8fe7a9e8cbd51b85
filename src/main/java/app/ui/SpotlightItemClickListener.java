/*
 * The adapter's spotlightListener leads to the SpotlightSearchFragment, whose MainActivity shows
 * any fragment the switch builds as a window. Action codes go through EnumTables.toZeroBased
 * before the switch, but the final fallback tests the raw item.action. When no fragment was built,
 * a raw action of 5 with a non-empty url opens that link through an ACTION_VIEW intent.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import pl.elnezo.tapon.mobile.MainActivity;

import app.model.SpotlightItem;
import app.model.ScreenId;
import app.data.EnumTables;
import app.camera.ScreenRouter;
import app.screens.BaseLocationFragment;
import app.screens.CompanyProfileFragment;
import app.screens.PromotionDetailsFragment;
import app.screens.MessageWindow;
import app.screens.MessageWindowFragment;
import app.screens.SpotlightSearchFragment;

/**
 * Click handler for one spotlight notification row. It picks the screen to open from the
 * notification's action and passes the notification's target in that screen's arguments.
 */
public class SpotlightItemClickListener implements View.OnClickListener {
    public final SpotlightListAdapter owner;
    public final SpotlightItem item;

    public SpotlightItemClickListener(SpotlightListAdapter owner, SpotlightItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the tap does nothing; the cast below assumes the listener is a
        // TabSelectorCallback.
        if (owner.spotlightListener != null) {
            SpotlightSearchFragment fragment =
                    ((SpotlightSearchFragment.TabSelectorCallback) owner.spotlightListener).fragment;
            // Stays null when item is null or the matched case builds no screen; only then is the
            // link fallback below tried.
            BaseLocationFragment target = null;
            if (item != null) {
                Bundle bundle = new Bundle();
                // Each case uses a different argument key for the same getObjectIdLong() value, so the
                // key must match what the opened screen reads. A value of 4, or anything
                // unmatched, opens nothing.
                switch (EnumTables.toZeroBased(item.action)) {
                    case 0:
                        target = new PromotionDetailsFragment();
                        bundle.putLong("promotionId", item.getObjectIdLong());
                        target.setArguments(bundle);
                        break;
                    case 1:
                        target = new MessageWindow();
                        bundle.putLong("messageId", item.getObjectIdLong());
                        target.setArguments(bundle);
                        break;
                    case 2:
                        // Cases 2 and 3 both open the company profile and differ only in the
                        // argument key, startPrizeId or companyId.
                        target = new CompanyProfileFragment();
                        bundle.putLong("startPrizeId", item.getObjectIdLong());
                        target.setArguments(bundle);
                        break;
                    case 3:
                        target = new CompanyProfileFragment();
                        bundle.putLong("companyId", item.getObjectIdLong());
                        target.setArguments(bundle);
                        break;
                    case 5: {
                        // An unknown window code leaves target null, so only the link fallback can
                        // still act.
                        ScreenId screenId = ScreenId.fromCode(item.windowName);
                        if (ScreenRouter.isKnownWindow(screenId)) {
                            // Detail windows also get the object id and the item's data JSON;
                            // other windows are created from the screen id alone.
                            boolean withObject = ScreenRouter.isDetailWindow(screenId);
                            MainActivity activity = fragment.getMainActivity();
                            if (withObject) {
                                target = ScreenRouter.createFragmentFromLink(activity, screenId, item.objectId, item.getDataJson());
                            } else {
                                target = ScreenRouter.createFragment(activity, screenId, null);
                            }
                        }
                        break;
                    }
                    case 6:
                        // The bundle is still empty here, so only the data JSON configures the
                        // window.
                        target = MessageWindowFragment.newInstance(item.getDataJson(), bundle);
                        break;
                    case 7:
                        // Each of url, windowName and objectId is put only when non-empty, so the
                        // window finds no key rather than a null or empty string.
                        if (!TextUtils.isEmpty(item.url)) {
                            bundle.putString("webUrl", item.url);
                        }
                        if (!TextUtils.isEmpty(item.windowName)) {
                            bundle.putString("windowName", item.windowName);
                        }
                        if (!TextUtils.isEmpty(item.objectId)) {
                            bundle.putString("objectId", item.objectId);
                        }
                        target = MessageWindowFragment.newInstance(item.getDataJson(), bundle);
                        break;
                    default:
                        break;
                }
            }
            if (target != null) {
                fragment.getMainActivity().showWindow(target, true);
            } else if (item.action == 5 && !TextUtils.isEmpty(item.url)) {
                // No screen to open inside the app, so the link is opened outside of it
                try {
                    // Parsing or starting the activity can fail, for example with
                    // ActivityNotFoundException when no app handles the link; the exception is
                    // only printed, and the tap has no visible effect.
                    Uri uri = Uri.parse(item.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    fragment.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
