/*
 * Abstract PinHost for UserProfilePinFragment that keeps a UserProfileFragment2 and leaves
 * onPinSet to subclasses.
 */
package app.screens;

public abstract class PinStepsListener implements UserProfilePinFragment.PinHost {
    public final UserProfileFragment2 fragment;

    public PinStepsListener(UserProfileFragment2 fragment) {
        this.fragment = fragment;
    }

    public abstract void onPinSet();
}
