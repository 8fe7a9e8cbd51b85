/*
 * Handles the reply to cancelling an invitation on a BudgetCreatorFragment. Each callback calls
 * the owner's onSubFragmentFailed. When the request finishes, the owner then reloads its extended
 * budget through loadExtendedBudget.
 */
package app.screens;

import app.json.RetryableError;
import app.model.BudgetUser;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class InvitationCancelCallback extends OwnedResponseHandler {

    @Override
    public boolean shouldRetry(Exception exception) {
        BudgetCreatorFragment.onSubFragmentFailed(owner);
        return (Object) this instanceof RetryableError;
    }
    
    public final BudgetCreatorFragment owner;

    public InvitationCancelCallback(BudgetCreatorFragment owner, BaseLocationFragment listener, BudgetUser customer) {
        super(listener);
        this.owner = owner;
    }


    @Override
    public void onProgress(int attempt) {
        BudgetCreatorFragment.onSubFragmentFailed(owner);
    }

    @Override
    public void onFinished(ApiResult result) {
        BudgetCreatorFragment.onSubFragmentFailed(owner);
        owner.loadExtendedBudget();
    }
}
