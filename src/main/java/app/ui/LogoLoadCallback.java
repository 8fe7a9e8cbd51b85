/*
 * Picasso callback for one newsletter row: it hides the row's name text when the logo loads and
 * shows it again when loading fails, so the name stands in for a missing logo.
 */
package app.ui;

import android.view.View;

import com.squareup.picasso.Callback;

public class LogoLoadCallback implements Callback
{
    public final CompanyNewsletterAdapter.NewsletterViewHolder holder;

    public LogoLoadCallback(CompanyNewsletterAdapter compAdapter, CompanyNewsletterAdapter.NewsletterViewHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void onSuccess()
    {
        holder.nameView.setVisibility(View.GONE);
    }

    @Override
    public void onError()
    {
        holder.nameView.setVisibility(View.VISIBLE);
    }
}
