/*
 * Shows a coloured message strip that slides down from above the screen to sit under MyActionBar
 * and slides back up to hide. show either slides the strip in, or, when it is already visible,
 * slides it out, swaps text, colour and click listener, and slides it back. hide slides it out,
 * then clears the message and hides the view. The scroll callbacks from MyActionBar reposition the
 * visible bar directly and cancel any running animation. One animatorSet and a shared hideRunnable
 * hold the running animation and the pending three-second auto-hide, and the actionBar field must
 * be set before show or any scroll callback runs.
 */
package pl.elnezo.tapon.mobile.views.actionbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.screens.AnimatorUtil;
import app.util.DimensionUtils;

import pl.elnezo.tapon.mobile.R;

public class NotifyBarHelper extends RelativeLayout implements View.OnClickListener, MyActionBar.ScrollListener {

    /**
     * Off-screen y used while hidden, converted from dp to pixels once when the class loads.
     */
    public static final int slideDistance = DimensionUtils.dpToPx(300);
    public AnimatorSet animatorSet = null;
    public View closeButton;
    public TextView messageView;
    public GradientDrawable layoutBackground;
    public int messageId;
    public MyActionBar actionBar;
    /**
     * A single instance, so removeCallbacks can cancel the pending auto-hide before a new one is
     * posted.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {

            hide();
        }
    };

    public NotifyBarHelper(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.notifications_bar_layout, this, true);
        messageView = view.findViewById(R.id.notificationMessage);
        closeButton = view.findViewById(R.id.notificationCloseButton);

        // A colour can only be applied when the first child's background is a LayerDrawable whose
        // first layer is a GradientDrawable; otherwise layoutBackground stays null and colour
        // changes are skipped.
        if (getChildAt(0) != null) {
            Drawable background = getChildAt(0).getBackground();
            if (background != null && background instanceof LayerDrawable) {
                LayerDrawable layers = (LayerDrawable) background;
                if (layers.getNumberOfLayers() > 0) {
                    Drawable layer = layers.getDrawable(0);
                    if (layer instanceof GradientDrawable)
                        layoutBackground = (GradientDrawable) layer;
                }
            }
        }

        // In the layout editor preview, the bar stays visible in its inflated position.
        if (!isInEditMode()) {
            messageView.setText(null);
            setY(-slideDistance);
            setVisibility(GONE);
        }
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onOffsetChanged(float scroll) {

        if (getVisibility() == View.VISIBLE)
        {
            cancelAnimation();
            // When the action bar sits at y 0, the strip follows the scroll offset minus the
            // shadow height; otherwise it is pinned at y 0.
            setY(actionBar.getY() == 0 ? (scroll - MyActionBar.getShadowHeight()) : 0);
        }
    }

    @Override
    public void onYChanged(float y, float scroll) {

        if (getVisibility() == View.VISIBLE)
        {
            cancelAnimation();
            // Keeps the strip at the action bar's bottom edge minus its shadow, shifted by the
            // scroll offset.
            setY(scroll + (actionBar.getHeight() - MyActionBar.getShadowHeight()));
        }
    }

    public void show(final String message, final int id, final int color, boolean autoHide, final OnClickListener listener) {

        // Target y: just below the action bar when the bar sits at y 0, for example 56 px height
        // minus 4 px shadow gives 52; otherwise 0.
        float finalHeight = (actionBar.getY() == 0 ? actionBar.getHeight() - MyActionBar.getShadowHeight() : 0);

        // Ending a running hide fires its end listener, which sets GONE, so the visibility check
        // below then takes the slide-in branch.
        cancelAnimation();

        // While the action bar animates, the bar is updated in place
        boolean animate = actionBar.expanding || actionBar.collapsing || actionBar.hasRowAnimation;

        if (getVisibility() == View.VISIBLE)
        {
            if(animate)
            {
                messageId = id;
                applyMessage(message, listener);
                setLayoutBackgroundColor(color);
            }
            else
            {
                messageView.setOnClickListener(null);
                // Clicks are detached while the strip leaves, and the new content is applied only
                // once it is fully off-screen.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, View.Y, -slideDistance);
                animator1.setDuration(200);
                animator1.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        messageId = id;
                        applyMessage(message, listener);
                        setLayoutBackgroundColor(color);
                    }
                });

                ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, View.Y, finalHeight);

                animatorSet = AnimatorUtil.withDuration(animator2, 200);
                animatorSet.playSequentially(animator1,animator2);

                animatorSet.start();
            }
        }
        else
        {
            messageId = id;
            applyMessage(message, listener);
            setVisibility(VISIBLE);
            setLayoutBackgroundColor(color);

            if(animate == false)
            {
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.Y, finalHeight);

                animatorSet = AnimatorUtil.withDuration(animator, 200);
                animatorSet.play(animator);

                animatorSet.start();
            }
        }

        // Any earlier auto-hide is removed, so a new message gets its full three seconds. Nothing
        // is posted while the view is detached and has no handler.
        if (getHandler() != null) {
            getHandler().removeCallbacks(hideRunnable);
            if (autoHide)
                getHandler().postDelayed(hideRunnable, 3000L);
        }
    }

    private void setLayoutBackgroundColor(int color)
    {
        if (layoutBackground != null)
            layoutBackground.setColor(color == 0 ? 0xf8b4b4b4 : color);
    }

    /**
     * end rather than cancel jumps to the final values and runs end listeners, so a stopped hide
     * still clears the message and hides the view.
     */
    public final void cancelAnimation() {
        if (animatorSet != null) {
            if (animatorSet.isRunning())
                animatorSet.end();
            animatorSet = null;
        }
    }

    public void hide() {
        cancelAnimation();
        messageView.setOnClickListener(null);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.Y, -slideDistance);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to 0 makes getMessageId report that no message is shown.
                messageId = 0;
                messageView.setText(null);
                setVisibility(View.GONE);
            }
        });
        animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.start();

        if (getHandler() != null) {
            getHandler().removeCallbacks(hideRunnable);
        }
    }

    public final void applyMessage(CharSequence message, OnClickListener listener) {
        messageView.setText(message);
        messageView.setOnClickListener(listener);
        messageView.getLayoutParams().width = 0;
        messageView.requestLayout();
    }

    public int getMessageId() {
        return messageId;
    }

    @Override
    public void onClick(View v) {
        // Only the close button triggers hide; it is the one view this listener is registered on.
        if(v.getId() == R.id.notificationCloseButton)
            hide();
    }

}
