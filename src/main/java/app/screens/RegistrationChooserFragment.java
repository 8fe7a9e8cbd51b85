/*
 * Screen where the user chooses registration by phone/e-mail or by Facebook. Each option has a
 * button and an icon that both open the matching window through openWindowDelayed, which runs the
 * navigation 200 ms later and keeps only the newest pending one. setupViews puts the two
 * containers and buttons in their start state: offset and transparent on a fresh start, or at rest
 * when state is restored. onUserVisible animates them into place only while the phone/e-mail
 * container is not fully opaque. The icons shrink slightly while pressed.
 */
package app.screens;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;

import app.model.ActionBarConfig;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class RegistrationChooserFragment extends BaseLocationFragment {
    public static final int EMPTY_STATE = 0;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment.
     */
    public Handler handler = new Handler();
    public Button phoneEmailButton;
    public Button facebookButton;
    /**
     * Holds the navigation still waiting on handler. It is cleared when it runs, and on each new
     * tap the old one is cancelled and replaced.
     */
    public Runnable pendingNavigation;
    public View phoneEmailContainer;
    public View facebookContainer;

    /**
     * The action bar has a back button and a menu, a transparent background (barBackgroundAlpha 0), and a left button
     * that acts as back.
     */
    public RegistrationChooserFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showMenu = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style style = builder.style;
        style.barBackgroundAlpha = 0;
        style.type = MyActionBar.LeftButtonAction.BACK;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_registration_chooser;
    }

    @Override
    public void setupViews(View root, Bundle savedInstanceState) {
        phoneEmailButton = (Button) root.findViewById(R.id.registerByPhoneOrEmailButton);
        facebookButton = (Button) root.findViewById(R.id.registerByFacebookButton);
        facebookContainer = root.findViewById(R.id.facebookContainer);
        phoneEmailContainer = root.findViewById(R.id.phoneEmailContainer);
        View phoneEmailIcon = root.findViewById(R.id.phoneEmailImageView);
        View facebookIcon = root.findViewById(R.id.facebookImageView);
        phoneEmailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationWindow window = new RegistrationWindow();
                openWindowDelayed(getMainActivity(), window, 200);
            }
        });
        phoneEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationWindow window = new RegistrationWindow();
                openWindowDelayed(getMainActivity(), window, 200);
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterByFacebookWindow registerWindow = new RegisterByFacebookWindow();
                openWindowDelayed(getMainActivity(), registerWindow, 200);
            }
        });
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterByFacebookWindow registerWindow = new RegisterByFacebookWindow();
                openWindowDelayed(getMainActivity(), registerWindow, 200);
            }
        });
        // contentOffset sets how far below their final place the containers start: half of it for
        // Facebook and a quarter for phone/e-mail. For example, 800 gives 400 and 200 pixels.
        int height = getMainActivity().contentOffset;
        // When restoring from saved state, every animated property starts at its end value.
        // onUserVisible then sees alpha 1 and does not replay the entrance.
        if (savedInstanceState != null) {
            facebookContainer.setTranslationY(0);

            phoneEmailContainer.setTranslationY(0);
            phoneEmailContainer.setAlpha(1);
            phoneEmailContainer.setScaleX(1);
            phoneEmailContainer.setScaleY(1);

            phoneEmailButton.setAlpha(1);
            facebookButton.setAlpha(1);
        } else {
            facebookContainer.setTranslationY(height / 2);

            phoneEmailContainer.setTranslationY(height / 4);
            phoneEmailContainer.setAlpha(0);
            phoneEmailContainer.setScaleX(0.5f);
            phoneEmailContainer.setScaleY(0.5f);

            phoneEmailButton.setAlpha(0);
            facebookButton.setAlpha(0);
        }
        phoneEmailIcon.setOnTouchListener(new ScaleTouchListener());
        facebookIcon.setOnTouchListener(new ScaleTouchListener());
    }

    @Override
    public void bindViews(View root, Bundle savedInstanceState) {

    }

    /**
     * Any earlier pending runnable is cancelled first, so quick repeated taps, even on different
     * options, open only the last chosen window. With a null activity the runnable only clears
     * pendingNavigation.
     */
    public final void openWindowDelayed(final MainActivity activity, final BaseLocationFragment window, int delay) {
        if (pendingNavigation != null) {
            handler.removeCallbacks(pendingNavigation);
        }
        pendingNavigation = new Runnable() {
            @Override
            public void run() {
                // Cleared before showing, so the field never refers to a runnable that has already
                // run.
                pendingNavigation = null;
                if (activity != null) {
                    activity.showWindow(window, true);
                }
            }
        };
        handler.postDelayed(pendingNavigation, delay);
    }

    @Override
    public void onUserVisible() {
        // Alpha below 1 means the entrance has not played yet. After it plays, alpha is 1 and
        // later calls skip it.
        if (phoneEmailContainer.getAlpha() < 1) {
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(phoneEmailContainer, View.SCALE_X, 1f);
            scaleXAnimator.setDuration(300);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(phoneEmailContainer, View.SCALE_Y, 1f);
            scaleYAnimator.setDuration(300);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(phoneEmailContainer, View.ALPHA, 1f);
            alphaAnimator.setDuration(300);

            ObjectAnimator phoneEmailAlphaAnimator = ObjectAnimator.ofFloat(phoneEmailButton, View.ALPHA, 1f);
            ObjectAnimator facebookAlphaAnimator = ObjectAnimator.ofFloat(facebookButton, View.ALPHA, 1f);
            AnimatorSet buttonsSet = new AnimatorSet();
            buttonsSet.playTogether(phoneEmailAlphaAnimator, facebookAlphaAnimator);
            buttonsSet.setDuration(600);
            buttonsSet.setStartDelay(1200);

            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(phoneEmailContainer, View.TRANSLATION_Y, 0);
            translationAnimator.setDuration(600);
            translationAnimator.setStartDelay(600);
            translationAnimator.setInterpolator(new OvershootInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
            animatorSet.setDuration(600);
            animatorSet.setInterpolator(new OvershootInterpolator());

            ObjectAnimator facebookTranslation = ObjectAnimator.ofFloat(facebookContainer, View.TRANSLATION_Y, 0);
            facebookTranslation.setDuration(600);
            facebookTranslation.setStartDelay(300);

            // All parts start together and differ only by delay. Container scale and fade run
            // 0–600 ms, the Facebook slide 300–900 ms and the phone/e-mail slide 600–1200 ms. Both
            // buttons then fade in from 1200 to 1800 ms.
            AnimatorSet options = new AnimatorSet();
            options.playTogether(animatorSet, facebookTranslation, translationAnimator, buttonsSet);
            options.start();
        }
    }

    public class ScaleTouchListener implements View.OnTouchListener {
        public final OvershootInterpolator interpolator = new OvershootInterpolator();

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing shrinks the view to 95% in 100 ms. Release or cancel springs it
                    // back to full size in 200 ms with an overshoot.
                    view.animate().scaleX(0.95f).scaleY(0.95f).setInterpolator(null).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(interpolator).setDuration(200).start();
                    break;
            }
            // The event is still passed to the view's own onTouchEvent, so its click listener
            // keeps working. This listener only adds the scale effect.
            return view.onTouchEvent(event);
        }
    }
}
