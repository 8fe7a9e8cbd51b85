/*
 * Fragment that shows the loyalty cards layout with an add button whose icon is a morphing cross.
 * A click forwards to LoyaltyCardsWindow.showPhotoMenu through the listener's window, but only
 * after a listener has been assigned.
 */
package app.screens;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.core.content.res.ResourcesCompat;
import app.util.ColorUtils;
import app.widget.MorphingCrossDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.AnimatedButton;

public class LoyaltyCardsFragment extends Fragment {

    public interface LoyaltyListener {
    }

    /**
     * Clicks do nothing while this is null. The click handler casts it to
     * LoyaltyCardsWindow.LoyaltyControllerListener, so it must be that type.
     */
    public LoyaltyListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_loyalty_cards_fmcg, container, false);
        AnimatedButton addLoyalButton = (AnimatedButton) view.findViewById(R.id.collectPointsButton);
        MorphingCrossDrawable morphingCrossDrawable = new MorphingCrossDrawable(
                ResourcesCompat.getDrawable(this.getResources(), R.drawable.empty_drawable_24dp, null));
        morphingCrossDrawable.setInnerRatio(0.6f);
        // The icon is tinted white; getColor receives the host as a MainActivity, or null when the
        // host is some other activity.
        morphingCrossDrawable.setColorFilter(ColorUtils.getColor(this.getActivity() instanceof MainActivity ? (MainActivity) this.getActivity() : null, R.color.white), PorterDuff.Mode.SRC_IN);
        addLoyalButton.setDrawable(morphingCrossDrawable);
        addLoyalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    LoyaltyCardsWindow.showPhotoMenu(((LoyaltyCardsWindow.LoyaltyControllerListener) listener).window, null, v);
                }
            }
        });
        addLoyalButton.animateToOpen();
        return view;
    }
}
