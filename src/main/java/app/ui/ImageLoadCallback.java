package app.ui;

import android.view.View;

/**
 * Hides the holder's loading indicator once the image request ends, either way.
 */
public class ImageLoadCallback implements d6.e_2 {

    public final CompanyAdapter2.ItemViewHolder holder;

    public ImageLoadCallback(CompanyAdapter2 outer, CompanyAdapter2.ItemViewHolder holder) {
        this.holder = holder;
    }

    // image loaded successfully
    @Override
    public void a() {
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        // On failure the company name is shown in place of the image.
        holder.progressBar.setVisibility(View.GONE);
        holder.companyNameView.setVisibility(View.VISIBLE);
    }
}
