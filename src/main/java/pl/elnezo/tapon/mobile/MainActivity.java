/*
 * Hosts every screen of the app as a fragment in one container and keeps its own back stack of
 * entries, each holding a window's class name, arguments and saved state. showWindow pushes an
 * entry and replaces the fragment, and popWindow pops one and rebuilds the fragment below it by
 * reflection. The transitionPending flag blocks both calls until a PendingWindowRunnable clears
 * it, which then shows any window queued in pendingWindow. Around this the activity drives the
 * side drawer, the custom action bar, the footer tabs, the notification bar and an in-app numeric
 * keyboard, applying each window's layout flags on every switch. Lifecycle callbacks save the
 * stack to a private file and restore it, turn an incoming intent into a pending window, register
 * broadcast receivers, bind the location service and, while logged in, keep a web socket open that
 * is rechecked every 60 seconds.
 */
package pl.elnezo.tapon.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.text.InputType;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.BaseListAdapter;
import app.ui.SideMenuAdapter;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.common.GoogleApiAvailability;

import androidx.drawerlayout.widget.DrawerLayout;

import app.data.EnumTables;

import app.footer.FooterNavigation;
import app.footer.SwipeDismissHelper;

import app.json.ConnectivityReceiver;
import app.json.RetryableError;
import app.json.JsonUtils;
import app.json.KeyboardVisibilityListener;
import app.json.LocationReceiver;
import app.json.NotificationReceiver;
import app.json.ObjectHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Stack;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import app.camera.ReceiptFiles;
import app.camera.ExpiredCacheFilter;
import app.camera.ImagePicker;
import app.camera.LayoutSizes;
import app.camera.NotificationMapStore;
import app.camera.ResponseCache;
import app.camera.ScreenRouter;
import app.camera.SdkHolder;
import app.camera.TutorialManager;
import app.camera.UserSession;
import app.camera.WebSocketConfigReader;

import app.model.BundleParcel;
import app.model.Company;
import app.model.ParcelState;
import app.model.ScreenId;
import app.model.ServerConfig;
import app.model.Slot;
import app.model.TapOnMessage;
import app.model.TapOnUri;
import app.model.UserProfile;
import app.model.ActionBarConfig;

import app.net.ApiClient;
import app.net.ApiListener;
import app.net.ApiException;
import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.HttpStatusException;
import app.net.NetworkReceiver;
import app.net.OwnedResponseHandler;
import app.net.ResponseHandler;
import app.net.Settings;
import app.net.UnauthorizedException;

import androidx.core.app.NotificationManagerCompat;

import org.json.JSONArray;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.actionbar.NotifyBarHelper;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;
import pl.elnezo.tapon.mobile.views.widgets.NumericKeyboard;

import androidx.core.content.res.ResourcesCompat;

import app.screens.AboutFragment;
import app.screens.LocationSettingsWindow;
import app.screens.AddReceiptFragment;
import app.screens.BaseLocationFragment;
import app.screens.CompaniesNewslettersFragment;
import app.screens.CompanyProfileFragment;
import app.screens.EnterPinWindow;
import app.screens.ErrorWindow;
import app.screens.FiltersWindow;
import app.screens.GiftCardsWindow;
import app.screens.HelpUserWindow;
import app.screens.LoginChooserWindow;
import app.screens.LoginFragment;
import app.screens.LoyaltyCardsWindow;
import app.screens.MainPromotionsWindow;
import app.screens.MessageWindowFragment;
import app.screens.MessagesFragment;
import app.screens.MyPromotionsWindow;
import app.screens.NearbyFragment;
import app.screens.OrdersWindow;
import app.screens.PromotionDetailsFragment;
import app.screens.PromotionalCodesFragment2;
import app.screens.PromotionalCouponsFragment;
import app.screens.ReceiptsFoldersFragment;
import app.screens.ReferralCodeFragment;
import app.screens.RulesChangesWindow;
import app.screens.RulesFragment;
import app.screens.SessionExpiredWindow;
import app.screens.SetPinCodeFragment;
import app.screens.SetPinEmailWindow;
import app.screens.SetPinRepinWindow;
import app.screens.SetPinTelephoneWindow;
import app.screens.SetPinUserDataFragment;
import app.screens.SettingsWindow;
import app.screens.ShoppingListsFragment;
import app.screens.SplashFragment;
import app.screens.UpdateInfoWindow;
import app.screens.UserProfileFragment2;

import com.google.android.gms.security.ProviderInstaller;

import app.socket.ActivityListener;
import app.socket.ConnectionListener;
import app.socket.KeepAliveMonitor;
import app.socket.SocketClient;
import app.socket.SocketPackage;


import androidx.transition.TransitionManager;

import app.util.DimensionUtils;

import androidx.core.view.GestureDetectorCompat;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;

import app.widget.ConfettiDrawable;
import app.widget.NumericKeyboardButtonClickListener;
import app.widget.KeyboardClickListener;
import app.widget.KeyboardFocusListener;
import app.widget.NoKeyboardTouchListener;
import app.widget.NumericKeyboardActionModeCallback;
import app.widget.NumericKeyboardClickListener;
import app.widget.NumericKeyboardFocusListener;

public class MainActivity extends AppCompatActivity
{
    /**
     * Shared session from UserSession.getInstance, set in onCreate; most lifecycle steps read its
     * login state and user profile.
     */
    public UserSession session;
    /**
     * Created in onCreate with an ErrorListener that receives failed requests; its live tasks list
     * is cancelled and emptied on every window switch and in onPause.
     */
    public ApiClient requestQueue;
    /**
     * Windows are stored by class name so they can be rebuilt later. The top entry is expected to
     * describe currentWindow, and popWindow finishes the activity instead of popping the last
     * entry.
     */
    public Stack<BundleParcel> backStack;
    /**
     * Window built from the launching intent; it waits here until onCreate, onResume or
     * showPendingWindow can show it, and each of them resets it to null.
     */
    public BaseLocationFragment pendingWindow = null;
    /**
     * The fragment shown in R.id.windowContainer; set after every transaction, and in onCreate
     * taken from the FragmentManager when the system restored one.
     */
    public BaseLocationFragment currentWindow = null;
    public SwipeDismissHelper badgeHelper;
    /**
     * True once an intent has produced a pending window, so handleIncomingIntent does not act on
     * the same intent twice. onNewIntent resets it, and it is carried across recreation under
     * "pendingWindowConsumed".
     */
    public boolean windowConsumed;
    public RelativeLayout rootLayout;
    public RelativeLayout windowFrame;
    public DrawerLayout drawerLayout;
    public MyActionBar actionBar;
    public NotifyBarHelper notifyBar;
    public NumericKeyboard keyboard;
    public ActionBarDrawerToggle drawerToggle;
    public FooterNavigation footerController;
    public TutorialManager tutorialHelper;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public ConfettiDrawable sideMenuShadow;
    public LayoutSizes screenInfo;
    public SideMenuAdapter menuAdapter;
    public NetworkReceiver connectivityReceiver;
    public IntentFilter connectivityFilter;
    public BroadcastReceiver userLocationReceiver;
    public IntentFilter userLocationFilter;
    public BroadcastReceiver notificationReceiver;
    public IntentFilter notificationFilter;
    /**
     * Set in onCreate when the restored fragment matches the top of the restored back stack;
     * onResume then reapplies its style, and PendingWindowRunnable clears the flag.
     */
    public boolean windowRestored;
    /**
     * True from onPause until onResume; while set, showWindow and popWindow do nothing and the
     * config callback does not open a socket.
     */
    public boolean paused;
    /**
     * When true, isKeyboardShown reports a visible keyboard whatever the keyboard view's state.
     */
    public boolean keyboardForced;
    /**
     * Side menu id waiting for the drawer to finish closing, read and reset in onDrawerClosed; -1
     * means nothing is queued.
     */
    public int pendingMenuAction;
    /**
     * Its size is the badge count on the Nearby side menu item; cleared when the session ends.
     */
    public ArrayList<Long> nearbyIds;
    public Handler handler;
    public int contentOffset;
    /**
     * Set when a fragment transaction starts and cleared by PendingWindowRunnable; while it is
     * set, showWindow refuses and popWindow returns false, so two transactions never overlap.
     */
    public boolean transitionPending;
    /**
     * Last DrawerLayout state seen by the toggle; 0 is idle, and flings and back-button clicks are
     * ignored unless it is 0.
     */
    public int drawerState;
    public float drawerOffset;
    public ActivityTouchForwarder touchListener;
    public GestureDetectorCompat gestureDetector;
    public boolean serviceBound;
    /**
     * Created lazily by connectWebSocket and kept; only the socket inside it is closed and
     * replaced.
     */
    public KeepAliveMonitor webSocketClient;
    /**
     * Guards against starting a second config request while one is in flight; each callback of
     * that request resets it.
     */
    public boolean loadingConfig;
    public ServiceConnection locationConnection;
    public FooterNavigation.OnTabSelectedListener footerListener;
    public SideMenuAdapter.SideMenuListener menuListener;
    public Runnable periodicRefresh;
    public Runnable pauseRefresh;
    public Runnable resumeRefresh;
    public static final int NO_FLAG = 0;

