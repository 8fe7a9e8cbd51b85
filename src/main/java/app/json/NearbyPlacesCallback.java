/*
 * Handles the nearby-shops response. It parses each record into a Place and keeps the places that
 * are within check-in distance and have no points collected in the last hour. It compares their
 * ids with the activity's stored nearbyIds to detect newcomers, then replaces that list and
 * refreshes the action bar counts. If a new place appeared and no conflicting screen, drawer,
 * pending menu action or running badge is in the way, it slides a badge in from the left. Clicking
 * the badge opens NearbyFragment, and the badge hides after five seconds.
 */
package app.json;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.elnezo.tapon.mobile.MainActivity;

import app.screens.NearbyFragment;
import app.screens.SuccessFragment;
import app.screens.ErrorWindow;
import app.screens.RulesChangesWindow;
import app.screens.SessionExpiredWindow;
import app.screens.UpdateInfoWindow;
import app.screens.LocationSettingsWindow;
import app.screens.BirthDateWindow;
import app.screens.GenderSelectionWindow;
import app.screens.PostalCodeFragment;
import app.screens.BaseLocationFragment;

import app.model.Place;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class NearbyPlacesCallback extends OwnedResponseHandler
{
    public final MainActivity activity;

    public NearbyPlacesCallback(MainActivity activity, BaseLocationFragment owner)
    {
        // The owner argument is not passed on. The superclass receives null.
        super(null);
        this.activity = activity;
    }

    @Override
    public void onFinished(final ApiResult apiResult)
    {
        // A response that arrives after pause or logout is dropped without touching nearbyIds.
        if (!activity.paused && activity.session.isLoggedIn())
        {
            // Konwersja listy miejsc
            final JSONArray nearList = apiResult.getJsonArray();
            final ArrayList<Place> nearbyShops = new ArrayList<>();

            if (nearList != null)
            {
                for (int i = 0; i < nearList.length(); i++)
                {
                    // A record that fails to parse is skipped silently, so one bad entry does not
                    // discard the rest.
                    try
                    {
                        final JSONObject record = nearList.getJSONObject(i);
                        final Place place = new Place(record);
                        nearbyShops.add(place);
                    }
                    catch (Exception ignored) {}
                }
            }

            final MainActivity main = activity;

            // Odwiedzone miejsca
            final ArrayList<Place> visited = new ArrayList<>();
            
            for (int i = 0; i < nearbyShops.size(); i++)
            {
                final Place p = nearbyShops.get(i);
                final boolean reviewed = (p.getPointsCollectedInLastHour() != 0);
                // A place qualifies when its distance is not -1 and is at most its
                // getMaxCheckInDistance() value, e.g. distance 80 against 100 qualifies. Places with
                // any reviews are left out.
                final boolean belongs = (p.distance != -1) && (p.distance <= p.getMaxCheckInDistance());

                // Besides the distance test, a place is kept only when
                // getPointsCollectedInLastHour() returns 0.
                if (!reviewed && belongs)
                {
                    visited.add(p);
                }
            }

            // Ustalenie, czy wystąpiły nowe miejsca
            boolean hasNewShops = false;
            // Only kept places are checked, so a place dropping out never counts as new. For
            // example, old ids [1, 2] and kept [2, 3] give true because 3 is new, while kept [1]
            // gives false.
            final ArrayList<Long> oldIds = main.nearbyIds;

            for (int i = 0; i < visited.size(); i++)
            {
                final Place place = visited.get(i);

                if (!oldIds.contains(place.getId()))
                {
                    hasNewShops = true;
                    break;
                }
            }

            // Utrwalenie nowej tablicy miejsc
            final ArrayList<Long> ids = main.nearbyIds;
            // oldIds and ids are the same list, so clearing it must wait until the comparison
            // above has finished.
            ids.clear();

            for (int i = 0; i < visited.size(); i++)
            {
                final Place place = visited.get(i);
                ids.add(place.getId());
            }

            // Counts are refreshed on every accepted response, even when nothing new appeared.
            main.updateActionBarCounts();

            if (hasNewShops)
            {
                // Sprawdzenie, czy można wyświetlić komunikat
                final BaseLocationFragment topFragment = main.currentWindow;
                final boolean noMessageVisible = !main.badgeHelper.animating;
                final boolean messagesEnabled = main.session.isLoggedIn();
                // Requires both the tracked drawer state to be 0 and the drawer view not to be
                // open at the start edge.
                final boolean drawerClosed = main.drawerState == 0 && !main.drawerLayout.isDrawerOpen(Gravity.START);
                final boolean changeExpected = main.pendingMenuAction >= 0;
                final boolean checkInVisible = (topFragment instanceof NearbyFragment);
                final boolean successVisible = (topFragment instanceof SuccessFragment);
                final boolean errorVisible = (topFragment instanceof ErrorWindow);
                final boolean changesWindow = (topFragment instanceof RulesChangesWindow);
                final boolean sessionExpired = (topFragment instanceof SessionExpiredWindow);
                final boolean versionInfo = (topFragment instanceof UpdateInfoWindow);
                final boolean locationSettings = (topFragment instanceof LocationSettingsWindow);
                final boolean birthDate = (topFragment instanceof BirthDateWindow);
                final boolean registration = (topFragment instanceof GenderSelectionWindow);
                final boolean postalCode = (topFragment instanceof PostalCodeFragment);
                // Any of these screens on top suppresses the badge, including NearbyFragment
                // itself, which the badge would open.
                final boolean specialView = (checkInVisible || successVisible || errorVisible || changesWindow ||
                        sessionExpired || versionInfo || locationSettings || birthDate || registration || postalCode);

                // A null top window also blocks the badge.
                final boolean displayAllowed = noMessageVisible && messagesEnabled && drawerClosed && !changeExpected && topFragment != null && !specialView;

                if (displayAllowed)
                {
                    // The badge is placed at three quarters of the screen height. For example, a
                    // height of 1920 gives a Y of 1440.
                    final float startY = main.screenInfo.height * 0.75f;
                    final ActivityLauncherClickListener listener = new ActivityLauncherClickListener(main);

                    // Wysunięcie komunikatu z lewej krawędzi i ukrycie go po 5 sekundach
                    main.badgeHelper.animating = true;
                    main.badgeHelper.container.setVisibility(View.VISIBLE);
                    main.badgeHelper.startY = startY;
                    main.badgeHelper.clickListener = listener;
                    main.badgeHelper.container.setY(startY);
                    final ViewGroup container = main.badgeHelper.container;
                    // The negative width puts the badge just beyond the left edge before the 300
                    // ms slide to x = 0.
                    container.setX(-container.getWidth());
                    main.badgeHelper.container.setAlpha(0.0f);
                    main.badgeHelper.container.animate().x(0.0f).alpha(1.0f).setDuration(300L).setListener(null).start();
                    main.badgeHelper.handler.postDelayed(main.badgeHelper.hideRunnable, 5000L);
                }
            }
        }
    }
}
