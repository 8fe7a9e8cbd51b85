/*
 * Asks the input method manager to force the soft keyboard open for a view. If retryIfRejected is
 * set and the first request returns false, one more request is posted to the view 100 ms later,
 * and its result is not checked.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ShowKeyboardRunnable implements Runnable {
	public ShowKeyboardRunnable(Context context, View view, boolean retryIfRejected) {
		this.context = context;
		this.view = view;
		this.retryIfRejected = retryIfRejected;
	}

	@Override
	public void run() {
		final InputMethodManager imm = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// When the service is missing, both attempts are skipped.
		if (imm != null) {
			boolean result = imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);

			if (this.retryIfRejected && !result) {
				// retry
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
					}
				}, 100);
			}
		}
	}

	public final Context context;
	public final View view;
	public final boolean retryIfRejected;
}