    public MainActivity()
    {
        // The no-argument Handler binds to the looper of the thread that constructs the activity,
        // so every posted runnable runs there.
        handler = new Handler();
        nearbyIds = new ArrayList<Long>();
        loadingConfig = false;
        // Only tracks whether the location service is bound; the binder itself is not kept.
        locationConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                serviceBound = false;
            }
        };
        footerListener = new MainNavListener(this);
        menuListener = new SideMenuCallback(this);
        // Each run checks the socket through scheduleConfigFetch and then queues another run 60
        // 000 ms later.
        periodicRefresh = new Runnable() {
            @Override
            public void run() {
                scheduleConfigFetch();
                handler.postDelayed(periodicRefresh, 60000L);
            }
        };
        // Posted 1 s after onPause and removed by onResume, so a quick pause and resume leave the
        // socket open.
        pauseRefresh = new Runnable() {
            @Override
            public void run() {
                cancelRefresh();
            }
        };
        // Posted 1 s after onResume; cancelPeriodicRefresh removes it if the activity pauses
        // before it runs.
        resumeRefresh = new Runnable() {
            @Override
            public void run() {
                scheduleConfigFetch();
            }
        };
    }

    /**
     * Receives the touch events that ActivityTouchForwarder passes on from the window container
     * and the drawer.
     */
    public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        public FlingGestureListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are ignored while the drawer is being dragged or is settling.
            if (drawerState != 0) {
                return false;
            }
            // A right fling needs more than 1000 px/s horizontally and at least three times the
            // vertical speed: vx 1500 with vy 400 passes (1500 > 1200), vx 1500 with vy 600 does
            // not (1500 < 1800).
            if (velocityX > 1000.0F && Math.abs(velocityX) > Math.abs(velocityY) * 3.0F) {
                // Only windows whose showMenu flag is set can be closed by swiping, and not while
                // the keyboard is up.
                boolean popAllowed = currentWindow != null && currentWindow.layoutFlags.showMenu;
                popAllowed = popAllowed && !isKeyboardShown();
                if (popAllowed) {
                    popWindow();
                }
            } else if (velocityY > 1000.0F && Math.abs(velocityX) < Math.abs(velocityY) && isKeyboardShown()) {
                dismissKeyboardOrContent();
            }

            // Reports the fling as handled whenever the drawer is idle, even when neither branch
            // acted.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }

    /**
     * Routes each failed request to a screen, a toast or a bar message, chosen by the exception's
     * type and, for API errors, by the server error code.
     */
    public class ErrorListener implements ApiListener {
        @Override
        public void handleError(Exception e) {
            // A null exception still gives the user a generic error window.
            if (e == null) {
                showUnexpectedError();
                return;
            }

            if (e instanceof ApiException) {
                ApiException ae = (ApiException) e;
                // Server code 3 opens the session-expired window on top of the current stack.
                if (ae.getServerErrorCode() == 3) {
                    showWindow(new SessionExpiredWindow(), true);
                } else if (ae.getServerErrorCode() == 107) {
                    // The access token is copied into the arguments before session.clear() below;
                    // after that it can no longer be read.
                    RulesChangesWindow window = new RulesChangesWindow();
                    Bundle bundle = new Bundle();
                    bundle.putString("sessionId", session.getAccessToken());
                    window.setArguments(bundle);
                    ReceiptFiles.deleteAllReceipts(MainActivity.this);
                    NotificationMapStore.cancelAllNotifications(MainActivity.this);
                    requestQueue.clearCache();
                    session.clear();
                    // The stack is emptied before showWindow, so the rules window becomes the only
                    // entry and back from it finishes the activity.
                    backStack.clear();
                    onSessionChanged(false);
                    refreshNotifications(null);
                    showWindow(window, true);
                } else {
                    // The error window is shown first and then takes the place of the entry
                    // beneath it: stack [A, B] becomes [A, B, E] and then [A, E], so back returns
                    // to A.
                    showErrorWindow(MainActivity.this, e.getMessage());
                    popWindowsTo(1, true, true);
                }
            } else if (e instanceof SSLException) {
                // A TLS failure shows a toast and asks Play services to update the security
                // provider; a repairable error is shown as a system notification, and an
                // unavailable service is ignored.
                Toast.makeText(MainActivity.this, R.string.ssl_exception, Toast.LENGTH_SHORT).show();
                try {
                    ProviderInstaller.installIfNeeded(MainActivity.this);
                } catch (GooglePlayServicesRepairableException ge) {
                    GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                    availability.showErrorNotification(MainActivity.this, ge.getConnectionStatusCode());
                } catch (GooglePlayServicesNotAvailableException fe) {
                }
            } else if (e instanceof IOException) {
                // Lost connections go to the notification bar rather than a window, so the current
                // screen stays in place.
                showMessage(getString(R.string.connection_lost), 4097, true);
            } else if (e instanceof UnauthorizedException) {
                Toast.makeText(MainActivity.this, R.string.unauthorized_connection, Toast.LENGTH_SHORT).show();
            } else if (e instanceof HttpStatusException) {
                // HTTP status failures get a generic message instead of the exception text.
                showErrorWindow(MainActivity.this, getString(R.string.unknown_exception));
            } else {
                showErrorWindow(MainActivity.this, e.getMessage());
            }
        }
    }

    /**
     * Opens a company profile, or goes back to one already in the stack when the topmost company
     * entry has the same id, so the same profile is not stacked twice.
     */
    public static void openCompanyScreen(MainActivity activity, Company company) {
        long companyId = company.id;
        int index = activity.backStack.size() - 1;

        // Only the topmost company window is considered
        while (index >= 0 && !CompanyProfileFragment.class.getName().equals(activity.backStack.get(index).label)) {
            index--;
        }

        if (index >= 0) {
            Bundle args = activity.backStack.get(index).params;
            // A missing companyId reads as 0 from getLong, so an entry without arguments or with
            // another id counts as not found.
            if (args == null || args.getLong("companyId") != companyId) {
                index = -1;
            }
        }

        if (index != -1) {
            // Number of entries above the company entry. For [Main, Company 5, Promo, Details],
            // opening company 5 gives index 1 and above 2; popWindowsTo(1) removes Promo and keeps
            // Details on top, and popWindow then returns to the company.
            int above = Math.max(0, activity.backStack.size() - index - 1);
            if (above > 1) {
                activity.popWindowsTo(above - 1, true, true);
            }
            activity.popWindow();
            return;
        }

        CompanyProfileFragment window = new CompanyProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("companyId", company.id);
        window.setArguments(bundle);
        activity.showWindow(window, true);
    }

    /**
     * Shared by ErrorListener and other callers; the message travels in the "desc" argument.
     */
    public static void showErrorWindow(MainActivity activity, String error) {
        ErrorWindow window = new ErrorWindow();
        Bundle bundle = new Bundle();
        bundle.putString("desc", error);
        window.setArguments(bundle);
        activity.showWindow(window, true);
    }

    /**
     * True when there is no activity, session or user, or when the localizer state is anything other
     * than 3 (UNKNOWN). A null activity is tolerated.
     */
    public static boolean isSessionInactive(MainActivity activity) {
        UserProfile profile = (activity == null || activity.session == null) ? null : activity.session.getUserProfile();
        return profile == null || profile.localizerState != 3;
    }

    /**
     * Only records a LocationSettingsWindow entry without showing it, so it appears when the window
     * shown above it is closed. It runs only for localizer state 3.
     */
    public static void showFirstLaunchWindow(MainActivity activity) {
        if (!isSessionInactive(activity)) {
            activity.pushWindow(new LocationSettingsWindow());
        }
    }

    /**
     * Records a window by class name and arguments. popWindow later rebuilds it with
     * Class.newInstance, so every window class needs a public no-argument constructor.
     */
    public void pushWindow(BaseLocationFragment window) {
        BundleParcel bundleParcel = new BundleParcel(window.getClass().getName(), window.getArguments());
        backStack.add(bundleParcel);
    }

    /**
     * Returns false and changes nothing when the window is null, a transition is running or the
     * activity is paused; showNotification relies on this result before cancelling a system
     * notification.
     */
    public boolean showWindow(BaseLocationFragment window, boolean animate) {
        if (window == null) {
            return false;
        }

        if (transitionPending) {
            return false;
        }

        if (paused) {
            return false;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (animate) {
            ft.setCustomAnimations(R.animator.slide_in_left_offset, R.animator.slide_out_left, 0, 0);
        }

        // Set before the commit and cleared by the PendingWindowRunnable attached to the new
        // window below.
        transitionPending = true;
        BaseLocationFragment prevFragment = currentWindow;
        // The outgoing window's state goes into its stack entry only when the top entry belongs to
        // it. Its onSaveInstanceState output lands in a bundle that is thrown away; what is kept
        // is a copy of persistedState, which is then emptied.
        if (prevFragment != null && prevFragment.isAdded() && !backStack.isEmpty()) {
            BundleParcel bundle = backStack.peek();
            if (bundle.label.equals(currentWindow.getClass().getName())) {
                Bundle state = new Bundle();
                BaseLocationFragment frag = currentWindow;

                Bundle initial = new Bundle();
                frag.onSaveInstanceState(initial);
                state.putAll(frag.persistedState);
                frag.persistedState.clear();
                bundle.state = state;
            }

            // The old window's views are released before its replacement is committed.
            currentWindow.releaseViews();
        }

        // Run before the transaction so the old window's requests are cancelled and the bars
        // already show the new window's style when it appears.
        switchWindow(window, currentWindow, animate);
        ft.replace(R.id.windowContainer, window);
        ft.commit();
        // commit() is asynchronous, so currentWindow and the new stack entry are set before the
        // fragment is actually attached.
        currentWindow = window;
        pushWindow(window);

        // Both branches attach a PendingWindowRunnable; only an animated show marks it pending, so
        // the window can tell whether it must wait for an animation.
        if (!animate) {
            window.pendingAction = new PendingWindowRunnable(window);
            window.actionPending = false;
        } else {
            window.pendingAction = new PendingWindowRunnable(window);
            window.actionPending = true;
        }

        return true;
    }

    /**
     * Turns a push or notification action into a window, or null when the action needs a login the
     * user lacks or its type is not handled. The type is mapped with EnumTables.toZeroBased;
     * zero-based type 3 with object id 42, for example, gives a CompanyProfileFragment with
     * companyId 42.
     */
    public final BaseLocationFragment createWindowForAction(TapOnMessage action) {
        BaseLocationFragment fragment;

        if (action == null) {
            return null;
        }

        Bundle bundle = new Bundle();
        long id;
        String key;

        // Zero-based types 0 to 3 open one object by id and share the tail below that stores it;
        // types 5 to 7 return early; 4 and any other value give null.
        switch (EnumTables.toZeroBased(action.actionType)) {
            case 0:
                if (!session.isLoggedIn()) {
                    return null;
                }

                fragment = new PromotionDetailsFragment();
                id = action.getObjectIdLong();
                key = "promotionId";
                break;
            case 1:
                if (!session.isLoggedIn()) {
                    return null;
                }

                fragment = new MessagesFragment();
                id = action.taponMessageId;
                key = "startMessageId";
                break;
            case 2:
                if (!session.isLoggedIn()) {
                    return null;
                }

                // Types 2 and 3 open the same company screen; type 2 passes the id as startPrizeId
                // rather than companyId.
                fragment = new CompanyProfileFragment();
                id = action.getObjectIdLong();
                key = "startPrizeId";
                break;
            case 3:
                if (!session.isLoggedIn()) {
                    return null;
                }

                fragment = new CompanyProfileFragment();
                id = action.getObjectIdLong();
                key = "companyId";
                break;
            case 5:
                // Type 5 names a screen. Logged-in users get detail screens built with the object
                // id and data JSON and other known screens built without arguments; logged-out
                // users get null.
                ScreenId screenId = ScreenId.fromCode(action.windowName);
                BaseLocationFragment screen = null;

                if (session.isLoggedIn() && ScreenRouter.isKnownWindow(screenId)) {
                    if (ScreenRouter.isDetailWindow(screenId)) {
                        return ScreenRouter.createFragmentFromLink(this, screenId, action.objectId, action.getDataJson());
                    }
                    screen = ScreenRouter.createFragment(this, screenId, null);
                }

                return screen;
            case 6:
            case 7:
                // Types 6 and 7 need no login and pass the action's data JSON along with the empty
                // bundle.
                return MessageWindowFragment.newInstance(action.getDataJson(), bundle);
            default:
                return null;
        }

        // Common tail for types 0 to 3: the chosen key and id become the fragment's only argument.
        bundle.putLong(key, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows a tappable bar message. A tap opens the action's window, and once that window is shown
     * a non-zero notifyId cancels the matching system notification; a zero id leaves the system
     * tray alone.
     */
    public final void showNotification(String message, int iconResId, TapOnMessage action, int notifyId) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    BaseLocationFragment window = createWindowForAction(action);
                    if (window != null) {
                        notifyBar.hide();
                        if (showWindow(window, true) && notifyId != 0) {
                            NotificationManager manager =
                                    (NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (manager != null) {
                                manager.cancel(notifyId);
                            }
                        }
                    }
                }
            }
        };

        // Nothing happens when the bar already shows a message with this icon id, so repeated
        // calls do not restart it.
        if (notifyBar != null && iconResId != notifyBar.getMessageId()) {
            notifyBar.show(message, iconResId, -128263250, false, listener);
        }
    }

    /**
     * Shows a bar message without a click action, again skipped when the same icon id is already
     * on screen.
     */
    public void showMessage(String message, int icon, boolean fromServer) {
        if (icon != notifyBar.getMessageId()) {
            notifyBar.show(message, icon, 0, fromServer, null);
        }
    }

    /**
     * Stops the fast access panel service while the activity is in front; onStop starts it again
     * when the profile enables it. A failed stop is ignored.
     */
    public void stopFastAccessService() {
        if (DimensionUtils.isServiceRunning(this, FastAccessPanelService.class)) {
            ObjectHelper.forceToString(FastAccessPanelService.class);

            try {
                stopService(new Intent(this, FastAccessPanelService.class));
            } catch (Exception e) {

            }
        } else {
            ObjectHelper.forceToString(FastAccessPanelService.class);
        }
    }

    /**
     * For a logged-in user, runs the registration-clearing task with the callback; otherwise calls
     * onDone at once, so the caller always gets its callback.
     */
    public void refreshNotifications(TapOnFirebaseMessagingService.CompletionCallback listener) {
        if (UserSession.getInstance(this).isLoggedIn()) {
            new TapOnFirebaseMessagingService.ClearRegistrationTask(this, listener).execute();
        } else if (listener != null) {
            listener.onDone();
        }
    }

    /**
     * Reapplies the current window's bar style, eased over 400 ms when set is true and applied at
     * once otherwise.
     */
    public void setWindowOverlay(boolean set) {
        if (currentWindow != null) {
            if (set) {
                animateActionBarConfig(currentWindow.layoutFlags.style, 400);
            } else {
                applyActionBarConfig(currentWindow.layoutFlags.style);
            }
        }
    }

    /**
     * Moves the activity between logged-out and logged-in modes. Logging out closes the drawer,
     * hides the bar, locks the drawer, drops cached responses and nearby ids, unbinds location and
     * stops socket polling; logging in reverses these steps and fetches the push token.
     */
    public void onSessionChanged(boolean session) {
        closeDrawer();
        if (!session) {
            notifyBar.hide();
            setDrawerEnabled(false);
            requestQueue.clearCache();
            nearbyIds.clear();

            // Unbinds even before the connection callback has run; unbinding when not bound
            // throws, which is caught.
            serviceBound = false;

            try {
                unbindService(locationConnection);
            } catch (Throwable e) {

            }

            cancelRefresh();
        } else {
            setDrawerEnabled(true);
            TapOnFirebaseMessagingService.fetchRegistrationToken(this);

            try {
                bindService(new Intent(this, LocationService.class), locationConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable e) {

            }

            // Starts the socket check and its 60 s schedule for the new session.
            scheduleConfigFetch();
        }
    }

    /**
     * Generic error window built from the unexpected_exception string.
     */
    public void showUnexpectedError() {
        String error = getString(R.string.unexpected_exception);
        ErrorWindow window = new ErrorWindow();
        Bundle bundle = new Bundle();
        bundle.putString("desc", error);
        window.setArguments(bundle);
        showWindow(window, true);
    }

    /**
     * Passes a null view to onViewPrepared, so the window can tell a footer-tab reselect apart
     * from a title tap, which passes the title view; skipped mid-transition or before the window
     * has a view.
     */
    public static void onTabReselected(MainActivity activity) {
        if (activity.currentWindow != null && !activity.transitionPending && activity.currentWindow.isAdded() &&
                activity.currentWindow.getView() != null) {
            activity.currentWindow.onViewPrepared(null);
        }
    }

    /**
     * Warms the image cache with the logged-in user's avatar; fetch() is called without a target,
     * and an empty URL is skipped.
     */
    public static void preloadProfileImage(MainActivity mainActivity, UserSession session) {
        if (session.isLoggedIn()) {
            String profilePhotoUrl = session.getUserProfile().avatar.url;

            if (!TextUtils.isEmpty(profilePhotoUrl)) {
                SdkHolder.getInstance(mainActivity).load(profilePhotoUrl).fetch();
            }
        }
    }

    /**
     * Keeps one socket open while logged in. When there is no socket, or it is neither open nor
     * alive, it connects to the cached endpoint or, if the config is not loaded yet, requests it
     * first. In every logged-in call it then reschedules periodicRefresh for 60 s later.
     */
    public final void scheduleConfigFetch() {
        if (!UserSession.getInstance(this).isLoggedIn()) {
            return;
        }

        if (webSocketClient == null || (!webSocketClient.isOpen() && !webSocketClient.isAlive())) {
            if (!loadingConfig) {
                String endpoint = WebSocketConfigReader.getWebSocketUrl(this);

                // Connecting directly needs both a non-empty endpoint and the configLoaded flag,
                // so a stored endpoint alone still triggers a new config request.
                if (!TextUtils.isEmpty(endpoint) && WebSocketConfigReader.configLoaded) {
                    connectWebSocket(endpoint);
                } else {
                    loadingConfig = true;
                    requestQueue.executeAsync(new ApiRequest("Common/getBroadcastConfiguration", new HashMap<String, String>(),
                            new Settings(1, -2L, false, false), null), new OwnedResponseHandler(null) {
                        @Override
                        public void onFinished(ApiResult result) {
                            // Reset on every callback path, so a failed request does not block the
                            // next periodic attempt.
                            loadingConfig = false;

                            JSONObject configData = result.getJsonObject();
                            // An empty object yields no config, so configLoaded stays false and
                            // the next tick asks again.
                            ServerConfig config = JsonUtils.isEmptyObject(configData) ? null : new ServerConfig(configData);

                            if (config != null) {
                                Context context = MainActivity.this;
                                if (context != null) {
                                    SharedPreferences prefs = context.getSharedPreferences("PrefsFile", MODE_PRIVATE);
                                    SharedPreferences.Editor ed = prefs.edit();
                                    // The config is written with commit(), which is synchronous,
                                    // so it is stored before the endpoint is read again below.
                                    ed.putString("webSocketConfiguration", config.toJson().toString());
                                    ed.commit();
                                }
                                WebSocketConfigReader.configLoaded = true;
                            }

                            // No socket is opened while paused; resumeRefresh runs the check again
                            // after the next onResume.
                            if (!paused) {
                                String endpoint = WebSocketConfigReader.getWebSocketUrl(MainActivity.this);

                                if (!TextUtils.isEmpty(endpoint)) {
                                    connectWebSocket(endpoint);
                                }
                            }
                        }

                        @Override
                        public boolean shouldRetry(Exception e) {
                            loadingConfig = false;
                            return true;
                        }

                        @Override
                        public void onProgress(int reason) {
                            loadingConfig = false;
                        }
                    });
                }
            }
        }
        // Removing the pending run first keeps a single periodicRefresh queued from this call.
        handler.removeCallbacks(periodicRefresh);
        handler.postDelayed(periodicRefresh, 60000L);
    }

    /**
     * Back is handled in order: close the drawer, let the window close one of its own panels, pop
     * the window, and only when no window is shown hide the keyboard or finish.
     */
    public final void handleBack(boolean delayed) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawer();
            actionBar.setLeftButtonActionWithAnim(actionBar.getBaseLeftButtonAction());
        } else if (currentWindow != null) {
            // togglePanel returns true when it consumed the press, for example by closing a panel;
            // only otherwise is the window popped.
            if (!currentWindow.togglePanel(delayed)) {
                popWindow();
            }
        } else if (isKeyboardShown()) {
            dismissKeyboardOrContent();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack(true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent, and clearing windowConsumed
        // lets onResume's handleIncomingIntent act on it.
        setIntent(intent);
        windowConsumed = false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle with the drawer's restored state; an already open drawer also gets the
        // full content offset.
        drawerToggle.syncState();

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            applyDrawerOffset(1.0F);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Closes the current socket and stops the periodic check; the monitor is kept so
     * connectWebSocket can reuse it.
     */
    public final void cancelRefresh() {
        KeepAliveMonitor monitor = webSocketClient;
        if (monitor != null) {
            WebSocketClient client = monitor.socket;
            if (client != null) {
                client.close();
            }
        }

        handler.removeCallbacks(periodicRefresh);
    }

    /**
     * Turns a socket message into a window by forcing its payload's action to "SHOW_WINDOW" and
     * reusing createWindowForAction; a payload that fails to parse gives null.
     */
    public final BaseLocationFragment windowFromPushData(SocketPackage pushData) {
        JSONObject data = pushData.getPayloadJson();

        if (data != null) {
            try {
                data.put("action", "SHOW_WINDOW");
                return createWindowForAction(TapOnMessage.fromJson(data));
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    public final void cancelPeriodicRefresh() {
        // Called from onPause: the socket is closed only after 1 s, and onResume removes
        // pauseRefresh in time when the activity comes straight back.
        handler.postDelayed(pauseRefresh, 1000L);
        handler.removeCallbacks(periodicRefresh);
        handler.removeCallbacks(resumeRefresh);
    }

    /**
     * Replaces any previous socket with a new one for this endpoint inside the one long-lived
     * monitor, which is created on first use with an ActivityListener.
     */
    public final void connectWebSocket(String endpoint) {
        KeepAliveMonitor monitor = webSocketClient;
        if (monitor != null) {
            WebSocketClient client = monitor.socket;
            if (client != null) {
                client.close();
            }
        } else {
            webSocketClient = new KeepAliveMonitor(new ActivityListener(this));
        }

        KeepAliveMonitor keepAlive = webSocketClient;

        if (endpoint != null) {
            URI uri;

            try {
                uri = new URI(endpoint);
            } catch (URISyntaxException e) {
                ConnectionListener listener = keepAlive.listener;
                if (listener != null) {
                    ActivityListener activityListener = (ActivityListener) listener;
                    e.getMessage();
                }

                return;
            }

            // Draft_6455 is the standard WebSocket protocol draft from the library.
            keepAlive.socket = new SocketClient(keepAlive, uri, new Draft_6455());

            // For wss, a TLS context with the platform's default key and trust managers supplies
            // the socket; if any step throws, the client connects without it.
            if ("wss".equals(uri.getScheme())) {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, null);
                    SSLSocketFactory factory = sslContext.getSocketFactory();
                    WebSocketClient client = keepAlive.socket;
                    client.setSocket(factory.createSocket());
                } catch (Exception e) {
                }
            }

            // The monitor is marked connected before connect(), which returns at once and opens
            // the connection on the library's own thread.
            keepAlive.connected = true;
            keepAlive.socket.connect();

        }
    }

    /**
     * Refreshes the profile and then always requests Levels/getAll. The caller's listener gets the
     * levels result, not the account result, and only while isAttached(). Errors and cancels of
     * either request are forwarded to it as well.
     */
    public void fetchAccountInformation(ResponseHandler listener) {
        ApiClient client = requestQueue;
        UserSession session = this.session;

        // The profile request comes first and the levels request starts only from its onFinished,
        // so statuses are parsed into the freshly updated profile.
        client.executeAsync(new ApiRequest("Account/getInformation", null, null, null), new OwnedResponseHandler(null) {
            @Override
            public void onFinished(ApiResult result) {
                JSONObject profileJson = result.getJsonObject();
                UserProfile userProfile = session.getUserProfile();

                // A successful profile parse is saved, refreshes the messages badge and triggers
                // the side menu check below.
                if (profileJson != null && userProfile != null) {
                    userProfile.parseFromJson(profileJson);
                    session.save();
                    updateActionBarCounts();
                    boolean pinSet = userProfile.hasPin;
                    BaseListAdapter adapter = menuAdapter;
                    ArrayList items = adapter.items;
                    boolean setPinListed = false;

                    // Slot 8 is the set-pin entry. For example hasPin true while slot 8 is still
                    // listed gives true == true, so the menu is rebuilt without it.
                    if (items != null) {
                        for (int i = 0; i < adapter.items.size(); ++i) {
                            if (((Slot) adapter.items.get(i)).id == 8) {
                                setPinListed = true;
                                break;
                            }
                        }
                    }

                    // The set-pin entry is shown only while no pin is set
                    if (pinSet == setPinListed) {
                        refreshSideMenu();
                    }
                }

                client.executeAsync(new ApiRequest("Levels/getAll", null, new Settings(5, -2L, false, false), null), new OwnedResponseHandler(null) {
                    @Override
                    public void onResult(ApiResult result) {
                        if (result != null) {
                            JSONArray levels = result.getJsonArray();
                            UserProfile profile = session.getUserProfile();

                            if (levels != null && profile != null) {
                                profile.parseStatuses(levels);
                                session.save();
                            }

                            MainActivity.preloadProfileImage(MainActivity.this, session);
                            if (listener != null && listener.isAttached()) {
                                listener.onResult(result);
                            }
                        }
                    }

                    @Override
                    public void onFinished(ApiResult result) {
                        JSONArray levels = result.getJsonArray();
                        UserProfile profile = session.getUserProfile();

                        if (levels != null && profile != null) {
                            profile.parseStatuses(levels);
                            session.save();
                        }

                        MainActivity.preloadProfileImage(MainActivity.this, session);
                        if (listener != null && listener.isAttached()) {
                            listener.onFinished(result);
                        }
                    }

                    @Override
                    public boolean shouldRetry(Exception e) {
                        if (listener != null && listener.isAttached()) {
                            listener.shouldRetry(e);
                        }
                        return (Object) this instanceof RetryableError;
                    }

                    @Override
                    public void onProgress(int reason) {
                        if (listener != null && listener.isAttached()) {
                            listener.onProgress(reason);
                        }
                    }
                });
            }

            @Override
            public boolean shouldRetry(Exception e) {
                if (listener != null && listener.isAttached()) {
                    listener.shouldRetry(e);
                }
                return (Object) this instanceof RetryableError;
            }

            @Override
            public void onProgress(int reason) {
                if (listener != null && listener.isAttached()) {
                    listener.onProgress(reason);
                }
            }
        });
    }

    /**
     * Copies the profile's unread message count onto the bar's messages badge; nothing changes
     * without a profile.
     */
    public void updateActionBarCounts() {
        UserProfile profile = session.getUserProfile();

        if (profile != null) {
            actionBar.setMessagesCount(profile.unreadMessagesCount);
        }
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED also closes an open drawer and stops edge swipes from opening it.
     */
    public final void setDrawerEnabled(boolean enabled) {
        if (enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Sends focus and clicks of the field to the in-app numeric keyboard; detachNumericKeyboard
     * removes exactly these two listeners.
     */
    public void attachNumericKeyboard(NumericInput editText) {
        NumericKeyboard keyboard = this.keyboard;
        editText.setOnFocusChangeListener(new NumericKeyboardFocusListener(keyboard));
        editText.setOnClickListener(new NumericKeyboardClickListener(keyboard));
    }

    /**
     * Besides focus and click, hooks the inner input view so long-press, the selection action
     * mode, clicks and touches all go through the in-app keyboard.
     */
    public void attachInputKeyboard(HintEditText editText) {
        NumericKeyboard keyboard = this.keyboard;
        editText.setOnFocusChangeListener(new KeyboardFocusListener(keyboard));
        editText.setOnClickListener(new KeyboardClickListener(keyboard));
        editText.getInputView().setLongClickable(false);
        editText.getInputView().setCustomSelectionActionModeCallback(new NumericKeyboardActionModeCallback(keyboard));
        editText.getInputView().setOnClickListener(new NumericKeyboardButtonClickListener(keyboard));
        editText.getInputView().setOnTouchListener(new NoKeyboardTouchListener(keyboard));
        // OR-ing the flag keeps the existing input type bits and only turns suggestions off.
        editText.getInputView().setInputType(editText.getInputView().getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public void detachNumericKeyboard(NumericInput editText) {
        editText.setOnFocusChangeListener(null);
        editText.setOnClickListener(null);
    }

    /**
     * Rebuilds the whole list so pin state, nearby count and update availability are current, then
     * replaces the adapter's items.
     */
    public void refreshSideMenu() {
        ArrayList<Slot> items = new ArrayList<Slot>();
        buildSideMenu(items);
        SideMenuAdapter adapter = menuAdapter;
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    /**
     * Prepares the activity's chrome for a window change: cancels unfinished requests, closes the
     * drawer, clears per-window overlays and applies the new window's layout flags.
     */
    public final void switchWindow(final BaseLocationFragment newFragment, BaseLocationFragment oldFragment, boolean animate) {
        ApiClient client = requestQueue;
        // Iterates over a copy and empties the live list afterwards; cancel(true) may interrupt a
        // running task's thread.
        ArrayList tasks = new ArrayList<>(client.tasks);

        for (int i = 0; i < tasks.size(); i++) {
            if (((ApiClient.RequestTask) tasks.get(i)).getStatus() != AsyncTask.Status.FINISHED) {
                ((ApiClient.RequestTask) tasks.get(i)).cancel(true);
            }
        }

        client.tasks.clear();

        if (newFragment != null) {
            newFragment.toString();
        }

        if (oldFragment != null) {
            oldFragment.toString();
        }

        closeDrawer();

        // Bar messages whose id has bit 0x2000 or 0x8000 set are hidden on a window change; other
        // messages stay visible across windows.
        if ((notifyBar.messageId & 0x2000) > 0 || (notifyBar.messageId & 0x8000) > 0) {
            notifyBar.hide();
        }

        // Tutorial overlays and right-hand action bar views belong to the old window, so they are
        // removed before the new one is styled.
        tutorialHelper.hideAll();
        actionBar.rightInnerContainer.removeAllViews();
        actionBar.resetRows();

        ActionBarConfig.Style s;
        // Both branches take the new window's style; the animated branch eases it in over 400 ms.
        if (animate) {
            s = newFragment.layoutFlags.style;
            animateActionBarConfig(s, 400);
        } else {
            s = newFragment.layoutFlags.style;
            applyActionBarConfig(s);
        }

        // The showBackButton flag decides whether the whole action bar is shown, showLogo whether
        // the drawer can be opened and showSearch whether the footer is shown.
        if (newFragment.layoutFlags.showBackButton) {
            actionBar.show(animate);
        } else {
            actionBar.hide(animate);
        }

        setDrawerEnabled(newFragment.layoutFlags.showLogo);

        if (newFragment.layoutFlags.showSearch) {
            footerController.show(animate);
        } else {
            footerController.hide(animate);
        }

        updateFooterForWindow(newFragment);
    }

    /**
     * Highlights the footer tab that matches the window type; any other window clears the
     * highlight and sets selectedId to -1.
     */
    public final void updateFooterForWindow(BaseLocationFragment fragment) {
        FooterNavigation footer = footerController;
        if (footer != null && fragment != null) {
            if (fragment instanceof MainPromotionsWindow) {
                footer.selectButton(footer.homeButton);
            } else if (fragment instanceof LoyaltyCardsWindow) {
                footer.selectButton(footer.myCardsButton);
            } else if (fragment instanceof CompaniesNewslettersFragment) {
                footer.selectButton(footer.newslettersButton);
            } else if (fragment instanceof ShoppingListsFragment) {
                footer.selectButton(footer.shoppingListsButton);
            } else if (fragment instanceof ReceiptsFoldersFragment) {
                footer.selectButton(footer.receiptsButton);
            } else {
                footer.resetIcons();
                footer.selectedId = -1;
            }
        }
    }

    /**
     * Animated counterpart of applyActionBarConfig: left and menu buttons, title, button
     * visibility and background change over the given milliseconds.
     */
    public final void animateActionBarConfig(ActionBarConfig.Style style, int ms) {
        actionBar.setBaseLeftButtonActionWithAnim(style.type);
        actionBar.setLeftButtonColorWithAnim(style.backgroundColor);
        actionBar.setMenuButtonColorWithAnim(style.backgroundColor);
        actionBar.animateTitleChange(style, ms);
        PopupMenu spinner = actionBar.popupMenu;

        // Any open popup menu from the old window is dismissed.
        if (spinner != null) {
            spinner.dismiss();
        }

        // Starting a delayed transition before the buttons are shown or hidden makes the first row
        // animate those changes.
        TransitionManager.beginDelayedTransition(actionBar.firstRow, MyActionBar.transition);

        if (style.showMessagesButton) {
            actionBar.showMessagesButton(true);
        } else {
            actionBar.hideMessagesButton(true);
        }

        if (style.showMenuButton) {
            actionBar.showMenuButton(true);
        } else {
            actionBar.hideMenuButton(true);
        }

        actionBar.fadeInRightAlpha();
        actionBar.animateBackgroundColor(style.barBackgroundColor, ms);
        actionBar.animateBackgroundAlpha(style.barBackgroundAlpha, ms);
        updateActionBarCounts();
    }

    /**
     * Starts the service only if it is not already running. With background set on API 26+ it uses
     * startForegroundService, which requires the service to call startForeground soon after; any
     * exception from the start is ignored.
     */
    public static void startService(Context context, Class<?> serviceClass, boolean background) {
        boolean running = DimensionUtils.isServiceRunning(context, serviceClass);
        serviceClass.toString();

        if (!running) {
            try {
                if (background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, serviceClass));
                } else {
                    context.startService(new Intent(context, serviceClass));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
        // Every unfinished request is cancelled. One not yet marked cancelled first reports
        // onProgress(0) to its callback while that callback is still attached.
        ApiClient client = requestQueue;
        ArrayList tasks = new ArrayList<>(client.tasks);

        for (int i = 0; i < tasks.size(); i++) {
            if (((ApiClient.RequestTask) tasks.get(i)).getStatus() != AsyncTask.Status.FINISHED) {
                ApiClient.RequestTask task = (ApiClient.RequestTask) tasks.get(i);
                if (!task.cancelled) {
                    ResponseHandler taskHandler = task.callback;
                    if (taskHandler != null && taskHandler.isAttached()) {
                        task.callback.onProgress(0);
                    }
                }
                ((ApiClient.RequestTask) tasks.get(i)).cancelled = true;
                ((ApiClient.RequestTask) tasks.get(i)).cancel(true);
            }
        }

        client.tasks.clear();
        // Set before the receivers are removed, so showWindow and popWindow refuse from here on.
        paused = true;

        // Unregistering a receiver that was never registered throws; the error is ignored.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Throwable e) {

        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userLocationReceiver);
        } catch (Throwable e) {

        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        } catch (Throwable e) {

        }

        // Called before super.onPause; the socket itself closes 1 s later through pauseRefresh.
        cancelPeriodicRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Deletes every file in the app's files directory that ExpiredCacheFilter accepts for the
        // current time; without a context the purge is skipped.
        ResponseCache cache = requestQueue.storage;

        if (cache.context != null) {
            long time = Calendar.getInstance().getTimeInMillis();
            ExpiredCacheFilter filter = new ExpiredCacheFilter(cache, time);
            File cacheDir = cache.context.getFilesDir();
            File[] files = cacheDir.listFiles(filter);

            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; ++i) {
                    files[i].delete();
                }
            }
        }

        // Refreshes the profile and levels on each resume; a null listener means the results are
        // only stored.
        if (session.isLoggedIn()) {
            fetchAccountInformation(null);
        }

        // Runs before the pending-window block so an intent delivered through onNewIntent is shown
        // on this resume.
        handleIncomingIntent();

        if (pendingWindow != null) {
            int popCount = 0;
            boolean keepRoot = true;

            // An empty stack gets a root first, the main promotions window (plus a location
            // settings entry in localizer state 3) or the login chooser, so back from the pending
            // window has somewhere to go.
            if (backStack.isEmpty()) {
                if (session.isLoggedIn()) {
                    pushWindow(new MainPromotionsWindow());
                    showFirstLaunchWindow(this);
                } else {
                    pushWindow(new LoginChooserWindow());
                }
            } else if (session.isLoggedIn()) {
                // With [Main, A, B], the first trim gives [Main, B], showing a new Main gives
                // [Main, B, Main'], and popWindowsTo(2, true, false) leaves [Main'] as the only
                // entry.
                if (pendingWindow instanceof MainPromotionsWindow) {
                    popWindowsTo(backStack.size() - 2, true, true);
                    popCount = 2;
                    keepRoot = false;
                } else if (pendingWindow instanceof LoyaltyCardsWindow
                        || pendingWindow instanceof ReceiptsFoldersFragment) {
                    // Loyalty cards and receipts land directly above the root: [Main, A, B]
                    // becomes [Main, B], then [Main, B, X], then [Main, X].
                    popWindowsTo(backStack.size() - 2, true, true);
                    popCount = 1;
                }
            }

            // The second trim runs only when the window was actually shown; pendingWindow is
            // cleared either way.
            if (showWindow(pendingWindow, true) && popCount > 0) {
                popWindowsTo(popCount, true, keepRoot);
            }

            pendingWindow = null;
        } else if (currentWindow != null) {
            // A window restored in onCreate gets its style again and, 400 ms later, the runnable
            // that clears the transition flags and calls onUserVisible.
            if (windowRestored) {
                applyActionBarConfig(currentWindow.layoutFlags.style);
                handler.postDelayed(new PendingWindowRunnable(currentWindow), 400L);
            } else if (!transitionPending && !currentWindow.isVisible()) {
                BaseLocationFragment pendingFragment = currentWindow;

                if (pendingFragment.isAdded()) {
                    pendingFragment.onUserHidden();
                }
            }
        }

        // Connectivity changes arrive as system broadcasts; the location and notification-popup
        // actions arrive through LocalBroadcastManager.
        try {
            registerReceiver(connectivityReceiver, connectivityFilter);
        } catch (Throwable e) {

        }

        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(userLocationReceiver, userLocationFilter);
        } catch (Throwable e) {
        }

        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, notificationFilter);
        } catch (Throwable e) {
        }

        // Removing pauseRefresh cancels the socket close queued by a recent onPause; resumeRefresh
        // rechecks the socket after 1 s.
        handler.postDelayed(resumeRefresh, 1000L);
        handler.removeCallbacks(pauseRefresh);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The location service is bound only for a logged-in user; onSessionChanged binds it when
        // the user logs in later.
        if (session.isLoggedIn()) {
            try {
                bindService(new Intent(this, LocationService.class), locationConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable e) {

            }
        }

        stopFastAccessService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is cleared before unbinding, because onServiceDisconnected is not called for a
        // normal unbind.
        serviceBound = false;

        try {
            unbindService(locationConnection);
        } catch (Throwable e) {

        }
        UserProfile prof = session != null ? session.getUserProfile() : null;

        // The fast access panel service runs while the activity is stopped only if the profile
        // enables it; onStart stops it again.
        if (prof != null && prof.isFastAccessPanelEnabled()) {
            startService(this, FastAccessPanelService.class, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        BaseLocationFragment current = currentWindow;

        // Captures the current window's persistedState into its stack entry the same way
        // showWindow does, only when the top entry belongs to it.
        if (current != null && current.isAdded() && !backStack.isEmpty()) {
            BundleParcel stackBundle = backStack.peek();
            if (stackBundle.label.equals(currentWindow.getClass().getName())) {
                Bundle state = new Bundle();
                BaseLocationFragment window = currentWindow;

                Bundle initial = new Bundle();
                window.onSaveInstanceState(initial);
                state.putAll(window.persistedState);
                window.persistedState.clear();
                stackBundle.state = state;
            }
        }

        Stack<BundleParcel> backStack = this.backStack;
        Bundle bundle = new Bundle();
        ArrayList<BundleParcel> bundles = new ArrayList<BundleParcel>();

        for (int i = 0; i < backStack.size(); ++i) {
            bundles.add(backStack.get(i));
        }

        // The whole stack goes into a Bundle under "backStack", is marshalled through a Parcel and
        // written to the private file "app.his"; onCreate reads it back. Write errors are ignored.
        bundle.putParcelableArrayList("backStack", bundles);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        byte[] byteArray = parcel.marshall();
        FileOutputStream outputStream = null;

        try {
            outputStream = openFileOutput("app.his", MODE_PRIVATE);
            outputStream.write(byteArray);
            outputStream.flush();
        } catch (Exception e) {

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {

                }
            }
        }

        parcel.recycle();
        // Only the consumed flag goes into the system bundle; the stack lives in the file.
        outState.putBoolean("pendingWindowConsumed", windowConsumed);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every request in the activity goes through this client, and its failures reach
        // ErrorListener.
        requestQueue = new ApiClient(this, new ErrorListener());

        session = UserSession.getInstance(this);
        screenInfo = new LayoutSizes(this);
        pendingMenuAction = -1;
        transitionPending = false;
        windowRestored = false;
        drawerState = 0;
        touchListener = new ActivityTouchForwarder();
        gestureDetector = new GestureDetectorCompat(this, new FlingGestureListener());

        // The system connectivity action plus two app-specific local actions, each paired with its
        // receiver and registered in onResume.
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new ConnectivityReceiver(this);
        userLocationReceiver = new LocationReceiver(this);
        userLocationFilter = new IntentFilter();
        userLocationFilter.addAction("pl.elnezo.tapon.mobile.userlocationchange");
        notificationReceiver = new NotificationReceiver(this);
        notificationFilter = new IntentFilter();
        notificationFilter.addAction("pl.elnezo.tapon.mobile.notificationpopup");
        rootLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        windowFrame = (RelativeLayout) findViewById(R.id.windowFrame);
        View windowContainer = findViewById(R.id.windowContainer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ListView menuView = (ListView) findViewById(R.id.leftDrawerMenu);
        actionBar = (MyActionBar) findViewById(R.id.myActionBar);
        final ViewGroup footerLayout = (ViewGroup) findViewById(R.id.footerLayout);
        notifyBar = (NotifyBarHelper) findViewById(R.id.notificationsBar);
        final ViewGroup sideMenuBadgeContainer = (ViewGroup) findViewById(R.id.sideMenuBadgeHelperContainer);
        // Wraps the badge shown next to the side menu; the drawer callbacks below fade and hide
        // it.
        badgeHelper = new SwipeDismissHelper(sideMenuBadgeContainer);
        NotifyBarHelper helper = notifyBar;
        MyActionBar bar = actionBar;
        // The notification bar is linked to the action bar and added to its scroll listeners; the
        // list is created here on first use.
        helper.actionBar = bar;
        if (bar.scrollListeners == null) {
            bar.scrollListeners = new ArrayList<>();
        }
        bar.scrollListeners.add(helper);
        footerController = new FooterNavigation(footerLayout);
        footerController.listener = footerListener;
        final ViewGroup tutorialContainer = (ViewGroup) findViewById(R.id.tutorialContainer);
        tutorialHelper = new TutorialManager(this, tutorialContainer);
        tutorialHelper.hideAll();
        // The 0 string ids mean no accessibility descriptions are given for open and close.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState = newState;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Once fully open, the left button becomes CANCEL, the content takes its full
                // offset and the badge is hidden at once.
                actionBar.setLeftButtonAction(MyActionBar.LeftButtonAction.CANCEL);
                applyDrawerOffset(1.0F);
                SwipeDismissHelper badge = badgeHelper;
                badge.animating = false;
                badge.container.setVisibility(View.GONE);
                badge.container.setAlpha(0.0F);
                badge.cancelHide();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                applyDrawerOffset(slideOffset);

                // Morphs the left button icon by slide progress: opening from the base action at
                // offset 0.3 sets CANCEL progress to 0.3, closing from CANCEL sets base progress
                // to 1 - offset.
                if (actionBar.getLeftButtonAction() == MyActionBar.LeftButtonAction.CANCEL) {
                    actionBar.setTransitionProgress(actionBar.getBaseLeftButtonAction(), 1 - slideOffset);
                } else {
                    actionBar.setTransitionProgress(MyActionBar.LeftButtonAction.CANCEL, slideOffset);
                }

                if (badgeHelper.animating) {
                    // Alpha is 1 - offset - min(2 * offset, 1): offset 0.1 gives 0.7 and 0.2 gives
                    // 0.4, reaching zero at one third open, where the badge is hidden.
                    float alpha = 1 - slideOffset - Math.min(slideOffset * 2, 1);
                    SwipeDismissHelper badge = badgeHelper;
                    badge.container.setAlpha(alpha);

                    if (alpha == 0) {
                        badge.animating = false;
                        badge.container.setVisibility(View.GONE);
                        badge.container.setAlpha(0.0F);
                        badge.cancelHide();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // After closing, the left button returns to the window's base action and any side
                // menu choice queued in pendingMenuAction is opened.
                actionBar.setLeftButtonAction(actionBar.getBaseLeftButtonAction());

                int action = pendingMenuAction;
                if (action >= 0) {
                    pendingMenuAction = -1;

                    // The drawer is unlocked again only when the current window allows it through
                    // showLogo.
                    if (currentWindow != null && currentWindow.layoutFlags.showLogo) {
                        setDrawerEnabled(true);
                    }

                    BaseLocationFragment window;

                    // The cases follow the side menu slot ids built in buildSideMenu; each case
                    // returns without action when the current window is already that screen.
                    switch (action) {
                        case 1:
                            if (currentWindow instanceof UserProfileFragment2) {
                                return;
                            }
                            window = new UserProfileFragment2();
                            break;
                        case 2:
                            if (currentWindow instanceof MyPromotionsWindow) {
                                return;
                            }
                            window = new MyPromotionsWindow();
                            break;
                        case 3:
                            if (currentWindow instanceof GiftCardsWindow) {
                                return;
                            }
                            window = new GiftCardsWindow();
                            break;
                        case 4:
                            if (currentWindow instanceof NearbyFragment) {
                                return;
                            }
                            window = new NearbyFragment();
                            break;
                        case 5:
                            if (currentWindow instanceof PromotionalCodesFragment2) {
                                return;
                            }
                            window = new PromotionalCodesFragment2();
                            break;
                        case 6:
                            if (currentWindow instanceof PromotionalCouponsFragment) {
                                return;
                            }
                            window = new PromotionalCouponsFragment();
                            break;
                        case 7:
                            if (currentWindow instanceof OrdersWindow) {
                                return;
                            }
                            window = new OrdersWindow();
                            break;
                        case 8:
                            // Id 8 starts the pin setup steps unless one of the pin windows is
                            // already showing, and always returns without showWindow.
                            if ((!(currentWindow instanceof SetPinUserDataFragment)) &&
                                    (!(currentWindow instanceof SetPinTelephoneWindow)) &&
                                    (!(currentWindow instanceof SetPinCodeFragment)) &&
                                    (!(currentWindow instanceof SetPinEmailWindow)) &&
                                    (!(currentWindow instanceof EnterPinWindow)) &&
                                    (!(currentWindow instanceof SetPinRepinWindow))) {
                                UserProfileFragment2.openStepsWindow(MainActivity.this);
                            }
                            return;
                        case 9:
                            if (currentWindow instanceof ReferralCodeFragment) {
                                return;
                            }
                            window = new ReferralCodeFragment();
                            break;
                        case 10:
                            // Id 10 opens the store listing and shows no window.
                            UpdateInfoWindow.openStoreListing(MainActivity.this);
                            return;
                        case 11:
                            if (currentWindow instanceof SettingsWindow) {
                                return;
                            }
                            window = new SettingsWindow();
                            break;
                        case 12:
                            if (currentWindow instanceof FiltersWindow) {
                                return;
                            }
                            window = new FiltersWindow();
                            break;
                        case 13:
                            if (currentWindow instanceof RulesFragment) {
                                return;
                            }
                            window = new RulesFragment();
                            break;
                        case 14:
                            if (currentWindow instanceof AboutFragment) {
                                return;
                            }
                            window = new AboutFragment();
                            break;
                        case 15:
                            if (currentWindow instanceof HelpUserWindow) {
                                return;
                            }
                            window = new HelpUserWindow();
                            break;
                        default:
                            return;
                    }

                    showWindow(window, true);
                }
            }
        };
        contentOffset = screenInfo.height;
        keyboard = (NumericKeyboard) findViewById(R.id.globalNumericKeyboardView);
        // Key width is the smaller of a third of the screen and 120 dp; the keyboard spans three
        // keys minus two gaps. A 1080 px screen at 3x density gives min(360, 360) = 360, so with
        // 24 px spacing the width is 1080 - 48 = 1032.
        int globalKeyboardWidth = Math.min(screenInfo.width / 3, DimensionUtils.dpToPx(120));
        Resources resources = getResources();
        int globalKeyboardSpacing = resources.getDimensionPixelSize(R.dimen.spacing_small);
        keyboard.setKeyboardWidth(globalKeyboardWidth * 3 - 2 * globalKeyboardSpacing);
        keyboard.setOnKeyboardVisibilityChange(new KeyboardVisibilityListener(this));
        DrawerLayout drawer = drawerLayout;
        ActionBarDrawerToggle toggle = drawerToggle;
        if (toggle != null) {
            drawer.addDrawerListener(toggle);
        }
        // The drawer starts closed whatever state the layout was inflated with.
        drawerLayout.closeDrawer(menuView);
        ArrayList<Slot> items = new ArrayList<Slot>();
        buildSideMenu(items);
        menuAdapter = new SideMenuAdapter(this, items);
        menuAdapter.listener = menuListener;
        menuView.setAdapter(menuAdapter);
        menuView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The row height is measured once from the first visible child and reused; a field
            // starts at 0, so the first scroll measures it.
            public float childHeight;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (sideMenuShadow != null && totalItemCount > 0) {
                    // Shadow progress changes only when the list overflows. With row height 100,
                    // 20 rows, list height 600, first visible 3 and top at -40, the fraction is
                    // (300 + 40) / (2000 - 600) ≈ 0.243, so Y progress is about 0.757.
                    if (totalItemCount > visibleItemCount) {
                        try {
                            View child = view.getChildAt(0);
                            if (Float.isNaN(childHeight) || childHeight == 0.0f) {
                                childHeight = child.getHeight();
                            }

                            float topY = child.getY();
                            float scrollFraction = (firstVisibleItem * childHeight - topY) / (totalItemCount * childHeight - view.getHeight());
                            sideMenuShadow.setYProgress(1 - scrollFraction);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });
        // Watches every global layout of the root; onDestroy removes it.
        layoutListener = new KeyboardVisibilityListener(this);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        if (!session.isLoggedIn()) {
            setDrawerEnabled(false);
        }

        // Starts empty; restoration below may replace it with the stack read from file.
        backStack = new Stack<BundleParcel>();
        // The same forwarder watches the window container and the drawer, so flings are seen on
        // both.
        windowContainer.setOnTouchListener(touchListener);
        drawerLayout.setOnTouchListener(touchListener);
        // No scrim: the content is moved and scaled in applyDrawerOffset instead of being dimmed.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        actionBar.setOnClickListenerToBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back taps are ignored while the drawer is moving.
                if (drawerState == 0) {
                    handleBack(false);
                }
            }
        });
        actionBar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title tap goes to the current window only when it is settled and has a view.
                if (!transitionPending && !paused) {
                    BaseLocationFragment window = currentWindow;
                    if (window != null && window.isAdded() && window.getView() != null) {
                        currentWindow.onViewPrepared(v);
                    }
                }
            }
        });
        actionBar.setOnClickListenerToMessagesButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!transitionPending && !paused) {
                    // Tapping messages does not stack a second messages window on top of one
                    // already shown.
                    if (!(currentWindow instanceof MessagesFragment)) {
                        showWindow(new MessagesFragment(), true);
                    }
                }
            }
        });
        actionBar.setMenuDispatcher(new ActionBarMenuDispatcher(this));

        // Restoring the flag stops a recreated activity from replaying the intent that already
        // produced a window.
        if (savedInstanceState != null) {
            windowConsumed = savedInstanceState.getBoolean("pendingWindowConsumed");
        } else {
            windowConsumed = false;
        }

        pendingWindow = null;
        // Must run before the fragment lookup, since the restore decision below also decides how
        // pendingWindow is shown.
        handleIncomingIntent();
        // Non-null when the system recreated the activity and restored the fragment on its own.
        currentWindow = (BaseLocationFragment) getSupportFragmentManager().findFragmentById(R.id.windowContainer);
        footerController.hide(false);

        if (currentWindow != null) {
            byte[] byteArray = null;
            FileInputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;

            try {
                inputStream = openFileInput("app.his");
                outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;

                // Reads until read returns -1; a missing file throws and leaves byteArray null.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                byteArray = outputStream.toByteArray();
            } catch (Exception e) {

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {

                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {

                    }
                }
            }

            Bundle bundle = null;

            if (byteArray != null) {
                final Parcel parcel = Parcel.obtain();
                parcel.unmarshall(byteArray, 0, byteArray.length);
                parcel.setDataPosition(0);
                // ParcelState's class loader is passed so the parcelable entries inside the
                // bundle can be unmarshalled.
                bundle = parcel.readBundle(ParcelState.class.getClassLoader());
                parcel.recycle();
            }

            Stack<BundleParcel> stack;

            // Without a readable file the stack starts empty, so the restored fragment will not
            // match below.
            if (bundle != null) {
                ArrayList<BundleParcel> bundles = bundle.getParcelableArrayList("backStack");
                Stack<BundleParcel> unpacked = new Stack<BundleParcel>();
                for (int i = 0; i < bundles.size(); ++i) {
                    unpacked.push(bundles.get(i));
                }
                stack = unpacked;
            } else {
                stack = new Stack<BundleParcel>();
            }

            backStack = stack;

            if (!backStack.isEmpty()) {
                BundleParcel top = backStack.peek();
                // Only a fragment matching the top entry is kept. It gets that entry's saved
                // state, and the bars and footer are set without animation as a switch would set
                // them.
                if (top.label.equals(currentWindow.getClass().getName())) {
                    currentWindow.savedState = top.state;
                    applyActionBarConfig(currentWindow.layoutFlags.style);

                    if (currentWindow.layoutFlags.showBackButton) {
                        actionBar.show(false);
                    } else {
                        actionBar.hide(false);
                    }

                    updateFooterForWindow(currentWindow);

                    if (currentWindow.layoutFlags.showSearch) {
                        footerController.show(false);
                    } else {
                        footerController.hide(false);
                    }

                    windowRestored = true;
                }
            }

            // A fragment with no matching entry is removed, with state loss allowed because this
            // runs during onCreate, and navigation starts from scratch.
            if (!windowRestored) {
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(currentWindow);
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {

                }

                backStack.clear();
                currentWindow = null;
            }
        }

        if (!windowRestored) {
            // A fresh start with a pending window first seeds the root entry, as onResume does,
            // then shows the window without animation.
            if (pendingWindow != null) {
                if (session.isLoggedIn()) {
                    pushWindow(new MainPromotionsWindow());
                    showFirstLaunchWindow(this);
                } else {
                    pushWindow(new LoginChooserWindow());
                }

                showWindow(pendingWindow, false);
                pendingWindow = null;
            } else {
                // With nothing pending, a fresh start opens the splash screen.
                showWindow(new SplashFragment(), false);
            }
        }

        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        FacebookSdk.setIsDebugEnabled(false);
        // The drawable is layered over side_menu_bg as the root background, starting fully
        // transparent; applyDrawerOffset makes it opaque while the drawer is open.
        sideMenuShadow = new ConfettiDrawable(20, 1234567890L, 0.3F);
        Drawable[] drawables = new Drawable[] {
                ResourcesCompat.getDrawable(getResources(), R.drawable.side_menu_bg, null),
                sideMenuShadow
        };
        LayerDrawable layerDef = new LayerDrawable(drawables);
        layerDef.setAlpha(0);
        rootLayout.setBackground(layerDef);
        // A transparent window background leaves the root layout's background as the only backdrop
        // behind windowFrame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (session.isLoggedIn()) {
            // On API 33+ the runtime notification permission is requested with request code 123456
            // when it has not been granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                boolean permGranted;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permGranted = checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                            PackageManager.PERMISSION_GRANTED;
                } else {
                    permGranted = NotificationManagerCompat.from(this).areNotificationsEnabled();
                }

                if (!permGranted) {
                    requestPermissions(new String[] {
                            Manifest.permission.POST_NOTIFICATIONS
                    }, 123456);
                }
            }

            TapOnFirebaseMessagingService.fetchRegistrationToken(this);
        }
    }

    @Override
    public void onDestroy() {
        // Removing a listener from a dead ViewTreeObserver throws, hence the isAlive check.
        if (layoutListener != null && rootLayout != null && rootLayout.getViewTreeObserver().isAlive()) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        super.onDestroy();
    }

    /**
     * Side menu ids here match the cases in onDrawerClosed. Slot 8 is listed only for a logged-in
     * user without a pin and slot 10 only when an update is available; the id 0 entry falls to
     * that switch's default and opens nothing.
     */
    public final void buildSideMenu(ArrayList<Slot> items) {
        items.add(new Slot(1, R.drawable.ic_my_profile_32dp, getString(R.string.side_menu_user_profile), false, 0));
        items.add(new Slot(2, R.drawable.ic_my_promotions_32dp, getString(R.string.window_my_promotions_title), false, 0));
        items.add(new Slot(3, R.drawable.ic_gift_cards_32dp, getString(R.string.side_menu_gift_cards), false, 0));
        // The Nearby item carries nearbyIds.size() as its count.
        items.add(new Slot(4, R.drawable.ic_nearby_32dp, getString(R.string.side_menu_nearby), false, nearbyIds.size()));
        items.add(new Slot(5, R.drawable.ic_promotional_codes_32dp, getString(R.string.side_menu_promotional_codes), false, 0));
        items.add(new Slot(6, R.drawable.ic_promotional_coupons_32dp, getString(R.string.side_menu_promotional_coupons), false, 0));
        items.add(new Slot(7, R.drawable.ic_orders_history_32dp, getString(R.string.side_menu_orders_history), false, 0));

        if (session.isLoggedIn() && !session.getUserProfile().hasPin) {
            items.add(new Slot(8, R.drawable.ic_set_pin_32dp, getString(R.string.side_menu_set_pin_code), false, 0));
        }

        items.add(new Slot(9, R.drawable.ic_referral_code_32dp, getString(R.string.side_menu_referral_code), false, 0));
        items.add(new Slot(0));
        boolean showUpdate = UpdateInfoWindow.isUpdateAvailable(this, UpdateInfoWindow.getLastKnownVersionInfo(this));

        if (showUpdate) {
            items.add(new Slot(10, R.drawable.ic_update_32dp, getString(R.string.side_menu_update), false, 0));
        }

        items.add(new Slot(11, R.drawable.ic_settings_32dp, getString(R.string.side_menu_settings), false, 0));
        items.add(new Slot(12, R.drawable.ic_filters_32dp, getString(R.string.side_menu_filters), false, 0));
        items.add(new Slot(13, R.drawable.ic_rules_32dp, getString(R.string.side_menu_rules_and_policy), false, 0));
        items.add(new Slot(14, R.drawable.ic_about_32dp, getString(R.string.side_menu_about_mint), false, 0));
        items.add(new Slot(15, R.drawable.ic_help_32dp, getString(R.string.side_menu_help), false, 0));
    }

    public float getDrawerOffset() {
        return screenInfo.topOffset;
    }

    /**
     * Maps drawer progress from 0 to 1 onto the content frame. At offset 0.5 it shifts by half the
     * card width, scales to 1 - 0.065 = 0.935 and sets elevation (1 - 0.5) * 70 + 30 = 65; fully
     * open gives scale 0.87 and elevation 30.
     */
    public final void applyDrawerOffset(float offset) {
        float maxOffset = screenInfo.cardWidth * offset;
        windowFrame.setX(maxOffset);
        float mirroredOffset = 1 - 0.13F * offset;
        windowFrame.setScaleX(mirroredOffset);
        windowFrame.setScaleY(mirroredOffset);
        float elevation = (1 - offset) * 70 + 30;
        View layer = windowFrame;

        // View elevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layer.setElevation(elevation);
        }

        ConfettiDrawable drawable = sideMenuShadow;
        if (drawable != null) {
            drawable.setXProgress(offset);
        }

        // The background is fully opaque for any non-zero offset and transparent only when the
        // drawer is fully closed.
        boolean isVisible = offset != 0.0F;
        if (rootLayout != null && rootLayout.getBackground() != null) {
            rootLayout.getBackground().setAlpha(isVisible ? 255 : 0);
        }
    }

    /**
     * True when keyboardForced is set, or the in-app keyboard is visible and not in the middle of
     * hiding.
     */
    public boolean isKeyboardShown() {
        boolean keyboard = true;

        if (!keyboardForced) {
            if (this.keyboard.getVisibility() != View.VISIBLE || this.keyboard.hiding) {
                keyboard = false;
            }
        }

        return keyboard;
    }

    public void dismissKeyboardOrContent() {
        // Unlike isKeyboardShown this ignores keyboardForced: it hides the in-app keyboard when
        // shown, otherwise the system keyboard.
        boolean keyboard = (this.keyboard.getVisibility() == View.VISIBLE && !this.keyboard.hiding);

        if (keyboard) {
            this.keyboard.hide();
        } else {
            DimensionUtils.hideKeyboard(this, rootLayout);
        }
    }

    /**
     * Applies a window style immediately and is the counterpart of animateActionBarConfig
     * without animation. A titleRes of 0 means the literal title is used.
     */
    public final void applyActionBarConfig(ActionBarConfig.Style style) {
        actionBar.setBaseLeftButtonAction(style.type);
        actionBar.setLeftButtonColor(style.backgroundColor);
        actionBar.setMenuButtonColor(style.backgroundColor);
        MyActionBar bar = actionBar;
        int gravity = style.gravity;
        TextView titleView = bar.titleView;

        if (titleView != null) {
            titleView.setGravity(gravity);
            // The title offset is recomputed after the gravity change.
            bar.updateTitleOffset(false, true);
        }

        if (style.titleResId == 0) {
            actionBar.setTitle(style.text);
        } else {
            actionBar.setTitle(style.titleResId);
        }

        PopupMenu spinner = actionBar.popupMenu;

        if (spinner != null) {
            spinner.dismiss();
        }

        if (style.showMessagesButton) {
            actionBar.showMessagesButton(false);
        } else {
            actionBar.hideMessagesButton(false);
        }

        if (style.showMenuButton) {
            actionBar.showMenuButton(false);
        } else {
            actionBar.hideMenuButton(false);
        }

        actionBar.setTitleColor(style.textColor);
        actionBar.setTitleAlpha(style.iconColor);
        actionBar.setAllCap(style.bold);
        // A 16 ms duration makes the colour and alpha changes take about one frame.
        actionBar.animateBackgroundColor(style.barBackgroundColor, 16);
        actionBar.animateBackgroundAlpha(style.barBackgroundAlpha, 16);
        updateActionBarCounts();
    }

    public final void showPendingWindow() {
        // Called when a transition ends, so a window requested during an animation is shown
        // afterwards; nothing happens while another transition runs.
        if (pendingWindow != null && !transitionPending) {
            showWindow(pendingWindow, true);
            pendingWindow = null;
        }
    }

    /**
     * Turns the current intent into pendingWindow: a shared image, a deep link or notification
     * extras. Intents relaunched from recents and intents already consumed are ignored.
     */
    public final void handleIncomingIntent() {
        if (getIntent() != null) {
            boolean isLaunchFromHistory =
                    (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;

            if (isLaunchFromHistory || windowConsumed) {

            } else if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                BaseLocationFragment fragment = null;
                String type = getIntent().getType();
                Uri imageUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);

                if (type != null) {
                    type.startsWith("image/");
                }

                // A shared image is scaled and saved through ImagePicker, and the file is passed
                // to AddReceiptFragment as the "sharedFile" argument. A missing file shows a toast
                // and a thrown error leaves no window; logged-out users get none either.
                if (session.isLoggedIn() && imageUri != null) {
                    try {
                        final ImagePicker picker = new ImagePicker();
                        picker.activity = this;
                        picker.fragment = null;
                        picker.listener = null;
                        File file = picker.saveScaledImage(imageUri);

                        if (file != null && file.exists()) {
                            fragment = new AddReceiptFragment();
                            Bundle args = new Bundle();
                            args.putSerializable("sharedFile", file);
                            fragment.setArguments(args);
                        } else {
                            Toast.makeText(this, R.string.window_storage_files_open_file_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Throwable e) {

                    }
                }

                pendingWindow = fragment;

                if (imageUri != null) {
                    imageUri.toString();
                }

                if (pendingWindow != null) {
                    pendingWindow.toString();
                }
            } else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uri = getIntent().getData();
                TapOnUri tapOnUri = null;

                // Only links with the app's custom scheme and a host are parsed.
                if (uri != null && "tapon".equals(uri.getScheme()) && uri.getHost() != null) {
                    tapOnUri = new TapOnUri(uri);
                }

                BaseLocationFragment fragment = null;

                // Only action type 1 opens a screen. Logged-in users can reach any known screen
                // and logged-out users only guest screens; detail screens take their id from the
                // "objectId" query parameter.
                if (tapOnUri != null && tapOnUri.actionType == 1) {
                    ScreenId screenId = ScreenId.fromCode(tapOnUri.window);

                    if (screenId.ordinal() != 23) {
                        if (session.isLoggedIn()) {
                            if (ScreenRouter.isKnownWindow(screenId)) {
                                if (!ScreenRouter.isDetailWindow(screenId)) {
                                    fragment = ScreenRouter.createFragment(this, screenId, null);
                                } else {
                                    String objectId = tapOnUri.uri.getQueryParameter("objectId");
                                    fragment = ScreenRouter.createFragmentFromLink(
                                            this, screenId, objectId, null);
                                }
                            }
                        } else if (ScreenRouter.isGuestWindow(screenId)) {
                            if (!ScreenRouter.isDetailWindow(screenId)) {
                                fragment = ScreenRouter.createFragment(this, screenId, null);
                            } else {
                                String objectId = tapOnUri.uri.getQueryParameter("objectId");
                                fragment = ScreenRouter.createFragmentFromLink(
                                        this, screenId, objectId, null);
                            }
                        }
                    } else if (!session.isLoggedIn()) {
                        String login = tapOnUri.uri.getQueryParameter("login");
                        fragment = new LoginFragment();
                        Bundle args = new Bundle();
                        args.putString("startLogin", login);
                        fragment.setArguments(args);
                    }
                }

                pendingWindow = fragment;

                if (tapOnUri != null) {
                    if (tapOnUri.uri != null) {
                        tapOnUri.uri.toString();
                    }

                    if (pendingWindow != null) {
                        pendingWindow.toString();
                    }
                }
            } else {
                // Any other intent is read as a notification: the "notificationAction" extra is
                // tried first, then "custom", both as JSON strings.
                TapOnMessage message = TapOnMessage.fromJsonString(getIntent().getStringExtra("notificationAction"));

                if (message == null) {
                    message = TapOnMessage.fromJsonString(getIntent().getStringExtra("custom"));
                }

                pendingWindow = createWindowForAction(message);

                if (message != null) {
                    message.toJson().toString();

                    if (pendingWindow != null) {
                        pendingWindow.toString();
                    }
                }
            }

            // The intent is marked consumed only when it produced a window, so an intent that
            // yields nothing can be read again on a later resume.
            if (!isLaunchFromHistory && !windowConsumed && pendingWindow != null) {
                windowConsumed = true;
            }

            getIntent().removeExtra("notificationAction");
        }
    }

    /**
     * Goes back one window by popping its entry and rebuilding the entry below. With one entry or
     * none left it finishes the activity and returns false; mid-transition or while paused it
     * returns false and does nothing.
     */
    public boolean popWindow() {
        if (backStack.size() <= 1) {
            finish();
            return false;
        } else if (!transitionPending && !paused) {
            try {
                BundleParcel node = backStack.pop();
                BaseLocationFragment fragment = (BaseLocationFragment) Class.forName(node.label).newInstance();
                fragment.setArguments(node.params);
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e1) {

            }

            BaseLocationFragment oldFragment = currentWindow;
            BaseLocationFragment newFragment;

            try {
                BundleParcel nodeBundle = backStack.peek();
                // The window below is rebuilt from its class name and arguments; a class that
                // cannot be instantiated leaves newFragment null.
                newFragment = (BaseLocationFragment) Class.forName(nodeBundle.label).newInstance();
                newFragment.setArguments(nodeBundle.params);
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e3) {
                newFragment = null;
            }

            if (oldFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // If no replacement could be built, the old fragment is only removed.
                if (newFragment == null) {
                    transaction.remove(oldFragment);
                } else {
                    transaction.setCustomAnimations(R.animator.slide_in_right_offset, R.animator.slide_out_right, 0, 0);
                    transitionPending = true;

                    // The revealed window gets its saved state, plus a copy of any result the
                    // closing window left in pendingResult.
                    if (!backStack.isEmpty()) {
                        BundleParcel stackNode = backStack.peek();
                        newFragment.savedState = stackNode.state;
                        ParcelState resultState = oldFragment.pendingResult;
                        newFragment.restoredResult = resultState == null ? null : new ParcelState(resultState);
                        ObjectHelper.forceToString(stackNode.state);
                    }

                    transaction.replace(R.id.windowContainer, newFragment);
                }

                oldFragment.releaseViews();
                switchWindow(newFragment, oldFragment, true);
                transaction.commit();
                currentWindow = newFragment;
                // Pops are always animated, so the runnable is marked pending until the animation
                // ends.
                newFragment.pendingAction = new PendingWindowRunnable(newFragment);
                newFragment.actionPending = true;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Drops up to steps entries from the stack; the fragments on screen are not touched.
     * skipCurrent keeps the top entry on top, and resetStates never removes the last remaining
     * entry below it. For [A, B, C, D] with (2, true, true), D is set aside, C and B are popped,
     * and the result is [A, D].
     */
    public void popWindowsTo(int steps, boolean skipCurrent, boolean resetStates) {
        if (!backStack.isEmpty()) {
            BundleParcel node = null;

            if (skipCurrent) {
                node = backStack.pop();
            }

            int i = 0;

            while (backStack.size() > (resetStates ? 1 : 0) && i < steps) {
                backStack.pop();
                ++i;
            }

            if (node != null) {
                backStack.add(node);
            }
        }
    }

    /**
     * Ends a window transition: it clears transitionPending, tells the window it is visible and
     * shows anything that was queued meanwhile.
     */
    public final class PendingWindowRunnable implements Runnable {
        public BaseLocationFragment window;

        public PendingWindowRunnable(BaseLocationFragment window) {
            this.window = window;
        }

        @Override
        public void run() {
            transitionPending = false;

            BaseLocationFragment shown = window;
            // onUserVisible is called only if the window is still attached and has a view.
            if (shown != null && shown.isAdded() && shown.getView() != null) {
                window.onUserVisible();
            }

            // Dropping the window makes a second run skip the onUserVisible call.
            window = null;
            windowRestored = false;
            // Runs after transitionPending is cleared, because showPendingWindow does nothing
            // while it is set.
            showPendingWindow();
        }
    }

    public class ActivityTouchForwarder implements View.OnTouchListener {
        public ActivityTouchForwarder() {
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the touched view handle the event as usual; the detector only
            // watches.
            gestureDetector.onTouchEvent(event);
            return false;
        }
    }

    /**
     * The footer listener handed to FooterNavigation, which reaches the activity through it.
     */
    public static class MainNavListener implements FooterNavigation.OnTabSelectedListener {
        /**
         * Set once at construction in the activity's constructor.
         */
        public final MainActivity activity;

        public MainNavListener(MainActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The side menu listener handed to SideMenuAdapter, which reaches the activity through it.
     */
    public static class SideMenuCallback implements SideMenuAdapter.SideMenuListener {
        /**
         * Set once at construction in the activity's constructor.
         */
        public final MainActivity activity;

        public SideMenuCallback(MainActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The menu dispatcher handed to MyActionBar, which builds its popup menu through the activity.
     */
    public static class ActionBarMenuDispatcher implements MyActionBar.MenuDispatcher {
        /**
         * Set once at construction in onCreate.
         */
        public final MainActivity activity;

        public ActionBarMenuDispatcher(MainActivity activity) {
            this.activity = activity;
        }
    }
}
