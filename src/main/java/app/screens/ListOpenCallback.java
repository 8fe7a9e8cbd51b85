/*
 * Handles the response to creating a shopping list. Progress, failure and completion each first
 * reset the creator form. On completion, a nonzero numeric id opens that list's details window and
 * trims the window stack; otherwise a generic error is shown.
 */
package app.screens;

import android.os.Bundle;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ListOpenCallback extends OwnedResponseHandler {
    private final ShoppingListCreatorWindow owner;

    public ListOpenCallback(ShoppingListCreatorWindow owner, BaseLocationFragment locationFragment) {
        super(locationFragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int percent) {
        ShoppingListCreatorWindow.resetFormAfterError(owner);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ShoppingListCreatorWindow.resetFormAfterError(owner);
        // After the reset, the error text is shown in the creator window.
        owner.showError(error.getMessage());
        // checks the handler itself, not the error
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult result) {
        ShoppingListCreatorWindow.resetFormAfterError(owner);
        // Any Number is accepted; Integer 42 gives 42L. Null or non-numeric data gives 0.
        final long id = result.data instanceof Number ? ((Number) result.data).longValue() : 0;
        final BaseLocationFragment activity = owner;
        // An id of 0 counts as a failed creation.
        if (id != 0) {
            final ShoppingListDetailsWindow newLoList = new ShoppingListDetailsWindow();

            Bundle arguments = new Bundle();
            arguments.putLong("listId", id);
            // The details window opens without starting product entry.
            arguments.putBoolean("addProductOnStart", false);
            newLoList.setArguments(arguments);

            // popWindowsTo runs only when showWindow returns true, so a refused window leaves the
            // stack as it was.
            if (activity.getMainActivity().showWindow(newLoList, true)) {
                activity.getMainActivity().popWindowsTo(2, true, true);
            }
        } else {
            activity.getMainActivity().showUnexpectedError();
        }
    }
}
