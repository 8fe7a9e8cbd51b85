/*
 * Supplies two newsletter tabs, all companies and favourites, as NewslettersFragment pages, each
 * given its own title, list, refresh and load-more listeners plus the shared item listener.
 * getItem builds a new fragment, and instantiateItem rewires whatever fragment the base adapter
 * returns, so a page reused from the fragment manager still gets the current fields. When a page
 * is destroyed, its fragment's state is saved in savedStates under its position, and both creation
 * paths pass that bundle back through the arguments as "savedInstanceState". The list and listener
 * fields should be set before pages are created or refreshed, since both paths read them then.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.ItemCategory;
import app.screens.NewslettersFragment;
import app.util.Callback;

import pl.elnezo.tapon.mobile.R;

public class NewsletterPagerAdapter extends TabFragmentAdapter<Fragment>
{
	public String allTitle;

	public String favouriteTitle;

	public ArrayList<ItemCategory> allItems;

	public ArrayList<ItemCategory> favouriteItems;

	public SwipeRefreshLayout.OnRefreshListener allRefreshListener;

	public SwipeRefreshLayout.OnRefreshListener favouriteRefreshListener;

	/**
	 * Becomes the all-companies fragment's loadMoreListener.
	 */
	public Callback allAdapter;

	public Callback favouriteAdapter;

	public CompanyNewsletterAdapter.ItemClickListener listener;

	/**
	 * Fragment state by page position as a string, "0" or "1", filled in destroyItem.
	 */
	public HashMap<String, Bundle> savedStates;

	//------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------

	public NewsletterPagerAdapter(FragmentManager fragmentManager, Context context)
	{
		super(fragmentManager);

		this.allTitle = context.getResources().getString(R.string.window_companies_with_newsletters_all);
		this.favouriteTitle = context.getResources().getString(R.string.window_companies_with_newsletters_favourite);

		this.savedStates = new HashMap<>();
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
		// pages are rebuilt and instantiateItem pushes the current lists again.
		return POSITION_NONE;
	}

	@Override
	public int getCount()
	{
		// Must match the cases handled in getPageTitle, instantiateItem and getItem.
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		switch(position)
		{
			//----------------------------------------------------------------
			case 0:

				return this.allTitle;

			//----------------------------------------------------------------
			case 1:

				return this.favouriteTitle;

			//----------------------------------------------------------------
			default:

				// Positions other than 0 and 1 get an empty title.
				return "";
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		try
		{
			Fragment fragment = this.fragments.get(position);
			if(fragment != null)
			{
				// Key is "0" or "1", the same keys that instantiateItem and getItem read.
				String stateKey = String.valueOf(position);
				Bundle state = this.savedStates.get(stateKey);
				// A bundle already saved for this page is reused and written over; any failure
				// while saving is ignored so super.destroyItem still runs.
				if(state == null) state = new Bundle();

				fragment.onSaveInstanceState(state);
				this.savedStates.put(stateKey, state);
			}
		}
		catch(Exception exception) {}

		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The base adapter returns either a new page from getItem or one it already holds; the
		// rest updates that page.
		Object object = super.instantiateItem(container, position);

		NewslettersFragment fragment = null;
		ArrayList<ItemCategory> companies;

		switch(position)
		{
			//----------------------------------------------------------------
			case 0:

				try
				{
					// A failed lookup or cast leaves fragment null; the next block then throws,
					// logs and returns the page unchanged.
					fragment = (NewslettersFragment)super.getFragment(0);
				}
				catch(Exception exception) {}

				try
				{
					fragment.getArguments().putParcelable("savedInstanceState", this.savedStates.get(String.valueOf(0)));
					fragment.getArguments().putBoolean("useSimpleEmptyInfo", true);
					fragment.setRefreshListener(this.allRefreshListener);
					fragment.loadMoreListener = this.allAdapter;
					fragment.setItemListener(this.listener);

					companies = this.allItems;
				}
				catch(Exception exception)
				{
					exception.printStackTrace();

					return object;
				}
				break;

			//----------------------------------------------------------------
			case 1:

				try
				{
					fragment = (NewslettersFragment)super.getFragment(1);
				}
				catch(Exception exception) {}

				try
				{
					fragment.getArguments().putParcelable("savedInstanceState", this.savedStates.get(String.valueOf(1)));
					fragment.getArguments().putBoolean("useSimpleEmptyInfo", false);
					fragment.setRefreshListener(this.favouriteRefreshListener);
					fragment.loadMoreListener = this.favouriteAdapter;
					fragment.setItemListener(this.listener);

					companies = this.favouriteItems;
				}
				catch(Exception exception)
				{
					exception.printStackTrace();

					return object;
				}
				break;

			//----------------------------------------------------------------
			default:

				// Other positions are returned without setup.
				return object;
		}

		try
		{
			// A failure here is logged and the page is still returned.
			fragment.setCompanies(companies);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}

		return object;
	}

	@Override
	public Fragment getItem(int position)
	{
		NewslettersFragment fragment;
		ArrayList<ItemCategory> companies;

		switch(position)
		{
			//----------------------------------------------------------------
			case 1:

				fragment = new NewslettersFragment();
				fragment.setArguments(new Bundle());
				fragment.getArguments().putParcelable("savedInstanceState", this.savedStates.get(String.valueOf(1)));
				fragment.getArguments().putBoolean("useSimpleEmptyInfo", false);
				fragment.setRefreshListener(this.favouriteRefreshListener);
				fragment.loadMoreListener = this.favouriteAdapter;
				fragment.setItemListener(this.listener);

				companies = this.favouriteItems;
				break;

			//----------------------------------------------------------------
			default:

				// Any position other than 1, including 0, gets the all-companies page.
				fragment = new NewslettersFragment();
				fragment.setArguments(new Bundle());
				fragment.getArguments().putParcelable("savedInstanceState", this.savedStates.get(String.valueOf(0)));
				fragment.getArguments().putBoolean("useSimpleEmptyInfo", true);
				fragment.setRefreshListener(this.allRefreshListener);
				fragment.loadMoreListener = this.allAdapter;
				fragment.setItemListener(this.listener);

				companies = this.allItems;
				break;
		}

		fragment.setCompanies(companies);

		return fragment;
	}
}
