/*
 * Drives one signed-in user through UserSession the way the app does: set the session id, fill the
 * profile from account and levels JSON, save, then read it back in a fresh session and clear it.
 * The static UserSession.currentUser is set to null before each new UserSession, so that instance
 * has to load from the stored preferences instead of reusing the user held in memory.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.model.UserProfile;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSessionTest {

    /**
     * As the app does it: login stores the session id, Account/getInformation and Levels/getAll fill the profile
     * and save it; a new process reads it back from the preferences; logging out clears it.
     */
    @Test
    public void theSignedInUserSurvivesARestartUntilTheSessionIsCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Starts from no cached user, so the first session is empty and not logged in.
        UserSession.currentUser = null;
        UserSession session = new UserSession(context);
        assertFalse(session.isLoggedIn());

        session.setSessionId("token-1");
        session.getUserProfile().parseFromJson(obj("id", 17, "email", "jan.kowalski@example.com", "fullName", "Jan Kowalski",
                "telephone", "+48600100200", "birthDate", "1990-05-17", "postalCode", "00-001", "points", 150,
                "gender", "FEMALE", "localizerState", "ENABLED", "hasPin", true, "fastAccessPanelState", 1,
                "latitude", 52.23, "longitude", 21.01,
                "city", obj("id", 1, "name", "Warszawa"), "country", obj("id", 1, "name", "Polska"),
                "social", obj("facebook", obj("isConnected", true)),
                "avatar", obj("url", "https://files.example/File/show/5", "fileId", 5),
                "qrCode", obj("id", 6, "url", "https://files.example/File/show/6"),
                "inviter", obj("email", "anna@example.com"),
                "currency", obj("code", "PLN", "symbol", "zł", "numberToBasic", 100)));
        // Two statuses with point ranges 0 to 99 and 100 to 499; findStatusForPoints below picks
        // the one whose range holds the user's points.
        session.getUserProfile().parseStatuses(new JSONArray()
                .put(obj("id", 1, "name", "Standard", "type", "standard", "min", 0, "max", 99))
                .put(obj("id", 2, "name", "Silver", "type", "silver", "min", 100, "max", 499)));
        session.save();
        // a second login while signed in keeps the signed-in user
        session.setSessionId("token-2");

        UserSession.currentUser = null;
        UserProfile user = new UserSession(context).getUserProfile();
        // The reloaded profile holds the saved token, not the later one.
        assertEquals("token-1", user.sessionId);
        assertEquals(17, user.id);
        assertEquals("jan.kowalski@example.com", user.email);
        assertEquals("Jan Kowalski", user.fullName);
        assertEquals("+48600100200", user.telephone);
        assertEquals(150, user.points);
        // Names from the JSON come back as codes: the gender name is expected as 2 and the
        // localizer state name as 1.
        assertEquals(2, user.gender);
        assertEquals(1, user.localizerState);
        assertTrue(user.hasPin);
        assertTrue(user.hasValidDetails());
        // Enabled because fastAccessPanelState was 1.
        assertTrue(user.isFastAccessPanelEnabled());
        // The day of month is taken from the birthDate string.
        assertEquals(17, user.getBirthDateCalendar().get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals(52.23, user.latitude, 0);
        assertEquals("Warszawa", user.city.name);
        assertEquals("Polska", user.getCountryName());
        assertTrue(user.social.connected);
        assertEquals("https://files.example/File/show/5", user.avatar.url);
        assertEquals("https://files.example/File/show/6", user.qrCode.url);
        assertEquals("anna@example.com", user.inviter.email);
        assertEquals("PLN", user.currency.code);
        // 150 points lie in the range 100 to 499, so Silver is picked rather than Standard.
        assertEquals("Silver", user.findStatusForPoints().name);

        // Cleared through a separate instance, so clear must act on the stored session, not only
        // on one object's fields.
        new UserSession(context).clear();
        UserSession.currentUser = null;
        UserSession after = new UserSession(context);
        assertFalse(after.isLoggedIn());
        assertNull(after.getAccessToken());
    }

    /**
     * Builds a JSONObject from alternating keys and values; each key must be a String, and an odd
     * count of arguments throws ArrayIndexOutOfBoundsException on the last key.
     */
    static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }
}
