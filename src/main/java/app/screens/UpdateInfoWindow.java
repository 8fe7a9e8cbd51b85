/*
 * Tells the user that a newer app version exists and sends them to the store listing.
 * isUpdateAvailable compares the last known update version, which getLastKnownVersionInfo reads
 * from preferences, with the installed versionName. VersionNumber parses a version into major,
 * minor, patch and suffix, and compareVersions orders versions by the three numbers only. The
 * window shows the passed description over a confetti background whose vertical progress follows
 * scrolling. Its image scales in each time the window becomes visible, and either button closes
 * the window.
 */
package app.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.model.ActionBarConfig;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;

public class UpdateInfoWindow extends BaseLocationFragment {
    public View updateImageView;

    /**
     * Returns true only when both versions are non-empty and the stored one is higher. For
     * example, stored "2.4.0" against installed "2.3.9" gives minor 4 > 3, so compareVersions
     * returns 1 and the result is true.
     */
    public static boolean isUpdateAvailable(Context context, String lastKnownUpdateVersion) {
        final PackageManager manager = context.getPackageManager();
        PackageInfo info = null;

        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0
            );
        } catch (PackageManager.NameNotFoundException e) {

        }

        String version = null;
        if (info != null) {
            version = info.versionName;
        }

        if (!TextUtils.isEmpty(lastKnownUpdateVersion) && !TextUtils.isEmpty(version) && compareVersions(lastKnownUpdateVersion, version) > 0) {
            return true;
        }

        return false;
    }

    public static class VersionNumber {
        public int major;
        public int minor;
        public int patch;
        public String suffix;

        public VersionNumber(String str) {
            final String[] chunks = str.split("\\.");
            //major
            major = chunks.length > 0 ? parseNumber(chunks[0]) : 0;
            //minor
            minor = chunks.length > 1 ? parseNumber(chunks[1]) : 0;
            //patch
            int idx;
            // A hyphen is looked for only in the third chunk. "1.2.3-beta" gives patch 3 and
            // suffix "beta", while "1-rc.2" gives major 0 because "1-rc" fails to parse.
            if (chunks.length > 2 && (idx = chunks[2].indexOf("-")) != -1) {
                patch = parseNumber(chunks[2].substring(0, idx));
                // idx is always below the length here, so "1.2.3-" gives an empty suffix, not
                // null.
                suffix = (idx < chunks[2].length()) ? chunks[2].substring(idx + 1) : null;
            } else {
                patch = chunks.length > 2 ? parseNumber(chunks[2]) : 0;
                suffix = null;
            }
        }

        @Override
        public String toString() {
            return "" + major + "." + minor + "." + patch + (suffix != null ? "-" + suffix : "");
        }

        /**
         * Any chunk that fails to parse, such as "" or "3a", counts as 0 after its stack trace is
         * printed.
         */
        public final int parseNumber(final String str) {
            try {
                return Integer.valueOf(str);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Returns 1 when the first version is higher, -1 when it is lower and 0 otherwise. Suffixes
     * are ignored, so "1.2.3-a" against "1.2.3-b" gives 0, and "1.02" against "1.2" gives 0 as
     * well.
     */
    public static int compareVersions(String currentVersion, String previousVersion) {
        if (currentVersion.equals(previousVersion)) {
            return 0;
        }

        VersionNumber vnCurrent = new VersionNumber(currentVersion);
        VersionNumber vnPrevious = new VersionNumber(previousVersion);

        if (vnCurrent.major > vnPrevious.major) {
            return 1;
        } else if (vnCurrent.major < vnPrevious.major) {
            return -1;
        }

        if (vnCurrent.minor > vnPrevious.minor) {
            return 1;
        } else if (vnCurrent.minor < vnPrevious.minor) {
            return -1;
        }
        if (vnCurrent.patch > vnPrevious.patch) {
            return 1;
        } else if (vnCurrent.patch < vnPrevious.patch) {
            return -1;
        }

        return 0;
    }

    public static String getLastKnownVersionInfo(Context context) {
        if (context == null) {
            return null;
        }
        // Reads the "updateLastVersionInfo" key from the private "PrefsFile" preferences; the
        // result is null when the key was never stored.
        SharedPreferences pref = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        return pref.getString("updateLastVersionInfo", null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_update_info;
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        final View confirmUpdateView = view.findViewById(R.id.confirmUpdateView);
        final View cancelUpdateView = view.findViewById(R.id.cancelUpdateView);
        updateImageView = view.findViewById(R.id.updateImageView);
        final NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        final TextView contentView = (TextView) view.findViewById(R.id.updateDescriptionView);
        String version = "", description = "";

        final Bundle extrasBundle = getArguments();
        if (extrasBundle != null) {
            description = extrasBundle.getString("description");
            version = extrasBundle.getString("version");
        }
        if (TextUtils.isEmpty(version)) {
        }
        if (!TextUtils.isEmpty(description)) {
            contentView.setText(description);
        }

        scrollView.setBackground(new ConfettiDrawable(20, 776734L, 0.2f, 0.0f, 1.0f));
        // The image starts at scale 0 so that onUserVisible can grow it to full size.
        updateImageView.setScaleX(0);
        updateImageView.setScaleY(0);

        confirmUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open google play
                UpdateInfoWindow.openStoreListing(getMainActivity());
                // The window is closed right after the store is opened.
                getMainActivity().popWindow();
            }
        });

        cancelUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().popWindow();
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.getBackground() instanceof ConfettiDrawable) {
                    ConfettiDrawable drawable = (ConfettiDrawable) v.getBackground();
                    // Progress falls from 1 at the top to 0 at 4000 dp of scroll and is clamped to
                    // [0, 1]. For example, scrolling half that distance gives 0.5, and anything
                    // beyond it gives 0.
                    final float ySpeed = 1.0f - ((float) scrollY / (float) DimensionUtils.dpToPx(4000));
                    drawable.setYProgress(Math.min(Math.max(0.0f, ySpeed), 1.0f));
                }
            }
        });
    }

    @Override
    public boolean supportsActionBar() {
        return true;
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onUserVisible() {
        if (this.updateImageView != null) {
            // Grows the image to full size over 400 ms after a 200 ms delay, with an overshoot.
            this.updateImageView.animate().scaleX(1).scaleY(1).setInterpolator(new OvershootInterpolator()).setDuration(400)
                    .setStartDelay(200).start();
        }
    }

    /**
     * Tries the market: scheme first and falls back to the web listing when no activity handles
     * it; an exception from the fallback start is not caught.
     */
    public static void openStoreListing(final Context context) {
        final String packageName = context.getPackageName();
        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName))
            );
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
            );
        }
    }

    {
        // Instance initializer: sets the title and a background alpha of 0 for the action bar of
        // every instance.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.setDefaultTextStyle();
        builder.setDefaultColors();

        builder.style.titleResId = R.string.window_update_info_title;
        builder.style.barBackgroundAlpha = 0;

        layoutFlags = builder.build();
    }
}
