/*
 * Drives the app end to end under Robolectric through Launcher's step strings. Each test starts
 * from a fresh logged-in launch and stops it afterwards, then taps, types, scrolls, waits or opens
 * deep links. It asserts the current window's class name or the visible texts. Each assertion
 * passes app.screen() as its message, so a failure prints what was on screen.
 */
package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeProfileJobsTest {
    private Launcher app;

    @Before
    public void start() throws Exception {
        // startLoggedIn logs the seed user in, declines the location question and skips the tour,
        // so every test begins on the home screen.
        app = Launcher.startLoggedIn();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theHomeScreenShowsThePersonalDashboardAndOpensAnOffer() throws Exception {
        assertEquals("MainPromotionsWindow", app.window());
        // the survey's company opens its profile
        app.step("tap:Green Grocer");
        assertEquals("CompanyProfileFragment", app.window());
        app.step("back");
        // A tap needs part of the view shown, so the offer is first swiped until it is fully on
        // screen.
        app.step("scroll:Cable for free");

        app.step("tap:Cable for free");
        assertEquals("PromotionDetailsFragment", app.window());
        assertTrue(app.screen(), app.screen().contains("Cable for free"));
    }

    @Test
    public void theSpotlightFindsACompanyAndOpensIt() throws Exception {
        app.step("tap:ic_search_black_24dp");
        app.step("type:search_src_text=green");
        // wait:4 idles the main looper for 16 ticks of 250 ms, so the search results have time to
        // arrive.
        app.step("wait:4");
        assertTrue(app.screen(), app.screen().contains("Green Grocer"));

        app.step("tap:Green Grocer");
        assertEquals("CompanyProfileFragment", app.window());
        // the More of the company's two newsletters shows their tab alone
        app.step("back");
        app.step("tap:More");
        assertTrue(app.screen(), !app.shows("Fresh food from local farms."));
    }

    @Test
    public void theProfileShowsPointsHistoryStatusesAndAStatusProfit() throws Exception {
        // The deep link reaches the running activity as a new intent, which opens the profile
        // without any taps.
        app.step("link:tapon://show?window=USER_PROFILE_WINDOW");
        app.step("tap:History");
        app.step("scroll:Purchase at Green Grocer Mokotów");

        app.step("tap:Statuses");
        app.step("scroll:5% off at partner shops - A discount for the Silver status.");
        app.step("tap:5% off at partner shops - A discount for the Silver status.");
        assertEquals("ProfitDetailsFragment", app.window());
        assertTrue(app.screen(), app.screen().contains("5% off at partner shops") && app.screen().contains("SILVER-5"));
    }

    @Test
    public void aShopFoundInTheSpotlightOpensItsCompanysShops() throws Exception {
        app.step("link:tapon://show?window=SPOTLIGHT_WINDOW");
        app.step("type:search_src_text=wola");
        app.step("wait:3");

        app.step("tap:Green Grocer Wola");
        // the window of the shop's company, titled with its name
        assertTrue(app.screen(), app.screen().startsWith("window: CompanyShopsWindow\n  Green Grocer\n"));
        assertTrue(app.screen(), !app.screen().contains("Urban Wear"));
    }

    @Test
    public void aFolderFoundInTheSpotlightShowsItsTotal() throws Exception {
        app.step("link:tapon://show?window=SPOTLIGHT_WINDOW");
        app.step("type:search_src_text=groceries");
        app.step("wait:3");

        // shows() is used for the amount because the app separates it from the currency with a
        // no-break space.
        assertTrue(app.screen(), app.screen().contains("Groceries") && app.shows("42.50 PLN"));
    }
}
