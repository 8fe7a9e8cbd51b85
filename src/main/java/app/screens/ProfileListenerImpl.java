/*
 * Profile listener for UserProfileFragment that only keeps its UserProfileFragment2 and overrides
 * no methods.
 */
package app.screens;

public class ProfileListenerImpl implements UserProfileFragment.ProfileListener {
    public final UserProfileFragment2 outer;

    public ProfileListenerImpl(UserProfileFragment2 outer) {
        this.outer = outer;
    }
}
