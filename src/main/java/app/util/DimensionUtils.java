package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Static helpers for screen sizes, the soft keyboard, dialogs, HTML text, dates, plural forms,
 * distances and hashes.
 */
public class DimensionUtils {

    /**
     * Converts density-independent pixels to pixels with the screen's density, rounded to the
     * nearest pixel.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Hides the soft keyboard opened for the view's window. A null context or view does nothing.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Format for whole numbers such as points, with groups of three digits.
     */
    public static NumberFormat getNumberFormat() {
        return NumberFormatter.createNumberFormat();
    }

    /**
     * Polish plural form of a count, as a 1-based NumberStringFormat entry: 1 for zero, 2 for
     * one, 3 for the few form (2-4, 22-24, ... but not 12-14) and 4 for every other count.
     */
    public static int pluralForm(int count) {
        int n = Math.abs(count);
        if (n == 0) {
            return 1;
        }
        if (n == 1) {
            return 2;
        }
        int lastDigit = n % 10;
        int lastTwoDigits = n % 100;
        if (lastDigit >= 2 && lastDigit <= 4 && (lastTwoDigits < 12 || lastTwoDigits > 14)) {
            return 3;
        }
        return 4;
    }

    /**
     * Parses HTML into styled text. A null string gives an empty text.
     */
    public static CharSequence fromHtml(String html) {
        return fromHtml(html, null, null);
    }

    public static CharSequence fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        if (html == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
        }
        return Html.fromHtml(html, imageGetter, tagHandler);
    }

    /**
     * Parses HTML into styled text. Images whose source is a drawable resource id are loaded
     * from the given resources; other images are left out.
     */
    public static CharSequence fromHtml(final Resources resources, String html) {
        return fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                try {
                    Drawable drawable = resources.getDrawable(Integer.parseInt(source), null);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                } catch (Exception e) {
                    return null;
                }
            }
        }, null);
    }

    /**
     * Parses a yyyy-MM-dd date; anything after the date, such as a time, is ignored. Returns null
     * for null or unparsable text.
     */
    public static Calendar parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        Date date = format.parse(text, new ParsePosition(0));
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Writes the RGB part of a colour as #RRGGBB, for use in HTML.
     */
    public static String toHexColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * Distance in metres between two points, or NaN if any coordinate is NaN.
     */
    public static double distance(double longitude1, double latitude1, double longitude2, double latitude2) {
        if (Double.isNaN(longitude1) || Double.isNaN(latitude1) || Double.isNaN(longitude2) || Double.isNaN(latitude2)) {
            return Double.NaN;
        }
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }

    /**
     * Shows a dialog with a title and a message and no buttons. It cannot be cancelled until the
     * caller allows it, and the caller dismisses it.
     */
    public static AlertDialog showMessageDialog(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        return builder.show();
    }

    /**
     * Shows a dialog with a title, a message and one button.
     */
    public static AlertDialog showMessageDialog(Activity activity, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, listener);
        return builder.show();
    }

    /**
     * Shows a question with a confirm button and a cancel button.
     */
    public static AlertDialog showConfirmDialog(Activity activity, String title, String message, String confirmText, DialogInterface.OnClickListener confirmListener, String cancelText, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(fromHtml(message));
        builder.setPositiveButton(confirmText, confirmListener);
        builder.setNegativeButton(cancelText, cancelListener);
        return builder.show();
    }

    /**
     * MD5 of the text as lower-case hex.
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the file's contents as lower-case hex.
     */
    public static String hashFile(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * XORs the data with the key's UTF-8 bytes, repeating the key as needed.
     */
    public static byte[] encrypt(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }

    /**
     * The app's version name, or "" if it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether a service of the given class is running.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the view can scroll further in the direction (negative: up, positive: down).
     */
    public static boolean canScrollList(View view, int direction) {
        return view != null && view.canScrollVertically(direction);
    }

    /**
     * Cleans a product name for display: trims it and collapses runs of whitespace to one space.
     */
    public static CharSequence filterText(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().replaceAll("\\s+", " ");
    }

    /**
     * The first phone number in the text as a tel: URI, or null if there is none.
     */
    public static String findPhoneNumber(Activity activity, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = Patterns.PHONE.matcher(text);
        if (matcher.find()) {
            return "tel:" + matcher.group().replaceAll("[^0-9+]", "");
        }
        return null;
    }

    /**
     * Whether an app that recognises speech is installed.
     */
    public static boolean isVoiceSearchAvailable(Context context) {
        List<?> activities = context.getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        return activities != null && !activities.isEmpty();
    }
}
