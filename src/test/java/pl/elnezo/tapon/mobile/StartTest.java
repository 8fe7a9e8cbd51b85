/*
 * Checks a fresh guest start: the app opens at the log-in chooser with its picture loader and
 * app-event logger set up, the seed password leads through the prompts after log-in to the
 * promotions home screen, and a wrong password leaves the user on the log-in screen, not logged
 * in.
 */
package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.camera.AnalyticsLogger;
import app.camera.SdkHolder;
import app.camera.UserSession;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Launcher app;

    @Before
    public void start() throws Exception {
        app = Launcher.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aNewUserStartsAtTheLoginChooserAndLogsInToTheHomeScreen() throws Exception {
        assertEquals("LoginChooserWindow", app.window());
        // the application's start: pictures load through the session-aware loader, app events go to the app's Facebook id
        assertSame(SdkHolder.instance, Picasso.with(app.activity));
        assertEquals(app.activity.getString(R.string.facebook_app_id), AnalyticsLogger.logger.getApplicationId());

        app.logIn(Store.SEED_PASSWORD);
        assertTrue(UserSession.getInstance(app.activity).isLoggedIn());
        // After log-in the prompts are passed in order: Cancel, a permission allow, then Skip,
        // followed by a wait for the home screen.
        app.step("tap:Cancel");
        app.step("allow");
        app.step("tap:Skip");
        app.step("wait:3");

        assertEquals("MainPromotionsWindow", app.window());
        // the seed's cover slide or its first company's offers, as the home screen has them
        String screen = app.screen();
        assertTrue(screen, screen.contains("Summer offers in partner shops") || screen.contains("Green Grocer"));
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheLoginScreen() throws Exception {
        app.logIn("wrong-password");

        assertFalse(UserSession.getInstance(app.activity).isLoggedIn());
        // The refused log-in keeps the user on LoginFragment rather than moving on.
        assertEquals("LoginFragment", app.window());
    }
}
