/*
 * Shows a saved loyalty card and lets the user change its number and issuer name, then posts the
 * edit to "Account/Loyalty/Card/save". setupViews binds the views, decodes the card from the
 * "jsonCard" argument, fills the inputs and loads the cover image, and then lets saved instance
 * state override the input text. The edit icons toggle focus and the keyboard. Focus changes swap
 * the icon and scroll the field into view, and the scroll is deferred through pendingFocusView
 * until onKeyboardShown has added bottom padding. Confirm validates both fields, locks the
 * controls and shows a small spinner; resetLoadingState undoes that lock.
 */
package app.screens;

import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import app.camera.SdkHolder;
import app.widget.PressCircleDrawable;
import app.model.ActionBarConfig;
import app.model.LoyaltyCard;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.ConfigurableScrollView;
import pl.elnezo.tapon.mobile.views.widgets.UnderlineEditText;

/**
 * Edits the number and issuer name of a saved loyalty card.
 */
public class EditLoyaltyCardFragment extends BaseLocationFragment {
    public static final int NONE = 0;

    public View windowProgress;
    public View smallProgress;
    public TextView cardErrorView;
    public View particleView;
    public ImageView cardImageView;
    public UnderlineEditText cardValueInput;
    public UnderlineEditText cardCompanyInput;
    public Button confirmButton;

    public ImageView valueEditButton;
    public ImageView companyEditButton;

    public TextView companyNameView;
    public View cardInfoContainer;
    public View keyboardPadding;

    public ConfigurableScrollView scrollView;

    // View to scroll to once the keyboard has been shown.
    public View pendingFocusView = null;

    /**
     * Both drawables are sized to the screen's content width and height in setupViews.
     * cardFallback is shown while the cover loads, and cardPlaceholder is shown on load error or
     * when there is no cover.
     */
    public Drawable cardPlaceholder;
    public Drawable cardFallback;

    /**
     * Stays null when the fragment has no arguments. In that case setupViews skips filling the
     * views and the confirm button ignores taps.
     */
    public LoyaltyCard card;

    /**
     * Tint colours for the two edit icons: grayColor while a field is idle, focusTint while it has
     * focus.
     */
    public int grayColor;
    public int focusTint;

    {
        // Runs at construction, before any lifecycle call. It builds an action bar with back
        // button, menu, title, search and logo, titled with the edit-card string, and stores the
        // result in the inherited layoutFlags.
        ActionBarConfig.Builder defaultConfig = new ActionBarConfig.Builder();
        defaultConfig.showBackButton = true;
        defaultConfig.showMenu = true;
        defaultConfig.showTitle = true;
        defaultConfig.showSearch = true;
        defaultConfig.showLogo = true;
        defaultConfig.setDefaultTextStyle();
        defaultConfig.setDefaultColors();
        MyActionBar.LeftButtonAction buttonType = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style header = defaultConfig.style;
        header.type = buttonType;
        header.titleResId = R.string.window_edit_loyalty_card_title;
        layoutFlags = defaultConfig.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_edit_loyalty_card;
    }

