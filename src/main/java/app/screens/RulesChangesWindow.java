/*
 * Shows changed rules that the user must accept, for the session passed in the sessionId argument.
 * Once visible, it loads the rules with getRule and a CompanyChangelogCallback; with no session,
 * it instead clears the back stack and opens an ErrorWindow. Accepting sends Account/acceptRule
 * with a RulesAcceptCallback. refreshSession puts this screen's session id on the user session
 * before each request, and stopLoading clears it. The static helpers hide the progress, show an
 * error, re-enable accept or hide the rules section.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.net.ApiRequest;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;

public class RulesChangesWindow extends BaseLocationFragment {
	public View rulesContainer;
	public TextView rulesView;
	public View progressBar;
	public static final int REQUEST_CODE = 0;
	/**
	 * Read from the arguments in setupViews; a null or empty value sends onUserVisible to the
	 * error window instead of loading.
	 */
	public String sessionId;
	public View acceptButton;
	public View errorContainer;
	public View refreshView;
	public TextView errorInfoView;
	public CheckBox acceptCheckBox;
	public View bottomButtonContainer;

	@Override
	public int getLayoutResId () {
		return R.layout.window_rules_changes;
	}

	public RulesChangesWindow () {
		// The action bar has only a back button and the rules title, with default text style and
		// colors.
		ActionBarConfig.Builder b = new ActionBarConfig.Builder();
		b.showBackButton = true;
		b.showTitle = true;
		b.setDefaultTextStyle();
		b.setDefaultColors();
		b.style.titleResId = R.string.window_rules_changes_title;
		layoutFlags = b.build();
	}

	/**
	 * Clears the session set by refreshSession. Does nothing while detached from the activity.
	 */
	public static void stopLoading (RulesChangesWindow window) {
		if (window.getMainActivity() != null && window.getMainActivity().session != null) {
			window.getMainActivity().session.clear();
		}
	}

	public static void hideProgress (RulesChangesWindow window) {
		window.progressBar.setVisibility(View.GONE);
	}

	public static void showError (RulesChangesWindow window, String message) {
		window.errorContainer.setVisibility(View.VISIBLE);
		window.errorInfoView.setText(message);
	}

	/**
	 * Undoes the dimming done by the accept click; the button is enabled whatever the checkbox
	 * state.
	 */
	public static void enableAccept (RulesChangesWindow window) {
		window.acceptButton.setEnabled(true);
		window.acceptButton.setAlpha(1.0F);
		window.rulesContainer.setAlpha(1.0F);
	}

	public static void hideRules (RulesChangesWindow window) {
		window.rulesContainer.setVisibility(View.GONE);
		window.bottomButtonContainer.setVisibility(View.GONE);
	}

	@Override
	public void bindViews (View root, Bundle savedState) {
	}

	@Override
	public void setupViews (View root, Bundle savedState) {
		rulesView = (TextView) root.findViewById(R.id.rulesChangesView);
		progressBar = root.findViewById(R.id.windowProgressBar);
		acceptButton = root.findViewById(R.id.acceptRulesChangesButton);
		errorContainer = root.findViewById(R.id.rulesChangesErrorContainer);
		refreshView = root.findViewById(R.id.rulesChangesRefreshView);
		errorInfoView = (TextView) root.findViewById(R.id.rulesChangesInfoView);
		rulesContainer = root.findViewById(R.id.rulesContainer);
		bottomButtonContainer = root.findViewById(R.id.bottomButtonContainer);
		acceptCheckBox = (CheckBox) root.findViewById(R.id.acceptRulesChangesCheckBox);

		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// The button is disabled and dimmed so the accept request cannot be sent twice.
				// Only enableAccept restores it.
				refreshSession();
				acceptButton.setEnabled(false);
				acceptButton.setAlpha(0.4F);
				rulesContainer.setAlpha(0.4F);
				progressBar.setVisibility(View.VISIBLE);
				getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/acceptRule", null, null, null), new RulesAcceptCallback(RulesChangesWindow.this, RulesChangesWindow.this));
			}
		});

		// Retry after an error hides every section, including the error itself, and loads the
		// rules again.
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				rulesContainer.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				bottomButtonContainer.setVisibility(View.GONE);
				errorContainer.setVisibility(View.GONE);
				loadRules();
			}
		});
		acceptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				// Checking recolors the button but enables it only while its alpha is 1, which the
				// accept click lowers to 0.4 until enableAccept runs; unchecking always disables
				// it.
				if (isChecked) {
					acceptButton.setBackgroundColor(ColorUtils.getColor(getMainActivity(), R.color.dull_cyan));
					acceptButton.setEnabled(acceptButton.getAlpha() == 1.0F);
				} else {
					acceptButton.setBackgroundColor(ColorUtils.getColor(getMainActivity(), R.color.gray_300));
					acceptButton.setEnabled(false);
				}
			}
		});
		// Without arguments, sessionId stays null, and onUserVisible treats that as empty.
		Bundle args = getArguments();
		if (args != null) {
			sessionId = args.getString("sessionId");
		}
		if (TextUtils.isEmpty(sessionId)) {
		}
		// Every section starts hidden until loadRules runs from onUserVisible.
		rulesContainer.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		bottomButtonContainer.setVisibility(View.GONE);
		errorContainer.setVisibility(View.GONE);
	}

	/**
	 * Sets this screen's session id on the user session. Does nothing when there is no activity or
	 * session object.
	 */
	public final void refreshSession () {
		if (getMainActivity() != null && getMainActivity().session != null) {
			getMainActivity().session.setSessionId(sessionId);
		}
	}

	@Override
	public void onUserVisible () {
		// With no session the rules cannot be loaded, so the back stack is cleared and an error
		// window with a fixed description is shown.
		if (TextUtils.isEmpty(sessionId)) {
			getMainActivity().backStack.clear();
			ErrorWindow w = new ErrorWindow();
			Bundle args = new Bundle();
			args.putString("desc", "Session is empty!");
			w.setArguments(args);
			getMainActivity().showWindow(w, true);
			return;
		}
		loadRules();
	}

	public final void loadRules () {
		refreshSession();
		progressBar.setVisibility(View.VISIBLE);
		getMainActivity().requestQueue.executeAsync(ApiRequests.getRule(0L, 1), new CompanyChangelogCallback(this, this));
	}
}
