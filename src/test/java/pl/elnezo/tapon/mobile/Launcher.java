package pl.elnezo.tapon.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.camera.UserSession;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import server.StandInServer;
import server.Store;

/**
 * The host's part of the start: Android's launcher under Robolectric. It starts the server stand-in, opens the
 * activity that the manifest's launcher intent names, runs the main looper while the app works, and reads the
 * screen back: its visible texts, the current window and a PNG screenshot. Steps use the app as a person would.
 */
public class Launcher {
    public ActivityController<? extends Activity> controller;
    public Activity activity;
    private int screenshots;

    public static Launcher start() throws Exception {
        // a new process: no session cached in memory from an earlier start
        UserSession.instance = null;
        UserSession.currentUser = null;
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch.getComponent();
        Launcher launcher = new Launcher();
        launcher.controller = Robolectric.buildActivity(
                Class.forName(component.getClassName()).asSubclass(Activity.class), launch).setup();
        launcher.activity = launcher.controller.get();
        launcher.settle();
        return launcher;
    }

    /** Starts the app and logs the seed user in through the login screen, up to the home screen. */
    public static Launcher startLoggedIn() throws Exception {
        Launcher launcher = start();
        launcher.logIn(Store.SEED_PASSWORD);
        launcher.step("tap:Cancel");
        return launcher;
    }

    /** Logs the seed user in with the given password through the login chooser and the login screen. */
    public void logIn(String password) throws Exception {
        step("tap:Log in");
        step("type:loginView=" + Store.SEED_EMAIL);
        step("type:passwordView=" + password);
        step("tap:loginButton");
    }

    public void stop() {
        controller.pause().stop().destroy();
        StandInServer.stop();
    }

    /** Lets the main looper, the app's timers and its background requests run until the screen is quiet. */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
    }

    /**
     * Runs one step: tap:TEXT_OR_ID, hold:TEXT_OR_ID (a long press), type:ID_OR_HINT=TEXT, keys:DIGITS (on the app's
     * numeric keyboard), menu:TITLE (an item of the action bar's menu), back, wait:SECONDS, link:URI or share:FILE.
     */
    public void step(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "tap":
                tap(find(arg));
                break;
            case "hold":
                View held = find(arg);
                while (!held.isLongClickable() && held.getParent() instanceof View) {
                    held = (View) held.getParent();
                }
                held.performLongClick();
                break;
            case "type":
                int eq = arg.indexOf('=');
                View field = find(arg.substring(0, eq));
                if (field instanceof HintEditText) {
                    ((HintEditText) field).setText(arg.substring(eq + 1));
                } else {
                    editText(field).setText(arg.substring(eq + 1));
                }
                break;
            case "keys":
                for (char c : arg.toCharArray()) {
                    step("tap:numericKeyboardKey" + c);
                }
                return;
            case "menu":
                step("tap:actionBarMenuButton");
                pick(arg);
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "wait":
                for (int i = 0; i < Integer.parseInt(arg) * 4; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                    Thread.sleep(25);
                }
                break;
            case "link":
                deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
                break;
            case "share":
                Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                deliver(send);
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + step);
        }
        settle();
    }

    /**
     * A finger's tap on a shown view: the nearest view around it that takes taps gets it, or, in a list whose rows
     * take no taps themselves, the list gets the tap on that row.
     */
    private static void tap(View v) {
        while (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View
                && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    /** The edit text of a field: the field itself, or the first one inside a field's layout (an underlined field), or null. */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the item with that title in the action bar's open menu. */
    private void pick(String title) {
        Menu menu = ((MainActivity) activity).actionBar.popupMenu.getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                return;
            }
            titles.append(menu.getItem(i).getTitle()).append("; ");
        }
        throw new AssertionError("The menu has no " + title + ": " + titles + "\n" + screen());
    }

    /** Answers the shown confirmation dialog with its positive button. */
    public void confirmDialog() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            throw new AssertionError("No confirmation is asked\n" + screen());
        }
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle();
    }

    /** The Facebook app's answer to the log-in the app asked for: a token for that Facebook user. */
    public void facebookAnswers(String token, String facebookUserId) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        if (asked == null) {
            throw new AssertionError("The app asks Facebook for no log-in\n" + screen());
        }
        LoginClient.Request request = asked.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), facebookUserId, request.getPermissions(), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        Intent answer = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, answer);
        settle();
    }

    /** An intent for the running activity, as Android delivers it to a singleTask activity: paused, new intent, resumed. */
    public void deliver(Intent intent) {
        controller.pause();
        controller.newIntent(intent);
        controller.resume();
    }

    /** The shown view whose text, hint or id name is the given one: on the activity's screen, else in a shown dialog. */
    public View find(String what) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        StringBuilder dialogs = new StringBuilder();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                roots.add(shown.get(i).getWindow().getDecorView());
            }
        }
        for (View root : roots) {
            for (View v : shownViews(root)) {
                if (v instanceof TextView && (what.contentEquals(((TextView) v).getText())
                        || what.contentEquals(String.valueOf(((TextView) v).getHint())))) {
                    return v;
                }
                if (v.getId() > 0 && what.equals(idName(v))) {
                    return v;
                }
                if (root != roots.get(0) && v instanceof TextView) {
                    dialogs.append("  ").append(((TextView) v).getText()).append(v.getId() > 0 ? " #" + idName(v) : "").append('\n');
                }
            }
        }
        throw new AssertionError("Nothing shown is called " + what + "\n" + screen() + (dialogs.length() > 0 ? "dialogs:\n" + dialogs : ""));
    }

    /** The current window and the texts shown, top to bottom. */
    public String screen() {
        StringBuilder out = new StringBuilder("window: ").append(window()).append('\n');
        for (View v : shownViews(activity.getWindow().getDecorView())) {
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
                if (text != null && text.length() > 0) {
                    out.append(v instanceof EditText ? "  [" + idName(v) + "] " : "  ").append(text).append('\n');
                }
            }
        }
        return out.toString();
    }

    /** Whether the screen shows the text (the app spaces amounts from their currency with no-break spaces). */
    public boolean shows(String text) {
        return screen().replace('\u00a0', ' ').contains(text);
    }

    /** The class name of MainActivity's current window, or "none". */
    public String window() {
        Object window = activity instanceof MainActivity ? ((MainActivity) activity).currentWindow : null;
        return window == null ? "none" : window.getClass().getSimpleName();
    }

    /** Draws the screen into target/screen-N.png and returns the file. */
    public File screenshot() throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + (++screenshots) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The id name of the view, or its id as a number. */
    public static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }

    /** The view and the views inside it that are shown, outer before inner. */
    public static List<View> shownViews(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View v, List<View> views) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), views);
            }
        }
    }
}
