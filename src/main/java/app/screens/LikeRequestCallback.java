/*
 * Handles the reply to a like request started from CompaniesWindow. Every outcome hides the
 * window's progress. The like button is then either shown as filled and re-enabled after a delay,
 * or reset.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.views.widgets.LikeButton;
import pl.elnezo.tapon.mobile.views.widgets.ShapeProgressDrawable;

public class LikeRequestCallback extends OwnedResponseHandler {

    public final CompaniesWindow screen;
    public final CompaniesWindow.PendingLike holder;

    public LikeRequestCallback(CompaniesWindow screen, BaseLocationFragment owner, CompaniesWindow.PendingLike holder) {
        super(owner);
        this.screen = screen;
        this.holder = holder;
    }

    @Override
    public void onFinished(ApiResult result) {
        CompaniesWindow.hideProgress(screen);
        LikeButton likeButton = holder.likeButton;
        // On success the indicator switches to FILL, and a ButtonEnableRunnable is posted on the
        // button to run one second later.
        likeButton.progressDrawable.changeState(ShapeProgressDrawable.IndicatorState.FILL);
        holder.likeButton.postDelayed(new ButtonEnableRunnable(screen, holder), 1000L);
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        CompaniesWindow.hideProgress(screen);
        CompaniesWindow.resetLikeButton(screen, holder);
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onProgress(int code) {
        CompaniesWindow.hideProgress(screen);
        CompaniesWindow.resetLikeButton(screen, holder);
    }
}
