/*
 * Keeps the logged-in UserProfile in a static field backed by SharedPreferences, where it is
 * stored as JSON under one key. Instance methods go through the static loadCurrentUser, which
 * fills the static cache from preferences when it is empty, and storeUser, which writes or removes
 * the stored JSON. Because currentUser is static, every UserSession shares one user, and clear
 * must run before setSessionId can install a different one.
 */
package app.camera;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.UserProfile;

public class UserSession {
    public static UserSession instance;

    public Context context;
    public static UserProfile currentUser;

    public String getAccessToken() {
        if (loadCurrentUser(context) != null)
            return loadCurrentUser(context).sessionId;
        else
            return null;
    }

    public boolean isLoggedIn() {
        return loadCurrentUser(context) != null;
    }

    public UserProfile getUserProfile() {
        return loadCurrentUser(context);
    }

    public UserSession(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        } else {
            // Only the application context is kept, so no activity passed in is held by the
            // session.
            this.context = context.getApplicationContext();
        }
    }

    public static UserSession getInstance(Context context) {
        // Created lazily once; later calls ignore their context argument.
        if (instance == null) {
            instance = new UserSession(context);
        }
        return instance;
    }

    public void clear() {
        Context context = this.context;
        currentUser = null;
        storeUser(context, null);
    }

    public void save()
    {
        storeUser(this.context,  currentUser);
    }

    public void setSessionId(String  sessionId)
    {
        Context context = this.context;
        // An existing user is never replaced. Call clear first to switch sessions.
        if (loadCurrentUser(context) == null)
        {
            UserSession.currentUser = new UserProfile(sessionId);
            storeUser(context, UserSession.currentUser);
        }
    }

    public static boolean storeUser(Context context, UserProfile user)
    {
        if(context == null) return false;
        SharedPreferences prefs = context.getSharedPreferences("PrefsFile", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (user != null)
        {
            // Save shared properties
            editor.putString("currentUserInstanceV3",  user.toJson().toString());
        }
        else
            editor.remove("currentUserInstanceV3");
        // commit writes synchronously before returning. false is returned only for a null context,
        // never for a failed commit.
        editor.commit();
        return true;
    }

    public static UserProfile loadCurrentUser(Context context )
    {
        // The loaded user is cached and only read from the preferences once.
        if (currentUser == null) {
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("PrefsFile", android.content.Context.MODE_PRIVATE);
                String instance = prefs.getString("currentUserInstanceV3", null);
                // With no stored value or with malformed JSON the cache stays null, so preferences
                // are read again on the next call.
                if (instance != null) {
                    try {
                        UserSession.currentUser = new UserProfile(new JSONObject(instance));

                    } catch (JSONException e) {
                        UserSession.currentUser = null;
                        e.getMessage();
                    }
                }
            }
        }
        return UserSession.currentUser;
    }
}
