/*
 * Handles a tap on a company's like icon. If the company is loaded and no toggle is running, the
 * icon becomes a spinning arc. A LikeToggleTask is then posted 600 ms later with the favourite
 * state inverted. The likeInProgress flag blocks repeated taps while the toggle is in progress.
 */
package app.screens;

import android.view.View;
import android.widget.ImageView;

import app.model.Company;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ArcSpinnerDrawable;
import pl.elnezo.tapon.mobile.R;

public class ImageToggleListener implements View.OnClickListener {
   public final CompanyInformationFragment holder;

   public ImageToggleListener(CompanyInformationFragment holder) {
      this.holder = holder;
   }

   @Override
   public void onClick(View v) {
      CompanyInformationFragment.CompanyListener listener = this.holder.listener;

      if (listener != null) {

         final ImageView icon = this.holder.likeIcon;
         // The cast assumes the fragment's listener is a ProfileListener; any other listener type
         // throws ClassCastException.
         final CompanyProfileFragment.ProfileListener buttonListener =
               (CompanyProfileFragment.ProfileListener) listener;
         final CompanyProfileFragment profile = buttonListener.owner;
         final Company company = profile.company;

         if (company != null && !profile.likeInProgress) {
            // Example: a company that already has favourite shops gets a task that removes them
            // (false).
            boolean willHaveFavorites = !company.hasFavouriteShops;
            profile.likeInProgress = true;

            final int spinnerColor = ColorUtils.getColor(profile.getMainActivity(), R.color.medium_aquamarine);
            int radius = DimensionUtils.dpToPx(1);
            ArcSpinnerDrawable spinner = new ArcSpinnerDrawable(spinnerColor, radius);

            icon.setImageDrawable(spinner);
            spinner.start();

            // A pending retry is cancelled so that it cannot run alongside the new toggle task.
            if (profile.retryRunnable != null) {
               profile.handler.removeCallbacks(profile.retryRunnable);
               profile.retryRunnable = null;
            }

            // The task is stored in hideRunnable on the profile and runs on the profile's handler.
            profile.hideRunnable = new LikeToggleTask(profile, willHaveFavorites, icon);
            profile.handler.postDelayed(profile.hideRunnable, 600L);
         }
      }
   }
}
