/*
 * Delayed reload for CompanyProfileFragment: it reloads the company only when the activity exists,
 * is not paused and retryRunnable is still set, then clears retryRunnable.
 */
package app.screens;

public class CallbackClearTask
    implements Runnable
{

    @Override
    public void run()
    {
        if (fragment.getMainActivity() != null && !fragment.getMainActivity().paused && fragment.retryRunnable != null)
        {
            CompanyProfileFragment.reloadCompany(fragment);
        }
        // Cleared in every case, so a skipped reload is not run later by this task.
        fragment.retryRunnable = null;
    }

    public final CompanyProfileFragment fragment;

    public CallbackClearTask(CompanyProfileFragment companyprofilefragment)
    {
        fragment = companyprofilefragment;
    }
}
