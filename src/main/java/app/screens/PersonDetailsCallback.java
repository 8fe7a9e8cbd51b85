/*
 * Handles the response that loads the user's personal details into EditUserDataWindow. Every
 * outcome first re-enables the form. A JSON reply fills in the gender radio, the name and the
 * birth date. A failure can restart a login-session step, depending on the error and on canRetry.
 */
package app.screens;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

import pl.elnezo.tapon.mobile.views.widgets.HintEditText;

public class PersonDetailsCallback extends OwnedResponseHandler {

    public final EditUserDataWindow screen;
    /**
     * When false, the recoverable errors show the server message instead of restarting a session
     * step.
     */
    public final boolean canRetry;

    public PersonDetailsCallback(final EditUserDataWindow screen, final BaseLocationFragment owner, final boolean canRetry) {
        super(owner);
        this.screen = screen;
        this.canRetry = canRetry;
    }

    @Override
    public void onProgress(int percentage) {
        EditUserDataWindow.enableForm(screen);
    }

    @Override
    public void onFinished(ApiResult result) {
        EditUserDataWindow.enableForm(screen);

        final JSONObject jsonObject = result.getJsonObject();

        if (jsonObject != null) {
            // Missing keys fall back to an empty name and date, and to "UNKNOWN" for the gender.
            final String name = JsonUtils.optStringOrDefault(jsonObject, "fullName", "");
            final String date = JsonUtils.optStringOrDefault(jsonObject, "birthDate", "");
            final String gender = JsonUtils.optStringOrDefault(jsonObject, "gender", "UNKNOWN");

            final int genderValue = EnumTables.parseGender(gender);
            screen.selectGender(screen.genderToRadioId(genderValue));
            screen.nameInput.setText(name);

            final HintEditText dateInput = screen.dateInput;
            // The birth date must be yyyy-MM-dd. Example: "1990-05-17" parses to a Calendar, while
            // "" throws, leaving calendar null, and null is what formatDisplayDate receives.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar calendar = null;
            try {
                final Date parsed = format.parse(date);
                calendar = Calendar.getInstance();
                calendar.setTime(parsed);
            } catch (Exception ignored) {
            }
            dateInput.setText(screen.formatDisplayDate(calendar));
        }
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        EditUserDataWindow.enableForm(screen);

        // A known error with retry allowed triggers a token refresh and counts as handled.
        if (isKnownError(exception) && canRetry) {
            screen.loginSession.startSetAccessToken();
            return true;
        }

        int errorCode = EnumTables.toZeroBased(getErrorCode(exception));

        // Both listed codes return true whether or not retry is allowed; only the action taken
        // changes.
        switch (errorCode) {
            case 21:
                if (canRetry) {
                    screen.loginSession.startConnect();
                } else {
                    screen.showErrorMessage(exception.getMessage());
                }
                return true;
            case 111:
                if (canRetry) {
                    screen.loginSession.startSetAccessToken();
                } else {
                    screen.showErrorMessage(exception.getMessage());
                }
                return true;
            default:
                return (Object) this instanceof NearbyPlacesCallback;
        }
    }

}
