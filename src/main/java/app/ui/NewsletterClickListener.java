/*
 * Opens the details window for a tapped newsletter issue, passing the issue id and, when the
 * hosting fragment has one, its category name. The adapter's itemListener must be a
 * CompanyNewslettersFragment.NewsletterListener, because its fragment supplies both that category
 * and the main activity that shows the window. With no listener set, the tap is ignored.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.ItemCategory;
import app.model.MagazineIssue;
import app.screens.CompanyNewslettersFragment;
import app.screens.NewsletterDetailsWindow;

public class NewsletterClickListener implements View.OnClickListener {

	public final NewsletterAdapter adapter;
	public final MagazineIssue newsletter;

	public NewsletterClickListener(NewsletterAdapter adapter,
	                               MagazineIssue newsletter) {
		this.adapter = adapter;
		this.newsletter = newsletter;
	}

	@Override
	public void onClick(View v) {
		if (adapter.itemListener != null) {
			CompanyNewslettersFragment.NewsletterListener listener =
					(CompanyNewslettersFragment.NewsletterListener) adapter.itemListener;
			NewsletterDetailsWindow window = new NewsletterDetailsWindow();
			Bundle args = new Bundle();
			args.putString("newsletterId", newsletter.issueId);
			ItemCategory company = listener.fragment.newsletter;
			// With no category on the fragment, the "companyName" argument is simply left out.
			if (company != null) {
				args.putString("companyName", company.itemName);
			}
			window.setArguments(args);
			listener.fragment.getMainActivity().showWindow(window, true);
		}
	}
}
