package pl.elnezo.tapon.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
    private Bitmap frame;
    private ShadowActivity.PermissionsRequest seen;
    private ShadowActivity.PermissionsRequest asking;

    public static Launcher start() throws Exception {
        // a new process: no session cached in memory from an earlier start
        UserSession.instance = null;
        UserSession.currentUser = null;
        StandInServer.start();
        // a phone's shared storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

    /**
     * Starts the app and logs the seed user in through the login screen, up to the home screen: the app's location
     * question declined, Android's question for the location (where it asks) allowed, the tour skipped.
     */
    public static Launcher startLoggedIn() throws Exception {
        Launcher launcher = start();
        launcher.logIn(Store.SEED_PASSWORD);
        launcher.step("tap:Cancel");
        if (launcher.askedPermission() != null) {
            launcher.step("allow");
        }
        launcher.step("tap:Skip");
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

    /**
     * Lets the main looper, the app's timers and its background requests run until the screen is quiet, drawing the
     * windows between ticks as a display does (scrollers and drawers move on as they are drawn).
     */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            askedPermission();
            draw();
            Thread.sleep(25);
        }
    }

    /**
     * Runs one step: tap:TEXT_OR_ID, hold:TEXT_OR_ID (a long press), type:ID_OR_HINT=TEXT, keys:DIGITS (on the app's
     * numeric keyboard), scroll:TEXT_OR_ID and scrollback:TEXT_OR_ID (swipe on, or back, until it is shown), menu:TITLE (an item of the action bar's menu),
     * allow or deny (Android's permission question), back, wait:SECONDS, link:URI or share:FILE. An icon with neither text nor id is named by its picture's name.
     */
    public void step(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "tap":
                touch(touchable(arg), false);
                break;
            case "hold":
                touch(touchable(arg), true);
                break;
            case "type":
                int eq = arg.indexOf('=');
                View field = touchable(arg.substring(0, eq));
                touch(field, false);
                settle();
                View focused = field.getRootView().findFocus();
                if (!(focused instanceof EditText)) {
                    throw new AssertionError("Tapping " + arg.substring(0, eq) + " puts no field in focus\n" + screen());
                }
                ((EditText) focused).setText(arg.substring(eq + 1));
                ((EditText) focused).setSelection(((EditText) focused).length());
                break;
            case "keys":
                for (char c : arg.toCharArray()) {
                    step("tap:numericKeyboardKey" + c);
                }
                return;
            case "scroll":
            case "scrollback":
                scrollTo(arg, verb.equals("scrollback"));
                break;
            case "menu":
                int windows = windows().size();
                step("tap:actionBarMenuButton");
                if (windows().size() <= windows) {
                    throw new AssertionError("The menu button opens no menu\n" + screen());
                }
                touch(touchable(arg), false);
                break;
            case "allow":
            case "deny":
                answerPermission(verb.equals("allow"));
                break;
            case "back":
                if (askedPermission() != null) {
                    answerPermission(false);
                } else {
                    activity.onBackPressed();
                }
                break;
            case "wait":
                for (int i = 0; i < Integer.parseInt(arg) * 4; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                    draw();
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
     * A finger on the screen: a touch down and up (after the long-press time for a hold) at the centre of the view's
     * shown part, sent to the window there as Android's input does; whatever a finger there hits gets it.
     */
    private void touch(View v, boolean hold) throws InterruptedException {
        Rect shown = shownRect(v);
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        long down = SystemClock.uptimeMillis();
        inject(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? ViewConfiguration.getLongPressTimeout() + 100 : 60));
        inject(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Android's permission question: its Allow or Deny button, as the person taps it. */
    private void answerPermission(boolean allow) {
        ShadowActivity.PermissionsRequest asked = askedPermission();
        if (asked == null) {
            throw new AssertionError("No permission is asked\n" + screen());
        }
        asking = null;
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent question = activity.getPackageManager().buildRequestPermissionsIntent(asked.requestedPermissions);
        shadowOf(activity).receiveResult(question, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * The permission question that Android shows over the app, or null. Android asks one set at a time: a request made
     * while a question is shown it refuses at once, and shows no other.
     */
    private ShadowActivity.PermissionsRequest askedPermission() {
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        if (last != null && last != seen) {
            seen = last;
            if (asking == null) {
                asking = last;
            }
        }
        return asking;
    }

    /** A finger's tap on that view, one of several by its name (such as the same button in each row of a list). */
    public void tap(View v) throws InterruptedException {
        if (!v.isEnabled()) {
            throw new AssertionError(idName(v) + " is disabled\n" + screen());
        }
        touch(v, false);
        settle();
    }

    /**
     * A slow drag of a finger along a path of screen points (x, y, x, y, ...), lifted after it stops (no fling).
     */
    public void drag(float... path) {
        long down = SystemClock.uptimeMillis();
        inject(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, path[0], path[1], 0));
        for (int p = 2; p + 1 < path.length; p += 2) {
            for (int i = 1; i <= 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                inject(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        path[p - 2] + (path[p] - path[p - 2]) * i / 10, path[p - 1] + (path[p + 1] - path[p - 1]) * i / 10, 0));
            }
        }
        float x = path[path.length - 2];
        float y = path[path.length - 1];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        inject(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        inject(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void inject(MotionEvent event) {
        if (!ShadowWindowManagerGlobal.getInTouchMode()) {
            // a finger's first touch puts the windows in touch mode, as Android's input does
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                root.getViewRootImpl().touchModeChanged(true);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowUiAutomation.injectInputEvent(event);
        event.recycle();
    }

    /**
     * Swipes the scrolling view (the one around the named view, else the largest shown one) until the view is shown:
     * towards a view that is made, else on through the list, or back for scrollback.
     */
    private void scrollTo(String what, boolean back) throws InterruptedException {
        if (askedPermission() != null) {
            throw new AssertionError("Android's permission question covers the screen: allow or deny\n" + screen());
        }
        for (int i = 0; i < 40; i++) {
            View v = findShown(what);
            if (v != null && wholeOnScreen(v)) {
                return;
            }
            View scroller = null;
            for (View p = v; p != null && scroller == null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p != v && (p.canScrollVertically(1) || p.canScrollVertically(-1))) {
                    scroller = p;
                }
            }
            if (scroller == null) {
                scroller = largestScroller();
            }
            if (scroller == null) {
                // nothing scrolls: a view partly shown is as far as swiping brings it
                if (v != null && shownPart(v) != null) {
                    return;
                }
                break;
            }
            Rect area = shownRect(scroller);
            // a row not made yet lies further on, or back towards the start for scrollback
            boolean forward = v == null ? !back : onScreen(v).top >= area.top;
            float third = area.height() / 3f;
            drag(area.exactCenterX(), area.exactCenterY() + (forward ? third : -third),
                    area.exactCenterX(), area.exactCenterY() - (forward ? third : -third));
            settle();
        }
        throw new AssertionError("Swiping brings nothing called " + what + " into view\n" + screen());
    }
    /** Answers the shown confirmation dialog with its positive button, tapped. */
    public void confirmDialog() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("No confirmation is asked\n" + screen());
        }
        View positive = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        touch(positive, false);
        settle();
    }

    /** The Facebook app's answer to the log-in the app asked for: a token for that Facebook user. */
    public void facebookAnswers(String token, String facebookUserId) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult asked = nextStartedForResult("Facebook for a log-in");
        LoginClient.Request request = asked.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), facebookUserId, request.getPermissions(), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        Intent answer = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, answer);
        settle();
    }

    /** The camera's answer to the picture that the app asked for: written where the app asked, else handed back inline as its preview. */
    public void pictureAnswers(Bitmap picture) throws IOException, InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult asked = nextStartedForResult("for a picture");
        // the app may ask through Android's app chooser, which hands the request on to the camera app
        Intent capture = Intent.ACTION_CHOOSER.equals(asked.intent.getAction()) ? asked.intent.getParcelableExtra(Intent.EXTRA_INTENT) : asked.intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent answer = new Intent();
        if (output != null) {
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } else {
            answer.putExtra("data", picture);
        }
        // the camera's screen covers the app until the picture comes back
        controller.pause().stop().restart();
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, answer);
        controller.resume();
        settle();
    }

    /** A square picture, size pixels wide, of the QR code of that text, as a camera takes it. */
    public static Bitmap qrPicture(String text, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return picture;
    }

    /** The next activity that the app started for a result, past Android's permission questions (activities too). */
    private ShadowActivity.IntentForResult nextStartedForResult(String what) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        while (asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
            asked = shadowOf(activity).getNextStartedActivityForResult();
        }
        if (asked == null) {
            throw new AssertionError("The app asks nothing " + what + "\n" + screen());
        }
        return asked;
    }

    /** An intent for the running activity, as Android delivers it to a singleTask activity: paused, new intent, resumed. */
    public void deliver(Intent intent) {
        controller.pause();
        controller.newIntent(intent);
        controller.resume();
    }

    /** The shown view whose text, hint or id name is the given one, in the topmost window that shows one. */
    public View find(String what) {
        View found = findShown(what);
        if (found == null) {
            throw new AssertionError("Nothing shown is called " + what + "\n" + screen());
        }
        return found;
    }

    /**
     * The view a finger can tap by that name: shown with a size on the screen, enabled, in a window that no dialog or
     * popup covers. Of several views by that name, the first one that a finger can reach.
     */
    private View touchable(String what) {
        if (askedPermission() != null) {
            throw new AssertionError("Android's permission question covers " + what + ": allow or deny\n" + screen());
        }
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            String why = null;
            for (View v : shownViews(windows.get(w))) {
                if (!named(v, what)) {
                    continue;
                }
                if (shownPart(v) == null) {
                    why = why != null ? why : " is 0 px or off screen";
                } else if (!v.isEnabled()) {
                    why = why != null ? why : " is disabled";
                } else if (w < windows.size() - 1) {
                    why = " is covered by a dialog or popup";
                } else {
                    return v;
                }
            }
            if (why != null) {
                throw new AssertionError(what + why + "\n" + screen());
            }
        }
        throw new AssertionError("Nothing shown is called " + what + "\n" + screen());
    }

    private View findShown(String what) {
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            for (View v : shownViews(windows.get(w))) {
                if (named(v, what)) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Whether the view shows that text or hint, has that id name, or is an icon drawn from the picture of that name. */
    private static boolean named(View v, String what) {
        return v instanceof TextView && (what.contentEquals(((TextView) v).getText())
                || what.contentEquals(String.valueOf(((TextView) v).getHint())))
                || v.getId() > 0 && what.equals(idName(v))
                || v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && what.equals(resourceName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()));
    }

    private static String resourceName(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The shown part of the view on the screen; fails when nothing of it is shown. */
    private Rect shownRect(View v) {
        Rect shown = shownPart(v);
        if (shown == null) {
            throw new AssertionError(idName(v) + " is 0 px or off screen\n" + screen());
        }
        return shown;
    }

    /** The shown part of the view on the screen, or null. */
    private static Rect shownPart(View v) {
        Rect shown = new Rect();
        View root = v.getRootView();
        if (!v.isShown() || !v.getGlobalVisibleRect(shown) || !shown.intersect(0, 0, root.getWidth(), root.getHeight())) {
            return null;
        }
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        shown.offset(origin[0], origin[1]);
        return shown;
    }

    /** The view's whole box on the screen. */
    private static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    private static boolean wholeOnScreen(View v) {
        Rect shown = shownPart(v);
        return shown != null && (shown.height() >= v.getHeight() || shown.height() >= v.getRootView().getHeight() / 2);
    }

    /** The largest shown view of the top window that scrolls vertically. */
    private static View largestScroller() {
        List<View> windows = windows();
        View largest = null;
        int largestArea = 0;
        for (View v : shownViews(windows.get(windows.size() - 1))) {
            Rect shown = shownPart(v);
            if (shown != null && (v.canScrollVertically(1) || v.canScrollVertically(-1))
                    && shown.width() * shown.height() > largestArea) {
                largest = v;
                largestArea = shown.width() * shown.height();
            }
        }
        return largest;
    }

    /** The shown windows of the app, bottom to top: the activity's, then its dialogs' and popups'. */
    public static List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && root.getWidth() > 0 && root.getHeight() > 0) {
                windows.add(root);
            }
        }
        return windows;
    }

    /** The current window and the texts shown, top to bottom, then those of the dialogs and popups over it. */
    public String screen() {
        StringBuilder out = new StringBuilder("window: ").append(window()).append('\n');
        List<View> windows = windows();
        for (int w = 0; w < windows.size(); w++) {
            if (w > 0) {
                out.append("over it:\n");
            }
            for (View v : shownViews(windows.get(w))) {
                if (v instanceof TextView) {
                    TextView t = (TextView) v;
                    CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
                    if (text != null && text.length() > 0) {
                        out.append(v instanceof EditText ? "  [" + idName(v) + "] " : "  ").append(text).append('\n');
                    }
                }
            }
        }
        ShadowActivity.PermissionsRequest asked = askedPermission();
        if (asked != null) {
            out.append("Android asks: allow ").append(String.join(", ", asked.requestedPermissions)).append("? (allow/deny)\n");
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

    /** Draws the shown windows, bottom to top, into a picture of the screen. */
    private Bitmap draw() {
        View screen = activity.getWindow().getDecorView();
        int width = Math.max(1, screen.getWidth());
        int height = Math.max(1, screen.getHeight());
        if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        frame.eraseColor(0);
        Canvas canvas = new Canvas(frame);
        for (View root : windows()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        return frame;
    }

    /** Draws the screen into target/screen-N.png and returns the file. */
    public File screenshot() throws IOException {
        Bitmap bitmap = draw();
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
