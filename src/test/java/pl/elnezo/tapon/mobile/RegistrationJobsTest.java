/*
 * Drives a guest, started at the log-in chooser, through registration by Facebook, by e-mail and
 * by phone, and through a password reset by SMS code. Checks land on the users rows in StoreTables
 * and on the codes StandInServer reports as sent, which the phone tests also type back in as the
 * user would. acceptConsents ticks the three consent boxes a registration needs, and one test
 * leaves them out to show that nothing is sent.
 */
package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.camera.UserSession;
import server.Json.Obj;
import server.StandInServer;
import server.Store;
import server.StoreTables;

/** The account jobs of a guest: registration, activation, password reset, Facebook log-in and the onboarding after it. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
    private Launcher app;

    @Before
    public void start() throws Exception {
        // Launcher.start leaves each test at the log-in chooser rather than logged in.
        app = Launcher.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aGuestRegistersWithFacebookAndFillsInTheOnboarding() throws Exception {
        app.step("tap:registerButton");
        app.step("tap:registerByFacebookButton");
        acceptConsents();
        app.step("tap:registerConfirmButton");
        // facebookAnswers supplies the token and user id the log-in hands back; the token then
        // shows up as _fbToken on the new row.
        app.facebookAnswers("fb-token-anna", "fb-user-anna");
        assertTrue(app.screen(), app.screen().contains("Your account has been created"));
        // The row is read before the onboarding, yet the asserts at the end find its answers on
        // it.
        Obj anna = newest();
        assertEquals("fb-token-anna", anna.s("_fbToken"));

        // the onboarding: gender, the year of birth picked in the date picker, then country and postcode
        app.step("tap:Confirm");
        assertEquals("GenderSelectionWindow", app.window());
        app.step("tap:Female");
        assertEquals("BirthDateWindow", app.window());
        // The year list opens at the current year, so that year is tapped to open it and the list
        // is then scrolled back until 1995 can be tapped.
        app.step("tap:" + java.time.Year.now());
        app.step("scrollback:1995");
        app.step("tap:1995");
        app.step("tap:userDataStartNextButton");
        assertEquals("PostalCodeFragment", app.window());
        app.step("tap:countryView");
        app.step("tap:Polska");
        app.step("type:postcodeView=30-001");
        app.step("tap:userDataStartNextButton");

        assertTrue(UserSession.getInstance(app.activity).isLoggedIn());
        assertEquals("FEMALE", anna.s("gender"));
        assertTrue(anna.s("birthDate"), anna.s("birthDate").startsWith("1995-"));
        assertEquals("30-001", anna.s("postalCode"));
        // No city is typed; the test expects the row's city to be filled from the country and
        // postcode chosen.
        assertEquals("Kraków", anna.o("city").s("name"));
    }

    @Test
    public void aGuestRegistersWithAnEmailAddress() throws Exception {
        app.step("tap:registerButton");
        // each way in shows its picture over its button
        assertTrue(app.screen(), app.screen().contains("Phone or e-mail\n  Register\n"));
        app.step("tap:registerByPhoneOrEmailButton");
        app.step("type:emailView=anna@example.com");
        app.step("type:passwordView=Password1");
        acceptConsents();
        app.step("tap:registerConfirmButton");

        assertTrue(app.screen(), app.screen().contains("An activation link has been sent to your e-mail"));
        Obj anna = StoreTables.user("anna@example.com");
        assertNotNull(anna);
        // The store's _password field holds the password as typed, so it is compared directly.
        assertEquals("Password1", anna.s("_password"));
        assertNotNull("the activation link went out", StandInServer.sentCode("anna@example.com"));
    }

    @Test
    public void aRegistrationWithoutTheConsentsIsNotSent() throws Exception {
        app.step("tap:registerButton");
        app.step("tap:registerByPhoneOrEmailButton");
        app.step("type:emailView=anna@example.com");
        app.step("type:passwordView=Password1");
        app.step("tap:registerConfirmButton");

        // Without the consents the confirm tap leaves the registration window open and no users
        // row is made.
        assertEquals("RegistrationWindow", app.window());
        assertNull(StoreTables.user("anna@example.com"));
    }

    @Test
    public void aGuestRegistersByPhoneAndCompletesItWithTheSmsCode() throws Exception {
        app.step("tap:registerButton");
        app.step("tap:registerByPhoneOrEmailButton");
        // A phone number typed into the e-mail field sends registration down the SMS path, and the
        // user stays inactive until the code is entered.
        app.step("type:emailView=600300400");
        app.step("type:passwordView=Password1");
        acceptConsents();
        app.step("tap:registerConfirmButton");
        assertEquals("RegistrationByPhoneCodeWindow", app.window());
        assertFalse(StoreTables.user("600300400").b("_active"));

        // keys types the digits StandInServer recorded as sent to that number.
        app.step("keys:" + StandInServer.sentCode("600300400"));

        assertTrue(app.screen(), app.screen().contains("Registration complete"));
        Obj anna = StoreTables.user("600300400");
        assertTrue(anna.b("_active"));
        assertTrue(anna.b("hasConfirmedTelephone"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        app.step("tap:Log in");
        app.step("tap:forgotPasswordLinkView");
        // The reset starts from the seed user's telephone, and the new password is later read from
        // the same user found by SEED_EMAIL.
        app.step("type:loginView=" + Store.SEED_TELEPHONE);
        app.step("tap:forgotPasswordNextButton");
        assertEquals("ResetPasswordCodeWindow", app.window());
        app.step("keys:" + StandInServer.sentCode(Store.SEED_TELEPHONE));
        assertEquals("ResetPasswordByPhonePasswordWindow", app.window());
        app.step("type:passwordView=Renewed789");
        app.step("type:repeatPasswordView=Renewed789");
        app.step("tap:resetPasswordEndButton");

        assertEquals("Renewed789", StoreTables.user(Store.SEED_EMAIL).s("_password"));
    }

    // ---- the host's part and the stand-in's store ----

    private void acceptConsents() throws Exception {
        // All three boxes must be ticked before registerConfirmButton, or the registration is not
        // sent.
        check("regulationsAndPolicyConfirmedCheckBox");
        check("dataConfirmedCheckBox");
        check("spamConfirmedCheckBox");
    }

    private void check(String id) throws Exception {
        // Each call is one tap, so calling it twice for the same box would untick it.
        app.step("tap:" + id);
    }

    private static Obj newest() throws Exception {
        // The last row is taken as the newest; an empty users table would make get(-1) throw
        // IndexOutOfBoundsException.
        List<Obj> users = StoreTables.rows("users");
        return users.get(users.size() - 1);
    }
}
