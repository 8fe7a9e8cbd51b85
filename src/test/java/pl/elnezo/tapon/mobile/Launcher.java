package pl.elnezo.tapon.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.camera.UserSession;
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

    /** Runs one step: tap:TEXT_OR_ID, type:ID_OR_HINT=TEXT, back, wait:SECONDS, link:URI or share:FILE. */
    public void step(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "tap":
                find(arg).performClick();
                break;
            case "type":
                int eq = arg.indexOf('=');
                ((EditText) find(arg.substring(0, eq))).setText(arg.substring(eq + 1));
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

    /** An intent for the running activity, as Android delivers it to a singleTask activity: paused, new intent, resumed. */
    private void deliver(Intent intent) {
        controller.pause();
        controller.newIntent(intent);
        controller.resume();
    }

    /** The shown view whose text, hint or id name is the given one. */
    public View find(String what) {
        for (View v : shownViews(activity.getWindow().getDecorView())) {
            if (v instanceof TextView && (what.contentEquals(((TextView) v).getText())
                    || what.contentEquals(String.valueOf(((TextView) v).getHint())))) {
                return v;
            }
            if (v.getId() > 0 && what.equals(idName(v))) {
                return v;
            }
        }
        throw new AssertionError("Nothing shown is called " + what + "\n" + screen());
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

    private String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }

    private static List<View> shownViews(View root) {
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
