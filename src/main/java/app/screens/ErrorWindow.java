/*
 * Shows an error screen whose message comes from the "desc" argument, and removes itself when the
 * confirm view is tapped. The constructor sets up a transparent action bar with a back button and
 * the error title. setupViews hides the content by shrinking it to zero and making it invisible.
 * onUserVisible then grows it back with an overshoot and reveals the description once the
 * animation ends. setupViews has to run first, because the animation needs the container it finds.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import app.model.ActionBarConfig;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

public class ErrorWindow extends BaseLocationFragment {
   public TextView errorDescription;
   public RippleLinearLayout contentContainer;

   public ErrorWindow() {
      ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
      builder.setDefaultTextStyle();
      builder.setDefaultColors();
      ActionBarConfig.Style options = builder.style;
      // An alpha of zero leaves the action bar background fully transparent over the error
      // content.
      options.barBackgroundAlpha = 0;
      options.type = MyActionBar.LeftButtonAction.BACK;
      options.titleResId = R.string.window_error_title;
      this.layoutFlags = builder.build();
   }

   @Override
   public void bindViews(View view, Bundle bundle) {
   }

   @Override
   public void setupViews(View view, Bundle bundle) {
      this.contentContainer = (RippleLinearLayout)view.findViewById(R.id.contentContainer);
      this.errorDescription = (TextView)view.findViewById(R.id.errorDescriptionView);
      View confirmView = view.findViewById(R.id.errorConfirmView);
      // Caps the card width at 480 dp, converted to pixels for the device's density.
      this.contentContainer.setMaxWidth(DimensionUtils.dpToPx(480));
      // Starting at zero scale and invisible lets onUserVisible grow the card from nothing. The
      // description stays gone until that growth ends.
      this.contentContainer.setScaleX(0.0F);
      this.contentContainer.setScaleY(0.0F);
      this.contentContainer.setVisibility(View.INVISIBLE);
      this.errorDescription.setVisibility(View.GONE);
      Bundle arguments = this.getArguments();
      // With no arguments or no "desc" entry, desc is null and the text view is given null.
      String desc = arguments != null ? arguments.getString("desc") : null;
      this.errorDescription.setText(desc);
      confirmView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ErrorWindow.this.getMainActivity().popWindow();
         }
      });
   }

   @Override
   public void onUserVisible() {
      // contentContainer is only assigned in setupViews, so before that this does nothing.
      if (this.contentContainer != null) {
         // Waits 200 ms, then scales from 0 to 1 over 400 ms with overshoot, ending about 600 ms
         // after the call; only then is the description shown.
         this.contentContainer.animate().scaleX(1.0F).scaleY(1.0F).setInterpolator(new OvershootInterpolator()).setDuration(400L).setStartDelay(200L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
               ErrorWindow.this.errorDescription.setVisibility(View.VISIBLE);
            }
         }).start();
         // Made visible right after start, still at zero scale, so nothing pops in before the
         // delayed growth.
         this.contentContainer.setVisibility(View.VISIBLE);
      }

   }

   @Override
   public int getLayoutResId() {
      return R.layout.window_error;
   }
}
