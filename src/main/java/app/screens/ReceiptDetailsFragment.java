/*
 * Shows one stored receipt file and lets the user edit its name, value, created date, folder and
 * warranty. A preview image sits above the form and moves between a collapsed header and a
 * full-height view. The image offsets, scales and fades as the main scroll view moves. If the
 * screen opens without a StorageFile, fetchFile loads one by id and applyFileJson binds it. Edits
 * are compared against the stored file by checkDataChanged, sent by the confirm button, and
 * reverted by cancel or back. Shared flags (isBusy, isClosing, isExpanded, isDataLoaded,
 * isDataChanged) gate touch, back and change handling across the listeners.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import app.camera.GuardedCallback;
import app.camera.ReceiptFiles;
import app.camera.SdkHolder;
import app.camera.UserSession;
import app.json.JsonUtils;
import app.model.ActionBarConfig;
import app.model.Currency;
import app.model.Folder;
import app.model.ParcelState;
import app.model.StorageFile;
import app.net.ApiClient;
import app.net.FileDownloadClient;
import app.net.ApiRequest;
import app.net.RequestData;
import app.net.Response;
import app.net.ResultHandler;
import app.net.Settings;
import app.ui.insets.InsetsLayout;
import app.util.DimensionUtils;
import app.util.ImageSizeTransformation;
import app.util.NumberFormatter;
import app.util.ColorUtils;
import app.widget.PickerCallback;
import app.widget.ZigzagDrawable;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.ConfigurableScrollView;
import pl.elnezo.tapon.mobile.views.widgets.MapOverlay;
import pl.elnezo.tapon.mobile.views.widgets.MaterialProgressBar;
import pl.elnezo.tapon.mobile.views.widgets.ScrollDirection;
import pl.elnezo.tapon.mobile.views.widgets.TouchImageView;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class ReceiptDetailsFragment extends BaseLocationFragment {
    /**
     * Menu item ids. onPrepareOptionsMenu adds them and onOptionsItemSelected matches them; share
     * is added only when the file has a preview.
     */
    private static final int ACTION_DELETE = 2;
    private static final int ACTION_SHARE = 1;
    /**
     * EXTRA_FILE, EXTRA_FILE_ID and EXTRA_FOLDER are argument keys read in setupViews. The other
     * EXTRA_ keys belong to the saved instance state written by onSaveInstanceState and read back
     * in setupViews.
     */
    private static final String EXTRA_FILE = "file";
    private static final String EXTRA_FILE_DATA = "userFile";
    private static final String EXTRA_FILE_DATE = "fileDate";
    private static final String EXTRA_FILE_END_WARRANTY_DATE = "fileEndWarrantyDate";
    private static final String EXTRA_FILE_ID = "fileId";
    private static final String EXTRA_FILE_NAME = "fileName";
    private static final String EXTRA_FILE_VALUE = "fileValue";
    private static final String EXTRA_FILE_WARRANTY = "fileWarranty";
    private static final String EXTRA_FOLDER = "disableFolderLink";
    private static final String EXTRA_IS_DATA_CHANGED = "isDataChanged";
    private static final String EXTRA_RESULT = "windowResult";
    /**
     * Compared with getRestoredRequestCode in setupViews, so that a Folder returned under this
     * code replaces the file's folder.
     */
    private static final int INTENT_FOLDER = 1;
    /**
     * Bounds for the decode size used by loadImage. Twice the screen height is clamped into the
     * range 1200 to 2000.
     */
    private static final int MAX_IMAGE_SIZE = 2000;
    private static final int MIN_IMAGE_SIZE = 1200;
    public View addedByContainer;
    public TextView addedByView;
    public ImageView addedByIcon;
    public View contentFrame;
    public View contentScroll;
    public View dateContainer;
    public TextView dateInfoView;
    public EditText fileNameEdit;
    public TextView folderNameView;
    public EditText valueEdit;
    public View folderContainer;
    public View goToFolderButton;
    public int iconColorInactive;
    public View imageFrame;
    /**
     * Non-null once loadImage has started an image request. While it is set, the download
     * callbacks leave the progress bar visible. onDestroyView cancels the request it stands for.
     */
    public Target imageLoadCallback;
    public MapOverlay imageOverlay;
    public ImageView folderIcon;
    /**
     * True while a save or fetch request is pending. togglePanel and the image overlay ignore
     * input while it is set, and supportsActionBar returns true.
     */
    public boolean isBusy = false;
    /**
     * True while a panel animation runs. togglePanel and the overlay touch listener do nothing
     * during it, and onLocationLost skips repositioning so it does not fight the animators.
     */
    public boolean isClosing;
    public int iconSize;
    /**
     * Set when the form differs from receiptFile. It shows the confirm/cancel row and hides the
     * go-to-folder button through hideWarrantyViews. checkDataChanged only ever sets it; cancel,
     * back-revert and bindFile callers clear it.
     */
    public boolean isDataChanged;
    /**
     * False while bindFile or state restore writes into the fields. The text watchers then fire
     * checkDataChanged, and this flag keeps those programmatic writes from counting as user edits.
     */
    public boolean isDataLoaded;
    public boolean disableFolderLink;
    public View optionsContainer;
    public TextView valueInfoView;
    public int textColorError;
    /**
     * Client of the running share download, or null. onOptionsItemSelected uses the null test to
     * decide whether to start a download or show an in-progress toast. Every downloadFile callback
     * resets it to null.
     */
    public FileDownloadClient currentTask;
    public TextView warrantyDateInfoView;
    public View buttonsContainer;
    public int textColorNormal;
    public View warrantyContainer;
    public SwitchCompat warrantySwitch;
    public View warrantyDateContainer;
    public TouchImageView receiptImage;
    public ImageView warrantySwitchIcon;
    public PickerCallback scrollListener;
    public View topGradient;
    public ConfigurableScrollView mainScroll;
    public View warrantySwitchContainer;
    public TextView warrantyDateView;
    public View keyboardPadding;
    public StorageFile receiptFile;
    /**
     * Image Y in the collapsed layout: half the difference between fullHeight and collapsedHeight,
     * which centres the image inside the visible header.
     */
    public int imageOffset;
    /**
     * Frame Y in the collapsed layout. It is negative, so the full-height frame is pushed up until
     * only collapsedHeight of it shows.
     */
    public int imageNegativeOffset;
    public int progressColor;
    /**
     * Set when the user asked to share before a local copy existed. On success the download
     * callback then opens the share chooser, and on failure it shows an error. Otherwise the
     * download finishes silently.
     */
    public boolean waitingForDownload = false;
    public View bottomGradient;
    public long fileId;
    public MyActionBar backdrop;
    public MaterialProgressBar progressBar;
    public boolean isAtTop;
    public boolean isExpanded;
    /**
     * Local URI of the downloaded receipt, or null when no local copy exists yet. Sharing uses it
     * directly when set.
     */
    public Uri fileUri;
    /**
     * Height of the area below the activity's top offset. It is the target height of the image
     * when shown full screen.
     */
    public int fullHeight;
    /**
     * Height of the header area above the form. With a preview it is half the screen height;
     * without one it is the drawer offset.
     */
    public int collapsedHeight;
    public View dummyView;
    /**
     * Scroll distance over which the header effects run in onScrollChanged. It is never below 1,
     * and exactly 1 means there is no preview header.
     */
    public int scrollRange;
    public View dummyDivider;
    public TextView nameInfoView;

    /**
     * Tint palette indexed by folderColorFor from an owner name's first character.
     */
    public static final int[] folderColors = {-10232608, -10265354, -445832, -863711, -10239142, -15058477};
    public TextView dateNameView;
    public Currency numberFormat;

    /**
     * Starts the action bar fully opaque. barBackgroundAlpha is dropped to 0 later, in setupViews and
     * applyFileJson, when the file has a preview, so the bar can fade over the image.
     */
    public ReceiptDetailsFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showSearch = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style style = builder.style;
        style.barBackgroundAlpha = 255;
        style.type = MyActionBar.LeftButtonAction.BACK;
        style.showMenuButton = true;
        this.layoutFlags = builder.build();
    }

    /**
     * Walks up from the view through every View parent. It sends the disallow flag to each
     * NestedScrollView, InsetsLayout or ScrollView ancestor, so those containers stop or resume
     * intercepting the overlay's touch stream. The walk ends at the first parent that is not a
     * View.
     */
    public static void setParentsInterceptTouch(ReceiptDetailsFragment receiptDetailsFragment, View view, Boolean disallow) {
        View current = view;
        while (current.getParent() != null && (current.getParent() instanceof View)) {
            if ((current.getParent() instanceof NestedScrollView) || (current.getParent() instanceof InsetsLayout) || (current.getParent() instanceof ScrollView)) {
                current.getParent().requestDisallowInterceptTouchEvent(disallow);
            }
            current = (View) current.getParent();
        }
    }

    /**
     * Animates to the full-screen image. Scrolling is switched off on both the overlay and the
     * main scroll, the overlay grows to fullHeight, and the form slides down to fullHeight while
     * the frame and image move to 0. The options row fades out over 200 ms. PanelAnimatorListener
     * receives the end of the set. isClosing stays true until that listener runs, which blocks
     * togglePanel and overlay touches.
     */
    public static void showFullImage(ReceiptDetailsFragment fragment) {
        if (fragment.getMainActivity().isKeyboardShown()) {
            fragment.getMainActivity().dismissKeyboardOrContent();
        }
        fragment.isClosing = true;
        fragment.imageOverlay.setScrollingEnabled(false);
        fragment.mainScroll.setScrollingEnabled(false);
        fragment.imageOverlay.getLayoutParams().height = fragment.fullHeight;
        fragment.imageOverlay.requestLayout();
        fragment.imageOverlay.setScrollY(0);
        fragment.optionsContainer.animate().alpha(0.0f).setDuration(200L).start();
        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(fragment.contentScroll, View.Y, fragment.fullHeight);
        ObjectAnimator frameAnim = ObjectAnimator.ofFloat(fragment.imageFrame, View.Y, 0.0f);
        ObjectAnimator maskAnim = ObjectAnimator.ofFloat(fragment.bottomGradient, View.Y, fragment.fullHeight - fragment.collapsedHeight);
        ObjectAnimator imageAnim = ObjectAnimator.ofFloat(fragment.receiptImage, View.Y, 0.0f);
        ObjectAnimator optionsAnim = ObjectAnimator.ofFloat(fragment.optionsContainer, View.Y, fragment.getOptionsOffset() + fragment.fullHeight);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(200L);
        set.playTogether(contentAnim, frameAnim, maskAnim, imageAnim, optionsAnim);
        set.addListener(new PanelAnimatorListener(fragment));
        set.start();
    }

    /**
     * Clears the busy state but leaves editing as it is. onSaveFailed is the variant that also
     * re-enables the form.
     */
    public static void onSaveRetryFinished(ReceiptDetailsFragment fragment) {
        fragment.isBusy = false;
        fragment.hideProgress();
    }

    /**
     * Handles the reply of the file fetch. An empty JSON object counts as failure: it shows the
     * generic error and pops the window stack. Otherwise the parsed file replaces receiptFile. The
     * bar becomes transparent only when there is a preview to show through it. loadImage(true)
     * then rebinds every field before loading the picture.
     */
    public static void applyFileJson(ReceiptDetailsFragment self, JSONObject json) {
        StorageFile file = JsonUtils.isEmptyObject(json) ? null : new StorageFile(json);
        if (file != null) {
            self.receiptFile = file;
            self.setHeaderText(file.fileName);
            self.layoutFlags.style.barBackgroundAlpha = self.hasPreview(self.receiptFile) ? 0 : 255;
            self.getMainActivity().setWindowOverlay(true);
            self.loadImage(true);
        } else {
            self.getMainActivity().showUnexpectedError();
            self.getMainActivity().popWindowsTo(1, true, true);
        }
    }

    public static void onSaveFailed(ReceiptDetailsFragment fragment) {
        fragment.isBusy = false;
        fragment.setEditingEnabled(true);
        fragment.hideProgress();
    }

    /**
     * Sends the local image through a chooser, with the file name as text. Any failure while
     * building or starting the intent is reported as a message instead of being thrown.
     */
    public final void shareFile(Uri fileUri, StorageFile storageFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, storageFile.fileName);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setType("image/*");
            this.startActivity(Intent.createChooser(intent, this.getString(R.string.window_receipts_file_details_share_by)));
        } catch (Exception err) {
            this.getMainActivity().showMessage(err.getMessage(), 8194, true);
            err.printStackTrace();
        }
    }

    /**
     * Creates the action bar progress spinner. showProgress and hideProgress assume it exists.
     */
    @Override
    public void bindViews(View view, Bundle bundle) {
        this.backdrop = this.getActionBar();
        this.progressColor = ColorUtils.getColor(this.getMainActivity(), R.color.white);
        int buttonSize = DimensionUtils.dpToPx(48);
        int padding = DimensionUtils.dpToPx(8);
        int innerPadding = DimensionUtils.dpToPx(12);

        this.progressBar = new MaterialProgressBar(this.getMainActivity(), null);
        // 48 dp button size minus 12 dp gives a 36 dp spinner, and the 8 dp margins on every side
        // make a 52 dp slot.
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(buttonSize - innerPadding, buttonSize - innerPadding);
        progressParams.setMargins(padding, padding, padding, padding);
        this.progressBar.setLayoutParams(progressParams);
        this.progressBar.setBorderSize(DimensionUtils.dpToPx(2));
        this.progressBar.setColor(this.progressColor);
        this.getActionBar().addRightView(this.progressBar);
    }

    /**
     * An owner counts only when the name is non-empty and the file is not flagged ownerless; a
     * null file has no owner.
     */
    public final boolean hasOwner(StorageFile file) {
        return (file != null && !TextUtils.isEmpty(file.ownerName) && !file.hasNoOwner());
    }

    /**
     * Despite the name, this toggles the confirm/cancel row and the go-to-folder button. The
     * button hides when there is no folder, when the link is disabled by arguments, or while there
     * are unsaved edits.
     */
    public final void hideWarrantyViews() {
        this.buttonsContainer.setVisibility(this.isDataChanged ? View.VISIBLE : View.GONE);
        this.goToFolderButton.setVisibility((this.receiptFile == null || this.receiptFile.folder == null || this.disableFolderLink || this.isDataChanged) ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns false only when no file is loaded; every other item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (this.receiptFile == null) {
            return false;
        }
        switch (menuItem.getItemId()) {
            case ACTION_SHARE:
                // No local copy yet: mark the share as pending so the download callback shares on
                // success. A second request while a download runs only shows a toast.
                if (this.fileUri == null) {
                    this.waitingForDownload = true;
                    if (this.currentTask == null) {
                        this.showProgress();
                        this.downloadFile();
                    } else {
                        Toast.makeText(this.getMainActivity(), this.getString(R.string.window_receipts_file_details_can_not_sync_in_progress), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    this.shareFile(this.fileUri, this.receiptFile);
                }
                break;
            case ACTION_DELETE:
                DimensionUtils.showConfirmDialog(this.getMainActivity(), this.getString(R.string.window_receipts_file_details_remove_header), this.getString(R.string.window_receipts_file_details_remove_question), this.getString(R.string.window_receipts_file_details_remove_confirm),
                        new RemoveConfirmListener(this), this.getString(R.string.window_receipts_file_details_remove_cancel), new ReceiptRemoveCancelListener(this));
                break;
        }
        return true;
    }

    /**
     * Back handling, one step per press. Collapse the full-screen image, else hide the keyboard,
     * else undo unsaved edits when revertChanges is set, else defer to the base class. Busy or
     * animating presses are swallowed, because true is returned without acting.
     */
    @Override
    public boolean togglePanel(boolean revertChanges) {
        if (this.getMainActivity() == null || this.receiptFile == null) {
            return false;
        }
        if (!this.isClosing && !this.isBusy) {
            if (this.isExpanded) {
                this.isClosing = true;
                this.setImageInteractive(false);
                this.expandImage();
            } else if (this.getMainActivity().isKeyboardShown()) {
                this.getMainActivity().dismissKeyboardOrContent();
            } else if (this.isDataChanged && revertChanges) {
                this.bindFile(this.receiptFile);
                this.clearEditFocus();
                this.isDataChanged = false;
                this.hideWarrantyViews();
            } else {
                super.togglePanel(revertChanges);
            }
        }
        return true;
    }

    /**
     * The folder's category name for the icon size, if any, is loaded as the folder icon. No
     * folder or an empty name gives the default cyan folder drawable, which also serves as the
     * error image of the load.
     */
    public final void loadFolderIcon(StorageFile storageFile) {
        String categoryName = storageFile.folder != null ? storageFile.folder.getCategoryName(this.iconSize) : null;
        if (TextUtils.isEmpty(categoryName)) {
            this.folderIcon.setImageResource(R.drawable.ic_folders_cyan_48dp);
        } else {
            RequestCreator load = SdkHolder.getInstance(this.getMainActivity()).load(categoryName);
            load.fit();
            load.placeholder(R.drawable.empty_drawable);
            load.error(R.drawable.ic_folders_cyan_48dp);
            load.into(this.folderIcon, null);
        }
    }

    /**
     * Finds the views, wires all listeners, restores arguments and saved state, sizes the layout
     * and binds the file. fullHeight must be computed before updateLayoutSizes, because that
     * method derives every offset from it.
     */
    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        this.receiptImage = (TouchImageView) view.findViewById(R.id.receiptImageView);
        this.mainScroll = (ConfigurableScrollView) view.findViewById(R.id.mainScrollView);
        this.contentScroll = view.findViewById(R.id.contentScrollView);
        this.imageFrame = view.findViewById(R.id.imageFrameView);
        this.imageOverlay = (MapOverlay) view.findViewById(R.id.imageOverlayView);
        this.topGradient = view.findViewById(R.id.topGradientView);
        this.bottomGradient = view.findViewById(R.id.bottomGradientView);
        this.optionsContainer = view.findViewById(R.id.optionsContainer);
        this.addedByContainer = view.findViewById(R.id.receiptAddedByContainer);
        this.addedByView = (TextView) view.findViewById(R.id.receiptAddedByView);
        this.addedByIcon = (ImageView) view.findViewById(R.id.receiptAddedByIconView);
        this.warrantyContainer = view.findViewById(R.id.warrantyContainer);
        this.dummyView = view.findViewById(R.id.dummyView);
        this.nameInfoView = (TextView) view.findViewById(R.id.receiptNameInfoView);
        this.fileNameEdit = (EditText) view.findViewById(R.id.receiptFileNameView);
        this.valueInfoView = (TextView) view.findViewById(R.id.receiptValueInfoView);
        this.valueEdit = (EditText) view.findViewById(R.id.receiptValueView);
        this.folderNameView = (TextView) view.findViewById(R.id.receiptFolderNameView);
        this.folderIcon = (ImageView) view.findViewById(R.id.receiptFolderIconView);
        this.folderContainer = view.findViewById(R.id.receiptFolderContainer);
        this.dateInfoView = (TextView) view.findViewById(R.id.receiptDateInfoView);
        this.dateNameView = (TextView) view.findViewById(R.id.receiptDateNameView);
        this.dateContainer = view.findViewById(R.id.receiptDateContainer);
        this.warrantySwitchContainer = view.findViewById(R.id.receiptWarrantySwitchContainer);
        this.warrantySwitchIcon = (ImageView) view.findViewById(R.id.receiptWarrantySwitchIconView);
        this.warrantySwitch = (SwitchCompat) view.findViewById(R.id.receiptFileWarrantySwitch);
        this.warrantyDateInfoView = (TextView) view.findViewById(R.id.receiptWarrantyDateInfoView);
        this.warrantyDateView = (TextView) view.findViewById(R.id.receiptWarrantyDateView);
        this.warrantyDateContainer = view.findViewById(R.id.receiptWarrantyDateContainer);
        this.goToFolderButton = view.findViewById(R.id.receiptFileGoToFolderButton);
        this.buttonsContainer = view.findViewById(R.id.buttonsContainer);
        View editConfirm = view.findViewById(R.id.receiptEditConfirmButton);
        View editCancel = view.findViewById(R.id.receiptEditCancelButton);
        this.contentFrame = view.findViewById(R.id.contentFrameContainer);
        this.dummyDivider = view.findViewById(R.id.dummyHorizontalDividerView);
        this.keyboardPadding = view.findViewById(R.id.keyboardPaddingView);
        this.receiptImage.setOnTouchListener(new View.OnTouchListener() {
            public GestureDetector gestureDetector = new GestureDetector(getMainActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // an upward fling at the bottom of the image closes the full screen preview
                    if (!receiptImage.canScrollVertically(1) && velocityY < -1000.0f && Math.abs(velocityY) > Math.abs(velocityX) * 3.0f) {
                        expandImage();
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });

            @Override
            @SuppressLint({"ClickableViewAccessibility"})
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // The detector only watches the stream. Returning false lets TouchImageView keep
                // its own pan and zoom handling of the same events.
                gestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });
        int barBackgroundAlpha = 0;
        // A saved true survives the restore below, because checkDataChanged returns early once the
        // flag is set.
        this.isDataChanged = savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_IS_DATA_CHANGED);
        this.textColorNormal = ColorUtils.getColor(this.getMainActivity(), R.color.gray_800);
        this.iconColorInactive = ColorUtils.getColor(this.getMainActivity(), R.color.gray_500);
        this.textColorError = ColorUtils.getColor(this.getMainActivity(), R.color.red);
        this.iconSize = DimensionUtils.dpToPx(36);
        this.numberFormat = BudgetCreatorFragment.getBudgetCreatorSettings(this.getMainActivity());
        // Arguments come first. Saved state then overrides receiptFile, so a recreated screen
        // keeps the file it last held, not the one it was opened with.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.receiptFile = (StorageFile) arguments.getSerializable(EXTRA_FILE);
            this.fileId = arguments.getLong(EXTRA_FILE_ID);
            this.disableFolderLink = arguments.getBoolean(EXTRA_FOLDER);
        }
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(ReceiptDetailsFragment.class.getClassLoader());
            this.receiptFile = (StorageFile) savedInstanceState.getSerializable(EXTRA_FILE_DATA);
            ParcelState parcelState = (ParcelState) savedInstanceState.getParcelable(EXTRA_RESULT);
            if (parcelState != null) {
                this.setPendingResult(parcelState.position, parcelState.extras);
            }
        }
        // A Folder returned under the folder request code replaces the file's folder before
        // anything is bound, so the restored folder row shows the new folder.
        if (getRestoredRequestCode() == INTENT_FOLDER) {
            Bundle restoredData = getRestoredData();
            if (restoredData != null) {
                Serializable resultFolder = restoredData.getSerializable("resultFolder");
                if (resultFolder instanceof Folder) {
                    this.receiptFile.folder = (Folder) resultFolder;
                }
            }
        }
        this.contentFrame.setBackground(new ZigzagDrawable(this.getResources().getDisplayMetrics().density));
        this.mainScroll.setScrollToChildAfterFocus(false);
        // The name field is a single-line text field with a Done key.
        this.fileNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.fileNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // Both watchers clear a red error label as soon as its field is edited, and re-check for
        // changes. While isDataLoaded is false the check finds no change.
        this.fileNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameInfoView.setTextColor(textColorNormal);
                checkDataChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        this.valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                valueInfoView.setTextColor(textColorNormal);
                checkDataChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Opens the folder's own details by id after dropping the keyboard and focus. The window
        // stack is popped with popWindowsTo only when showWindow returns true.
        this.goToFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiptFile != null && receiptFile.folder != null) {
                    DimensionUtils.hideKeyboard(getMainActivity(), contentScroll);
                    dummyView.requestFocus();
                    Folder folder = receiptFile.folder;
                    ReceiptsFolderDetailsFragment fragment = new ReceiptsFolderDetailsFragment();
                    Bundle args = new Bundle();
                    args.putLong("folderId", folder.id);
                    fragment.setArguments(args);
                    if (getMainActivity().showWindow(fragment, true)) {
                        getMainActivity().popWindowsTo(1, true, true);
                    }
                }
            }
        });
        // This listener must stay in step with updateAddedBy. With both an owner and warranty, the
        // options row fills the width and the two parts share it by weight with a divider. Otherwise
        // both parts wrap. With warranty off, the row is shown only when there is an owner.
        this.warrantySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (hasOwner(receiptFile)) {
                        optionsContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        optionsContainer.requestLayout();
                        setWeightedLayout(addedByContainer);
                        dummyDivider.setVisibility(View.VISIBLE);
                    } else {
                        setWrapWidth(optionsContainer);
                        setWrapWidth(addedByContainer);
                        if (addedByContainer.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            addedByContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                        dummyDivider.setVisibility(View.GONE);
                    }
                    warrantyContainer.setVisibility(View.VISIBLE);
                    optionsContainer.setVisibility(View.VISIBLE);
                    showWarrantyActive();
                } else {
                    setWrapWidth(optionsContainer);
                    setWrapWidth(addedByContainer);
                    dummyDivider.setVisibility(View.GONE);
                    warrantyContainer.setVisibility(View.GONE);
                    optionsContainer.setVisibility(hasOwner(receiptFile) ? View.VISIBLE : View.GONE);
                    showWarrantyInactive();
                }
                updateSpacerHeight();
                warrantyDateContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                checkDataChanged();
            }
        });
        // Opens a date picker seeded from the current created date. The text goes through
        // parseDateInput and then DimensionUtils.parseDate.
        this.dateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiptFile != null) {
                    DimensionUtils.hideKeyboard(getMainActivity(), contentScroll);
                    dummyView.requestFocus();
                    String createdDate = parseDateInput(dateNameView.getText().toString());
                    // Fallback when the field is empty or does not parse: 1 January 2000, since
                    // Calendar months start at 0.
                    int defaultYear = 2000;
                    int defaultMonth = 0;
                    int defaultDay = 1;
                    if (!TextUtils.isEmpty(createdDate)) {
                        Calendar calendar = DimensionUtils.parseDate(createdDate);
                        if (calendar != null) {
                            defaultYear = calendar.get(Calendar.YEAR);
                            defaultMonth = calendar.get(Calendar.MONTH);
                            defaultDay = calendar.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                    new DatePickerDialog(getMainActivity(), new DateSetListener(ReceiptDetailsFragment.this), defaultYear, defaultMonth, defaultDay).show();
                }
            }
        });
        // Opens the folder chooser for a one-element list holding this file, passing the current
        // folder. Without a folder the row is hidden by bindFile, and this listener also does
        // nothing.
        this.folderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiptFile != null && receiptFile.folder != null) {
                    DimensionUtils.hideKeyboard(getMainActivity(), contentScroll);
                    dummyView.requestFocus();
                    ArrayList<StorageFile> files = new ArrayList<>();
                    files.add(receiptFile);
                    Folder parentFolder = receiptFile.folder;
                    ReceiptsSelectFolderWindow fragment = new ReceiptsSelectFolderWindow();
                    Bundle args = new Bundle();
                    args.putSerializable("filesArray", files);
                    args.putInt("mode", 2);
                    args.putSerializable("parentFolder", parentFolder);
                    fragment.setArguments(args);
                    getMainActivity().showWindow(fragment, true);
                }
            }
        });
        // Same flow as the created date picker, but the fallback is today's date.
        this.warrantyDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiptFile != null) {
                    DimensionUtils.hideKeyboard(getMainActivity(), contentScroll);
                    dummyView.requestFocus();
                    String warrantyEndDate = parseDateInput(warrantyDateView.getText().toString());
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    if (!TextUtils.isEmpty(warrantyEndDate)) {
                        Calendar parseDate = DimensionUtils.parseDate(warrantyEndDate);
                        if (parseDate != null) {
                            year = parseDate.get(Calendar.YEAR);
                            month = parseDate.get(Calendar.MONTH);
                            day = parseDate.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                    new DatePickerDialog(getMainActivity(), new WarrantyDateSetListener(ReceiptDetailsFragment.this), year, month, day).show();
                }
            }
        });
        editConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = fileNameEdit.getText().toString();
                String valueText = valueEdit.getText().toString();
                String value;
                // The value has three outcomes. An empty field gives null, so nothing is sent and
                // no error is raised. A parsable number in [0, 1000000) is sent as its double
                // text. Anything else gives "", which marks an error. A comma counts as a decimal
                // point. "12,5" becomes "12.5", "7" becomes "7.0", and "-3", "1000000" and "abc"
                // all become "".
                if (TextUtils.isEmpty(valueText)) {
                    value = null;
                } else {
                    try {
                        double parsedValue = Double.parseDouble(valueText.replace(",", "."));
                        if (!(parsedValue < 0.0d) && !(parsedValue >= 1000000.0d)) {
                            value = String.valueOf(parsedValue);
                        } else {
                            value = "";
                        }
                    } catch (Exception e) {
                        value = "";
                    }
                }
                // parseDateInput returns null for an empty field, which is not an error, and ""
                // for text it cannot read, which is.
                String createdDate = parseDateInput(dateNameView.getText().toString());
                boolean isWarranty = warrantySwitch.isChecked();
                String warrantyEndDate = null;
                if (isWarranty) {
                    warrantyEndDate = parseDateInput(warrantyDateView.getText().toString());
                }

                // Every failing field turns its label red before returning, so all errors show at
                // once. The text watchers turn the labels back to normal on the next edit.
                boolean hasError = false;
                if (TextUtils.isEmpty(name)) {
                    nameInfoView.setTextColor(textColorError);
                    hasError = true;
                }
                if (value != null && value.isEmpty()) {
                    valueInfoView.setTextColor(textColorError);
                    hasError = true;
                }
                if (createdDate != null && createdDate.isEmpty()) {
                    dateInfoView.setTextColor(textColorError);
                    hasError = true;
                }
                if (isWarranty && TextUtils.isEmpty(warrantyEndDate)) {
                    warrantyDateInfoView.setTextColor(textColorError);
                    hasError = true;
                }
                if (hasError) {
                    return;
                }
                DimensionUtils.hideKeyboard(getMainActivity(), fileNameEdit);
                // Editing stays disabled and isBusy stays set until FileCallback handles
                // the reply. While busy, togglePanel and the overlay ignore input.
                isBusy = true;
                showProgress();
                setEditingEnabled(false);
                ApiClient requestQueue = getMainActivity().requestQueue;
                long storageId = receiptFile.storageId;
                // Optional fields are sent only when present, but isWarranty is always sent as
                // "true" or "false". The warranty end date is present only when the switch is on.
                HashMap<String, String> params = new HashMap<>();
                if (!TextUtilsHelper.putIdAndCheckEmpty(storageId, params, "id", name)) {
                    params.put("name", String.valueOf(name));
                }
                if (!TextUtils.isEmpty(value)) {
                    params.put("customValue", String.valueOf(value));
                }
                if (!TextUtils.isEmpty(createdDate)) {
                    params.put("customCreatedDate", String.valueOf(createdDate));
                }
                params.put("isWarranty", String.valueOf(isWarranty));
                if (!TextUtils.isEmpty(warrantyEndDate)) {
                    params.put("warrantyEndDate", String.valueOf(warrantyEndDate));
                }
                requestQueue.executeAsync(new ApiRequest("Account/Storage/Folder/File/setInformation", params, null, null),
                        new FileCallback(ReceiptDetailsFragment.this, ReceiptDetailsFragment.this));
            }
        });
        // Rebinding from receiptFile overwrites every field with the stored values. After that the
        // change flag is cleared and the confirm/cancel row is hidden.
        editCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiptFile != null) {
                    bindFile(receiptFile);
                    clearEditFocus();
                    isDataChanged = false;
                    hideWarrantyViews();
                    DimensionUtils.hideKeyboard(getMainActivity(), v);
                }
            }
        });
        // Computed before updateLayoutSizes runs on the next line, because that call derives
        // imageNegativeOffset and imageOffset from it.
        this.fullHeight = this.getMainActivity().contentOffset - this.getMainActivity().screenInfo.topOffset;
        this.updateLayoutSizes(this.receiptFile);
        this.isAtTop = true;
        this.isClosing = false;
        // Only the scroll position is used; it drives the header effects in onScrollChanged.
        this.scrollListener = new PickerCallback() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchReleased(ScrollDirection scrollDirection) {
            }

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                ReceiptDetailsFragment.this.onScrollChanged(scrollY);
            }
        };
        this.mainScroll.addScrollListener(this.scrollListener);
        // The overlay can scroll by the distance between full and collapsed height, and it starts
        // scrolled to that end, which is the collapsed position.
        this.imageOverlay.setScrollRange(this.fullHeight - this.collapsedHeight);
        this.imageOverlay.setScrollY(this.fullHeight - this.collapsedHeight);
        this.imageOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint({"ClickableViewAccessibility"})
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // With no file the overlay consumes every event. It lets events pass untouched
                // when there is no preview, the image is already expanded, the form is scrolled
                // away from the top, an animation runs or a request is pending.
                if (receiptFile == null) {
                    return true;
                }
                if (receiptFile.hasNoPreview() || isExpanded || !isAtTop || isClosing || isBusy) {
                    return false;
                }
                // keep the scrolling parents from stealing the gesture while the overlay is touched
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ReceiptDetailsFragment.setParentsInterceptTouch(ReceiptDetailsFragment.this, v, Boolean.TRUE);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    ReceiptDetailsFragment.setParentsInterceptTouch(ReceiptDetailsFragment.this, v, Boolean.FALSE);
                }
                return v.onTouchEvent(motionEvent);
            }
        });
        this.imageOverlay.setOnGestureListener(new PanelGestureListener(this) {
            public float startX;
            public float startY;
        });
        this.waitingForDownload = false;
        // Posted so that the reset to the top runs after layout, once the content heights are
        // known.
        this.mainScroll.post(new Runnable() {
            @Override
            public void run() {
                mainScroll.scrollTo(0, 0);
            }
        });
        // Starting state: the form is enabled and the spinner is hidden. A pending fetch shows the
        // spinner again through fetchFile.
        this.setEditingEnabled(true);
        this.hideProgress();
        if (this.receiptFile != null) {
            // A fresh open binds from the file. A restored one instead puts back the raw field
            // texts from saved state, so unsaved edits survive recreation.
            if (savedInstanceState == null) {
                this.bindFile(this.receiptFile);
            } else {
                // Kept false while fields are written, so that the watchers and the switch
                // listener do not count the restored text as a new edit.
                this.isDataLoaded = false;
                this.contentFrame.setVisibility(View.VISIBLE);
                this.fileNameEdit.setText(savedInstanceState.getString(EXTRA_FILE_NAME));
                if (this.receiptFile != null && this.receiptFile.folder != null) {
                    this.folderContainer.setVisibility(View.VISIBLE);
                    this.folderNameView.setText(this.receiptFile.folder.name);
                    this.loadFolderIcon(this.receiptFile);
                } else {
                    this.folderContainer.setVisibility(View.GONE);
                }
                this.dateNameView.setText(savedInstanceState.getString(EXTRA_FILE_DATE));
                this.valueEdit.setText(savedInstanceState.getString(EXTRA_FILE_VALUE));
                this.warrantyDateView.setText(savedInstanceState.getString(EXTRA_FILE_END_WARRANTY_DATE));
                if (this.valueEdit != null) {
                    this.valueEdit.setHint(NumberFormatter.formatNumber(this.numberFormat, 0.0d, true));
                }
                // Same visibility rules as bindFile, but the warranty state comes from the saved
                // switch position instead of the file.
                boolean fileWarranty = savedInstanceState.getBoolean(EXTRA_FILE_WARRANTY);
                boolean hasPreview = this.hasPreview(this.receiptFile);
                if (hasPreview) {
                    this.imageFrame.setVisibility(View.VISIBLE);
                    this.imageOverlay.setVisibility(View.VISIBLE);
                    this.topGradient.setVisibility(View.VISIBLE);
                    this.bottomGradient.setVisibility(View.VISIBLE);
                    this.warrantySwitchContainer.setVisibility(View.VISIBLE);
                    this.warrantyDateContainer.setVisibility(fileWarranty ? View.VISIBLE : View.GONE);
                    this.warrantySwitch.setChecked(fileWarranty);
                } else {
                    this.hideImageViews();
                    this.warrantySwitchContainer.setVisibility(View.GONE);
                    this.warrantyDateContainer.setVisibility(View.GONE);
                    this.warrantySwitch.setChecked(false);
                }
                if (fileWarranty) {
                    this.showWarrantyActive();
                } else {
                    this.showWarrantyInactive();
                }
                this.updateAddedBy(this.receiptFile, hasPreview, fileWarranty);
                this.updateSpacerHeight();
                this.hideWarrantyViews();
                this.updateOptionsPosition();
                this.isDataLoaded = true;
            }
            // An expanded image is collapsed right away through the same path as togglePanel, with
            // the image made non-interactive while it animates.
            if (this.isExpanded) {
                this.isClosing = true;
                this.setImageInteractive(false);
                this.expandImage();
            }
            this.setHeaderText(this.receiptFile.fileName);
        } else {
            // Without a file every section stays hidden. onUserVisible then starts fetchFile, and
            // applyFileJson fills the screen.
            this.clearEditFocus();
            this.hideWarrantyViews();
            this.hideImageViews();
            this.goToFolderButton.setVisibility(View.GONE);
            this.warrantyDateContainer.setVisibility(View.GONE);
            this.warrantySwitchContainer.setVisibility(View.GONE);
            this.contentFrame.setVisibility(View.GONE);
            this.optionsContainer.setVisibility(View.GONE);
        }
        // The bar is transparent only over a preview; otherwise it fades to fully opaque over 300
        // ms.
        if (!this.hasPreview(this.receiptFile)) {
            barBackgroundAlpha = 255;
        }
        this.layoutFlags.style.barBackgroundAlpha = barBackgroundAlpha;
        this.backdrop.animateBackgroundAlpha(barBackgroundAlpha, 300);
    }

    /**
     * Detaches the scroll and gesture callbacks and cancels the running download and image
     * request, so that no callback reaches views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        if (this.mainScroll != null && this.mainScroll.callbackList != null) {
            this.mainScroll.callbackList.clear();
        }
        this.scrollListener = null;
        if (this.imageOverlay != null) {
            this.imageOverlay.setOnGestureListener(null);
        }
        if (this.currentTask != null) {
            this.currentTask.cancelAll();
            this.currentTask = null;
        }
        if (this.imageLoadCallback != null && this.getMainActivity() != null) {
            SdkHolder.getInstance(this.getMainActivity()).cancelRequest(this.imageLoadCallback);
        }
        super.onDestroyView();
    }

    /**
     * Recomputes fullHeight and both offsets from the activity's current metrics. Then it places
     * every part in either the expanded or the collapsed arrangement, matching the end states of
     * showFullImage and expandImage. During an animation only the overlay scroll range is
     * refreshed.
     */
    @Override
    public void onLocationLost() {
        this.fullHeight = this.getMainActivity().contentOffset - this.getMainActivity().screenInfo.topOffset;
        this.imageNegativeOffset = -(this.fullHeight - this.collapsedHeight);
        this.imageOffset = (this.fullHeight / 2) - (this.collapsedHeight / 2);
        if (!this.isClosing) {
            if (this.isExpanded) {
                this.imageFrame.getLayoutParams().height = this.fullHeight;
                this.imageOverlay.getLayoutParams().height = this.fullHeight;
                this.imageOverlay.setScrollY(0);
                this.imageFrame.requestLayout();
                this.imageOverlay.requestLayout();
                this.contentScroll.setY(this.fullHeight);
                this.imageFrame.setY(0.0f);
                this.bottomGradient.setY(this.fullHeight - this.collapsedHeight);
                this.receiptImage.setY(0.0f);
                this.optionsContainer.setY(this.fullHeight + this.getOptionsOffset());
            } else {
                this.imageFrame.getLayoutParams().height = this.fullHeight;
                this.imageOverlay.getLayoutParams().height = this.collapsedHeight;
                this.imageOverlay.setScrollY(this.fullHeight - this.collapsedHeight);
                this.imageFrame.requestLayout();
                this.imageOverlay.requestLayout();
                this.contentScroll.setY(this.collapsedHeight);
                this.imageFrame.setY(this.imageNegativeOffset);
                this.bottomGradient.setY(0.0f);
                this.receiptImage.setY(this.imageOffset);
                this.optionsContainer.setY(this.collapsedHeight + this.getOptionsOffset());
            }
        }
        this.imageOverlay.setScrollRange(this.fullHeight - this.collapsedHeight);
    }

    /**
     * Animates from the full-screen image back to the collapsed header. The end state is the same
     * as the one updateLayoutSizes sets: form at collapsedHeight, frame at imageNegativeOffset,
     * image at imageOffset.
     */
    public final void expandImage() {
        this.isClosing = true;
        this.imageOverlay.getLayoutParams().height = this.collapsedHeight;
        this.imageOverlay.requestLayout();
        this.imageOverlay.setScrollY(this.fullHeight - this.collapsedHeight);
        this.contentScroll.setVisibility(View.VISIBLE);
        this.mainScroll.setScrollingEnabled(false);
        TouchImageView image = this.receiptImage;
        // Zooms the image back to its minimum scale, so that it is not left zoomed inside the
        // small header.
        image.postOnAnimation(image.new DoubleTapZoom(image.minScale, 0.0f, 0.0f, false));
        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(this.contentScroll, View.Y, this.collapsedHeight);
        ObjectAnimator frameAnim = ObjectAnimator.ofFloat(this.imageFrame, View.Y, this.imageNegativeOffset);
        ObjectAnimator maskAnim = ObjectAnimator.ofFloat(this.bottomGradient, View.Y, 0.0f);
        ObjectAnimator imageAnim = ObjectAnimator.ofFloat(this.receiptImage, View.Y, this.imageOffset);
        ObjectAnimator optionsAnim = ObjectAnimator.ofFloat(this.optionsContainer, View.Y, this.getOptionsOffset() + this.collapsedHeight);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(200L);
        set.playTogether(contentAnim, frameAnim, maskAnim, imageAnim, optionsAnim);
        // Clears isClosing and isExpanded, turns scrolling back on and fades the options row in
        // after a 200 ms delay. The earlier alpha animation is cancelled first, so an unfinished
        // fade-out cannot end hidden.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                isClosing = false;
                isExpanded = false;
                rootView.requestLayout();
                mainScroll.setScrollingEnabled(true);
                imageOverlay.setScrollingEnabled(true);
                optionsContainer.animate().cancel();
                optionsContainer.animate().alpha(1.0f).setDuration(200L).setStartDelay(200L).start();
                bottomGradient.setAlpha(1.0f);
            }
        });
        set.start();
    }

    /**
     * Focus moves to dummyView so that none of the edit fields keeps focus or reopens the
     * keyboard.
     */
    public final void clearEditFocus() {
        this.fileNameEdit.clearFocus();
        this.valueEdit.clearFocus();
        this.warrantyDateView.clearFocus();
        this.dummyView.requestFocus();
    }

    /**
     * A NaN value gives null, so the field is left empty and shows its zero-value hint. Without a
     * number format the raw double text is used.
     */
    public final CharSequence formatValue(StorageFile storageFile) {
        if (Double.isNaN(storageFile.value)) {
            return null;
        }
        return this.numberFormat != null ? NumberFormatter.formatFixed(this.numberFormat, storageFile.value) : String.valueOf(storageFile.value);
    }

    /**
     * Writes every field from the file and sets the visibility of each section. isDataLoaded is
     * false while it runs, so the writes do not count as edits. A file without a preview never
     * shows warranty, because the switch and date rows exist only with an image.
     */
    public final void bindFile(StorageFile info) {
        this.isDataLoaded = false;
        this.contentFrame.setVisibility(View.VISIBLE);
        this.fileNameEdit.setText(info.fileName);
        if (info.folder != null) {
            this.folderContainer.setVisibility(View.VISIBLE);
            this.folderNameView.setText(info.folder.name);
            this.loadFolderIcon(info);
        } else {
            this.folderContainer.setVisibility(View.GONE);
        }
        this.valueEdit.setText(this.formatValue(info));
        this.dateNameView.setText(this.formatDisplayDate(info.getCreatedCalendar()));
        Calendar warrantyEndCalendar = info.getWarrantyEndCalendar();
        // Without a stored end date, the warranty field shows one year from today. It is only
        // pre-filled for the picker and is not sent unless warranty is on.
        if (warrantyEndCalendar == null) {
            warrantyEndCalendar = Calendar.getInstance();
            warrantyEndCalendar.add(Calendar.YEAR, 1);
        }
        this.warrantyDateView.setText(this.formatDisplayDate(warrantyEndCalendar));
        if (this.valueEdit != null) {
            this.valueEdit.setHint(NumberFormatter.formatNumber(this.numberFormat, 0.0d, true));
        }
        boolean isWarranty = !info.hasNoPreview() && info.isWarranty;
        boolean hasPreview = this.hasPreview(info);
        if (hasPreview) {
            this.imageFrame.setVisibility(View.VISIBLE);
            this.imageOverlay.setVisibility(View.VISIBLE);
            this.topGradient.setVisibility(View.VISIBLE);
            this.bottomGradient.setVisibility(View.VISIBLE);
            this.warrantySwitchContainer.setVisibility(View.VISIBLE);
            this.warrantyDateContainer.setVisibility(isWarranty ? View.VISIBLE : View.GONE);
            this.warrantySwitch.setChecked(isWarranty);
        } else {
            this.hideImageViews();
            this.warrantySwitchContainer.setVisibility(View.GONE);
            this.warrantyDateContainer.setVisibility(View.GONE);
            this.warrantySwitch.setChecked(false);
        }
        if (isWarranty) {
            this.showWarrantyActive();
        } else {
            this.showWarrantyInactive();
        }
        // Order matters here. updateAddedBy decides whether the options row is visible,
        // updateSpacerHeight reads that visibility, and onScrollChanged then reapplies the scroll
        // effects to the new sizes.
        this.updateAddedBy(info, hasPreview, isWarranty);
        this.updateSpacerHeight();
        this.updateLayoutSizes(info);
        this.hideWarrantyViews();
        this.updateOptionsPosition();
        this.onScrollChanged(this.mainScroll.getScrollY());
        this.isDataLoaded = true;
    }

    /**
     * Saves the raw field texts, not values parsed from them, so a restore shows exactly what the
     * user typed, including invalid input.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_FILE_NAME, this.fileNameEdit.getText().toString());
        outState.putString(EXTRA_FILE_VALUE, this.valueEdit.getText().toString());
        outState.putString(EXTRA_FILE_DATE, this.dateNameView.getText().toString());
        outState.putBoolean(EXTRA_FILE_WARRANTY, this.warrantySwitch.isChecked());
        outState.putString(EXTRA_FILE_END_WARRANTY_DATE, this.warrantyDateView.getText().toString());
        outState.putSerializable(EXTRA_FILE_DATA, this.receiptFile);
        outState.putParcelable(EXTRA_RESULT, this.pendingResult == null ? null : new ParcelState(this.pendingResult));
        outState.putBoolean(EXTRA_IS_DATA_CHANGED, this.isDataChanged);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the header geometry. With a 2000 px screen, a 1800 px fullHeight and a preview,
     * collapsedHeight is 1000. That gives imageNegativeOffset -800 and imageOffset 900 - 500 =
     * 400. With a 200 px drawer offset, scrollRange is 800.
     */
    public final void updateLayoutSizes(StorageFile storageFile) {
        int offset;
        int screenHeight = this.getMainActivity().screenInfo.height;
        if (this.hasPreview(storageFile)) {
            offset = screenHeight / 2;
        } else {
            offset = (int) this.getMainActivity().getDrawerOffset();
        }
        this.collapsedHeight = offset;
        // Without a preview, collapsedHeight is the drawer offset itself, so the difference is at
        // most zero and the range becomes 1. onScrollChanged treats 1 as "no header".
        this.scrollRange = (int) Math.max(this.collapsedHeight - this.getMainActivity().getDrawerOffset(), 1.0f);
        this.contentScroll.setY(this.collapsedHeight);
        ColorUtils.setViewHeight(this.contentScroll, this.collapsedHeight);
        this.imageFrame.getLayoutParams().height = this.fullHeight;
        this.topGradient.getLayoutParams().height = this.collapsedHeight;
        this.bottomGradient.getLayoutParams().height = this.collapsedHeight;
        this.imageOverlay.getLayoutParams().height = this.collapsedHeight;
        this.imageNegativeOffset = -(this.fullHeight - this.collapsedHeight);
        this.imageOffset = (this.fullHeight / 2) - (this.collapsedHeight / 2);
        this.imageFrame.setY(this.imageNegativeOffset);
        this.topGradient.setY(0.0f);
        this.bottomGradient.setY(0.0f);
        this.receiptImage.setY(this.imageOffset);
        this.updateOptionsPosition();
    }

    /**
     * Only files with a preview load an image. Without a local copy a download starts as well,
     * which prepares sharing. The spinner stays visible until ReceiptImageTarget takes over.
     */
    public final void loadImage(boolean rebind) {
        if (rebind) {
            this.bindFile(this.receiptFile);
            this.clearEditFocus();
        }
        if (!this.receiptFile.hasNoPreview()) {
            this.fileUri = ReceiptFiles.getReceiptUri(this.getMainActivity(), this.receiptFile);
            if (this.fileUri == null) {
                this.downloadFile();
            }
            this.showProgress();
            // Screen height 800 gives 1600. Height 500 gives 1000, raised to 1200. Height 1200
            // gives 2400, capped at 2000.
            int clamp = Math.max(MIN_IMAGE_SIZE, Math.min(MAX_IMAGE_SIZE, this.getMainActivity().screenInfo.height * 2));
            this.imageLoadCallback = new ReceiptImageTarget(this);
            RequestCreator request = SdkHolder.getInstance(this.getMainActivity()).load(this.receiptFile.url);
            ImageSizeTransformation transformation = new ImageSizeTransformation(clamp);
            request.transform(transformation);
            request.into(this.imageLoadCallback);
        }
    }

    /**
     * Lays out the options row from owner and warranty, in step with the warranty switch listener.
     * Owner with warranty: a full-width row shared by weight, with a divider. Owner only: a
     * wrapped row. Warranty only: the row shows without the owner part. Neither: the row is
     * hidden.
     */
    public final void updateAddedBy(StorageFile storageFile, boolean hasPreview, boolean isWarranty) {
        String ownerName;
        if (storageFile != null) {
            ownerName = storageFile.ownerName;
        } else {
            ownerName = null;
        }
        if (this.hasOwner(storageFile)) {
            this.optionsContainer.setVisibility(View.VISIBLE);
            this.addedByView.setText(ownerName);
            ColorUtils.setBackgroundTint(this.addedByIcon, ReceiptDetailsFragment.folderColorFor(ownerName));
            this.addedByContainer.setVisibility(View.VISIBLE);
            if (isWarranty) {
                this.dummyDivider.setVisibility(View.VISIBLE);
                this.warrantyContainer.setVisibility(View.VISIBLE);
                this.optionsContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                this.optionsContainer.requestLayout();
                this.setWeightedLayout(this.addedByContainer);
            } else {
                this.dummyDivider.setVisibility(View.GONE);
                this.warrantyContainer.setVisibility(View.GONE);
                this.setWrapWidth(this.optionsContainer);
                this.setWrapWidth(this.addedByContainer);
            }
        } else {
            this.addedByView.setText((CharSequence) null);
            this.addedByContainer.setVisibility(View.GONE);
            if (isWarranty) {
                this.warrantyContainer.setVisibility(View.VISIBLE);
                this.optionsContainer.setVisibility(View.VISIBLE);
            } else {
                this.warrantyContainer.setVisibility(View.GONE);
                this.optionsContainer.setVisibility(View.GONE);
            }
            this.dummyDivider.setVisibility(View.GONE);
            this.setWrapWidth(this.optionsContainer);
            this.setWrapWidth(this.addedByContainer);
        }
        // The rounded white background is used only when the row overlaps the image.
        if (hasPreview) {
            this.optionsContainer.setBackgroundResource(R.drawable.round_rect_10dp_white);
        } else {
            this.optionsContainer.setBackgroundResource(0);
        }
    }

    /**
     * Downloads the receipt to its local file on an AsyncTask and records the client in
     * currentTask. Each callback clears currentTask and hides the spinner unless an image load
     * owns it. Each callback only reports or shares when the user is waiting on a share.
     */
    public final void downloadFile() {
        MainActivity activity = this.getMainActivity();
        StorageFile storageFile = this.receiptFile;
        ResultHandler handler = new ResultHandler(this, 0) {
            @Override
            public void onStatus(int status) {
                currentTask = null;
                if (imageLoadCallback == null) {
                    hideProgress();
                }
                waitingForDownload = false;
            }

            @Override
            public boolean onError(Exception error) {
                currentTask = null;
                if (imageLoadCallback == null) {
                    hideProgress();
                }
                if (waitingForDownload) {
                    waitingForDownload = false;
                    if (error instanceof IOException) {
                        getMainActivity().showMessage(ReceiptDetailsFragment.this.getString(R.string.connection_lost), 4097, true);
                    } else {
                        getMainActivity().showMessage(error.getMessage(), 34816, true);
                    }
                }
                return true;
            }

            @Override
            public void onItem(Response item) {
                currentTask = null;
                // Re-reads the URI after the download. A null URI here still means no usable local
                // copy, which is reported to a waiting user.
                fileUri = ReceiptFiles.getReceiptUri(getMainActivity(), receiptFile);
                if (imageLoadCallback == null) {
                    hideProgress();
                }
                if (waitingForDownload) {
                    waitingForDownload = false;
                    MainActivity mainActivity = getMainActivity();
                    if (fileUri != null) {
                        // The chooser is not started while the activity is paused. The share
                        // request is dropped because waitingForDownload was already cleared.
                        if (!mainActivity.paused) {
                            shareFile(fileUri, receiptFile);
                        }
                    } else {
                        mainActivity.showMessage(ReceiptDetailsFragment.this.getString(R.string.window_receipts_file_details_can_not_sync_file), 8195, true);
                    }
                }
            }
        };
        File file = ReceiptFiles.getReceiptFile(activity, storageFile);
        RequestData requestData = new RequestData(storageFile.url, null, file);
        FileDownloadClient apiClient = new FileDownloadClient(activity, null);
        GuardedCallback callback = new GuardedCallback(null, handler);
        // When a session exists, its access token is attached as the sessionId parameter of the
        // download request.
        String sessionId = UserSession.getInstance(apiClient.context).getAccessToken();
        if (sessionId != null) {
            if (requestData.params == null) {
                requestData.params = new HashMap<>();
            }
            requestData.params.put("sessionId", sessionId);
        }
        AsyncTask<String, Void, ArrayList<Response>> task = new FileDownloadClient.RequestTask(requestData, callback, apiClient);
        ((ArrayList) apiClient.tasks).add(task);
        task.execute("single");
        this.currentTask = apiClient;
    }

    /**
     * isBusy blocks back handling and overlay touches until ReceiptFileLoadCallback handles the reply.
     */
    public final void fetchFile() {
        this.isBusy = true;
        this.showProgress();
        ApiClient requestQueue = this.getMainActivity().requestQueue;
        long fileId = this.fileId;
        HashMap<String, String> params = new HashMap<>();
        // The file is requested by the id from the arguments. ReceiptFileLoadCallback receives the
        // reply.
        params.put("id", String.valueOf(fileId));
        Settings settings = new Settings(5, -2L, false, false);
        requestQueue.executeAsync(new ApiRequest("Account/Storage/Folder/File/get", params, settings, null), new ReceiptFileLoadCallback(this, this));
    }

    /**
     * Sticky check: once a change is found the flag stays set until something clears it. Name,
     * value and created date are compared as displayed text against the stored file formatted the
     * same way. Only when all three match are the warranty switch and date tested against the
     * stored end date.
     */
    public final void checkDataChanged() {
        if (!this.isDataChanged) {
            boolean changed = false;
            if (this.receiptFile != null && this.isDataLoaded) {
                boolean equalsOrBothEmpty = equalsOrBothEmpty(this.receiptFile.fileName, this.fileNameEdit.getText()) && equalsOrBothEmpty(this.formatValue(this.receiptFile), this.valueEdit.getText()) && equalsOrBothEmpty(this.formatDisplayDate(this.receiptFile.getCreatedCalendar()), this.dateNameView.getText());
                if (!equalsOrBothEmpty) {
                    changed = true;
                } else {
                    Calendar warrantyEndCalendar = this.receiptFile.getWarrantyEndCalendar();
                    // Changed when the switch disagrees with whether an end date is stored, or
                    // when the date text differs from the stored date.
                    if ((warrantyEndCalendar == null && this.warrantySwitch.isChecked()) || (warrantyEndCalendar != null && !this.warrantySwitch.isChecked()) || !equalsOrBothEmpty(this.formatDisplayDate(warrantyEndCalendar), this.warrantyDateView.getText())) {
                        changed = true;
                    }
                }
            }
            this.isDataChanged = changed;
            this.hideWarrantyViews();
        }
    }

    /**
     * Applies the scroll-linked header effects. With scrollRange 400 and scrollY 300, progress is
     * 0.75 and the frame scales to 1.0375. The gradients fade to 0.25 and move to 300, and the
     * image moves down by 150. The overlay moves up 300. The bar alpha is (300 - 200) / 200 × 255
     * = 127.
     */
    public final void onScrollChanged(int scrollY) {
        this.isAtTop = scrollY == 0;
        int range = this.scrollRange;
        // With no preview header the position is forced to 1. Progress becomes 1, so the gradients
        // vanish, and the fade term gives 0.5 / 0.5 × 255, a fully opaque bar. isAtTop still uses
        // the real position.
        if (range == 1) {
            scrollY = 1;
        }
        float clampedOffset = Math.max(0, Math.min(range, scrollY));
        float maxFade = this.scrollRange / 2.0f;
        // The bar stays transparent for the first half of the range and reaches full opacity at
        // its end.
        float alpha = Math.max(0.0f, Math.min(maxFade, scrollY - maxFade));
        float total = this.scrollRange;
        float progress = clampedOffset / total;
        float scale = 0.05f * progress + 1.0f;
        float fade = 1.0f - progress;
        // Simplifies to half the clamped offset. The image moves down at half the scroll speed
        // while the gradients move at full speed.
        float compensation = (total - (total - clampedOffset)) / 2.0f;
        this.backdrop.setBackgroundAlpha((int) (alpha / (total / 2.0f) * 255.0f));
        this.imageFrame.setScaleX(scale);
        this.imageFrame.setScaleY(scale);
        this.receiptImage.setY(this.imageOffset + compensation);
        this.topGradient.setY(compensation * 2.0f);
        this.bottomGradient.setY(compensation * 2.0f);
        this.imageOverlay.setY(-scrollY);
        this.topGradient.setAlpha(fade);
        this.bottomGradient.setAlpha(fade);
    }

    /**
     * Reads a day-first date typed or shown as dd.MM.yyyy and returns yyyy-MM-dd. Empty input
     * gives null; unreadable input gives "". "05.03.2021" collects "05-03-2021" and is reordered
     * to "2021-03-05". When DimensionUtils.parseDate accepts that, the result is "2021-03-05".
     */
    public final String parseDateInput(String input) {
        if (TextUtils.isEmpty(input)) return null;

        // keep the first three groups of digits, joined by dashes
        StringBuilder sb = new StringBuilder();
        boolean digitFound = false;
        int dashCount = 0;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
                digitFound = true;
            } else if (digitFound) {
                sb.append('-');
                dashCount++;
                if (dashCount == 3) break;
                digitFound = false;
            }
        }

        // Fewer than three digit groups, for example "05.03", leave the result as "".
        String[] parts = sb.toString().split("-");
        String formatted = "";

        if (parts.length >= 3) {
            String dateStr = "" + parts[2] + "-" + parts[1] + "-" + parts[0];
            Calendar cal = DimensionUtils.parseDate(dateStr);
            if (cal != null) {
                formatted = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
            }
        }

        return formatted;
    }

    /**
     * Picks a palette entry from the first character's code modulo the palette size. "owner"
     * starts with 'o' (111), and 111 % 6 = 3. A null or empty string uses entry 0.
     */
    public static int folderColorFor(String str) {
        int i = 0;
        if (!TextUtils.isEmpty(str)) {
            i = str.charAt(0) % folderColors.length;
        }
        return folderColors[i];
    }

    /**
     * null and "" count as equal. Otherwise the text contents of both arguments decide.
     */
    public static boolean equalsOrBothEmpty(CharSequence first, CharSequence second) {
        boolean firstEmpty = TextUtils.isEmpty(first);
        return firstEmpty == TextUtils.isEmpty(second) && (firstEmpty || first.toString().equals(second.toString()));
    }

    /**
     * Used to stop the zoomable image from reacting while it animates back to the header.
     */
    public final void setImageInteractive(boolean interactive) {
        this.receiptImage.setClickable(interactive);
        this.receiptImage.setEnabled(interactive);
    }

    /**
     * The inactive look tints the plain warranty icon gray with SRC_IN. The active look below
     * clears the tint and uses the cyan drawable.
     */
    public final void showWarrantyInactive() {
        this.warrantySwitchIcon.setColorFilter(this.iconColorInactive, PorterDuff.Mode.SRC_IN);
        this.warrantySwitchIcon.setImageResource(R.drawable.ic_warranty_48dp);
    }

    public final void showWarrantyActive() {
        this.warrantySwitchIcon.setColorFilter(null);
        this.warrantySwitchIcon.setImageResource(R.drawable.ic_warranty_cyan_48dp);
    }

    /**
     * Both a null file and a file flagged as having no preview count as having no preview.
     */
    public final boolean hasPreview(StorageFile storageFile) {
        return storageFile != null && !storageFile.hasNoPreview();
    }

    /**
     * The bar is kept while a fetch is pending, before any file exists.
     */
    @Override
    public boolean supportsActionBar() {
        return this.isBusy || this.receiptFile != null;
    }

    public final void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * With a preview, the options row overlaps the image by a quarter of its height
     * (getOptionsOffset), so only half a row of space is reserved. Without a preview the full 72
     * dp row is reserved.
     */
    public final void updateSpacerHeight() {
        ViewGroup.LayoutParams layoutParams;
        int height;
        if (this.hasPreview(this.receiptFile)) {
            if (this.optionsContainer.getVisibility() == View.VISIBLE) {
                layoutParams = this.dummyView.getLayoutParams();
                height = this.getOptionsRowHeight() / 2;
            } else {
                layoutParams = this.dummyView.getLayoutParams();
                height = 0;
            }
            layoutParams.height = height;
        } else if (this.optionsContainer.getVisibility() == View.VISIBLE) {
            this.dummyView.getLayoutParams().height = this.getOptionsRowHeight();
        } else {
            this.dummyView.getLayoutParams().height = 0;
        }
        // Only the layout params changed, so a layout pass must be requested for the new height to
        // apply.
        this.dummyView.requestLayout();
    }

    /**
     * Share is offered only for files with an image. Nothing is added before a file is loaded.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (this.receiptFile == null) {
            return;
        }
        if (this.hasPreview(this.receiptFile)) {
            menu.add(0, ACTION_SHARE, 0, R.string.window_receipts_file_details_share);
        }
        menu.add(0, ACTION_DELETE, 0, R.string.window_receipts_file_details_remove);
    }

    @Override
    public void onKeyboardHidden(boolean state) {
        super.onKeyboardHidden(state);
        if (this.keyboardPadding != null) {
            this.keyboardPadding.getLayoutParams().height = 0;
            this.keyboardPadding.requestLayout();
        }
    }

    /**
     * Adds 200 dp of padding below the form while the keyboard is up, so the lower fields can
     * scroll above it. A layout pass is requested only when the height actually changes.
     * onKeyboardHidden removes the padding.
     */
    @Override
    public void onKeyboardShown(boolean state) {
        super.onKeyboardShown(state);
        if (this.keyboardPadding != null) {
            int dpToPx = DimensionUtils.dpToPx(200);
            if (this.keyboardPadding.getLayoutParams().height != dpToPx) {
                this.keyboardPadding.getLayoutParams().height = dpToPx;
                this.keyboardPadding.requestLayout();
            }
        }
    }

    /**
     * Loads the file by id when none is held yet. Otherwise it only reloads the image, without
     * rebinding, so that edits in progress stay.
     */
    @Override
    public void onUserVisible() {
        if (this.receiptFile == null) {
            this.fetchFile();
        } else {
            this.loadImage(false);
        }
    }

    @Override
    public void onUserHidden() {
        if (this.receiptFile == null) {
            this.fetchFile();
        } else {
            this.loadImage(false);
        }
    }

    /**
     * Places the options row relative to the header's bottom edge. With a preview it sits 18 dp
     * higher, overlapping the image. Without one it sits 10 dp below the header.
     */
    public final void updateOptionsPosition() {
        this.optionsContainer.setY(this.getOptionsOffset() + this.collapsedHeight);
    }

    /**
     * Disabled fields are also drawn at 40% opacity, so the form looks inactive while a save is
     * pending.
     */
    public final void setEditingEnabled(boolean enabled) {
        this.fileNameEdit.setEnabled(enabled);
        this.valueEdit.setEnabled(enabled);
        this.dateContainer.setEnabled(enabled);
        this.warrantySwitch.setEnabled(enabled);
        this.warrantyDateView.setEnabled(enabled);
        this.goToFolderButton.setEnabled(enabled);
        float alpha = enabled ? 1.0f : 0.4f;
        this.fileNameEdit.setAlpha(alpha);
        this.valueEdit.setAlpha(alpha);
        this.folderNameView.setAlpha(alpha);
        this.dateNameView.setAlpha(alpha);
        this.warrantySwitch.setAlpha(alpha);
        this.warrantyDateView.setAlpha(alpha);
        this.goToFolderButton.setAlpha(alpha);
    }

    /**
     * Uses the same day-first order that parseDateInput expects. A null calendar gives null, which
     * leaves the field empty.
     */
    public final String formatDisplayDate(Calendar calendar) {
        if (calendar != null) {
            return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(calendar.getTime());
        }
        return null;
    }

    /**
     * Height of the options row: 72 dp.
     */
    public final int getOptionsRowHeight() {
        return DimensionUtils.dpToPx(72);
    }

    /**
     * With a preview the row overlaps the image by a quarter of its height (-18 dp); without one
     * it sits 10 dp below the header.
     */
    public final float getOptionsOffset() {
        if (this.hasPreview(this.receiptFile)) {
            return -this.getOptionsRowHeight() * 0.25f;
        }
        return DimensionUtils.dpToPx(10);
    }

    /**
     * Hides the image frame, the overlay and both gradients, for files without a preview or while
     * no file is loaded.
     */
    public final void hideImageViews() {
        this.imageFrame.setVisibility(View.GONE);
        this.imageOverlay.setVisibility(View.GONE);
        this.topGradient.setVisibility(View.GONE);
        this.bottomGradient.setVisibility(View.GONE);
    }

    public final void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_receipts_file_details;
    }

    /**
     * Only replaced when the parent is a LinearLayout. Zero width with weight 1 makes the owner
     * part take all the width the warranty part leaves.
     */
    public final void setWeightedLayout(View view) {
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }

    /**
     * Resets the width to wrap its content and requests layout, undoing the full-width and
     * weighted arrangements.
     */
    public final void setWrapWidth(View view) {
        view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.requestLayout();
    }

    /**
     * Overlay gesture listener that keeps a reference to the fragment it acts on, plus two offset
     * fields.
     */
    public static class PanelGestureListener implements MapOverlay.GestureListener {
        public final ReceiptDetailsFragment fragment;
        public float panelOffset;
        public float mapOffset;

        public PanelGestureListener(ReceiptDetailsFragment fragment) {
            this.fragment = fragment;
        }
    }
}
