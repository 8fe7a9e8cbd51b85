/*
 * Splash screen that animates the app logo in and then decides the first real screen.
 * onUserVisible starts the logo animation, or asks the server for the current Android version when
 * no animation was built. requestVersion resets ready and version before sending. openNextScreen
 * does nothing until ready is true. It then clears the back stack and opens login, location
 * settings or the main promotions screen. When a version string is set, it builds that stack
 * underneath an update info window instead.
 */
package app.screens;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import app.model.ActionBarConfig;
import app.net.ApiRequest;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class SplashFragment extends BaseLocationFragment {

    public View logoView;
    public AnimatorSet logoAnimation;
    /**
     * Must be true before openNextScreen navigates; requestVersion clears it.
     */
    public boolean ready;
    /**
     * When openNextScreen runs with this non-null, the update info window is opened with it as an
     * argument.
     */
    public String version;
    public boolean loading;
    public boolean animating; // = false
    public boolean finished;  // = false

    public SplashFragment() {
        ActionBarConfig.Builder actionBarConfigBuilder = new ActionBarConfig.Builder();
        actionBarConfigBuilder.setDefaultColors();
        // The bar is fully transparent over the splash layout.
        actionBarConfigBuilder.style.barBackgroundAlpha = 0;
        layoutFlags = actionBarConfigBuilder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_splash_screen;
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        logoView = view.findViewById(R.id.logoView);
        // The logo starts invisible at half size, then fades in while growing to full size with an
        // overshoot.
        logoView.setAlpha(0f);
        logoView.setScaleX(0.5f);
        logoView.setScaleY(0.5f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(logoView, View.ALPHA, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(logoView, View.SCALE_X, 1f);
        scaleX.setInterpolator(new OvershootInterpolator());
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(logoView, View.SCALE_Y, 1f);
        scaleY.setInterpolator(new OvershootInterpolator());
        AnimatorSet logoAppearAnimation = new AnimatorSet();
        logoAppearAnimation.playTogether(alpha, scaleX, scaleY);
        // AnimatorUtils.withDuration is given the appear set and 600 ms; the end listener is added
        // to the set it returns, which onUserVisible starts.
        logoAnimation = AnimatorUtils.withDuration(logoAppearAnimation, 600L);
        logoAnimation.playSequentially(logoAppearAnimation);
        logoAnimation.addListener(new AnimationEndListener(this));
        version = null;
        animating = false;
        finished = false;
        logoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {

    }

    public final void requestVersion() {
        ready = false;
        loading = true;
        version = null;
        getMainActivity().requestQueue.executeAsync(new ApiRequest("Application/Mobile/Android/getCurrentVersion", null, null, null), new UpdateCheckCallback(this, this));
    }

    @Override
    public boolean supportsActionBar() {
        // Reports true until onUserVisible has run, and while a request or the animation is
        // active.
        return loading || animating || !finished;
    }

    @Override
    public void onUserVisible() {
        // Set before anything starts, so supportsActionBar then depends only on loading and
        // animating.
        finished = true;
        if(logoAnimation != null) {
            animating = true;
            logoAnimation.start();
        } else {
            requestVersion();
        }
    }

    @Override
    public void onUserHidden() {
        requestVersion();
    }

    public static void openNextScreen(SplashFragment owner) {
        if(!owner.ready) return;
        String version = owner.version;
        if(version == null) {
            // The back stack is cleared in both branches, so the splash is not left beneath the
            // next screen.
            owner.getMainActivity().backStack.clear();
            if(!owner.getMainActivity().session.isLoggedIn()) {
                owner.getMainActivity().showWindow(new LoginChooserWindow(), false);
            } else if(!MainActivity.isSessionInactive(owner.getMainActivity())) {
                owner.getMainActivity().pushWindow(new MainPromotionsWindow());
                owner.getMainActivity().showWindow(new LocationSettingsWindow(), true);
            } else {
                owner.getMainActivity().showWindow(new MainPromotionsWindow(), false);
            }
        } else {
            // need to fill backstack
            owner.getMainActivity().backStack.clear();
            // The update window is shown last, over the pushed login or promotions screen, and
            // receives the version in its arguments.
            if(!owner.getMainActivity().session.isLoggedIn()) owner.getMainActivity().pushWindow(new LoginChooserWindow());
            else {
                owner.getMainActivity().pushWindow(new MainPromotionsWindow());
                MainActivity.showFirstLaunchWindow(owner.getMainActivity());
            }
            UpdateInfoWindow updateInfoWindow = new UpdateInfoWindow();
            Bundle bundle = new Bundle();
            bundle.putString("version", version);
            updateInfoWindow.setArguments(bundle);
            owner.getMainActivity().showWindow(updateInfoWindow, true);
        }
    }
}
