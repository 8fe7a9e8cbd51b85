package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import app.data.EnumTables;

/**
 * Every callback, even onProgress and onFinished, first calls onCreateFailed on the owner.
 */
public class ExtendedBudgetSaveCallback extends OwnedResponseHandler {
	public final BudgetCreatorFragment owner;

	public ExtendedBudgetSaveCallback(BudgetCreatorFragment owner, BaseLocationFragment callbackTarget) {
		super(callbackTarget);
		this.owner = owner;
	}

	@Override
	public void onProgress(int requestId) {
		BudgetCreatorFragment.onCreateFailed(owner);
	}

	@Override
	public void onFinished(ApiResult result) {
		BudgetCreatorFragment.onCreateFailed(owner);
		owner.getMainActivity().popWindow();
	}

	@Override
	public boolean shouldRetry(Exception e) {
		BudgetCreatorFragment.onCreateFailed(owner);
		int errorCode = getErrorCode(e);
		int index = EnumTables.toZeroBased(errorCode);
		// two specific error codes are excluded from the default handling
		if (index != 105 && index != 309) {
			// For all other codes, the result depends on whether this handler instance implements
			// RetryableError.
			return this instanceof RetryableError;
		}
		return false;
	}
}
