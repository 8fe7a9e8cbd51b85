package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.camera.UserSession;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import server.Json.Obj;
import server.StandInServer;
import server.Store;

/** The account jobs of a logged-in user: profile data, login data, PIN, password, referral code, Facebook, settings, filters, cards, texts and help. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Launcher app;

    @Before
    public void start() throws Exception {
        // a new process: the session the last test left in memory is gone (the stored one is cleared by Robolectric)
        UserSession.instance = null;
        UserSession.currentUser = null;
        // the user once answered the location permission request with "allow"
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        app = Launcher.startLoggedIn();
        app.step("tap:Skip");
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void personalDataEditedOnTheProfileAreSaved() throws Exception {
        open("USER_PROFILE_EDIT_PERSONAL_DATA_WINDOW");
        type("nameView", "Jan Nowak");
        type("postcodeView", "30-001");
        app.step("tap:editUserDataSaveButton");

        Obj jan = user(Store.SEED_EMAIL);
        assertEquals("Jan Nowak", jan.s("fullName"));
        assertEquals("30-001", jan.s("postalCode"));
        assertEquals("Kraków", jan.o("city").s("name"));
    }

    @Test
    public void aNewTelephoneIsSetAndConfirmedWithTheSmsCode() throws Exception {
        // a user who has no telephone yet, as the app finds on its next start
        user(Store.SEED_EMAIL).with("telephone", null).put("hasConfirmedTelephone", false);
        app.controller.pause().stop().destroy();
        UserSession.instance = null;
        UserSession.currentUser = null;
        app = Launcher.start();
        open("USER_PROFILE_EDIT_LOGIN_DATA_WINDOW");
        type("phoneView", "+48600999888");
        app.step("tap:editPhoneConfirmView");
        assertEquals("EditLoginConfirmPhoneWindow", app.window());
        keys(StandInServer.sentCode("+48600999888"));

        Obj jan = user(Store.SEED_EMAIL);
        assertEquals("+48600999888", jan.s("telephone"));
        assertTrue(jan.b("hasConfirmedTelephone"));
    }

    @Test
    public void thePinIsChangedByTypingItTwice() throws Exception {
        open("SET_USER_PIN_WINDOW");
        keys("5678");
        keys("5678");

        assertTrue(app.screen(), app.screen().contains("Your PIN has been changed"));
        assertEquals("5678", user(Store.SEED_EMAIL).s("_pin"));
    }

    @Test
    public void thePasswordIsChangedAndTheNewOneLogsIn() throws Exception {
        open("CHANGE_PASSWORD_WINDOW");
        type("oldPasswordView", Store.SEED_PASSWORD);
        type("newPasswordView", "NewSecret456");
        type("repeatNewPasswordView", "NewSecret456");
        app.step("tap:changePasswordEndButton");

        assertTrue(app.screen(), app.screen().contains("Your password has been changed"));
        assertEquals("NewSecret456", user(Store.SEED_EMAIL).s("_password"));
    }

    @Test
    public void aTooShortNewPasswordIsRefusedBeforeSending() throws Exception {
        open("CHANGE_PASSWORD_WINDOW");
        type("oldPasswordView", Store.SEED_PASSWORD);
        type("newPasswordView", "short");
        type("repeatNewPasswordView", "short");
        app.step("tap:changePasswordEndButton");

        assertEquals("ChangePasswordWindow", app.window());
        assertTrue(((android.widget.TextView) app.find("errorInfoView")).getText().length() > 0);
        assertEquals(Store.SEED_PASSWORD, user(Store.SEED_EMAIL).s("_password"));
    }

    @Test
    public void theReferralCodeIsCopiedAndShared() throws Exception {
        open("INVITE_FRIEND_WINDOW");
        String code = user(Store.SEED_EMAIL).s("referralCode");
        app.find("Copy").performClick();
        // the note shows for four seconds
        assertEquals(1, ((android.widget.ViewSwitcher) app.find("codeInfoSwitcherView")).getDisplayedChild());
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        app.settle();

        app.step("tap:shareReferralCodeButton");
        Intent chooser = Shadows.shadowOf(app.activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void facebookIsConnectedAndDisconnectedInTheSettings() throws Exception {
        open("SETTINGS_WINDOW");
        app.step("tap:settingsFacebookView");
        facebookAnswers("fb-token-jan", "fb-user-jan");
        assertEquals("fb-user-jan", user(Store.SEED_EMAIL).s("_facebook"));
        assertTrue(((CompoundButton) app.find("settingsFacebookSwitch")).isChecked());

        app.step("tap:settingsFacebookView");
        assertNull(user(Store.SEED_EMAIL).s("_facebook"));
        assertFalse(((CompoundButton) app.find("settingsFacebookSwitch")).isChecked());
    }

    @Test
    public void theSettingsSwitchThePanelAndTheLocalizerAndChangeTheCountry() throws Exception {
        open("SETTINGS_WINDOW");
        app.step("tap:settingsFastAccessPanelView");
        app.step("tap:settingsLocationView");
        Obj jan = user(Store.SEED_EMAIL);
        assertTrue(jan.b("isMobileFastAccessPanelEnabled"));
        assertEquals("ENABLED", jan.s("localizerState"));

        app.step("tap:settingsCountryView");
        tapText("Deutschland");
        assertEquals(2L, user(Store.SEED_EMAIL).l("_currentCountry"));
    }

    @Test
    public void marketingConsentAndAShopsSmsFilterAreSwitched() throws Exception {
        open("NOTIFICATIONS_FILTERS_WINDOW");
        app.step("tap:filtersOffersCheckBox");
        assertTrue(user(Store.SEED_EMAIL).b("hasMarketingOffersViaEmailEnabled"));

        app.step("tap:filterSmsView");
        long disabled = table("filters").stream().filter(f -> "SMS".equals(f.s("socialServiceType")) && !f.b("isEnabled")).count();
        assertEquals(1, disabled);
    }

    @Test
    public void aCardAssignedToAShopIsListedAndDeactivated() throws Exception {
        open("SETTINGS_WINDOW");
        app.step("tap:settingsMyCardsView");
        String card = "Card #" + table("assignments").get(0).s("id");
        assertTrue(app.screen(), app.screen().contains(card));

        app.step("tap:Deactivate");
        confirmDialog();
        assertTrue(table("assignments").isEmpty());
        assertFalse(app.screen(), app.screen().contains(card));
    }

    @Test
    public void aboutAndTheRulesShowTheServersTexts() throws Exception {
        open("ABOUT_WINDOW");
        android.webkit.WebView about = (android.webkit.WebView) app.find("aboutWebView");
        assertTrue(Shadows.shadowOf(about).getLastLoadDataWithBaseURL().data.contains("Loyalty programmes, receipts and shopping lists"));

        open("PRIVACY_POLICY_WINDOW");
        assertEquals("RulesFragment", app.window());
        assertTrue(app.screen(), app.screen().contains("Your data is used to run the programme and is never sold."));
    }

    @Test
    public void theHelpLeadsFromAQuestionToItsAnswer() throws Exception {
        open("HELP_WINDOW");
        tapText("Points");
        tapText("Where did you shop?");
        assertTrue(app.screen(), app.screen().contains("In a partner shop"));
        // the answer's solution opens the window it names
        tapText("In a partner shop");
        assertEquals("AddReceiptWindow", app.window());
    }

    // ---- the host's part and the stand-in's store ----

    /** Opens a window by its deep link, as the system hands a tapon link to the running activity. */
    private void open(String window) throws Exception {
        app.controller.pause();
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tapon://show?window=" + window)));
        app.controller.resume();
        app.settle();
    }

    /** Taps a shown text as a finger does: the touch goes to the nearest clickable view around it, or to the list row. */
    private void tapText(String text) throws Exception {
        View v = app.find(text);
        while (!v.isClickable() && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            v.performClick();
        } else {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        app.settle();
    }

    /** Answers the shown confirmation dialog with its positive button. */
    private void confirmDialog() throws Exception {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a confirmation is asked", dialog);
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        app.settle();
    }

    /** Taps the digits on the app's numeric keyboard. */
    private void keys(String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            app.step("tap:numericKeyboardKey" + c);
        }
    }

    /** Types into a field shown by its id: a plain EditText or the app's HintEditText. */
    private void type(String id, String text) throws Exception {
        View v = app.find(id);
        if (v instanceof HintEditText) {
            ((HintEditText) v).setText(text);
        } else {
            ((EditText) v).setText(text);
        }
        app.settle();
    }

    /** The Facebook app's answer to the log-in the app asked for: a token for that Facebook user. */
    private void facebookAnswers(String token, String facebookUserId) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(app.activity);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertNotNull("the app asks Facebook to log in", asked);
        LoginClient.Request request = asked.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), facebookUserId, request.getPermissions(), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        Intent answer = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, answer);
        app.settle();
    }

    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<Obj> table(String name) throws Exception {
        Field f = StandInServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(null);
        Method t = store.getClass().getDeclaredMethod("t", String.class);
        t.setAccessible(true);
        synchronized (store) {
            return new ArrayList<>((List<Obj>) t.invoke(store, name));
        }
    }

    private static Obj user(String email) throws Exception {
        for (Obj u : table("users")) {
            if (email.equals(u.s("email"))) {
                return u;
            }
        }
        return null;
    }
}
