package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        app.logIn(Store.SEED_PASSWORD);
        assertTrue(UserSession.getInstance(app.activity).isLoggedIn());
        app.step("tap:Cancel");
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
        assertEquals("LoginFragment", app.window());
    }
}
