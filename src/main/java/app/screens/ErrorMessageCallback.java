/*
 * Response handler for a ShoppingGoalCreatorWindow request. Every hook first calls restoreForm on
 * the window. An error also shows the exception's message, and a finished response pops the window
 * off the activity's window stack.
 */
package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class ErrorMessageCallback extends OwnedResponseHandler{
    public ErrorMessageCallback(ShoppingGoalCreatorWindow owner, BaseLocationFragment fragment)
    {
        super(fragment);
        // The base class receives the fragment; owner is the window that gets form and error
        // updates.
        this.owner = owner;
    }

    public final ShoppingGoalCreatorWindow owner;

    @Override
    public boolean shouldRetry(Exception error) {
        ShoppingGoalCreatorWindow.restoreForm(this.owner);

        this.owner.showError(error.getMessage());

        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onProgress(int progress) {
        ShoppingGoalCreatorWindow.restoreForm(this.owner);
    }

    @Override
    public void onFinished(ApiResult response) {
        ShoppingGoalCreatorWindow.restoreForm(this.owner);
        // The form is restored before popping, so the window is left in its restored state when it
        // closes.
        this.owner.getMainActivity().popWindow();
    }
}
