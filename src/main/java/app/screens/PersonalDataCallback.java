/*
 * Fills SetPinUserDataFragment with the user's stored personal data and decides retries when the
 * request fails. Each callback first calls onRequestDone. A finished result with a JSON object
 * sets the gender radio, the name field and the birth-date field. Failures can restart the connect
 * or access-token step of the fragment's requestLoader when allowRetry is set.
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

public class PersonalDataCallback extends OwnedResponseHandler {
    /**
     * Chosen by the caller. When true, the handled errors restart a requestLoader step; when
     * false, ordinals 21 and 111 are shown through showError instead.
     */
    public final boolean allowRetry;
    public final SetPinUserDataFragment fragment;

    public PersonalDataCallback(SetPinUserDataFragment fragment, BaseLocationFragment owner, boolean allowRetry) {
        super(owner);
        this.fragment = fragment;
        this.allowRetry = allowRetry;
    }

    @Override
    public void onFinished(ApiResult result) {
        SetPinUserDataFragment.onRequestDone(this.fragment);
        JSONObject object = result.getJsonObject();
        if (object != null) {
            // Missing fields fall back to an empty name and date and to the UNKNOWN gender.
            // parseGender maps that gender to the value used by genderToRadioId.
            String userName = JsonUtils.optStringOrDefault(object, "fullName", "");
            String birthDate = JsonUtils.optStringOrDefault(object, "birthDate", "");
            String gender = JsonUtils.optStringOrDefault(object, "gender", "UNKNOWN");
            int genderValue = EnumTables.parseGender(gender);
            SetPinUserDataFragment fragment = this.fragment;
            fragment.selectRadio(fragment.genderToRadioId(genderValue));
            this.fragment.nameInput.setText(userName);
            HintEditText dateInput = this.fragment.dateInput;
            // The birth date is read as year-month-day, for example 1990-04-12. An empty or
            // malformed value makes parse throw; the exception is ignored and calendar stays null,
            // so formatDate receives null.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar calendar = null;
            try {
                Date dob = format.parse(birthDate);
                calendar = Calendar.getInstance();
                calendar.setTime(dob);
            } catch (Exception ignored) {
            }
            dateInput.setText(this.fragment.formatDate(calendar));
        }
    }

    @Override
    public void onProgress(int progress) {
        SetPinUserDataFragment.onRequestDone(this.fragment);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        SetPinUserDataFragment.onRequestDone(this.fragment);
        // Known errors are retried only when allowRetry is set; otherwise they fall through
        // to the ordinal checks.
        if (isKnownError(error) && this.allowRetry) {
            this.fragment.requestLoader.startSetAccessToken();
            return true;
        }
        // ordinal of the error code reported by the server
        int ordinal = EnumTables.toZeroBased(getErrorCode(error));
        // Ordinals 21 and 111 always return true. With allowRetry they restart the Facebook login
        // (startConnect for 21, startSetAccessToken for 111); without it they show the error
        // message.
        if (ordinal != 21) {
            if (ordinal != 111) {
                return (Object) this instanceof NearbyPlacesCallback;
            }
            if (this.allowRetry) {
                this.fragment.requestLoader.startSetAccessToken();
            } else {
                this.fragment.showError(error.getMessage());
            }
            return true;
        }
        if (this.allowRetry) {
            this.fragment.requestLoader.startConnect();
        } else {
            this.fragment.showError(error.getMessage());
        }
        return true;
    }
}
