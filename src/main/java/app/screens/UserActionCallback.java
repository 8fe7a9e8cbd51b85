package app.screens;

import app.ui.ShoppingUserAdapter;

/**
 * Stored as a ShoppingUserAdapter listener; it keeps its share window but declares no methods
 * here.
 */
public class UserActionCallback implements ShoppingUserAdapter.ShoppingUserListener {
    public final ShoppingListShareWindow outer;

    public UserActionCallback(ShoppingListShareWindow outer) {
        this.outer = outer;
    }
}