    @Override
    public void setupViews(View fragmentView, Bundle savedInstanceState) {
        scrollView = fragmentView.findViewById(R.id.mainScrollView);
        windowProgress = fragmentView.findViewById(R.id.windowProgressBar);
        smallProgress = fragmentView.findViewById(R.id.smallProgressBar);
        cardErrorView = fragmentView.findViewById(R.id.cardErrorInfoView);
        particleView = fragmentView.findViewById(R.id.particleView);
        cardImageView = fragmentView.findViewById(R.id.cardImageView);
        cardValueInput = fragmentView.findViewById(R.id.cardValueView);
        cardCompanyInput = fragmentView.findViewById(R.id.cardCompanyView);
        companyNameView = fragmentView.findViewById(R.id.companyNameView);
        confirmButton = fragmentView.findViewById(R.id.editCardConfirmButton);
        valueEditButton = fragmentView.findViewById(R.id.editCardValueButton);
        companyEditButton = fragmentView.findViewById(R.id.editCardCompanyButton);
        cardInfoContainer = fragmentView.findViewById(R.id.editCardInfoContainer);
        View cardImageContainer = fragmentView.findViewById(R.id.cardImageContainer);
        keyboardPadding = fragmentView.findViewById(R.id.keyboardPaddingView);

        // The card arrives as a JSON string under "jsonCard" and is decoded with
        // LoyaltyCard.parse.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String cardStr = arguments.getString("jsonCard");
            this.card = LoyaltyCard.parse(cardStr);
        }
        grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_750);
        focusTint = ColorUtils.getColor(getMainActivity(), R.color.dull_cyan);
        // The image container and the info container both get screenInfo.maxWidth, so they line up
        // in one column.
        int columnWidth = getMainActivity().screenInfo.maxWidth;
        Point cardSize = new Point(this.getMainActivity().screenInfo.contentWidth, this.getMainActivity().screenInfo.contentHeight);
        cardPlaceholder = AddLoyaltyCardWindow.createCardBackground(this.getMainActivity(), cardSize.x, cardSize.y);
        getMainActivity();
        cardFallback = AddLoyaltyCardWindow.createEmptyDrawable(cardSize.x, cardSize.y);
        cardImageContainer.getLayoutParams().width = columnWidth;
        cardInfoContainer.getLayoutParams().width = columnWidth;

        // Only the value edit button gets this press-circle background; the company button keeps
        // its layout background.
        PressCircleDrawable pressCirclingDrawable = new PressCircleDrawable(583847116, true);
        valueEditButton.setBackground(pressCirclingDrawable);
        // Scrolling on focus is left to this fragment's scrollToView, which waits for the
        // keyboard, instead of the scroll view itself.
        scrollView.setScrollToChildAfterFocus(false);
        // When focus changes, the icon switches between done and edit. When the field gains focus,
        // its inner input view is scrolled into view.
        cardValueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateValueIcon(hasFocus);
                if (hasFocus) {
                    scrollToView(EditLoyaltyCardFragment.this, cardValueInput.getInputView());
                }

            }
        });
        cardCompanyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateCompanyIcon(hasFocus);
                if (hasFocus) {
                    scrollToView(EditLoyaltyCardFragment.this, cardCompanyInput.getInputView());
                }

            }
        });
        // Tapping a field that already has focus fires no focus change, so the click listeners
        // repeat the scroll.
        cardValueInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToView(EditLoyaltyCardFragment.this, cardValueInput.getInputView());
            }
        });
        cardCompanyInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToView(EditLoyaltyCardFragment.this, cardCompanyInput.getInputView());
            }
        });
        cardValueInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Because && binds tighter than ||, this is true for an Enter key event or for the
                // IME done action. Returning false lets the editor still run its default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    updateValueIcon(false);
                    cardValueInput.clearFocus();
                    DimensionUtils.hideKeyboard(getMainActivity(), cardValueInput.getInputView());
                }

                return false;
            }
        });
        cardCompanyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    updateCompanyIcon(false);
                    cardCompanyInput.clearFocus();
                    DimensionUtils.hideKeyboard(getMainActivity(), cardCompanyInput.getInputView());
                }

                return false;
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a card there is no id to save, so the tap is ignored.
                if (EditLoyaltyCardFragment.this.card != null) {
                    long id = EditLoyaltyCardFragment.this.card.id;
                    String name = EditLoyaltyCardFragment.this.cardCompanyInput.getText();
                    String value = EditLoyaltyCardFragment.this.cardValueInput.getText();
                    String identificatorType = EditLoyaltyCardFragment.this.card == null ? null : EditLoyaltyCardFragment.this.card.code.type;
                    // Clears any earlier server error before the new validation pass.
                    EditLoyaltyCardFragment.this.showError(null);
                    boolean hasError = false;
                    // Both fields are checked before deciding, so both can show their error state
                    // at once. TextUtils.isEmpty treats null and "" alike as missing.
                    if (TextUtils.isEmpty(value)) {
                        EditLoyaltyCardFragment.this.cardValueInput.setError(true);
                        hasError = true;
                    }

                    if (TextUtils.isEmpty(name)) {
                        EditLoyaltyCardFragment.this.cardCompanyInput.setError(true);
                        hasError = true;
                    }

                    // Locks all three buttons, resets both icons, drops focus, hides the keyboard
                    // and shows the small spinner. resetLoadingState reverses the buttons and the
                    // spinner.
                    if (!hasError) {
                        EditLoyaltyCardFragment.this.valueEditButton.setEnabled(false);
                        EditLoyaltyCardFragment.this.companyEditButton.setEnabled(false);
                        EditLoyaltyCardFragment.this.confirmButton.setEnabled(false);
                        EditLoyaltyCardFragment.this.updateValueIcon(false);
                        EditLoyaltyCardFragment.this.updateCompanyIcon(false);
                        EditLoyaltyCardFragment.this.cardValueInput.clearFocus();
                        EditLoyaltyCardFragment.this.cardCompanyInput.clearFocus();
                        DimensionUtils.hideKeyboard(EditLoyaltyCardFragment.this.getMainActivity(), EditLoyaltyCardFragment.this.cardValueInput.getInputView());
                        EditLoyaltyCardFragment.this.smallProgress.setVisibility(View.VISIBLE);
                        ApiClient requestManager = EditLoyaltyCardFragment.this.getMainActivity().requestQueue;
                        // Example: card id 42, name "Shop" and value "123" give id="42",
                        // issuerName="Shop" and ownerIdentificator="123". ownerIdentificatorType
                        // is added only when the card's code type is non-empty.
                        HashMap<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("id", String.valueOf(id));
                        paramsMap.put("issuerName", String.valueOf(name));
                        paramsMap.put("ownerIdentificator", String.valueOf(value));
                        if (!TextUtils.isEmpty(identificatorType)) {
                            paramsMap.put("ownerIdentificatorType", String.valueOf(identificatorType));
                        }

                        // Sent asynchronously through the activity's requestQueue, with this
                        // fragment passed to LoyaltyCardEditCallback as both screen and owner.
                        requestManager.executeAsync(new ApiRequest("Account/Loyalty/Card/save", paramsMap, null, null), new LoyaltyCardEditCallback(EditLoyaltyCardFragment.this, EditLoyaltyCardFragment.this));
                    }
                }

            }
        });
        // Toggles editing. An unfocused field gets focus and the keyboard; a focused one loses
        // both. The focus listener then updates the icon.
        valueEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EditLoyaltyCardFragment.this.cardValueInput.hasFocus()) {
                    EditLoyaltyCardFragment.this.cardValueInput.requestFocus();
                    DimensionUtils.showKeyboard(EditLoyaltyCardFragment.this.getMainActivity(), EditLoyaltyCardFragment.this.cardValueInput.getInputView());
                } else {
                    EditLoyaltyCardFragment.this.cardValueInput.clearFocus();
                    DimensionUtils.hideKeyboard(EditLoyaltyCardFragment.this.getMainActivity(), EditLoyaltyCardFragment.this.cardValueInput.getInputView());
                }

            }
        });
        // Same toggle as the value button, applied to the company field.
        companyEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EditLoyaltyCardFragment.this.cardCompanyInput.hasFocus()) {
                    EditLoyaltyCardFragment.this.cardCompanyInput.requestFocus();
                    DimensionUtils.showKeyboard(EditLoyaltyCardFragment.this.getMainActivity(), EditLoyaltyCardFragment.this.cardCompanyInput.getInputView());
                } else {
                    EditLoyaltyCardFragment.this.cardCompanyInput.clearFocus();
                    DimensionUtils.hideKeyboard(EditLoyaltyCardFragment.this.getMainActivity(), EditLoyaltyCardFragment.this.cardCompanyInput.getInputView());
                }

            }
        });
        // Registered before the card text is set below, so the initial company name also goes
        // through the watcher into companyNameView.
        cardCompanyInput.addTextWatcher(companyNameWatcher);
        // Both icons start in the idle edit state until a field gains focus.
        updateValueIcon(false);
        updateCompanyIcon(false);
        LoyaltyCard card = this.card;
        if (card != null) {
            cardInfoContainer.setVisibility(View.VISIBLE);
            this.cardValueInput.setText(card.code.value);
            this.companyNameView.setText(card.getCompanyName());
            this.cardCompanyInput.setText(card.getCompanyName());
            String cardCoverUrl = card.cover.url;
            // With a cover URL, the window spinner is shown and the name label is hidden while the
            // image is fitted into cardImageView. RetryCallback receives the load result. Without
            // a cover, the static card background is shown with the company name drawn over it.
            if (!TextUtils.isEmpty(cardCoverUrl)) {
                this.windowProgress.setVisibility(View.VISIBLE);
                this.companyNameView.setVisibility(View.GONE);
                RequestCreator imageRequest = SdkHolder.getInstance(EditLoyaltyCardFragment.this.getMainActivity()).load(cardCoverUrl);
                imageRequest.fit();
                imageRequest.placeholder(this.cardFallback);
                imageRequest.error(this.cardPlaceholder);
                imageRequest.into(this.cardImageView, new RetryCallback(EditLoyaltyCardFragment.this));
            } else {
                this.cardImageView.setImageDrawable(this.cardPlaceholder);
                this.companyNameView.setVisibility(View.VISIBLE);
            }
        }

        // Applied after the card values, so text the user had typed before the fragment was
        // recreated wins over the stored card.
        if (savedInstanceState != null) {
            this.cardValueInput.setText(savedInstanceState.getString("value"));
            this.cardCompanyInput.setText(savedInstanceState.getString("companyName"));
        }

    }

    /**
     * A null or empty message hides the error view; any other text shows it.
     */
    public final void showError(String errorMessage) {
        cardErrorView.setText(errorMessage);
        cardErrorView.setVisibility(TextUtils.isEmpty(errorMessage) ? View.GONE : View.VISIBLE);
    }

    /**
     * Focused shows the done icon tinted with focusTint; otherwise the edit icon is tinted gray.
     * SRC_IN recolours the icon's drawn pixels and keeps their alpha.
     */
    public final void updateCompanyIcon(boolean focused) {
        ImageView imageView;
        int colorFilter;
        if (focused) {
            this.companyEditButton.setImageResource(R.drawable.ic_done_black_24dp);
            imageView = this.companyEditButton;
            colorFilter = this.focusTint;
        } else {
            this.companyEditButton.setImageResource(R.drawable.ic_mode_edit_black_24dp);
            imageView = this.companyEditButton;
            colorFilter = this.grayColor;
        }

        imageView.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Same focus-to-icon mapping as updateCompanyIcon, applied to the value button.
     */
    public final void updateValueIcon(boolean focused) {
        ImageView imageView;
        int colorFilter;
        if (focused) {
            this.valueEditButton.setImageResource(R.drawable.ic_done_black_24dp);
            imageView = this.valueEditButton;
            colorFilter = this.focusTint;
        } else {
            this.valueEditButton.setImageResource(R.drawable.ic_mode_edit_black_24dp);
            imageView = this.valueEditButton;
            colorFilter = this.grayColor;
        }

        imageView.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Keeps the label over the card image in step with every change to the company input; the
     * other two callbacks do nothing.
     */
    public TextWatcher companyNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            companyNameView.setText(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void bindViews(View fragmentView, Bundle savedInstanceState) {
    }

    /**
     * Collapses the bottom padding to zero so the layout returns to its normal height.
     */
    @Override
    public void onKeyboardHidden(boolean shouldApply) {
        super.onKeyboardHidden(shouldApply);
        if (this.keyboardPadding != null) {
            this.keyboardPadding.getLayoutParams().height = 0;
            this.keyboardPadding.requestLayout();
        }

    }

    /**
     * Adds 200 dp of bottom padding so fields near the bottom can scroll above the keyboard.
     * Layout is requested only when the height actually changes. The pending scroll is posted so
     * it runs after that layout, with the taller content, and pendingFocusView is cleared after
     * one use. When the padding already has this height, nothing is posted and pendingFocusView
     * stays set.
     */
    @Override
    public void onKeyboardShown(boolean keyboard) {
        super.onKeyboardShown(keyboard);
        if (this.keyboardPadding != null) {
            int minKeyboardHeight = DimensionUtils.dpToPx(200);
            if (this.keyboardPadding.getLayoutParams().height != minKeyboardHeight) {
                this.keyboardPadding.getLayoutParams().height = minKeyboardHeight;
                this.keyboardPadding.requestLayout();
                this.scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingFocusView != null) {
                            ColorUtils.scrollToView(EditLoyaltyCardFragment.this.getVisibleDisplayRect(), scrollView, pendingFocusView);
                            pendingFocusView = null;
                        }

                    }
                });
            }
        }

    }

    /**
     * Saves the current text under "value" and "companyName"; setupViews reads these keys back at
     * its end.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("value", this.cardValueInput.getText());
        outState.putString("companyName", this.cardCompanyInput.getText());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUserVisible() {
    }

    /**
     * particleView is visible only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.particleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.particleView.setVisibility(View.INVISIBLE);
    }

    /**
     * Scrolls now if the keyboard is visible. Otherwise it remembers the view for the scroll
     * posted from onKeyboardShown. A missing activity counts as keyboard hidden.
     */
    public static void scrollToView(final EditLoyaltyCardFragment fragment, View inputView) {
        if ((fragment.getMainActivity() != null ? fragment.getMainActivity().isKeyboardShown() : false)) {
            ColorUtils.scrollToView(fragment.getVisibleDisplayRect(), fragment.scrollView, inputView);
        } else {
            fragment.pendingFocusView = inputView;
        }

    }

    /**
     * Hides the small spinner and re-enables the three buttons that confirm disabled. Focus, icons
     * and error text are left unchanged.
     */
    public static void resetLoadingState(EditLoyaltyCardFragment fragment) {
        fragment.smallProgress.setVisibility(View.GONE);
        fragment.valueEditButton.setEnabled(true);
        fragment.companyEditButton.setEnabled(true);
        fragment.confirmButton.setEnabled(true);
    }
}
