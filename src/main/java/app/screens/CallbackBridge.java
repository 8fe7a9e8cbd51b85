/*
 * Ties a CallbackRegistry event listener to the ShopMapFragment passed at construction.
 */
package app.screens;

import app.events.CallbackRegistry;

public class CallbackBridge implements CallbackRegistry.OnEventListener {
    public final ShopMapFragment owner;

    public CallbackBridge(ShopMapFragment owner) {
        this.owner = owner;
    }
}
