package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.FakeStorageFile;
import app.screens.UserProfileFragment2;
import app.screens.CompanyProfileFragment;

public class CompanyClickListener2 implements View.OnClickListener{

	public final HistoryAdapter2 adapter;
	public final FakeStorageFile company;

	public CompanyClickListener2(HistoryAdapter2 adapter, FakeStorageFile company) {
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
			CompanyProfileFragment profile = new CompanyProfileFragment();
			Bundle args = new Bundle();
			args.putLong("companyId", company.companyId);
			profile.setArguments(args);
			listener.fragment.getMainActivity().showWindow(profile, true);
		}
	}
}
