package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.Json.Obj;
import server.StandInServer;
import server.Store;
import server.StoreTables;

/** The account jobs of a logged-in user: profile data, login data, PIN, password, referral code, Facebook, settings, filters, cards, texts and help. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The running app of the current test; a test that restarts the app replaces it, so stop()
     * ends the latest one.
     */
    private Launcher app;

    @Before
    public void start() throws Exception {
        // the user once answered the location permission request with "allow"
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permissions are granted before the start, so the start finds them already given.
        app = Launcher.startLoggedIn();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void personalDataEditedOnTheProfileAreSaved() throws Exception {
        app.step("link:tapon://show?window=USER_PROFILE_EDIT_PERSONAL_DATA_WINDOW");
        app.step("type:nameView=Jan Nowak");
        app.step("type:postcodeView=30-001");
        app.step("tap:editUserDataSaveButton");

        Obj jan = StoreTables.user(Store.SEED_EMAIL);
        assertEquals("Jan Nowak", jan.s("fullName"));
        assertEquals("30-001", jan.s("postalCode"));
        // The city was not typed: the store is expected to hold Kraków for postcode 30-001.
        assertEquals("Kraków", jan.o("city").s("name"));
    }

    @Test
    public void aNewTelephoneIsSetAndConfirmedWithTheSmsCode() throws Exception {
        // a user who has no telephone yet, as the app finds on its next start
        StoreTables.user(Store.SEED_EMAIL).with("telephone", null).put("hasConfirmedTelephone", false);
        // The old activity goes through pause, stop and destroy before a new start, which loads
        // the user as the store now holds it.
        app.controller.pause().stop().destroy();
        app = Launcher.start();
        app.step("allow");
        app.step("link:tapon://show?window=USER_PROFILE_EDIT_LOGIN_DATA_WINDOW");
        app.step("type:phoneView=+48600999888");
        // a new number is sent with Save: the confirm buttons stand only by a stored, unconfirmed login
        assertFalse(app.screen(), app.shows("Confirm"));
        app.step("tap:editLoginDataSaveButton");
        assertEquals("EditLoginConfirmPhoneWindow", app.window());
        app.step("keys:" + StandInServer.sentCode("+48600999888"));

        Obj jan = StoreTables.user(Store.SEED_EMAIL);
        assertEquals("+48600999888", jan.s("telephone"));
        assertTrue(jan.b("hasConfirmedTelephone"));
    }

    @Test
    public void thePinIsChangedByTypingItTwice() throws Exception {
        app.step("link:tapon://show?window=SET_USER_PIN_WINDOW");
        app.step("keys:5678");
        // The second entry repeats the first; the change is expected only after both.
        app.step("keys:5678");

        assertTrue(app.screen(), app.screen().contains("Your PIN has been changed"));
        assertEquals("5678", StoreTables.user(Store.SEED_EMAIL).s("_pin"));
    }

    @Test
    public void thePasswordIsChangedAndTheNewOneLogsIn() throws Exception {
        app.step("link:tapon://show?window=CHANGE_PASSWORD_WINDOW");
        app.step("type:oldPasswordView=" + Store.SEED_PASSWORD);
        app.step("type:newPasswordView=NewSecret456");
        app.step("type:repeatNewPasswordView=NewSecret456");
        app.step("tap:changePasswordEndButton");

        assertTrue(app.screen(), app.screen().contains("Your password has been changed"));
        assertEquals("NewSecret456", StoreTables.user(Store.SEED_EMAIL).s("_password"));
    }

    @Test
    public void aTooShortNewPasswordIsRefusedBeforeSending() throws Exception {
        app.step("link:tapon://show?window=CHANGE_PASSWORD_WINDOW");
        app.step("type:oldPasswordView=" + Store.SEED_PASSWORD);
        // "short" is refused in the app: the window stays, an error shows, and the stored password
        // is still the seed one.
        app.step("type:newPasswordView=short");
        app.step("type:repeatNewPasswordView=short");
        app.step("tap:changePasswordEndButton");

        assertEquals("ChangePasswordWindow", app.window());
        // The error view is expected to hold text once the check fails.
        assertTrue(((android.widget.TextView) app.find("errorInfoView")).getText().length() > 0);
        assertEquals(Store.SEED_PASSWORD, StoreTables.user(Store.SEED_EMAIL).s("_password"));
    }

    @Test
    public void theReferralCodeIsCopiedAndShared() throws Exception {
        app.step("link:tapon://show?window=INVITE_FRIEND_WINDOW");
        String code = StoreTables.user(Store.SEED_EMAIL).s("referralCode");
        app.step("tap:Copy");
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read back from the clipboard.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Runs the app's pending work before the next tap.
        app.settle();

        app.step("tap:shareReferralCodeButton");
        Intent chooser = Shadows.shadowOf(app.activity).getNextStartedActivity();
        // Sharing goes through a chooser; the send intent itself travels inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void facebookIsConnectedAndDisconnectedInTheSettings() throws Exception {
        app.step("link:tapon://show?window=SETTINGS_WINDOW");
        app.step("tap:settingsFacebookView");
        // Stands in for the Facebook login's answer with the given token and user id.
        app.facebookAnswers("fb-token-jan", "fb-user-jan");
        assertEquals("fb-user-jan", StoreTables.user(Store.SEED_EMAIL).s("_facebook"));
        assertTrue(((CompoundButton) app.find("settingsFacebookSwitch")).isChecked());

        // A second tap on the same row disconnects: the stored id goes back to null and the switch
        // is unchecked.
        app.step("tap:settingsFacebookView");
        assertNull(StoreTables.user(Store.SEED_EMAIL).s("_facebook"));
        assertFalse(((CompoundButton) app.find("settingsFacebookSwitch")).isChecked());
    }

    @Test
    public void theSettingsSwitchThePanelAndTheLocalizerAndChangeTheCountry() throws Exception {
        app.step("link:tapon://show?window=SETTINGS_WINDOW");
        app.step("tap:settingsFastAccessPanelView");
        app.step("tap:settingsLocationView");
        Obj jan = StoreTables.user(Store.SEED_EMAIL);
        assertTrue(jan.b("isMobileFastAccessPanelEnabled"));
        assertEquals("ENABLED", jan.s("localizerState"));

        app.step("tap:settingsCountryView");
        app.step("tap:Deutschland");
        // Choosing Deutschland is expected to store country id 2.
        assertEquals(2L, StoreTables.user(Store.SEED_EMAIL).l("_currentCountry"));
    }

    @Test
    public void marketingConsentAndAShopsSmsFilterAreSwitched() throws Exception {
        app.step("link:tapon://show?window=NOTIFICATIONS_FILTERS_WINDOW");
        app.step("tap:filtersOffersCheckBox");
        assertTrue(StoreTables.user(Store.SEED_EMAIL).b("hasMarketingOffersViaEmailEnabled"));

        app.step("tap:filterSmsView");
        // Exactly one SMS filter row is expected to be disabled by the tap.
        long disabled = StoreTables.rows("filters").stream().filter(f -> "SMS".equals(f.s("socialServiceType")) && !f.b("isEnabled")).count();
        assertEquals(1, disabled);
    }

    @Test
    public void aCardAssignedToAShopIsListedAndDeactivated() throws Exception {
        app.step("link:tapon://show?window=SETTINGS_WINDOW");
        app.step("tap:settingsMyCardsView");
        // The label is built from the first assignment row's id, so the test follows whatever id
        // the store seeded.
        String card = "Card #" + StoreTables.rows("assignments").get(0).s("id");
        assertTrue(app.screen(), app.screen().contains(card));

        app.step("tap:Deactivate");
        // Deactivation waits for the confirmation dialog; the row is removed only after it.
        app.confirmDialog();
        assertTrue(StoreTables.rows("assignments").isEmpty());
        assertFalse(app.screen(), app.screen().contains(card));
    }

    @Test
    public void aboutAndTheRulesShowTheServersTexts() throws Exception {
        app.step("link:tapon://show?window=ABOUT_WINDOW");
        android.webkit.WebView about = (android.webkit.WebView) app.find("aboutWebView");
        // The shadow keeps the last HTML passed to loadDataWithBaseURL, so the text is checked
        // there.
        assertTrue(Shadows.shadowOf(about).getLastLoadDataWithBaseURL().data.contains("Loyalty programmes, receipts and shopping lists"));

        app.step("link:tapon://show?window=PRIVACY_POLICY_WINDOW");
        assertEquals("RulesFragment", app.window());
        assertTrue(app.screen(), app.screen().contains("Your data is used to run the programme and is never sold."));
    }

    @Test
    public void theHelpLeadsFromAQuestionToItsAnswer() throws Exception {
        app.step("link:tapon://show?window=HELP_WINDOW");
        app.step("tap:Points");
        app.step("tap:Where did you shop?");
        // an answer without a window shows its solution in place of the answers; its breadcrumb takes it back
        app.step("tap:Online");
        assertTrue(app.screen(), app.shows("Online purchases earn points after delivery."));
        // The breadcrumb's label joins the question and the chosen answer.
        app.step("tap:Where did you shop?: Online");
        // the answer's solution opens the window it names
        app.step("tap:In a partner shop");
        assertEquals("AddReceiptWindow", app.window());
    }
}
