/*
 * Click handler for one row of a status action list. On each click it reads the adapter's
 * listener, follows it to the statuses fragment and then to that fragment's profile listener. It
 * then asks the profile fragment's main activity to show a new screen chosen by the row's option
 * type.
 */
package app.ui;

import android.view.View;

import app.model.Option;
import app.screens.EditUserDataWindow;
import app.screens.ReferralCodeFragment;
import app.screens.UserProfileFragment2;
import app.screens.StatusesFragment;

public class StatusActionClickListener implements View.OnClickListener {
    /**
     * Adapter the row belongs to. Only its listener is used, and it is read when the click
     * happens.
     */
    public final StatusActionAdapter owner;
    /**
     * The row's option; its type picks the screen to open.
     */
    public final Option item;

    public StatusActionClickListener(StatusActionAdapter statusActionAdapter, Option option) {
        this.owner = statusActionAdapter;
        this.item = option;
    }

    /**
     * Type 1 opens the user data editor and type 2 opens the referral code screen. Other types do
     * nothing, as does a null profile listener. The listeners must be
     * StatusesFragment.ActionListener and UserProfileFragment2.StatusActionsCallback.
     */
    @Override
    public void onClick(View view) {
        // Read on every click, so a listener set or cleared after the row was bound is honoured.
        StatusActionAdapter.ActionListener listener = owner.listener;
        if (listener != null) {
            Option action = item;
            StatusesFragment.ActionListener statusListener = (StatusesFragment.ActionListener) listener;
            int actionId = action.type;
            if (actionId == 1) {
                //  edit
                StatusesFragment.ProfileListener profileListener = statusListener.fragment.listener;
                if (profileListener != null) {
                    UserProfileFragment2.StatusActionsCallback callback =
                            (UserProfileFragment2.StatusActionsCallback) profileListener;
                    EditUserDataWindow userDataWindow = new EditUserDataWindow();
                    // The window is shown through the profile fragment's activity, not through the
                    // statuses fragment.
                    callback.fragment.getMainActivity().showWindow(userDataWindow, true);
                }
            } else if (actionId == 2) {
                // open referral code
                StatusesFragment.ProfileListener profileListener = statusListener.fragment.listener;
                if (profileListener != null) {
                    UserProfileFragment2.StatusActionsCallback callback =
                            (UserProfileFragment2.StatusActionsCallback) profileListener;
                    ReferralCodeFragment referralFragment = new ReferralCodeFragment();
                    callback.fragment.getMainActivity().showWindow(referralFragment, true);
                }
            }
        }
    }
}
