/*
 * Screen for adding a loyalty card, either from a photo that is uploaded to the server or from a
 * card number and issuer name typed in by hand. setupViews wires the views and reads the chosen
 * file from the arguments or saved state. onResume and onUserVisible start the upload through
 * uploadFile. The confirm button either retries that upload or posts the entered data to the add
 * endpoint. The flags requestInProgress, newCard and fileSent, together with uploadedCard and
 * selectedFile, decide which buttons, images and texts show, and onSaveInstanceState stores them
 * so a recreated screen comes back in the same state.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import app.camera.ImagePicker;
import app.camera.SdkHolder;
import androidx.core.content.res.ResourcesCompat;
import app.dialog.OverlayDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import app.model.ActionBarConfig;
import app.model.LoyaltyCard;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.CompositeDrawable;
import app.widget.ConfettiDrawable;
import app.widget.PressCircleDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.ConfigurableScrollView;
import pl.elnezo.tapon.mobile.views.widgets.UnderlineEditText;

public class AddLoyaltyCardWindow extends BaseLocationFragment {

    public static final int NONE = 0;

    /**
     * These values are both the menu item ids and the overlay dialog item ids, so onOptionsItemSelected
     * serves both menus.
     */
    private static final int RESULT_CODE_PERMISSION_CAMERA = 0x01;
    private static final int RESULT_CODE_PERMISSION_GALLERY = 0x02;

    /**
     * Created in setupViews and handed fileSelectListener there; camera and gallery picks,
     * activity results and permission results all go through it.
     */
    public ImagePicker imagePicker;

    /**
     * Blank view that onKeyboardShown sets to 200 dp tall and onKeyboardHidden sets back to zero,
     * so the scroll view has room to bring the lower fields above the keyboard.
     */
    public View keyboardPaddingView;
    public View windowProgressView;
    public View smallProgressView;
    public ConfigurableScrollView scrollView;
    public TextView errorInfoView;
    public TextView cardErrorInfoView;
    public View particleView;
    public ImageView cardImageView;
    public UnderlineEditText cardValueView;
    public UnderlineEditText cardCompanyView;
    public TextView companyNameView;
    public TextView dataInfoView;
    public Button confirmButton;
    public Button cancelButton;

    public ImageView editValueButton;
    public ImageView editCompanyButton;

    /**
     * Card image with the confetti pattern, shown for a hand-entered card or when no logo loads;
     * emptyCardDrawable is a transparent blank built with the same width and height.
     */
    public Drawable cardPlaceholder;

    public int grayColor;
    public int accentColor;

    /**
     * True while an upload or add request runs; it stops onResume and onUserVisible from starting
     * an upload and empties the options menu. hideWindowProgress and hideSmallProgress set it back
     * to false.
     */
    public boolean requestInProgress;
    /**
     * Set once in setupViews: true when neither the arguments nor the saved state supplied a file,
     * meaning the card data is typed in by hand. fileSelectListener does not change it.
     */
    public boolean newCard;
    /**
     * Restored from saved state and reset to false when a new file is picked; while it is true,
     * onResume and onUserVisible do not upload selectedFile again.
     */
    public boolean fileSent;

    /**
     * Photo of the card to upload, taken from the window arguments, the saved state or the image
     * picker.
     */
    public File selectedFile;

    public View infoContainer;

    /**
     * Field that focusField could not scroll to because the keyboard was still hidden;
     * onKeyboardShown scrolls to it once and then clears it.
     */
    public View pendingFocusView = null;

    /**
     * Card data that showUploadedCard displays. While it is null, confirm either retries the
     * upload or sends only the typed data without a type or file id.
     */
    public LoyaltyCard uploadedCard;
    public Drawable emptyCardDrawable;

    /**
     * Sets up the action bar with a back button, menu, title, search, logo, a messages button and
     * the add-card title, and stores the built config in the inherited layoutFlags.
     */
    public AddLoyaltyCardWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showMenu = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showLogo = true;
        builder.setDefaultColors();
        builder.setDefaultTextStyle();
        MyActionBar.LeftButtonAction buttonType = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style header = builder.style;
        header.type = buttonType;
        header.titleResId = R.string.window_add_loyalty_card_title;
        header.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Works in this order: find the views, attach the picker, read the file and saved state, build
     * the drawables, install the listeners, show either the uploaded card or the entry state, and
     * finally restore the typed text.
     */
    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        scrollView = ((ConfigurableScrollView) view.findViewById(R.id.mainScrollView));
        windowProgressView = view.findViewById(R.id.windowProgressBar);
        smallProgressView = view.findViewById(R.id.smallProgressBar);
        errorInfoView = ((TextView) view.findViewById(R.id.errorInfoView));
        cardErrorInfoView = ((TextView) view.findViewById(R.id.cardErrorInfoView));
        particleView = view.findViewById(R.id.particleView);

        cardImageView = ((ImageView) view.findViewById(R.id.cardImageView));
        cardValueView = ((UnderlineEditText) view.findViewById(R.id.cardValueView));
        cardCompanyView = ((UnderlineEditText) view.findViewById(R.id.cardCompanyView));
        companyNameView = ((TextView) view.findViewById(R.id.addCardCompanyName));
        dataInfoView = ((TextView) view.findViewById(R.id.addCardDataInfoView));
        confirmButton = ((Button) view.findViewById(R.id.addCardConfirmButton));
        cancelButton = ((Button) view.findViewById(R.id.addCardCancelButton));

        editValueButton = ((ImageView) view.findViewById(R.id.editCardValueButton));
        editCompanyButton = ((ImageView) view.findViewById(R.id.editCardCompanyButton));

        infoContainer = view.findViewById(R.id.addCardInfoContainer);
        View cardImageContainer = view.findViewById(R.id.cardImageContainer);

        keyboardPaddingView = view.findViewById(R.id.keyboardPaddingView);

        imagePicker = new ImagePicker();
        // fileSelectListener is already non-null here because field initializers run before the
        // constructor body, and setupViews runs later still.
        imagePicker.attach(getMainActivity(), this, fileSelectListener);

        // The launch argument is read first so that saved state can override it. A file picked
        // after launch and then saved survives recreation, and a saved null also replaces the
        // argument.
        Bundle args = getArguments();
        if (args != null) {
            selectedFile = (File) args.getSerializable("file");
        }
        if (savedInstanceState != null) {
            imagePicker.restoreState(savedInstanceState);
            uploadedCard = ((LoyaltyCard) savedInstanceState.getSerializable("LARGE_DATA_uploadedCard"));
            selectedFile = (File) savedInstanceState.getSerializable("file");
            fileSent = savedInstanceState.getBoolean("fileWasSend");
        }

        // Example: opened with a photo file, selectedFile is non-null and newCard is false, so the
        // screen waits for the upload. Opened without one, newCard is true and the fields are
        // filled in by hand.
        newCard = selectedFile == null;

        grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_750);
        accentColor = ColorUtils.getColor(getMainActivity(), R.color.dull_cyan);

        // Both containers take maxWidth as their width, while the card drawables use the content
        // width and height.
        final int margins = getMainActivity().screenInfo.maxWidth;
        int cardWidth = getMainActivity().screenInfo.contentWidth;
        int cardHeight = getMainActivity().screenInfo.contentHeight;
        Point cardSize = new Point(cardWidth, cardHeight);

        cardPlaceholder = createCardBackground(getMainActivity(), cardSize.x, cardSize.y);
        getMainActivity();
        emptyCardDrawable = createEmptyDrawable(cardSize.x, cardSize.y);

        cardImageContainer.getLayoutParams().width = margins;
        infoContainer.getLayoutParams().width = margins;
        editValueButton.setBackground(new PressCircleDrawable(0x22cccccc, true));
        // With this set to false, bringing a focused field into view is left to focusField in the
        // listeners below.
        scrollView.setScrollToChildAfterFocus(false);

        // Gaining focus shows the done icon on the field's edit button and scrolls the field into
        // view through focusField; losing focus brings the edit icon back.
        cardValueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateValueEditIcon(hasFocus);
                if (hasFocus) {
                    focusField(AddLoyaltyCardWindow.this, cardValueView.getInputView());
                }
            }
        });
        cardCompanyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateCompanyEditIcon(hasFocus);
                if (hasFocus) {
                    focusField(AddLoyaltyCardWindow.this, cardCompanyView.getInputView());
                }
            }
        });
        // A tap on a field that already has focus fires no focus change, so the click also calls
        // focusField to bring the field back into view.
        cardValueView.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusField(AddLoyaltyCardWindow.this, cardValueView.getInputView());
            }
        });
        cardCompanyView.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusField(AddLoyaltyCardWindow.this, cardCompanyView.getInputView());
            }
        });
        // Enter or the Done action ends editing: the icon resets, focus clears and the keyboard
        // hides. Returning false leaves the event to the default handling as well.
        cardValueView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                    updateValueEditIcon(false);
                    cardValueView.clearFocus();
                    DimensionUtils.hideKeyboard(getMainActivity(), cardValueView.getInputView());
                }
                return false;
            }
        });
        cardCompanyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                    updateCompanyEditIcon(false);
                    cardCompanyView.clearFocus();
                    DimensionUtils.hideKeyboard(getMainActivity(), cardCompanyView.getInputView());
                }
                return false;
            }
        });
        // Uses the same test as updateButtons. In a photo flow whose upload has produced no card,
        // this is the try-again button and it reruns uploadFile; otherwise it validates the fields
        // and sends the add request.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadedCard == null && !newCard) {
                    if (selectedFile != null) {
                        uploadFile(selectedFile);
                    }
                } else {
                    String name = cardCompanyView.getText();
                    String value = cardValueView.getText();
                    // Example: a hand-entered card has uploadedCard null, so type is null and
                    // fileId is 0, and neither ownerIdentificatorType nor fileId is sent; an
                    // uploaded card supplies both.
                    String type = uploadedCard == null ? null : uploadedCard.code.type;
                    long fileId = uploadedCard == null ? 0 : uploadedCard.fileId;
                    // Old errors are cleared first. Both fields are then checked without stopping
                    // early, so two empty fields are flagged at the same time.
                    setValueError(null);
                    boolean has_error = false;
                    if (TextUtils.isEmpty(value)) {
                        has_error = true;
                        cardValueView.setError(true);
                    }
                    if (TextUtils.isEmpty(name)) {
                        has_error = true;
                        cardCompanyView.setError(true);
                    }
                    if (!has_error) {
                        // The buttons stay disabled until hideSmallProgress enables them again.
                        editValueButton.setEnabled(false);
                        confirmButton.setEnabled(false);
                        cancelButton.setEnabled(false);
                        updateValueEditIcon(false);
                        updateCompanyEditIcon(false);

                        cardValueView.clearFocus();
                        cardCompanyView.clearFocus();

                        DimensionUtils.hideKeyboard(getMainActivity(), cardValueView.getInputView());

                        // Setting the flag here keeps onResume and onUserVisible from starting an
                        // upload and empties the options menu while the add request runs.
                        requestInProgress = true;
                        smallProgressView.setVisibility(View.VISIBLE);
                        ApiClient apiClient = getMainActivity().requestQueue;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("issuerName", String.valueOf(name));
                        params.put("ownerIdentificator", String.valueOf(value));
                        if (!TextUtils.isEmpty(type)) {
                            params.put("ownerIdentificatorType", String.valueOf(type));
                        }
                        if (fileId != 0) {
                            params.put("fileId", String.valueOf(fileId));
                        }
                        apiClient.executeAsync(new ApiRequest("Account/Loyalty/Card/add", params, null, null),
                                new LoyaltyCardCallback(AddLoyaltyCardWindow.this, AddLoyaltyCardWindow.this)
                        );
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().popWindow();
            }
        });
        // Toggles editing. Without focus it focuses the field and opens the keyboard; with focus
        // it clears focus and hides the keyboard. The focus listener then swaps the icon.
        editValueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cardValueView.hasFocus()) {
                    cardValueView.requestFocus();
                    DimensionUtils.showKeyboard(getMainActivity(), cardValueView.getInputView());
                } else {
                    cardValueView.clearFocus();
                    DimensionUtils.hideKeyboard(getMainActivity(), cardValueView.getInputView());
                }
            }
        });
        editCompanyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cardCompanyView.hasFocus()) {
                    cardCompanyView.requestFocus();
                    DimensionUtils.showKeyboard(getMainActivity(), cardCompanyView.getInputView());
                } else {
                    cardCompanyView.clearFocus();
                    DimensionUtils.hideKeyboard(getMainActivity(), cardCompanyView.getInputView());
                }
            }
        });
        // Company text typed into cardCompanyView is copied into companyNameView, the label shown
        // over the placeholder card.
        cardCompanyView.addTextWatcher(valueTextWatcher);
        // Tapping the card image opens an overlay anchored to the tapped view, offering the camera
        // and gallery items; SelectionListener receives the chosen item.
        cardImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchor) {
                OverlayDialog dialog = new OverlayDialog(getMainActivity());
                dialog.setSourceView(anchor);
                // With an uploaded card the camera item uses the from-camera label, otherwise the
                // select-photo label. This matches onPrepareOptionsMenu.
                if (uploadedCard != null) {
                    dialog.addItem(loadDrawable(R.drawable.ic_camera_cyan_32dp), RESULT_CODE_PERMISSION_CAMERA, getString(R.string.window_add_loyalty_card_from_camera));
                } else {
                    dialog.addItem(loadDrawable(R.drawable.ic_camera_cyan_32dp), RESULT_CODE_PERMISSION_CAMERA, getString(R.string.window_add_loyalty_card_select_photo));
                }
                dialog.addItem(loadDrawable(R.drawable.ic_gallery_cyan_32dp), RESULT_CODE_PERMISSION_GALLERY, getString(R.string.window_add_loyalty_card_from_gallery));
                dialog.itemListener = new SelectionListener(AddLoyaltyCardWindow.this);
                dialog.show();
            }
        });

        // Both icons start in the not-editing state because no field has focus yet.
        updateValueEditIcon(false);
        updateCompanyEditIcon(false);

        // resetViews hides everything first, and then one of the two state methods shows the parts
        // that apply.
        resetViews();

        if (uploadedCard != null) {
            showUploadedCard(uploadedCard);
        } else {
            showEnterDataState();
        }
        // Typed text is restored last because showUploadedCard overwrites both fields with the
        // card's data, which would lose the user's edits.
        if (savedInstanceState != null) {
            cardCompanyView.setText(savedInstanceState.getString("companyName"));
            cardValueView.setText(savedInstanceState.getString("codeValue"));
        }
    }

    /**
     * Same guard as onResume: upload only a file that has no card yet, is not marked sent and has
     * no request running. Because uploadFile sets requestInProgress, the two callbacks firing
     * together start just one upload.
     */
    @Override
    public void onUserVisible() {
        if (uploadedCard == null && selectedFile != null && !fileSent && !requestInProgress) {
            uploadFile(selectedFile);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (uploadedCard == null && selectedFile != null && !fileSent && !requestInProgress) {
            uploadFile(selectedFile);
        }
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {

    }

    /**
     * Removes the padding so the page no longer scrolls past its content.
     */
    @Override
    public void onKeyboardHidden(boolean isKeyboardVisible) {
        super.onKeyboardHidden(isKeyboardVisible);
        if (keyboardPaddingView != null) {
            keyboardPaddingView.getLayoutParams().height = 0;
            keyboardPaddingView.requestLayout();
        }
    }

    @Override
    public void onKeyboardShown(boolean isKeyboardVisible) {
        super.onKeyboardShown(isKeyboardVisible);
        if (keyboardPaddingView != null) {
            int height = DimensionUtils.dpToPx(200);
            // The height check turns repeated shown events into a no-op, so the layout and the
            // pending scroll run only when the padding first appears.
            if (keyboardPaddingView.getLayoutParams().height != height) {
                keyboardPaddingView.getLayoutParams().height = height;
                keyboardPaddingView.requestLayout();
                // scroll to the field that was focused before the padding was applied
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingFocusView != null) {
                            ColorUtils.scrollToView(getVisibleDisplayRect(), scrollView, pendingFocusView);
                            pendingFocusView = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * While a request runs, both ids fall through and false is returned, so a camera or gallery
     * pick cannot replace the file in the middle of a request.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!requestInProgress) {
            int itemId = item.getItemId();
            if (itemId == RESULT_CODE_PERMISSION_CAMERA) {
                imagePicker.openCamera();
                return true;
            }
            if (itemId == RESULT_CODE_PERMISSION_GALLERY) {
                imagePicker.openGallery();
                return true;
            }
        }
        return false;
    }

    /**
     * Adds no items during a request. Otherwise the camera item's label depends on whether a card
     * was uploaded, matching the card image overlay.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!requestInProgress) {
            if (uploadedCard != null) {
                menu.add(0, RESULT_CODE_PERMISSION_CAMERA, 0, getString(R.string.window_add_loyalty_card_from_camera));
            } else {
                menu.add(0, RESULT_CODE_PERMISSION_CAMERA, 0, getString(R.string.window_add_loyalty_card_select_photo));
            }
            menu.add(0, RESULT_CODE_PERMISSION_GALLERY, 0, getString(R.string.window_add_loyalty_card_from_gallery));
        }
    }

    /**
     * Stores the picker's photo URI, the file, the card, both typed texts and the sent flag before
     * the base class saves its state; setupViews reads back every key except the photo URI itself.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (imagePicker != null)
            outState.putParcelable("cameraImageUri", imagePicker.photoUri);
        outState.putSerializable("file", selectedFile);
        outState.putSerializable("LARGE_DATA_uploadedCard", uploadedCard);
        outState.putString("companyName", cardCompanyView.getText());
        outState.putString("codeValue", cardValueView.getText());
        outState.putBoolean("fileWasSend", fileSent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_add_loyalty_card;
    }

    /**
     * Results are passed to the picker after the base class has handled them; the null check
     * covers calls that arrive before setupViews has created the picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imagePicker != null) {
            imagePicker.onRequestPermissionsResult(requestCode);
        }
    }

    /**
     * particleView is visible only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        particleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        particleView.setVisibility(View.INVISIBLE);
    }

    /**
     * Ends the upload state: it clears the flag and hides the full-window progress. It re-enables
     * no buttons because uploadFile disables none.
     */
    public static void hideWindowProgress(AddLoyaltyCardWindow window) {
        window.requestInProgress = false;
        window.windowProgressView.setVisibility(View.GONE);
    }

    /**
     * Ends the add request started by the confirm button: it hides that request's progress, clears
     * the flag and re-enables the three views the confirm handler disabled.
     */
    public static void hideSmallProgress(AddLoyaltyCardWindow window) {
        window.smallProgressView.setVisibility(View.GONE);
        window.requestInProgress = false;
        window.editValueButton.setEnabled(true);
        window.confirmButton.setEnabled(true);
        window.cancelButton.setEnabled(true);
    }

    /**
     * If the keyboard is up, the field is scrolled into view now. If not, it is remembered, and
     * onKeyboardShown scrolls to it once the padding is added. A null activity counts as keyboard
     * hidden.
     */
    public static void focusField(AddLoyaltyCardWindow window, View view) {
        if (window.getMainActivity() == null ? false : window.getMainActivity().isKeyboardShown()) {
            ColorUtils.scrollToView(window.getVisibleDisplayRect(), window.scrollView, view);
        } else {
            window.pendingFocusView = view;
        }
    }

    /**
     * Blank state: no error texts, no info container, no buttons, no company label, and the
     * transparent card image.
     */
    public final void resetViews() {
        setErrorInfo(null);
        setValueError(null);
        infoContainer.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        companyNameView.setVisibility(View.GONE);
        cardImageView.setImageDrawable(emptyCardDrawable);
    }

    /**
     * Null or empty text hides the view; any other text shows it.
     */
    public final void setValueError(String text) {
        cardErrorInfoView.setText(text);
        cardErrorInfoView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * true shows the done icon in the accent color and false shows the edit icon in gray, the same
     * scheme updateValueEditIcon uses for the value field.
     */
    public final void updateCompanyEditIcon(boolean canEdit) {
        if (canEdit) {
            editCompanyButton.setImageResource(R.drawable.ic_done_black_24dp);
            editCompanyButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        } else {
            editCompanyButton.setImageResource(R.drawable.ic_mode_edit_black_24dp);
            editCompanyButton.setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public final void setErrorInfo(String text) {
        errorInfoView.setText(text);
        errorInfoView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public final void updateValueEditIcon(boolean canEdit) {
        if (canEdit) {
            editValueButton.setImageResource(R.drawable.ic_done_black_24dp);
            editValueButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        } else {
            editValueButton.setImageResource(R.drawable.ic_mode_edit_black_24dp);
            editValueButton.setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A hand-entered card shows the info container, the placeholder card and the company label; a
     * photo flow without a card shows only the blank image.
     */
    public final void showEnterDataState() {
        dataInfoView.setText(R.string.window_add_loyalty_card_enter_data);
        if (newCard) {
            infoContainer.setVisibility(View.VISIBLE);
            cardImageView.setImageDrawable(cardPlaceholder);
            companyNameView.setVisibility(View.VISIBLE);
        } else {
            infoContainer.setVisibility(View.GONE);
            cardImageView.setImageDrawable(emptyCardDrawable);
            companyNameView.setVisibility(View.GONE);
        }
        updateButtons();
    }

    /**
     * There are three cases. A photo flow with no card and no file shows only cancel; a photo flow
     * with a file shows cancel and a try-again confirm; a new or uploaded card shows only confirm.
     * Example: after a failed upload of a launch photo, uploadedCard is null, newCard is false and
     * selectedFile is set, so the second case applies.
     */
    public final void updateButtons() {
        if (uploadedCard == null && !newCard) {
            if (selectedFile == null) {
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(R.string.window_add_loyalty_card_try_again);
            }
        } else {
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.window_add_loyalty_card_confirm);
        }
    }

    /**
     * Transparent layer of the given size, used as the empty card image and as the placeholder
     * while a logo loads.
     */
    public static Drawable createEmptyDrawable(int width, int height) {
        return new CompositeDrawable(new Drawable[] {new ColorDrawable(Color.TRANSPARENT)}, width, height);
    }

    /**
     * Fills both fields and the label with the card's value and company name, asks the user to
     * check the data, and loads the company logo into the card image when there is one.
     */
    public final void showUploadedCard(LoyaltyCard card) {
        infoContainer.setVisibility(View.VISIBLE);
        cardValueView.setText(card.code.value);
        companyNameView.setText(card.getCompanyName());
        cardCompanyView.setText(card.getCompanyName());
        dataInfoView.setText(R.string.window_add_loyalty_card_check_data);
        // A card without a company yields a null URL and falls back to the confetti card with the
        // company label.
        String logoUrl = card.company == null ? null : card.company.logo.url;

        // While the logo loads, the full-window progress shows and the company label hides. The
        // empty drawable is the placeholder, the confetti card is the error image, and fit()
        // scales the logo to the image view's bounds.
        if (!TextUtils.isEmpty(logoUrl)) {
            windowProgressView.setVisibility(View.VISIBLE);
            companyNameView.setVisibility(View.GONE);
            RequestCreator image = SdkHolder.getInstance(getMainActivity()).load(logoUrl);
            image.fit();
            image.placeholder(emptyCardDrawable);
            image.error(cardPlaceholder);
            // On success the logo stands in for the company name, so only the progress hides; on
            // failure the company label appears over the error image.
            image.into(cardImageView, new Callback() {
                @Override
                public void onSuccess() {
                    windowProgressView.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    windowProgressView.setVisibility(View.GONE);
                    companyNameView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            cardImageView.setImageDrawable(cardPlaceholder);
            companyNameView.setVisibility(View.VISIBLE);
        }
        updateButtons();
    }

    /**
     * Marks a request as running, blanks the views and shows the full-window progress, then posts
     * the file with an empty parameter map to the upload endpoint, with CardRequestCallback taking
     * the reply.
     */
    public final void uploadFile(File file) {
        requestInProgress = true;
        resetViews();
        windowProgressView.setVisibility(View.VISIBLE);
        ApiClient apiClient = getMainActivity().requestQueue;
        HashMap<String, String> params = new HashMap<>();
        apiClient.executeAsync(new ApiRequest("Account/Loyalty/Card/upload", params, null, file),
                new CardRequestCallback(this, this)
        );
    }

    public TextWatcher valueTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            companyNameView.setText(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * A newly picked file replaces the old one and clears both the sent flag and the card, so the
     * guard in onResume and onUserVisible lets the new file be uploaded.
     */
    public ImagePicker.OnFileSavedListener fileSelectListener = new ImagePicker.OnFileSavedListener() {
        @Override
        public void onFileSaved(File file) {
            fileSent = false;
            uploadedCard = null;
            selectedFile = file;
        }
    };

    /**
     * Stacks the white rounded background and a confetti layer, set to alphaScale 0.5 with a
     * single SRC_IN tint, into one drawable of the given size.
     */
    public static Drawable createCardBackground(Context ctx, int width, int height) {
        Drawable bg = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.bg_round_rect_white_10dp, null);
        ConfettiDrawable confettiDrawable = new ConfettiDrawable(new float[]{
                5, 0.2f, 0, 0.2f, 2, 270,
                7, 0.03f, 0.2f, 0.65f, 2, 0,
                6, 1, 0.15f, 0.8f, 2, 0,
                0, 0.4f, 0.4f, 0.2f, 2, 0,
                2, 0.7f, 0.45f, 0.9f, 2, 0,
                1, 0.5f, 0.55f, 0.7f, 2, 0,
                1, 1, 0.6f, 0.23f, 2, 0,
                4, 1, 0.75f, 0.8f, 2, 0,
                7, 0.3f, 0.85f, 0.15f, 2, 0
        });
        confettiDrawable.alphaScale = 0.5f;
        confettiDrawable.setColorFilter(0xff2cffa6, PorterDuff.Mode.SRC_IN);
        return new CompositeDrawable(new Drawable[]{bg, confettiDrawable}, width, height);
    }

}
