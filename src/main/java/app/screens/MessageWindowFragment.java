/*
 * Shows a full-screen message built from a text, an image URL or an ad slide id, with click
 * targets that open a URL, another window or another slide. setupViews reads the bundle arguments
 * written by newInstance or buildClickListener, hides the content views and applies the text;
 * onUserVisible and onUserHidden then call loadContent, which requests the slide with
 * DetailCallback or loads the image into ImageLoadCallback. The loading flag and slideData decide
 * supportsActionBar. A slide's self-invoked action runs through delayedSlideAction after
 * startTimer's delay, waits in pendingClick while the activity is paused, and releaseViews cancels
 * the load, action and timer.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.util.HashMap;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.json.JSONObject;

import app.camera.ScreenRouter;
import app.camera.SdkHolder;
import app.data.EnumTables;
import com.squareup.picasso.Target;
import app.json.JsonUtils;
import app.math.MathUtils;
import app.model.ActionBarConfig;
import app.model.AdsAction;
import app.model.FileLink;
import app.model.ScreenId;
import app.model.TextElement;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class MessageWindowFragment extends BaseLocationFragment {
    public static final int NO_FLAGS = 0;

    /**
     * setupViews copies these six strings from the fragment arguments under keys of the same
     * names; null and empty values are treated alike by the TextUtils.isEmpty checks that read
     * them.
     */
    public String description;
    public String imageUrl;
    public String webUrl;
    public String windowName;
    public String objectId;
    public String adsSlideId;
    /**
     * Read only by supportsActionBar, where it helps decide the cases that have an image URL.
     */
    public boolean skipInitialLoad;

    public ImageView backgroundView;
    public View messageContainer;
    public View progressBar;
    public TextView timerView;
    public View topGradient;
    public View bottomGradient;
    public View refreshButton;
    public FrameLayout buttonsContainer;
    public TextView messageDescription;
    public int screenWidth;
    public int screenHeight;

    public int targetWidth;
    /**
     * Largest EGL pbuffer width found in setupViews, kept between the clamp bounds 2000 and 8192.
     */
    public int maxTextureSize;
    /**
     * True from the start of loadContent or loadImage until resetLoading; while set,
     * supportsActionBar returns true and the refresh button does nothing.
     */
    public boolean loading;
    /**
     * Becomes true on the first onUserVisible, so onResume replays a pending click only for a
     * window the user has already seen.
     */
    public boolean resumed;
    public int scrollOffsetY;

    /**
     * Running countdown for the visible timer; null when none runs, because onAnimationEnd and
     * releaseViews both clear it.
     */
    public ValueAnimator timerAnimator;
    public int scrollOffsetX;
    /**
     * Bound to the thread that constructs the fragment; delayedSlideAction is posted here and
     * removed in releaseViews.
     */
    public Handler handler = new Handler();
    public Runnable delayedSlideAction = new Runnable() {
        @Override
        public void run() {
            // Returns when the fragment has no activity any more or the slide carries no
            // self-invoked action, since both are needed to build the listener.
            if (getMainActivity() == null || slideData == null || slideData.selfInvokeAction == null) {
                return;
            }

            // invoke is true, so a window opened by this listener is followed by popWindowsTo(1,
            // true, true).
            final View.OnClickListener listener = buildActionListener(slideData.selfInvokeAction, true);
            // A paused activity keeps the listener in pendingClick instead of navigating, for
            // onResume or onUserVisible to run later; when the action resolves to no listener,
            // pendingClick becomes null and nothing is replayed.
            if (getMainActivity().paused) {
                pendingClick = listener;
            } else if (listener != null) {
                // No view was clicked, so null is passed as the View argument.
                listener.onClick(null);
            }
        }
    };

    /**
     * Target of the image load started by loadImage; each call replaces it with a new
     * ImageLoadCallback.
     */
    public Target imageRequest;
    /**
     * Slide action waiting for the activity to resume; it is cleared after it runs and in
     * releaseViews.
     */
    public View.OnClickListener pendingClick;
    /**
     * Ad slide data read by delayedSlideAction, startTimer and supportsActionBar; while it is null
     * no timer starts and no self-invoked action runs.
     */
    public TextElement slideData;

    public MessageWindowFragment() {
        // Builds the action bar layout with default text style and colours, then makes its
        // background fully transparent and removes the left button before storing it in
        // layoutFlags.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style style = builder.style;
        style.barBackgroundAlpha = 0;
        style.type = MyActionBar.LeftButtonAction.NONE;
        layoutFlags = builder.build();
    }

    /**
     * Static so response callbacks holding the fragment can end a load: clearing loading lets
     * supportsActionBar fall back to the slide and image checks, and the progress bar is hidden.
     */
    public static void resetLoading(MessageWindowFragment fragment) {
        fragment.loading = false;
        fragment.hideProgress();
    }

    @Override
    public void setupViews(View view, Bundle bundle) {
        View confirmView = view.findViewById(R.id.confirmView);
        backgroundView = view.findViewById(R.id.messageBackgroundView);
        messageContainer = view.findViewById(R.id.messageContainer);
        messageDescription = view.findViewById(R.id.messageDescriptionView);
        progressBar = view.findViewById(R.id.windowProgressBar);
        topGradient = view.findViewById(R.id.topGradientView);
        bottomGradient = view.findViewById(R.id.bottomGradientView);
        buttonsContainer = view.findViewById(R.id.buttonsContainer);
        refreshButton = view.findViewById(R.id.refreshButton);
        timerView = view.findViewById(R.id.timerView);

        NestedScrollView contentScrollView = view.findViewById(R.id.scrollView);
        View overlayView = view.findViewById(R.id.buttonsFlipperView);

        screenWidth = getMainActivity().screenInfo.width;
        screenHeight = getMainActivity().screenInfo.height;
        targetWidth = MathUtils.clamp(screenWidth, 1200, 2000);

        // Queries every EGL config of the default display for its EGL_MAX_PBUFFER_WIDTH and keeps
        // the largest value, then terminates the display it initialized.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);
        int[] countArray = new int[1];
        // A null array with size 0 only writes the number of configs into countArray, which then
        // sizes the array for the second call.
        egl.eglGetConfigs(display, null, 0, countArray);
        EGLConfig[] configs = new EGLConfig[countArray[0]];
        egl.eglGetConfigs(display, configs, countArray[0], countArray);
        int[] intArray = new int[1];
        int maxTextureSize = 0;
        for (int i = 0; i < countArray[0]; i++) {
            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, intArray);
            if (maxTextureSize < intArray[0]) {
                maxTextureSize = intArray[0];
            }
        }
        egl.eglTerminate(display);
        // Raises the measured width to at least 2048 before clamping: if no config reports a
        // width, the loop leaves 0 and Math.max turns it into 2048.
        this.maxTextureSize = MathUtils.clamp(Math.max(maxTextureSize, 2048), 2000, 8192);

        // Without arguments the six strings keep their values, null on a fresh instance, which
        // leaves nothing to show or load.
        final Bundle args = getArguments();
        if (args != null) {
            description = args.getString("description");
            imageUrl = args.getString("imageUrl");
            webUrl = args.getString("webUrl");
            windowName = args.getString("windowName");
            objectId = args.getString("objectId");
            adsSlideId = args.getString("adsSlideId");
        }

        boolean isMessageVisible = true;
        if (TextUtils.isEmpty(description) && TextUtils.isEmpty(imageUrl)) {
            if (TextUtils.isEmpty(adsSlideId)) {
                isMessageVisible = false;
            }
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().popWindow();
            }
        });

        // The timer icon is tinted with the gray_750 colour before it is placed left of the timer
        // text.
        final int timerColor = ColorUtils.getColor(getMainActivity(), R.color.gray_750);
        final Drawable icon = ColorUtils.getTintedDrawable(getResources(), R.drawable.ic_timer_black_18dp, timerColor);
        timerView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        // Everything starts hidden; showMessage, loadContent and startTimer turn on only the parts
        // they need.
        hideProgress();
        hideGradients();
        refreshButton.setVisibility(View.GONE);
        buttonsContainer.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
        messageContainer.setVisibility(View.GONE);
        timerView.setVisibility(View.GONE);

        // The confetti drawable becomes the scroll view background so the scroll listener below
        // can move it with the content.
        final ConfettiDrawable confettiDrawable = new ConfettiDrawable(20, 3104L, 0.2f, 0.f, 1.f);
        contentScrollView.setBackground(confettiDrawable);
        contentScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The check skips the update if the background was replaced. Progress is 1 minus
                // scrollY over 4000 dp, held in 0..1: scrolled by 2000 dp it is 0.5, and from 4000
                // dp on it stays 0.
                if (v.getBackground() instanceof ConfettiDrawable) {
                    ((ConfettiDrawable) v.getBackground()).setYProgress(
                            Math.min(Math.max(0.f, 1.f - (float) scrollY / DimensionUtils.dpToPx(4000)), 1.f));
                }
            }
        });

        showMessage(imageUrl, description);

        // invoke is false, so clicking the message or image opens the target without trimming the
        // window stack; the listener is null when none of the three values yields a target.
        final View.OnClickListener clickListener = buildClickListener(getMainActivity(), webUrl, windowName, objectId, null, false);
        messageContainer.setOnClickListener(clickListener);
        backgroundView.setOnClickListener(clickListener);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while supportsActionBar is true, which includes any load in
                // progress, so a tap cannot start a second request.
                if (getMainActivity() == null || supportsActionBar()) {
                    return;
                }

                loadContent();
            }
        });

        overlayView.setBackgroundColor(Color.TRANSPARENT);
        overlayView.setOnLongClickListener(new View.OnLongClickListener() {
            // Toggle state lives in this listener, so each long press flips the buttons between a
            // translucent yellow and transparent.
            public boolean highlighted = false;

            @Override
            public boolean onLongClick(View view) {
                highlighted = !highlighted;
                if (highlighted) {
                    setButtonsColor(0xAAFFFF00);
                } else {
                    setButtonsColor(Color.TRANSPARENT);
                }
                return true;
            }
        });
    }

    public final void setButtonsColor(int color) {
        for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
            buttonsContainer.getChildAt(i).setBackgroundColor(color);
        }
    }

    /**
     * Applies only when the image sits in a RelativeLayout; the left, right and bottom margins are
     * reset to 0.
     */
    public final void setImageTopMargin(int y) {
        if (backgroundView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) backgroundView.getLayoutParams()).setMargins(0, y, 0, 0);
        }
    }

    public final void setButtonsTopMargin(int y) {
        // Sets the top margin of buttonsContainer to y and the other three margins to 0.
        if (backgroundView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) buttonsContainer.getLayoutParams()).setMargins(0, y, 0, 0);
        }
    }

    /**
     * Stops everything that could touch the views after they are released: the image load, the
     * scheduled slide action, a parked click and the countdown.
     */
    @Override
    public void releaseViews() {
        if (imageRequest != null) {
            SdkHolder.getInstance(getMainActivity()).cancelRequest(imageRequest);
        }
        handler.removeCallbacks(delayedSlideAction);
        pendingClick = null;
        timerView.setVisibility(View.GONE);
        if (timerAnimator != null) {
            timerAnimator.cancel();
            timerAnimator = null;
        }
    }

    /**
     * A parked slide action takes the place of loading: it runs once and is cleared, and only
     * without one does loadContent start.
     */
    @Override
    public void onUserVisible() {
        // Set before the replay so that later parked clicks can also be replayed from onResume.
        resumed = true;
        if (pendingClick != null) {
            pendingClick.onClick(null);
            pendingClick = null;
        } else {
            loadContent();
        }
    }

    /**
     * Hiding also calls loadContent, so a slide or image request can start while the window is not
     * visible.
     */
    @Override
    public void onUserHidden() {
        loadContent();
    }

    /**
     * The text layout shows only with no image URL and a non-empty description: imageUrl null with
     * description "Hi" shows the text with both gradients, while any image URL hides it. The image
     * view is emptied in both cases.
     */
    public final void showMessage(String imageUrl, String description) {
        if (!TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(description)) {
            hideGradients();
            messageContainer.setVisibility(View.GONE);
            messageDescription.setText(null);
        } else {
            topGradient.setVisibility(View.VISIBLE);
            bottomGradient.setVisibility(View.VISIBLE);
            messageContainer.setVisibility(View.VISIBLE);
            messageDescription.setText(DimensionUtils.fromHtml(description));
        }

        backgroundView.setImageDrawable(null);
    }

    public final void showRefresh() {
        refreshButton.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_custom_message;
    }

    public final void hideGradients() {
        topGradient.setVisibility(View.GONE);
        bottomGradient.setVisibility(View.GONE);
    }

    /**
     * Replays a click parked while paused, but only after the window has been shown once through
     * onUserVisible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingClick != null && resumed) {
            pendingClick.onClick(null);
            pendingClick = null;
        }
    }

    /**
     * True while loading; otherwise, with a slide id it needs slideData plus either no image URL
     * or skipInitialLoad, and without one it needs no image URL or skipInitialLoad. A slide id
     * with slideData still null gives false when not loading.
     */
    @Override
    public boolean supportsActionBar() {
        return loading
                || !TextUtils.isEmpty(adsSlideId) && slideData != null && TextUtils.isEmpty(imageUrl)
                || !TextUtils.isEmpty(adsSlideId) && slideData != null && !TextUtils.isEmpty(imageUrl) && skipInitialLoad
                || TextUtils.isEmpty(adsSlideId) && !TextUtils.isEmpty(imageUrl) && skipInitialLoad
                || TextUtils.isEmpty(adsSlideId) && TextUtils.isEmpty(imageUrl);
    }

    @Override
    public void bindViews(View view, Bundle bundle) {
    }

    /**
     * Returns null when json is null or holds no text, no parsable image and no slide id;
     * otherwise the given bundle is filled and attached as the arguments, so it must be non-null
     * in that case.
     */
    public static MessageWindowFragment newInstance(JSONObject json, Bundle bundle) {
        MessageWindowFragment window = null;

        if (json != null) {
            String text = JsonUtils.optStringOrNull(json, "text");
            String imageJson = JsonUtils.optStringOrNull(json, "image");
            String webUrl = JsonUtils.optStringOrNull(json, "url");
            String adsSlideId = JsonUtils.optStringOrNull(json, "slideId");

            FileLink image = null;
            if (!TextUtils.isEmpty(imageJson)) {
                try {
                    // The image field is itself a JSON string, parsed into a FileLink whose show
                    // URL becomes imageUrl.
                    image = new FileLink(new JSONObject(imageJson));
                } catch (Exception e) {
                    // an unparsable image leaves the window without an image
                }
            }

            if (!TextUtils.isEmpty(text) || image != null || !TextUtils.isEmpty(adsSlideId)) {
                window = new MessageWindowFragment();

                bundle.putString("imageUrl", image != null ? image.getShowUrl() : null);
                bundle.putString("description", text);

                // webUrl is written only when non-empty, so an existing bundle value survives
                // otherwise; the other three keys are always written, with null where absent.
                if (!TextUtils.isEmpty(webUrl)) {
                    bundle.putString("webUrl", webUrl);
                }

                bundle.putString("adsSlideId", adsSlideId);

                window.setArguments(bundle);
            }
        }

        return window;
    }

    /**
     * A slide id takes priority: the slide is requested and the image URL is ignored; only without
     * a slide id is the image loaded, and with neither nothing happens.
     */
    public final void loadContent() {
        if (!TextUtils.isEmpty(adsSlideId)) {
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.GONE);

            ApiClient client = getMainActivity().requestQueue;
            String slideId = adsSlideId;
            HashMap<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(slideId)) {
                params.put("id", String.valueOf(slideId));
            }
            Settings settings = new Settings(1, -2L, false, false);
            // DetailCallback receives this fragment in both constructor arguments.
            client.executeAsync(new ApiRequest("Ad/Slide/get", params, settings, null), new DetailCallback(this, this));
            return;
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            loadImage(imageUrl);
        }
    }

    /**
     * Hides the refresh button and the old image, shows progress, then starts the load into a new
     * ImageLoadCallback.
     */
    public final void loadImage(String imageUrl) {
        refreshButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        backgroundView.setImageBitmap(null);
        backgroundView.setVisibility(View.GONE);

        // The handle is kept so releaseViews can cancel the load.
        imageRequest = new ImageLoadCallback(this);
        // Set before the load starts so the refresh button and supportsActionBar see it at once;
        // resetLoading clears it.
        loading = true;
        SdkHolder.getInstance(getMainActivity()).load(imageUrl).into(imageRequest);
    }

    /**
     * Needs slideData with a self-invoked action whose timeout is above 0; otherwise no action is
     * scheduled and no timer is shown.
     */
    public final void startTimer() {
        if (!(slideData != null && slideData.selfInvokeAction != null && slideData.selfInvokeAction.timeout > 0)) {
            return;
        }

        long timeout = slideData.selfInvokeAction.timeout;
        if (timeout < 0) {
            timeout = 0;
        }

        // The action fires once after timeout milliseconds through delayedSlideAction;
        // releaseViews removes it if the views go first.
        handler.postDelayed(delayedSlideAction, timeout);

        if (slideData.selfInvokeAction.isTimerVisible) {
            timerView.setVisibility(View.VISIBLE);
            // Counts down linearly from timeout to 0 over the same number of milliseconds, so each
            // value is the time left.
            timerAnimator = ValueAnimator.ofInt((int) timeout, 0);
            timerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    // Shows seconds and hundredths, not minutes and seconds: 2345 ms left gives 2
                    // and 345 / 10 = 34, printed as 02:34.
                    int sec = val / 1000;
                    int hundredths = val % 1000 / 10;
                    String time = String.format(Locale.getDefault(), "%02d:%02d", sec, hundredths);
                    timerView.setText(time);
                }
            });
            timerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the field on end also lets releaseViews skip a finished
                    // animator.
                    timerAnimator = null;
                }
            });
            timerAnimator.setInterpolator(new LinearInterpolator());
            timerAnimator.setDuration(timeout);
            timerAnimator.start();
        }
    }

    /**
     * Maps the zero-based action type to a listener: 0 opens a window from windowName and
     * objectId, 1 a URL, 2 another slide, and any other type yields null. A null slideData passes
     * only nulls, so buildClickListener returns null.
     */
    public final View.OnClickListener buildActionListener(AdsAction action, boolean invoke) {
        View.OnClickListener listener = null;
        switch (EnumTables.toZeroBased(action.type)) {
            case 0:
                listener = buildClickListener(getMainActivity(), null,
                        action.slideData == null ? null : action.slideData.windowName,
                        action.slideData == null ? null : action.slideData.objectId,
                        null,
                        invoke);
                break;
            case 1: {
                final MainActivity activity = getMainActivity();
                listener = buildClickListener(activity,
                        action.slideData == null ? null : action.slideData.url,
                        null, null, null,
                        invoke);
            }
            break;
            case 2: {
                listener = buildClickListener(getMainActivity(),
                        null, null, null,
                        action.slideData == null ? null : action.slideData.slideId,
                        invoke);
            }
            break;
        }
        return listener;
    }

    /**
     * Checks webUrl, then windowName, then slideId, and the first non-empty one decides: with both
     * webUrl and slideId set, only the URL opens. A windowName that leads to no fragment returns
     * null without trying slideId.
     */
    public final View.OnClickListener buildClickListener(final MainActivity activity, String webUrl, String windowName, String objectId, final String slideId, final boolean invoke) {
        if (!TextUtils.isEmpty(webUrl)) {
            return new OpenUrlListener(this, webUrl);
        } else if (!TextUtils.isEmpty(windowName)) {
            final BaseLocationFragment fragment;
            ScreenId screenId = ScreenId.fromCode(windowName);
            // Unknown windows get no fragment; a detail window needs objectId and is created from
            // it as a link, while any other known window is created directly.
            if (ScreenRouter.isKnownWindow(screenId)) {
                if (!ScreenRouter.isDetailWindow(screenId)) {
                    fragment = ScreenRouter.createFragment(getMainActivity(), screenId, null);
                } else if (!TextUtils.isEmpty(objectId)) {
                    fragment = ScreenRouter.createFragmentFromLink(getMainActivity(), screenId, objectId, null);
                } else {
                    fragment = null;
                }
            } else {
                fragment = null;
            }

            if (fragment != null) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With invoke set, a successful showWindow is followed by popWindowsTo(1,
                        // true, true); listeners built for the message views pass false and skip
                        // it.
                        if (activity.showWindow(fragment, true) && invoke) {
                            activity.popWindowsTo(1, true, true);
                        }
                    }
                };
            }
        } else if (!TextUtils.isEmpty(slideId)) {
            // The new window gets only an adsSlideId argument, so its loadContent requests that
            // slide.
            final BaseLocationFragment slideFragment = new MessageWindowFragment();
            Bundle args = new Bundle();
            args.putString("adsSlideId", slideId);
            slideFragment.setArguments(args);
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity.showWindow(slideFragment, true) && invoke) {
                        activity.popWindowsTo(1, true, true);
                    }
                }
            };
        }

        // Null when none of the three values resolves to a target.
        return null;
    }
}
