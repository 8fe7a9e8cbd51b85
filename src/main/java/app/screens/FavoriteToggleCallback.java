/*
 * Handles the server reply to a newsletter favourite toggle. Progress, retry checks and success
 * each first call CompaniesNewslettersFragment.onLikeFinished for the item. On success it flips
 * the item's favourite flag wherever the item appears in the fragment's two newsletter lists, and
 * adds a copy of a newly liked item to the favourites list. It then redraws the like button and
 * reloads the favourites. The constructor passes one fragment to the base handler and keeps the
 * other as `owner` for the list updates.
 */
package app.screens;

import android.view.View;

import app.json.RetryableError;
import app.model.ItemCategory;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FavoriteToggleCallback extends OwnedResponseHandler {
    public final ItemCategory item;
    public final View itemView;
    public final CompaniesNewslettersFragment owner;

    /**
     * fragment receives the list updates, while owner goes to the base handler.
     */
    public FavoriteToggleCallback(CompaniesNewslettersFragment fragment, BaseLocationFragment owner, ItemCategory item, View itemView) {
        super(owner);
        this.owner = fragment;
        this.item = item;
        this.itemView = itemView;
    }

    @Override
    public void onProgress(int progress) {
        CompaniesNewslettersFragment.onLikeFinished(owner, item, itemView);
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        CompaniesNewslettersFragment.onLikeFinished(owner, item, itemView);
        getErrorCode(ex);
        // A failure is retried only when this handler is a RetryableError.
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult result) {
        CompaniesNewslettersFragment.onLikeFinished(owner, item, null);
        // The new state is the opposite of the flag the item had when the toggle started; for
        // example, an item sent with isFavourite false ends up liked (true).
        boolean isLiked = !item.isFavourite;
        // Only the favourites-list loop sets this. The all-newsletters loop just updates a match.
        boolean found = false;
        for (int x = 0; x < owner.allNewsletters.size(); x++) {
            ItemCategory current = owner.allNewsletters.get(x);
            if (current.identificator.equals(item.identificator)) {
                current.isFavourite = isLiked;
                break;
            }
        }
        for (int x = 0; x < owner.favouriteNewsletters.size(); x++) {
            ItemCategory current = owner.favouriteNewsletters.get(x);
            if (current.identificator.equals(item.identificator)) {
                current.isFavourite = isLiked;
                found = true;
                break;
            }
        }
        // a newly liked item that is not yet on the favourites list gets added to it
        if (isLiked && !found) {
            item.isFavourite = true;
            // The list gets a new ItemCategory rebuilt from the item's JSON rather than the item
            // object itself, after the flag is set so the copy carries true.
            owner.favouriteNewsletters.add(new ItemCategory(item.toJson()));
        }
        // An item unliked here keeps its old flag on `item` itself unless the same object was
        // matched in one of the lists above, so the button reflects whatever the item now holds.
        owner.updateLikeButton(item, itemView, item.isFavourite);
        owner.loadFavouriteNewsletters(true, null);
    }
}
