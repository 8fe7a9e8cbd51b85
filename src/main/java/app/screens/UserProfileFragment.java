/*
 * Read-only view of the signed-in user's profile. onCreateView inflates the layout and fills the
 * text fields from the session's UserProfile, using "-" for any missing value. It also picks a
 * tinted gender icon. The edit-login and Facebook buttons are visible only while something is
 * still unconfirmed or unconnected. Click listeners for both edit buttons and the Facebook button
 * are attached only when a profile exists; with no profile the scroll view is hidden.
 */
package app.screens;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.data.EnumTables;
import app.model.UserProfile;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class UserProfileFragment extends Fragment {

    public ProfileListener listener;
    public TextView genderView;
    public TextView dataView;
    public TextView phoneView;
    public TextView emailView;
    public TextView nameView;
    public TextView countryView;
    public TextView postcodeView;
    public View editLoginView;
    public View editUserView;
    public View scrollView;
    public View facebookButton;
    public View progressBar;
    public Drawable maleIcon;
    public Drawable femaleIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile_data, container, false);
        scrollView = view.findViewById(R.id.mainScrollView);
        progressBar = view.findViewById(R.id.windowProgressBar);
        emailView = (TextView) view.findViewById(R.id.userProfileEmailView);
        phoneView = (TextView) view.findViewById(R.id.userProfilePhoneView);
        genderView = (TextView) view.findViewById(R.id.userProfileGenderView);
        dataView = (TextView) view.findViewById(R.id.userProfileDataView);
        nameView = (TextView) view.findViewById(R.id.userProfileNameView);
        countryView = (TextView) view.findViewById(R.id.userProfileCountryView);
        postcodeView = (TextView) view.findViewById(R.id.userProfilePostcodeView);
        editLoginView = view.findViewById(R.id.userProfileEditLoginDataView);
        editUserView = view.findViewById(R.id.userProfileEditUserDataView);
        facebookButton = view.findViewById(R.id.connectFacebookButton);
        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_man_black_24dp, null);
        maleIcon = icon;
        // Both icons are tinted with a fixed color using SRC_IN, which keeps each icon's shape and
        // replaces its color.
        if(maleIcon != null) maleIcon.setColorFilter(-10459713, PorterDuff.Mode.SRC_IN);
        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_female_black_24dp, null);
        femaleIcon = icon;
        if(femaleIcon != null) femaleIcon.setColorFilter(-681827, PorterDuff.Mode.SRC_IN);
        // getActivity is cast only when it is a MainActivity; its session supplies the profile
        // shown.
        MainActivity mainActivity = getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
        UserProfile userProfile = mainActivity.session.getUserProfile();
        if(userProfile != null) {
            // sex - 0 - male, 1 - female, 2 - different
            String sexData = "";
            String birthData = "";
            // toZeroBased maps the stored gender to an index: 0 male, 1 female, 2 different. Any
            // other index leaves sexData empty, which is displayed as "-".
            switch(EnumTables.toZeroBased(userProfile.gender)) {
                case 0: sexData = getString(R.string.window_user_profile_male);break;
                case 1: sexData = getString(R.string.window_user_profile_female);break;
                case 2: sexData = getString(R.string.window_user_profile_different);break;
            }
            Calendar cal = userProfile.getBirthDateCalendar();
            if(cal != null) {
                // Shows a two-digit day and month and a four-digit year separated by dots, using
                // the device's default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                birthData = sdf.format(cal.getTime());
            }
            // Each field falls back to "-" when its value is null or empty, so no field is left
            // blank.
            emailView.setText(TextUtils.isEmpty(userProfile.email) ? "-" : userProfile.email);
            phoneView.setText(TextUtils.isEmpty(userProfile.telephone) ? "-" : userProfile.telephone);
            genderView.setText(TextUtils.isEmpty(sexData) ? "-" : sexData);
            dataView.setText(TextUtils.isEmpty(birthData) ? "-" : birthData);
            nameView.setText(TextUtils.isEmpty(userProfile.fullName) ? "-" : userProfile.fullName);
            countryView.setText(TextUtils.isEmpty(userProfile.getCountryName()) ? "-" : userProfile.getCountryName());
            postcodeView.setText(TextUtils.isEmpty(userProfile.postalCode) ? "-" : userProfile.postalCode);
            // Icons are set only for indexes 0 and 1; the default branch clears any drawable,
            // which covers "different" and unknown values.
            switch(EnumTables.toZeroBased(userProfile.gender)) {
                case 0: genderView.setCompoundDrawablesWithIntrinsicBounds(maleIcon, null, null, null);break;
                case 1: genderView.setCompoundDrawablesWithIntrinsicBounds(femaleIcon, null, null, null);break;
                default: genderView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);break;
            }
            // The login-data edit entry stays visible until both the email and the telephone are
            // confirmed.
            if(userProfile.hasConfirmedEmail && userProfile.hasConfirmedTelephone) {
                editLoginView.setVisibility(View.GONE);
            } else {
                editLoginView.setVisibility(View.VISIBLE);
            }
            editLoginView.setOnClickListener(new EditLoginDataClickListener(this));
            editUserView.setOnClickListener(new CloseClickListener(this));
            // The Facebook button is hidden once the profile's social account is connected.
            if(userProfile.social.connected) {
                facebookButton.setVisibility(View.GONE);
            } else {
                facebookButton.setVisibility(View.VISIBLE);
            }
            facebookButton.setOnClickListener(new ButtonClickListener(this));
        } else {
            // Without a profile, the content is hidden and no click listeners are attached.
            scrollView.setVisibility(View.INVISIBLE);
        }
       return view;
    }

    public interface ProfileListener {

    }
}
