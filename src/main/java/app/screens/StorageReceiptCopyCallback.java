/*
 * The container shown and actionStatus move together: 0 with connection lost, 1 with the error
 * state, 3 with pending plus success buttons, and 4 with the companies view. Every callback first
 * hides progress and clears the copy request.
 */
package app.screens;

import android.view.View;

import java.io.IOException;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.ReceiptWithBills;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Handles copyFromStorage for ReceiptPointsFragment. Each outcome sets actionStatus and which
 * container is visible.
 */
public class StorageReceiptCopyCallback extends OwnedResponseHandler
{
  public final ReceiptPointsFragment owner;

  @Override
  public void onProgress(int progress)
  {
    ReceiptPointsFragment.hideProgressAndClearCopy(this.owner);
    ReceiptPointsFragment fragment = this.owner;
    fragment.actionStatus = 0;
    fragment.hideAllContainers();
    fragment.connectionLostContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void onFinished(ApiResult result)
  {
    ReceiptPointsFragment.hideProgressAndClearCopy(this.owner);
    ReceiptPointsFragment fragment = this.owner;
    // A receipt counts as copied only when it parses and has at least one bill. Otherwise error
    // 233 is resolved into lastError and shown.
    ReceiptWithBills receipt = ReceiptWithBills.parse(result.getJsonObject());
    if ((receipt != null) && (!receipt.bills.isEmpty()))
    {
      fragment.actionStatus = 4;
      fragment.uploadedReceipt = receipt;
      fragment.selectReceiptCompanies(receipt);
      fragment.showCompanies();
    }
    else
    {
      fragment.actionStatus = 1;
      fragment.resolveErrorMessage(233);
      fragment.showError(fragment.lastError);
      fragment.showErrorState();
    }
  }

  @Override
  public boolean shouldRetry(Exception error)
  {
    ReceiptPointsFragment.hideProgressAndClearCopy(this.owner);
    int errorCode = getErrorCode(error);
    // Errors are checked in a fixed order: I/O failures first, then codes that resolveErrorMessage
    // recognises, then the explicit switch below. A code matched earlier never reaches the switch.
    if ((error instanceof IOException))
    {
      ReceiptPointsFragment fragment = this.owner;
      fragment.hideAllContainers();
      fragment.connectionLostContainer.setVisibility(View.VISIBLE);
      this.owner.actionStatus = 0;
      return true;
    }
    if (this.owner.resolveErrorMessage(errorCode))
    {
      this.owner.showError(this.owner.lastError);
      this.owner.showErrorState();
      this.owner.actionStatus = 1;
      return true;
    }
    switch (EnumTables.toZeroBased(errorCode))
    {
    default:
      // Unlisted codes return true only when this handler is a NearbyPlacesCallback.
      return (Object) this instanceof NearbyPlacesCallback;
    case 40:
    case 231:
      this.owner.actionStatus = 1;
      // These two codes show the exception's own message rather than a resolved one.
      this.owner.lastError = error.getMessage();
      this.owner.showError(this.owner.lastError);
      this.owner.showErrorState();
      return true;
    // This case falls out of the switch into the pending state below.
    case 225:
    }
    this.owner.actionStatus = 3;
    this.owner.hideAllContainers();
    this.owner.pendingContainer.setVisibility(View.VISIBLE);
    this.owner.successButtonsContainer.setVisibility(View.VISIBLE);
    return true;
  }

  public StorageReceiptCopyCallback(ReceiptPointsFragment fragment, BaseLocationFragment parentFragment)
  {
    super(parentFragment);
    this.owner = fragment;
  }
}
