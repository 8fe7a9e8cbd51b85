/*
 * Runnable that SocketClient posts to the UI thread for each parsed packet whose command is not 1.
 * It branches on the packet's command: it opens a pushed window, shows a notification, or passes
 * the packet to the current screen. Nothing happens unless the session is logged in and the
 * activity is not paused, and only packets of type 4 are handled.
 */
package app.socket;

import android.text.TextUtils;
import android.view.Gravity;

import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.json.PushWindowCallback;
import app.model.TapOnMessage;
import app.screens.BaseLocationFragment;

import pl.elnezo.tapon.mobile.MainActivity;

/** Zadanie obsługi przychodzącego komunikatu logiki serwera */
public class PackageHandlerTask implements Runnable {

    public final ActivityListener listener;
    public final SocketPackage packet;

    public PackageHandlerTask(ActivityListener listener, SocketPackage packet) {
        this.listener = listener;
        this.packet = packet;
    }

    @Override
    public void run() {
        final MainActivity activity = listener.activity;
        SocketPackage packet = this.packet;
        if (activity.session.isLoggedIn() && !activity.paused) {
            if (packet.packageType == 4) {
                // The branches below compare the zero-based value from EnumTables.toZeroBased,
                // while the inner check on commandName == 4 uses the raw code.
                int commandName = EnumTables.toZeroBased(packet.commandName);
                if (commandName == 1) {
                    // The window is stored on the activity so showPendingWindow can display it; a
                    // null result ends handling.
                    activity.pendingWindow = activity.windowFromPushData(packet);
                    if (activity.pendingWindow != null) {
                        // While API requests are running, the window is cleared and a
                        // PushWindowCallback holding the packet is queued on the request queue
                        // instead.
                        if (activity.requestQueue.hasRunningTasks()) {
                            // klient API jest zajęty - odłóż obsługę na później
                            activity.pendingWindow = null;
                            activity.requestQueue.callbacks.add(new PushWindowCallback(activity, null, packet));
                        } else {
                            // With the drawer closed, a pending screen transition makes this
                            // return early, which leaves pendingWindow set. With the drawer open,
                            // a queued menu action also returns early; otherwise the drawer is
                            // closed before the window is shown.
                            if (activity.drawerState == 0 && !activity.drawerLayout.isDrawerOpen(Gravity.START)) {
                                if (activity.transitionPending) {
                                    return;
                                }
                            } else {
                                if (activity.pendingMenuAction >= 0) {
                                    return;
                                }
                                activity.closeDrawer();
                            }
                            activity.showPendingWindow();
                        }
                    }
                } else if (commandName == 2) {
                    JSONObject payload = packet.getPayloadJson();
                    if (payload != null) {
                        String message = JsonUtils.optStringOrNull(payload, "message");
                        // Only a non-empty message produces a notification, and the TapOnMessage
                        // parsed from the same payload goes with it.
                        if (!TextUtils.isEmpty(message)) {
                            activity.showNotification(message, 16386, TapOnMessage.fromJson(payload), 0);
                        }
                    }
                } else if (commandName == 3) {
                    if (packet.commandName == 4) {
                        // A null or empty payload gives no ContentUpdate, but the packet is still
                        // passed to the screen below.
                        ContentUpdate contentUpdate = ContentUpdate.fromJson(packet.getPayloadJson());
                        if (contentUpdate != null) {
                            switch (EnumTables.toZeroBased(contentUpdate.updateType)) {
                                default:
                                    // żaden typ aktualizacji nie ma tu osobnej obsługi
                                    break;
                            }
                        }
                    }
                    // Przekaż informację o nowej paczce do ekranu
                    if (!activity.transitionPending) {
                        BaseLocationFragment fragment = activity.currentWindow;
                        // The packet reaches the screen only when no transition is pending and the
                        // fragment has created its view and still has its activity.
                        if (fragment != null && fragment.viewCreated && fragment.getMainActivity() != null) {
                            activity.currentWindow.onResultReceived(packet);
                        }
                    }
                }
            }
        }
    }

}
