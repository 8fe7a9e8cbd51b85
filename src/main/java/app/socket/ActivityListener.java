/*
 * Connection listener that carries the main activity; socket code casts to it to reach the UI and
 * the session.
 */
package app.socket;

import pl.elnezo.tapon.mobile.MainActivity;

/** Obsługa zdarzeń połączenia, z aktywnością */
public class ActivityListener implements ConnectionListener {

    public MainActivity activity;

    public ActivityListener(MainActivity activity) {
        this.activity = activity;
    }

}
