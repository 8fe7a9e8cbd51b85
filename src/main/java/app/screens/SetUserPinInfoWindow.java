/*
 * Shows an explanation chosen by the actionType argument before the user sets a PIN. Its next
 * button opens the steps window through UserProfileFragment2 and then pops the window stack with
 * popWindowsTo(1, true, true). The particle view is visible while the fragment is started and
 * invisible once it is stopped.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.model.ActionBarConfig;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class SetUserPinInfoWindow extends BaseLocationFragment {

    public static final int defaultStep = 0;

    public View particleView;

    public String actionType;

    public SetUserPinInfoWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style settings = builder.style;
        settings.type = MyActionBar.LeftButtonAction.BACK;
        settings.titleResId = R.string.window_set_user_pin_info_title;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_set_user_pin_info;
    }


    @Override
    public void setupViews(View view, Bundle savedInstanceState) {

        View nextButton = view.findViewById(R.id.setUserPinNextButton);
        TextView info2View = (TextView) view.findViewById(R.id.setUserPinInfo2View);
        particleView = view.findViewById(R.id.particleView);

        Bundle arguments = getArguments();
        if (arguments != null) {
            actionType = arguments.getString("actionType");
        }

        if (TextUtils.isEmpty(actionType)) {

        }

        // payByGiftCardAction, transferAction, orderPrizeAction and usePromotionalCodeAction each
        // have their own text. Any other value, null included, falls back to the prize text.
        int textResId;
        if ("payByGiftCardAction".equals(actionType)) {
            textResId = R.string.window_set_user_pin_info_pay_by_gift_card;
        }
        else if ("transferAction".equals(actionType)) {
            textResId = R.string.window_set_user_pin_info_transfer;
        }
        else if ("orderPrizeAction".equals(actionType)) {
            textResId = R.string.window_set_user_pin_info_order;
        }
        else if ("usePromotionalCodeAction".equals(actionType)) {
            textResId = R.string.window_set_user_pin_info_use_promotional_code;
        }
        else {
            textResId = R.string.window_set_user_pin_info_prize;
        }

        info2View.setText(textResId);

        // The steps window is opened before the stack is popped with popWindowsTo(1, true, true).
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UserProfileFragment2.openStepsWindow(getMainActivity());
                getMainActivity().popWindowsTo(1, true, true);
            }

        });

    }


    @Override
    public void bindViews(View view, Bundle savedInstanceState) { }

    @Override
    public void onUserVisible() {
    }

    /**
     * This uses particleView, which setupViews assigns, so the views must already be set up before
     * the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        particleView.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the particle view with INVISIBLE rather than GONE keeps its space in the layout.
     */
    @Override
    public void onStop() {
        super.onStop();
        particleView.setVisibility(View.INVISIBLE);
    }

}
