/*
 * Opens the company profile for an activity row when its logo is clicked, going through the
 * fragment held by the adapter's listener.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.UserActivityRow;
import app.screens.UserProfileFragment2;
import app.screens.CompanyProfileFragment;

public class ActivityCompanyClickListener implements View.OnClickListener{

	public final ActivityHistoryAdapter adapter;
	public final UserActivityRow company;

	public ActivityCompanyClickListener(ActivityHistoryAdapter adapter, UserActivityRow company) {
		this.adapter = adapter;
		this.company = company;
	}

	@Override
	public void onClick(View v) {
		// Entries with companyId 0 open nothing; the listener must be a
		// UserProfileFragment2.CompanyListener or the cast throws.
		if (adapter.listener != null && company.companyId != 0) {
			UserProfileFragment2.CompanyListener listener =
					(UserProfileFragment2.CompanyListener) adapter.listener;
			// The profile reads its company from the "companyId" argument and is shown by the
			// listener fragment's main activity.
			CompanyProfileFragment profile = new CompanyProfileFragment();
			Bundle args = new Bundle();
			args.putLong("companyId", company.companyId);
			profile.setArguments(args);
			listener.fragment.getMainActivity().showWindow(profile, true);
		}
	}
}
