/*
 * Handles the server reply to a loyalty card upload from AddLoyaltyCardWindow. Every callback
 * first hides the window's progress. It then shows the returned card, or sends the screen back to
 * data entry with an error message, writing the screen's fileSent and uploadedCard fields
 * directly.
 */
package app.screens;

import java.io.IOException;

import app.model.LoyaltyCard;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import pl.elnezo.tapon.mobile.R;

public class CardRequestCallback extends OwnedResponseHandler {

    public final AddLoyaltyCardWindow screen;

    public CardRequestCallback(AddLoyaltyCardWindow screen, BaseLocationFragment owner) {
        super(owner);
        this.screen = screen;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        AddLoyaltyCardWindow.hideWindowProgress(screen);

        int errorCode = getErrorCode(exception);
        // An IOException shows the localized connection-lost text. Any other exception marks the
        // file as sent and shows the exception's own message.
        if (exception instanceof IOException) {
            screen.setErrorInfo(screen.getString(R.string.connection_lost));
        } else {
            switch (errorCode) {
                default:
                    screen.fileSent = true;
                    screen.setErrorInfo(exception.getMessage());
            }
        }
        screen.showEnterDataState();

        // Returns true for every exception that reaches this handler.
        return true;
    }

    @Override
    public void onProgress(int statusCode) {
        AddLoyaltyCardWindow.hideWindowProgress(screen);
        screen.showEnterDataState();
    }

    @Override
    public void onFinished(ApiResult response) {
        AddLoyaltyCardWindow.hideWindowProgress(screen);
        screen.fileSent = true;
        LoyaltyCard card = LoyaltyCard.fromJsonObject(response.getJsonObject());
        // A null result from fromJsonObject is treated like a failure: the fixed message is shown
        // and the entry form comes back.
        if (card != null) {
            screen.uploadedCard = card;
            screen.showUploadedCard(card);
        } else {
            screen.setErrorInfo("Unknown card!");
            screen.showEnterDataState();
        }
    }
}
