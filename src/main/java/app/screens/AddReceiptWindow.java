/*
 * Runs the screen that takes a receipt image and uploads it, with an optional location and an
 * expected company, then shows the user the outcome. That outcome is an error panel, a pending
 * state, a quarantine ("panic") flow, a single-company or multi-company confirmation, or a summary
 * of the bills. setupViews binds the views, applies the arguments and any saved state, and picks
 * the first panel; onResume and onUserVisible start the upload once a file is present and has not
 * been sent. Per-receipt state lives in fields such as uploadedReceipt, panicReceipt,
 * summaryReceipt, selectedCompanies and the boolean flags, and is saved and restored under
 * matching bundle keys. Panel methods such as showSummary, showErrorButtons and showPanicMode call
 * hideAllContainers first, so one panel replaces another; request results arrive through callback
 * objects built with the window.
 */
package app.screens;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.camera.ImagePicker;
import app.camera.SdkHolder;
import app.data.EnumTables;
import app.dialog.OverlayDialog;
import app.model.ActionBarConfig;
import app.model.Bill;
import app.model.Company;
import app.model.ReceiptWithBills;
import app.model.ReferenceId;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiException;
import app.net.ApiRequest;
import app.ui.ReceiptBillAdapter;
import app.ui.ReceiptSummaryAdapter;
import app.util.ClickableLinkSpan;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.FontLoader;
import app.widget.PressCircleDrawable;
import app.widget.ResizeAnimation;
import app.widget.TickRulerDrawable;
import app.widget.ValueTagDrawable;
import api.request.ApiRequests;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.ImageBoxView;
import androidx.core.view.ViewCompat;
import com.squareup.picasso.RequestCreator;

public class AddReceiptWindow extends BaseLocationFragment {
	public static final int DEFAULT_ITEM_ID = 0;

	public Button newReceiptButton;
	public Button addToBudgetButton;
	public View _progressBar;
	public View errorButtonsContainer;
	public View tryAgainButton;
	public View endButton;
	public View cancelButton;
	public View errorPanicButtonContainer;
	public View panicRulesButtonsContainer;
	public View panicRulesContainer;
	public View connectionLostContainer;
	public View singleQuestionContainer;
	public View multiQuestionContainer;
	public View uploadErrorContainer;
	public View uploadInfoContainer;
	public View pendingContainer;
	public View successContainer;
	public View infoIconContainer;
	public TextView errorInfoHeaderView;
	public TextView errorInfoView;
	public TextView singleCompanyValueView;
	public TextView singleCompanyInfo1View;
	public TextView singleCompanyInfo2View;

	public Button panicButton;
	public Button errorPanicButton;
	public View panicSendButton;
	public View panicCancelButton;
	public CheckBox panicRulesCheckBox;
	public TextView panicRulesTextView;
	public Button toBudgetErrorButton;

	public View horizontalLine1;
	public View particleView;
	public TextView processingTextInfo;
	public View imageGridLinesView;
	public TextView extraGridValueView;
	public View companiesListContainer;
	public LinearLayout companiesContainer;
	public LinearLayout companyInfoFrame;
	public LinearLayout companyInfoContainer;
	public View multipleSuccessButtonsContainer;
	public TextView multiCompanyValueView;
	public TextView multiCompanyInfo1View;
	public TextView multiCompanyInfo2View;
	public View multiCompanyLogoContainer;
	public ImageView multiCompanyLogoView;
	public View multiCompanyErrorView;
	public View multiIconInfoView;
	public TextView companiesInfo1View;
	public TextView companiesInfo2View;
	public TextView companiesInfo3View;
	public TextView multiConfirmButton;
	public View multiSkipButton;
	public Button receiveSinglePointsButton;
	public View singleSkipButton;

	public View companyLogoContainer;
	public View errorIconView;
	public View successIconView;
	public ImageView companyLogoView;
	public TextView successInfo1View;
	public TextView successInfo2View;
	public View singleRulesContainer;
	public TextView singleRulesInfoView;
	public CheckBox singleRulesCheckBox;
	public View singleRulesButton;
	public View singlePolicyButton;
	public View multiRulesContainer;
	public TextView multiRulesInfoView;
	public CheckBox multiRulesCheckBox;
	public View multiRulesButton;
	public View multiPolicyButton;
	public View singleJoinFormContainer;
	public View singleJoinFormConfirmButton;
	public View multiJoinFormContainer;
	public View multiJoinFormConfirmButton;
	public LinearLayout summaryContainer;
	public View addToBudgetInfoView;
	public View horizontalLine2;
	public View multiButtonsPaddingView;
	public View multiButtonsGradientView;

	/**
	 * Image being processed; null means there is nothing to upload, which onResume and
	 * onUserVisible check before starting an upload.
	 */
	public File receiptFile;
	/**
	 * Both stay NaN when the arguments carry no location, and uploadReceipt sends them only when
	 * neither is NaN.
	 */
	public double latitude, longitude;

	public ImageBoxView imageBoxView;
	public View imageFrameView;

	public ImagePicker cameraHelper;

	/**
	 * Company the user expected the receipt to belong to, parsed from the "jsonCompany" argument;
	 * it may be null, and its id decides which bill is shown as the single or featured company.
	 */
	public Company company;
	/**
	 * Server response to the upload; once it is non-null, setupViews shows the companies instead
	 * of re-uploading, and onResume and onUserVisible skip the upload.
	 */
	public ReceiptWithBills uploadedReceipt;
	/**
	 * Receipt that can be sent to quarantine; its presence decides whether the panic buttons
	 * appear on the error panels.
	 */
	public ReceiptWithBills panicReceipt;
	/**
	 * Receipt passed to showSummary after points are granted, and the source openBudgetForm
	 * searches for a bill linked to a receipt.
	 */
	public ReceiptWithBills summaryReceipt;
	/**
	 * Companies the user has agreed to claim points from, keyed by company id so the same company
	 * is never held twice; it is created empty after the state is restored when nothing was saved.
	 */
	public HashMap<Long, Company> selectedCompanies;
	/**
	 * True while the quarantine rules panel is the active flow; setupViews and the try-again
	 * button give it priority over every other state.
	 */
	public boolean panicMode;
	/**
	 * Set once an upload has finished with a result, so the upload is not repeated and setupViews
	 * shows lastError instead.
	 */
	public boolean fileWasSent;
	public boolean fileInPending;
	public boolean pointsReceived;
	/**
	 * Whether the error panel offers the info icon; handleErrorCode sets it together with
	 * lastError.
	 */
	public boolean showErrorInfo;
	public String lastError;
	/**
	 * Remembers that the expected-company notice was given, so confirmCompanies shows it at most
	 * once per receipt when the flag is set.
	 */
	public boolean expectedCompanyInfoShowed;
	/**
	 * Keeps the multi-company entry animation to one run per receipt, including across recreation,
	 * because it is saved in the instance state.
	 */
	public boolean multiEnterAnimationShowed;
	/**
	 * Drawable behind the scanning line; animateProgress drives its value and keeps its running
	 * AnimatorSet on the drawable itself.
	 */
	public ValueTagDrawable progressDrawable;
	/**
	 * Guards against starting a second upload or quarantine request while one is running; the hide
	 * and finish helpers clear it.
	 */
	public boolean uploadInProgress;
	/**
	 * Requests the camera on the first onUserVisible when no file was passed in, and is cleared
	 * afterwards so the camera opens once.
	 */
	public boolean scanOnStart;
	/**
	 * Localized base text for the processing label; setupViews sizes the label with three dots
	 * appended, so the animated text does not change its width.
	 */
	public String processingText;

	/**
	 * Receives a newly chosen or captured image and first resets every per-receipt field, so
	 * nothing from an earlier receipt leaks into the new one.
	 */
	public ImagePicker.OnFileSavedListener _cameraCallback = new ImagePicker.OnFileSavedListener() {
		@Override
		public void onFileSaved(File file) {
			fileWasSent = false;
			fileInPending = false;
			pointsReceived = false;
			showErrorInfo = false;
			lastError = null;
			selectedCompanies.clear();
			uploadedReceipt = null;
			panicReceipt = null;
			summaryReceipt = null;
			expectedCompanyInfoShowed = false;
			multiEnterAnimationShowed = false;
			panicMode = false;

			// Images smaller than the minimum are rejected at once; the upload itself is not
			// started here, because onResume and onUserVisible start it once receiptFile is set
			// and fileWasSent is false.
			if (hasMinimumImageSize(file)) {
				receiptFile = file;
				loadPreviewImage();
			} else {
				receiptFile = null;
				String errorMessage = getString(R.string.window_add_company_receipt_image_is_to_small_error_format, "");
				showError(errorMessage);
				showErrorButtons(false);
			}
		}
	};


	/**
	 * Configures the action bar with a back button and the screen title before any view exists;
	 * the result is stored in layoutFlags.
	 */
	public AddReceiptWindow() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		MyActionBar.LeftButtonAction leftButton = MyActionBar.LeftButtonAction.BACK;
		ActionBarConfig.Style settings = builder.style;
		settings.type = leftButton;
		settings.titleResId = R.string.window_add_company_receipt_title;
		layoutFlags = builder.build();
	}

	/**
	 * Stops the scanning animation and hides the image frame and spinner, clearing
	 * uploadInProgress so a later upload or retry may start.
	 */
	public static void hideUploadProgress(AddReceiptWindow window) {
		window.uploadInProgress = false;
		window.horizontalLine1.clearAnimation();
		window.horizontalLine1.setVisibility(View.GONE);
		window.imageFrameView.setVisibility(View.GONE);
		window.hideLoading();
	}

	/**
	 * Replaces whatever panel is visible with the connection-lost container.
	 */
	public static void showConnectionLost(AddReceiptWindow window) {
		window.hideAllContainers();
		window.connectionLostContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the in-progress flag and the spinner but leaves the scanning views alone;
	 * hideUploadProgress also removes those.
	 */
	public static void finishUpload(AddReceiptWindow window) {
		window.uploadInProgress = false;
		window.hideLoading();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_add_company_receipt;
	}

	@Override
	public void bindViews(View view, Bundle savedInstanceState) {
	}

	/**
	 * Binds the views, installs the listeners, applies the arguments and then the saved state, and
	 * finally chooses the first panel; the saved state is read after the arguments, so restored
	 * values win.
	 */
	@Override
	public void setupViews(View view, Bundle savedInstanceState) {
		newReceiptButton = (Button) view.findViewById(R.id.addReceiptNewButton);
		addToBudgetButton = (Button) view.findViewById(R.id.addReceiptAddToBudgetButton);
		_progressBar = view.findViewById(R.id.windowProgressBar);
		tryAgainButton = view.findViewById(R.id.addReceiptTryAgainButton);
		endButton = view.findViewById(R.id.addReceiptEndButton);
		cancelButton = view.findViewById(R.id.addReceiptCancelButton);
		panicButton = (Button) view.findViewById(R.id.addReceiptPanicButton);
		errorPanicButton = (Button) view.findViewById(R.id.addReceiptErrorPanicButton);
		panicSendButton = view.findViewById(R.id.addReceiptPanicSendButton);
		panicCancelButton = view.findViewById(R.id.addReceiptPanicCancelButton);
		panicRulesCheckBox = (CheckBox) view.findViewById(R.id.addReceiptPanicRulesCheckBox);
		panicRulesTextView = (TextView) view.findViewById(R.id.addReceiptPanicRulesTextView);
		toBudgetErrorButton = (Button) view.findViewById(R.id.addReceiptToBudgetErrorButton);
		connectionLostContainer = view.findViewById(R.id.connectionLostContainer);
		singleQuestionContainer = view.findViewById(R.id.singleQuestionContainer);
		multiQuestionContainer = view.findViewById(R.id.multiQuestionContainer);
		uploadErrorContainer = view.findViewById(R.id.uploadErrorContainer);
		uploadInfoContainer = view.findViewById(R.id.uploadInfoContainer);
		pendingContainer = view.findViewById(R.id.pendingContainer);
		successContainer = view.findViewById(R.id.successContainer);
		errorPanicButtonContainer = view.findViewById(R.id.errorPanicButtonContainer);
		panicRulesButtonsContainer = view.findViewById(R.id.panicRulesButtonsContainer);
		panicRulesContainer = view.findViewById(R.id.panicRulesContainer);
		receiveSinglePointsButton = (Button) view.findViewById(R.id.addReceiptReceiveSinglePointsButton);
		singleSkipButton = view.findViewById(R.id.addReceiptSingleSkipButton);
		errorButtonsContainer = view.findViewById(R.id.errorButtonsContainer);
		infoIconContainer = view.findViewById(R.id.addReceiptInfoIconContainer);
		errorInfoHeaderView = (TextView) view.findViewById(R.id.errorInfoHeaderView);
		errorInfoView = (TextView) view.findViewById(R.id.errorInfoView);
		singleCompanyValueView = (TextView) view.findViewById(R.id.addReceiptSingleCompanyValueView);
		singleCompanyInfo1View = (TextView) view.findViewById(R.id.addReceiptSingleCompanyInfo1View);
		singleCompanyInfo2View = (TextView) view.findViewById(R.id.addReceiptSingleCompanyInfo2View);

		imageBoxView = (ImageBoxView) view.findViewById(R.id.imageView);
		imageFrameView = view.findViewById(R.id.imageFrameView);
		horizontalLine1 = view.findViewById(R.id.horizontalLine1);
		particleView = view.findViewById(R.id.particleView);
		processingTextInfo = (TextView) view.findViewById(R.id.addReceiptProcessingTextInfo);
		imageGridLinesView = view.findViewById(R.id.imageGridLinesView);
		extraGridValueView = (TextView) view.findViewById(R.id.extraGridValueView);
		companiesListContainer = view.findViewById(R.id.companiesListContainer);
		companiesContainer = (LinearLayout) view.findViewById(R.id.companiesContainer);
		companyInfoFrame = (LinearLayout) view.findViewById(R.id.companyInfoFrame);
		companyInfoContainer = (LinearLayout) view.findViewById(R.id.companyInfoContainer);
		multipleSuccessButtonsContainer = view.findViewById(R.id.multipleSuccessButtonsContainer);
		multiCompanyValueView = (TextView) view.findViewById(R.id.multiCompanyValueView);
		multiCompanyInfo1View = (TextView) view.findViewById(R.id.multiCompanyInfo1View);
		multiCompanyInfo2View = (TextView) view.findViewById(R.id.multiCompanyInfo2View);
		multiCompanyLogoContainer = view.findViewById(R.id.multiCompanyLogoContainer);
		multiCompanyLogoView = (ImageView) view.findViewById(R.id.multiCompanyLogoView);
		multiCompanyErrorView = view.findViewById(R.id.multiCompanyErrorView);
		multiIconInfoView = view.findViewById(R.id.multiIconInfoView);
		companiesInfo1View = (TextView) view.findViewById(R.id.companiesInfo1View);
		companiesInfo2View = (TextView) view.findViewById(R.id.companiesInfo2View);
		companiesInfo3View = (TextView) view.findViewById(R.id.companiesInfo3View);
		multiConfirmButton = (TextView) view.findViewById(R.id.addReceiptMultiConfirmButton);
		multiSkipButton = view.findViewById(R.id.addReceiptMultiSkipButton);

		companyLogoContainer = view.findViewById(R.id.companyLogoContainer);
		errorIconView = view.findViewById(R.id.errorIconView);
		successIconView = view.findViewById(R.id.successIconView);
		companyLogoView = (ImageView) view.findViewById(R.id.companyLogoView);
		successInfo1View = (TextView) view.findViewById(R.id.addReceiptSuccessInfo1View);
		successInfo2View = (TextView) view.findViewById(R.id.addReceiptSuccessInfo2View);
		singleRulesContainer = view.findViewById(R.id.singleRulesContainer);
		singleRulesInfoView = (TextView) view.findViewById(R.id.singleRulesInfoView);
		singleRulesCheckBox = (CheckBox) view.findViewById(R.id.singleRulesCheckBox);
		singleRulesButton = view.findViewById(R.id.singleRulesButton);
		singlePolicyButton = view.findViewById(R.id.singlePolicyButton);
		multiRulesContainer = view.findViewById(R.id.multiRulesContainer);
		multiRulesInfoView = (TextView) view.findViewById(R.id.multiRulesInfoView);
		multiRulesCheckBox = (CheckBox) view.findViewById(R.id.multiRulesCheckBox);
		multiRulesButton = view.findViewById(R.id.multiRulesButton);
		multiPolicyButton = view.findViewById(R.id.multiPolicyButton);
		singleJoinFormContainer = view.findViewById(R.id.singleJoinFormContainer);
		singleJoinFormConfirmButton = view.findViewById(R.id.singleJoinFormConfirmButton);
		multiJoinFormContainer = view.findViewById(R.id.multiJoinFormContainer);
		multiJoinFormConfirmButton = view.findViewById(R.id.multiJoinFormConfirmButton);
		summaryContainer = (LinearLayout) view.findViewById(R.id.summaryContainer);
		addToBudgetInfoView = view.findViewById(R.id.addReceiptAddToBudgetInfoView);
		horizontalLine2 = view.findViewById(R.id.horizontalLine2);
		multiButtonsPaddingView = view.findViewById(R.id.multiButtonsPaddingView);
		multiButtonsGradientView = view.findViewById(R.id.multiButtonsGradientView);

		// The picker is attached to this fragment and reports new files through _cameraCallback;
		// onActivityResult and onRequestPermissionsResult forward to it.
		cameraHelper = new ImagePicker();
		cameraHelper.attach(getMainActivity(), this, _cameraCallback);

		Bundle arg = getArguments();

		if (arg != null) {
			receiptFile = (File) arg.getSerializable("file");
			// NaN is the default, so a missing location is later left out of the upload
			// parameters.
			longitude = arg.getDouble("longitude", Double.NaN);
			latitude = arg.getDouble("latitude", Double.NaN);
			company = Company.parse(arg.getString("jsonCompany"));
		}

		// When no file arrives with the arguments, the camera is opened on the first
		// onUserVisible.
		if (receiptFile == null)
			scanOnStart = true;

		infoIconContainer.setBackground(new PressCircleDrawable(0x33FFFFFF, true));

		if (savedInstanceState != null) {
			// The picker restores its own state, including the photo URI that onSaveInstanceState
			// stores as "cameraImageUri".
			cameraHelper.restoreState(savedInstanceState);

			receiptFile = (File) savedInstanceState.getSerializable("file");
			uploadedReceipt = (ReceiptWithBills) savedInstanceState.getSerializable("LARGE_DATA_uploadedReceipt");
			panicReceipt = (ReceiptWithBills) savedInstanceState.getSerializable("LARGE_DATA_panicReceipt");
			panicMode = savedInstanceState.getBoolean("isInPanicMode");
			fileWasSent = savedInstanceState.getBoolean("fileWasSend");
			fileInPending = savedInstanceState.getBoolean("fileInPending");
			pointsReceived = savedInstanceState.getBoolean("pointsReceived");
			showErrorInfo = savedInstanceState.getBoolean("showErrorInfo");
			lastError = savedInstanceState.getString("lastError");
			// The keys read here must match the ones written in onSaveInstanceState, including
			// "fileWasSend", or a restored screen would fall back to defaults.
			selectedCompanies = (HashMap<Long, Company>) savedInstanceState.getSerializable("LARGE_DATA_selectedCompanies");
			summaryReceipt = (ReceiptWithBills) savedInstanceState.getSerializable("LARGE_DATA_summary");
			expectedCompanyInfoShowed = savedInstanceState.getBoolean("expectedCompanyInfoShowed");
			multiEnterAnimationShowed = savedInstanceState.getBoolean("multiEnterAnimationShowed");
			scanOnStart = savedInstanceState.getBoolean("scanOnStart");
		}

		if (selectedCompanies == null)
			selectedCompanies = new HashMap<Long, Company>();

		// Measuring with three dots and fixing that width keeps the label from shifting when the
		// dots are added and removed during the upload.
		processingText = getString(R.string.window_add_company_receipt_processing);
		processingTextInfo.setText(processingText + "...");
		processingTextInfo.measure(0, 0);
		processingTextInfo.getLayoutParams().width = processingTextInfo.getMeasuredWidth();

		float density = getResources().getDisplayMetrics().density;
		// The drawable starts at 100 so the tag is full before animateProgress runs it down to 0.
		progressDrawable = new ValueTagDrawable(density);
		progressDrawable.totalWidth = DimensionUtils.dpToPx(30);
		progressDrawable.setValue(100.0f);

		Typeface progressTypeface = FontLoader.fromAsset(getMainActivity(), "roboto-light.ttf");
		progressDrawable.paint.setTypeface(progressTypeface);

		ViewCompat.setBackground(horizontalLine1, progressDrawable);
		ViewCompat.setBackground(imageGridLinesView, new TickRulerDrawable(density));

		newReceiptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Offers camera (id 1) and gallery (id 2); the chosen source reports back through
				// _cameraCallback.
				OverlayDialog picker = new OverlayDialog(getMainActivity());
				picker.setSourceView(view);
				picker.addItem(loadDrawable(R.drawable.ic_camera_cyan_32dp), 1, getString(R.string.camera));
				picker.addItem(loadDrawable(R.drawable.ic_gallery_cyan_32dp), 2, getString(R.string.gallery));
				picker.itemListener = new OverlayDialog.OnItemClickListener() {
					@Override
					public void onItemClick(int id) {
						switch (id) {
							case 1:
								cameraHelper.openCamera();
								break;
							case 2:
								cameraHelper.openGallery();
								break;
						}
					}
				};
				picker.show();
			}
		});

		loadPreviewImage();

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getMainActivity().popWindow();
			}
		});

		endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getMainActivity().popWindow();
			}
		});

		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The retry repeats whichever request failed: the quarantine move when in panic
				// mode with a receipt, otherwise the upload of the current file.
				if (panicMode && panicReceipt != null)
					moveReceiptToQuarantine(AddReceiptWindow.this, panicReceipt);
				else if (receiptFile != null)
					uploadReceipt(receiptFile);
			}
		});

		panicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both panic buttons switch to the rules panel only when the server returned a
				// quarantinable receipt.
				if (panicReceipt != null) {
					panicMode = true;
					showPanicMode();
				}
			}
		});

		errorPanicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (panicReceipt != null) {
					panicMode = true;
					showPanicMode();
				}
			}
		});

		panicSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (panicReceipt != null) {
					moveReceiptToQuarantine(AddReceiptWindow.this, panicReceipt);
				}
			}
		});

		panicCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getMainActivity().popWindow();
			}
		});

		// The info icon reopens the error panel with the extra upload information; the panic
		// button is shown only if a quarantinable receipt exists.
		infoIconContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAllContainers();
				errorButtonsContainer.setVisibility(View.VISIBLE);
				uploadInfoContainer.setVisibility(View.VISIBLE);
				errorPanicButtonContainer.setVisibility(View.GONE);
				panicButton.setVisibility(panicReceipt == null ? View.GONE : View.VISIBLE);
			}
		});

		toBudgetErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (receiptFile != null)
					openBudgetForm(AddReceiptWindow.this);
			}
		});

		int tintColor = ColorUtils.getColor(getMainActivity(), R.color.white);
		Drawable refreshIcon = ColorUtils.getTintedDrawable(getResources(), R.drawable.ic_refresh_black_24dp, tintColor);
		Drawable fileIcon = ColorUtils.getTintedDrawable(getResources(), R.drawable.ic_budget_black_24dp, tintColor);
		Drawable messageIcon = ColorUtils.getTintedDrawable(getResources(), R.drawable.ic_mail_black_24dp, tintColor);
		Drawable emptyIcon = ColorUtils.getTintedDrawable(getResources(), R.drawable.empty_drawable_24dp, tintColor);
		panicButton.setCompoundDrawablesWithIntrinsicBounds(messageIcon, null, emptyIcon, null);
		errorPanicButton.setCompoundDrawablesWithIntrinsicBounds(messageIcon, null, emptyIcon, null);
		toBudgetErrorButton.setCompoundDrawablesWithIntrinsicBounds(fileIcon, null, emptyIcon, null);
		addToBudgetButton.setCompoundDrawablesWithIntrinsicBounds(fileIcon, null, emptyIcon, null);
		newReceiptButton.setCompoundDrawablesWithIntrinsicBounds(refreshIcon, null, emptyIcon, null);

		String panicTitle = getString(R.string.window_add_company_receipt_do_not_panic);
		String panicInfo = getString(R.string.window_add_company_receipt_do_not_panic_info);
		// The title and the info share one text; the spans cover everything from the end of the
		// title onwards, the newline included, so only the second part is tinted and drawn at half
		// size. For a 10-character title, the spans run from index 10 to the end.
		String errorText = panicTitle + "\n" + panicInfo;
		int titleLength = panicTitle.length();
		int infoLength = errorText.length();
		SpannableString errorSpan = new SpannableString(errorText);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(tintColor);
		errorSpan.setSpan(colorSpan, titleLength, infoLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
		errorSpan.setSpan(sizeSpan, titleLength, infoLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		panicButton.setText(errorSpan);
		errorPanicButton.setText(errorSpan);

		String clickableText = getString(R.string.window_add_company_receipt_panic_mint_rules_word);
		panicRulesTextView.setText(R.string.window_add_company_receipt_panic_mint_rules);
		// Only the word from panic_mint_rules_word inside the longer text becomes a link that
		// opens the rules window.
		ClickableLinkSpan.setClickableText(panicRulesTextView, clickableText, tintColor, true, new ClickableLinkSpan.SpanClickAction() {
			@Override
			public void onSpanClicked() {
				getMainActivity().showWindow(new RulesFragment(), true);
			}
		});

		// Tapping the rest of the text toggles the checkbox, whose listener below enables the send
		// button.
		panicRulesTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean newState = !panicRulesCheckBox.isChecked();
				panicRulesCheckBox.setChecked(newState);
			}
		});

		panicRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The send button stays disabled, drawn at 0.4 alpha, until the rules are
				// accepted.
				panicSendButton.setEnabled(isChecked);
				panicSendButton.setAlpha(isChecked ? 1.0f : 0.4f);
			}
		});

		// Request code 1 marks a restored result carrying a "companyJoinResult" company; the
		// company that was joined becomes marked as joined and, if allowed, selected.
		int returnCode = getRestoredRequestCode();

		if (returnCode == 1) {
			Bundle result = getRestoredData();
			String jsonCompany = result.getString("companyJoinResult");
			Company joinedCompany = Company.parse(jsonCompany);

			if (joinedCompany != null && uploadedReceipt != null) {
				boolean found = false;

				// Only the first bill whose company has the joined id is updated; the loop stops
				// after it whether or not the company could be selected.
				for (int i = 0; i < uploadedReceipt.bills.size(); i++) {
					Company billCompany = uploadedReceipt.bills.get(i).company;

					if (billCompany == null)
						continue;

					if (billCompany.id == joinedCompany.id) {
						billCompany.setLoyaltyProgramFlag(true);
						// A bill company counts as the expected one when its id matches the
						// window's company, which affects isCompanySelectable.
						boolean isSelected = company != null && billCompany.id == company.id;

						if (isCompanySelectable(billCompany, isSelected)) {
							selectedCompanies.put(billCompany.id, billCompany);
							found = true;
						}

						break;
					}
				}

				// The window's own company object is updated too, because it may be a different
				// instance from the one on the bill; it is put only if the bill loop did not
				// already select it.
				if (company != null && company.id == joinedCompany.id) {
					company.setLoyaltyProgramFlag(true);

					if (!found && isCompanySelectable(company, true))
						selectedCompanies.put(company.id, company);
				}
			}
		}

		// Decides the first panel in priority order: panic mode, an existing upload result, a
		// failed send, a file that still needs its size checked, and finally the no-file error.
		hideAllContainers();

		if (panicMode && panicReceipt != null) {
			showPanicMode();
		} else if (uploadedReceipt != null) {
			showCompanies();
		} else if (fileWasSent) {
			showError(lastError);
			showErrorButtons(showErrorInfo);
		} else if (receiptFile != null) {
			// A file that passes the size check leaves every panel hidden here; the upload and its
			// scanning view start in onResume or onUserVisible.
			if (!hasMinimumImageSize(receiptFile)) {
				receiptFile = null;

				String errorMessage = getString(R.string.window_add_company_receipt_image_is_to_small_error_format, "");
				showError(errorMessage);
				showErrorButtons(false);
			}
		} else {
			String errorMessage = getString(R.string.window_add_company_receipt_select_file_error);
			showError(errorMessage);
			showErrorButtons(false);
		}
	}

	/**
	 * Starts the upload when the screen becomes visible, under the same conditions as onResume;
	 * uploadReceipt sets uploadInProgress first, so only the first of the two calls runs.
	 */
	@Override
	public void onUserVisible() {
		if (uploadedReceipt == null && receiptFile != null && !fileWasSent && !uploadInProgress)
			uploadReceipt(receiptFile);

		// scanOnStart is cleared after this call, so the camera opens once even if the screen
		// becomes visible again without a file.
		if (receiptFile == null && scanOnStart)
			cameraHelper.openCamera();

		scanOnStart = false;
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);

		// The picker may be null if setupViews has not run, hence the check.
		if (cameraHelper != null)
			cameraHelper.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (cameraHelper != null)
			cameraHelper.onRequestPermissionsResult(requestCode);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The particle view is only visible between onStart and onStop.
		particleView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();

		particleView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Also covers returning from the camera or gallery, when _cameraCallback has set a new
		// receiptFile and reset fileWasSent.
		if (uploadedReceipt == null && receiptFile != null && !fileWasSent && !uploadInProgress)
			uploadReceipt(receiptFile);
	}

	/**
	 * Writes the same keys that setupViews reads; any new per-receipt field needs an entry in both
	 * places.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (cameraHelper != null)
			outState.putParcelable("cameraImageUri", cameraHelper.photoUri);

		outState.putSerializable("file", receiptFile);
		outState.putSerializable("LARGE_DATA_uploadedReceipt", uploadedReceipt);
		outState.putSerializable("LARGE_DATA_panicReceipt", panicReceipt);
		outState.putBoolean("isInPanicMode", panicMode);
		outState.putBoolean("fileWasSend", fileWasSent);
		outState.putBoolean("fileInPending", fileInPending);
		outState.putBoolean("pointsReceived", pointsReceived);
		outState.putBoolean("showErrorInfo", showErrorInfo);
		outState.putString("lastError", lastError);
		outState.putSerializable("LARGE_DATA_selectedCompanies", selectedCompanies);
		outState.putSerializable("LARGE_DATA_summary", summaryReceipt);
		outState.putBoolean("expectedCompanyInfoShowed", expectedCompanyInfoShowed);
		outState.putBoolean("multiEnterAnimationShowed", multiEnterAnimationShowed);
		outState.putBoolean("scanOnStart", scanOnStart);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Hides every panel, the scanning frame and the spinner, so the caller can show one panel on a
	 * clean screen; the multi-company header and rules views are left as they are.
	 */
	public final void hideAllContainers() {
		horizontalLine1.setVisibility(View.GONE);
		imageFrameView.setVisibility(View.GONE);
		_progressBar.setVisibility(View.GONE);
		connectionLostContainer.setVisibility(View.GONE);
		singleQuestionContainer.setVisibility(View.GONE);
		successContainer.setVisibility(View.GONE);
		uploadErrorContainer.setVisibility(View.GONE);
		errorButtonsContainer.setVisibility(View.GONE);
		panicRulesContainer.setVisibility(View.GONE);
		panicRulesButtonsContainer.setVisibility(View.GONE);
		uploadInfoContainer.setVisibility(View.GONE);
		pendingContainer.setVisibility(View.GONE);
		multiQuestionContainer.setVisibility(View.GONE);
	}

	/**
	 * Shows the final panel in one of three forms: a budget question when there are no bills but a
	 * file exists, a no-products error naming the company when there are neither bills nor a file,
	 * or one row per bill between separators.
	 */
	public final void showSummary(ReceiptWithBills receipt, Company singleCompany) {
		hideAllContainers();
		successContainer.setVisibility(View.VISIBLE);
		summaryContainer.removeAllViews();

		boolean showManualReceipt;

		if (receipt == null || receipt.bills.isEmpty()) {
			if (receiptFile != null) {
				summaryContainer.setVisibility(View.GONE);
				successIconView.setVisibility(View.VISIBLE);
				errorIconView.setVisibility(View.GONE);
				successInfo1View.setVisibility(View.VISIBLE);
				successInfo1View.setText(R.string.window_add_company_receipt_success_budget_question);
				successInfo2View.setVisibility(View.GONE);
				successInfo2View.setText(null);
				showManualReceipt = false;
			} else {
				summaryContainer.setVisibility(View.GONE);
				successIconView.setVisibility(View.GONE);
				errorIconView.setVisibility(View.VISIBLE);

				String companyName = "";

				if (singleCompany != null)
					companyName = singleCompany.name;

				String errorTitle = getString(R.string.window_add_company_receipt_error_no_products1);
				String errorInfo = getString(R.string.window_add_company_receipt_error_no_products2);
				errorInfo = errorInfo + " " + companyName;

				successInfo1View.setVisibility(View.VISIBLE);
				successInfo1View.setText(errorTitle);
				successInfo2View.setVisibility(View.VISIBLE);
				successInfo2View.setText(errorInfo);
				showManualReceipt = true;
			}
		} else {
			summaryContainer.setVisibility(View.VISIBLE);
			successIconView.setVisibility(View.VISIBLE);
			errorIconView.setVisibility(View.GONE);
			successInfo1View.setVisibility(View.VISIBLE);
			successInfo1View.setText(R.string.window_add_company_receipt_summary);
			successInfo2View.setText(null);
			successInfo2View.setVisibility(View.GONE);

			ReceiptSummaryAdapter adapter = new ReceiptSummaryAdapter(getMainActivity(), receipt.bills);
			adapter.listener = new ReceiptSummaryAdapter.ReceiptListener() {
				@Override
				public void onReceiptSelected(Bill item) {
					ApiException e = item.getError();

					if (e != null) {
						// One specific error code gets a dialog with no title; every other error
						// is titled with the generic error name.
						String errorTitle = e.code != 1049124 ? getString(R.string.error_name) : null;
						DimensionUtils.showMessageDialog(getMainActivity(), errorTitle, e.getMessage()).setCancelable(true);
					}
				}
			};

			// A separator is added before the first row and after each row, so n bills give 2n + 1
			// children.
			summaryContainer.addView(createSeparator(getMainActivity()));

			for (int i = 0; i < receipt.bills.size(); i++) {
				View row = adapter.getView(i, null, summaryContainer);
				summaryContainer.addView(row);
				summaryContainer.addView(createSeparator(getMainActivity()));
			}

			showManualReceipt = true;
		}

		// The budget button is hidden only when no bill links to a receipt and there is no file;
		// otherwise the info line shows only in the error and bill-list cases.
		Bill manualBill = findLinkedReceiptItem(receipt);

		if (manualBill == null && receiptFile == null) {
			addToBudgetInfoView.setVisibility(View.INVISIBLE);
			addToBudgetButton.setVisibility(View.GONE);
			addToBudgetButton.setOnClickListener(null);
		} else {
			addToBudgetInfoView.setVisibility(showManualReceipt ? View.VISIBLE : View.GONE);
			addToBudgetButton.setVisibility(View.VISIBLE);
			addToBudgetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openBudgetForm(AddReceiptWindow.this);
				}
			});
		}
	}

	/**
	 * Returns the first bill whose receipt reference has a non-zero id, treating a missing
	 * reference as 0; a null receipt or no such bill gives null.
	 */
	public final Bill findLinkedReceiptItem(ReceiptWithBills receipt) {
		if (receipt != null) {
			for (Bill i : receipt.bills) {
				ReferenceId reference = i.receipt;
				long referenceId = reference != null ? reference.referenceId : 0L;

				if (referenceId != 0L)
					return i;
			}
		}

		return null;
	}

	/**
	 * Opens the budget form with the location and either the linked bill plus the file or the file
	 * alone, based on summaryReceipt rather than on the receipt that was uploaded.
	 */
	public static void openBudgetForm(AddReceiptWindow window) {
		Bill manualBill = window.findLinkedReceiptItem(window.summaryReceipt);
		AddReceiptFragment budgetWindow = new AddReceiptFragment();

		Bundle bundle = new Bundle();
		bundle.putDouble("longitude", window.longitude);
		bundle.putDouble("latitude", window.latitude);

		if (manualBill != null) {
			bundle.putSerializable("receiptBill", manualBill);
			bundle.putSerializable("receiptFile", window.receiptFile);
		} else {
			bundle.putSerializable("file", window.receiptFile);
		}

		budgetWindow.setArguments(bundle);

		// The back stack is popped to depth 1 only if the new window was actually shown.
		if (window.getMainActivity().showWindow(budgetWindow, true))
			window.getMainActivity().popWindowsTo(1, true, true);
	}

	/**
	 * Decodes the receipt for the preview, scaling it down to 240dp wide while keeping the aspect
	 * ratio. For example, a 1200×1600 image on a screen where 240dp is 480 px gives a ratio of
	 * 1.333 and a height of 640. Any failure, including a null receiptFile or a file that cannot
	 * be decoded, ends in the outer catch, and the view then gets a null bitmap.
	 */
	public final void loadPreviewImage() {
		if (imageBoxView != null) {
			Bitmap bitmap = null;

			try {
				int previewWidth = DimensionUtils.dpToPx(240);
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap decoded = BitmapFactory.decodeFile(receiptFile.getAbsolutePath(), options);

				if (decoded.getWidth() > previewWidth) {
					double ratio = decoded.getHeight() / (double) decoded.getWidth();
					int resizedHeight = (int) ((double) previewWidth * ratio);
					Bitmap scaledBitmap = null;

					try {
						scaledBitmap = Bitmap.createScaledBitmap(decoded, previewWidth, resizedHeight, true);
					} catch (Throwable t) {
					}

					// The full-size bitmap is freed only when the scaled one is a different
					// object, so the bitmap that is kept is never recycled.
					if (scaledBitmap != decoded)
						decoded.recycle();

					decoded = scaledBitmap;
				}

				// fall back to an empty 1x1 bitmap when scaling failed
				bitmap = decoded == null ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) : decoded;
			} catch (Throwable t) {
				t.printStackTrace();
			}

			imageBoxView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Reads only the image bounds, without allocating pixels, and requires both sides to be at
	 * least 250 px; a 300×200 image fails, and a file that cannot be decoded does not give valid
	 * bounds and fails too.
	 */
	public final boolean hasMinimumImageSize(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		file.length();

		return options.outWidth >= 250 && options.outHeight >= 250;
	}

	/**
	 * Marks the upload as in progress, shows either the scanning animation over the preview or a
	 * plain spinner when there is no preview drawable, then sends the file with the optional
	 * location and company id.
	 */
	public final void uploadReceipt(File file) {
		uploadInProgress = true;
		hideAllContainers();
		long companyId = company != null ? company.id : 0L;
		boolean hasImage = imageBoxView != null && imageBoxView.getDrawable() != null;

		if (hasImage) {
			extraGridValueView.setText("");
			extraGridValueView.setSelected(true);
			processingTextInfo.setText(processingText);
			// An alpha animation from 1 to 1 changes nothing on screen; it repeats every 500 ms so
			// that DotsAnimationListener gets repeat callbacks.
			AlphaAnimation dotAnimation = new AlphaAnimation(1.0f, 1.0f);
			dotAnimation.setDuration(500);
			dotAnimation.setRepeatCount(Animation.INFINITE);
			dotAnimation.setAnimationListener(new DotsAnimationListener(this));
			processingTextInfo.startAnimation(dotAnimation);

			processingTextInfo.setOnClickListener(new VisibilityToggleListener(this));

			imageGridLinesView.setAlpha(1.0f);
			horizontalLine1.setAlpha(1.0f);
			// The preview starts tilted to -2 degrees on X and rotatePreview eases it to +2 over
			// two seconds.
			imageBoxView.setRotationX(-2.0f);
			rotatePreview(2.0f);
			int widthSpec = View.MeasureSpec.makeMeasureSpec(DimensionUtils.dpToPx(240), View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			imageBoxView.measure(widthSpec, heightSpec);
			int imageHeight = imageBoxView.getMeasuredHeight();
			int screenHeight = getMainActivity().screenInfo.height;
			// The sweep is centred on the middle of the screen minus 18dp and half the label
			// height. With a screen 1920 px high, 18dp at 36 px and a 40 px label, centeredY is
			// 904; a 640 px image makes the line sweep from 584 to 1224 px and back.
			int centeredY = screenHeight / 2 - DimensionUtils.dpToPx(18) - processingTextInfo.getMeasuredHeight() / 2;

			// A preview that measures 100dp or less would give an almost still line, so the sweep
			// uses 80% of the screen height instead.
			if (imageHeight <= DimensionUtils.dpToPx(100))
				imageHeight = (int) (screenHeight * 0.8f);

			TranslateAnimation translate = new TranslateAnimation(0, 0, centeredY - imageHeight / 2, centeredY + imageHeight / 2);
			translate.setDuration(2_000);
			translate.setInterpolator(new LinearInterpolator());
			translate.setRepeatCount(Animation.INFINITE);
			translate.setRepeatMode(Animation.REVERSE);

			translate.setAnimationListener(new PulseAnimationListener(this));

			horizontalLine1.setY(0);
			horizontalLine1.setVisibility(View.VISIBLE);
			horizontalLine1.startAnimation(translate);

			// The progress tag counts down from 100 to 0 over the first two seconds of the sweep.
			animateProgress(100, 0);

			imageFrameView.setVisibility(View.VISIBLE);
		} else {
			showLoading();
		}

		ApiClient client = getMainActivity().requestQueue;
		double longitude = this.longitude;
		double latitude = this.latitude;
		HashMap<String, String> parameters = new HashMap<String, String>();

		// The location is sent only when both coordinates are known; NaN comes from missing
		// arguments.
		if (!Double.isNaN(longitude) && !Double.isNaN(latitude))
			MapUtils.putDoubles(longitude, parameters, "longitude", latitude, "latitude");

		// A company id of 0 stands for no expected company and is left out of the request.
		if (companyId != 0L)
			parameters.put("companyId", String.valueOf(companyId));

		ApiRequest request = new ApiRequest("Company/Shop/Receipt/upload", parameters, null, file);
		client.executeAsync(request, new ReceiptUploadCallback(this, this));
	}

	/**
	 * Converts a server error code into lastError and showErrorInfo and returns true; unknown
	 * codes return false and change nothing, so the caller must handle them. Cases match the value
	 * after EnumTables.toZeroBased, not the raw code.
	 */
	public final boolean handleErrorCode(int errorCode) {
		String companyName = company != null ? company.name : "";
		String message;

		switch (EnumTables.toZeroBased(errorCode)) {
			// Without a company name the generic no-transactions text is used; otherwise the name
			// is put into the company-does-not-exist message.
			case 22:
			case 232:
				message = TextUtils.isEmpty(companyName)
						? getString(R.string.error_no_transactions)
						: getString(R.string.error_company_doesnt_exist_format, companyName);
				break;
			// Codes that share a message get a numbered suffix such as "(1)" or "(2)", so the
			// cases can be told apart on screen.
			case 53:
				message = getString(R.string.error_printer_not_exist) + "(2)";
				break;
			case 193:
				message = getString(R.string.error_printer_not_exist) + "(1)";
				break;
			case 209:
				message = getString(R.string.error_receipt_is_not_valid) + "(1)";
				break;
			case 210:
				message = getString(R.string.error_receipt_is_not_valid) + "(2)";
				break;
			case 212:
				message = getString(R.string.error_receipt_is_not_valid) + "(3)";
				break;
			case 195:
				message = getString(R.string.error_receipt_is_not_valid) + "(4)";
				break;
			case 213:
				message = getString(R.string.error_incorrect_value);
				break;
			case 196:
				message = getString(R.string.error_receipt_scanner_disabled);
				break;
			// An already scanned receipt shows its message without the info icon, and returns
			// directly because it sets showErrorInfo to false.
			case 197:
				lastError = getString(R.string.error_receipt_already_scanned);
				showErrorInfo = false;
				return true;
			case 198:
				message = getString(R.string.error_receipt_is_too_old);
				break;
			default:
				return false;
		}

		lastError = message;
		showErrorInfo = true;
		return true;
	}

	/**
	 * Sets the message text and hides the view when it is null or empty; showErrorButtons may
	 * later override the visibility.
	 */
	public final void showError(String errorMessage) {
		errorInfoView.setText(errorMessage);

		int visibility = TextUtils.isEmpty(errorMessage) ? View.GONE : View.VISIBLE;
		errorInfoView.setVisibility(visibility);
	}

	/**
	 * Shows the error panel and configures it; the budget button appears only when a file exists,
	 * and a quarantinable receipt swaps the error text for the panic button container and its
	 * header.
	 */
	public final void showErrorButtons(boolean showInfo) {
		hideAllContainers();
		uploadErrorContainer.setVisibility(View.VISIBLE);
		errorButtonsContainer.setVisibility(View.VISIBLE);
		infoIconContainer.setVisibility(showInfo ? View.VISIBLE : View.GONE);
		toBudgetErrorButton.setVisibility(receiptFile == null ? View.GONE : View.VISIBLE);

		boolean hasPanic = panicReceipt != null;
		panicButton.setVisibility(View.GONE);
		errorPanicButtonContainer.setVisibility(hasPanic ? View.VISIBLE : View.GONE);
		errorInfoView.setVisibility(hasPanic ? View.GONE : View.VISIBLE);
		errorInfoHeaderView.setText(hasPanic ? R.string.window_add_company_receipt_do_not_panic_info1 : R.string.window_add_company_receipt_error_points_not_granted);
	}

	/**
	 * Pending uses the error buttons container but hides the panic button, so the user can only
	 * close or retry.
	 */
	public final void showPendingState() {
		hideAllContainers();
		errorButtonsContainer.setVisibility(View.VISIBLE);
		pendingContainer.setVisibility(View.VISIBLE);
		panicButton.setVisibility(View.GONE);
	}

	/**
	 * The send button state is copied from the checkbox, so a box ticked earlier keeps the button
	 * enabled when the panel is reopened.
	 */
	public final void showPanicMode() {
		hideAllContainers();
		panicRulesContainer.setVisibility(View.VISIBLE);
		panicRulesButtonsContainer.setVisibility(View.VISIBLE);
		boolean enabled = panicRulesCheckBox.isChecked();
		panicSendButton.setEnabled(enabled);
		panicSendButton.setAlpha(enabled ? 1.0f : 0.4f);
	}

	/**
	 * Shows the spinner alone, because every other panel is hidden first.
	 */
	public final void showLoading() {
		hideAllContainers();
		_progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the spinner is hidden; whichever panel is set next decides what stays on screen.
	 */
	public final void hideLoading() {
		_progressBar.setVisibility(View.GONE);
	}

	/**
	 * Chooses the panel for an uploaded receipt: pending, then summary when points were already
	 * granted, otherwise the bill count and whether the expected company is on the receipt. It
	 * requires uploadedReceipt to be non-null on that last path.
	 */
	public final void showCompanies() {
		if (fileInPending)
			showPendingState();
		else if (pointsReceived)
			showSummary(summaryReceipt, company);
		else {
			boolean hasCompany = false;

			if (company != null) {
				for (int i = 0; i < uploadedReceipt.bills.size(); i++) {
					Company inList = uploadedReceipt.bills.get(i).company;

					if (inList == null)
						continue;

					if (inList.id == company.id) {
						hasCompany = true;
						break;
					}
				}
			}

			int size = uploadedReceipt.bills.size();

			// For example, two bills always go to the multi view; one bill from another company
			// goes there too so that it is listed; one bill from the expected company goes to the
			// single view; no bills with an expected company give the quarantine variant of the
			// single view; no bills and no company give the empty summary.
			if (size > 1 || (size == 1 && !hasCompany)) {
				showMultipleCompanies(uploadedReceipt, company);
			} else if (size == 1) {
				showSingleCompany(uploadedReceipt, uploadedReceipt.bills.get(0), company);
			} else if (company != null) {
				showSingleCompany(uploadedReceipt, null, company);
			} else {
				showSummary(null, company);
			}
		}
	}

	/**
	 * Both confirm buttons use the same rule, with disabled drawn at 0.4 alpha, and must be
	 * refreshed after any change to selectedCompanies.
	 */
	public final void updateConfirmButtonState() {
		boolean enabled = allCompaniesSelectable();
		multiConfirmButton.setEnabled(enabled);
		multiConfirmButton.setAlpha(enabled ? 1.0f : 0.4f);
	}

	public final void updateSingleConfirmState() {
		boolean enabled = allCompaniesSelectable();
		receiveSinglePointsButton.setEnabled(enabled);
		receiveSinglePointsButton.setAlpha(enabled ? 1.0f : 0.4f);
	}

	/**
	 * False when nothing is selected or when any selected company still reports
	 * isLoyaltyProgramAvailable; true only if every selected company has no available program.
	 */
	public final boolean allCompaniesSelectable() {
		if (selectedCompanies.isEmpty())
			return false;

		for (Map.Entry<Long, Company> entry : selectedCompanies.entrySet()) {
			Company company = entry.getValue();
			boolean available = company.isLoyaltyProgramAvailable();

			if (available)
				return false;
		}

		return true;
	}

	/**
	 * Fills the single-company panel; with a bill the button confirms the selected companies, and
	 * without one it sends the receipt to quarantine and the text explains that path instead of
	 * showing points.
	 */
	public final void showSingleCompany(final ReceiptWithBills receipt, final Bill bill, final Company company) {
		hideAllContainers();
		singleQuestionContainer.setVisibility(View.VISIBLE);
		receiveSinglePointsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (bill != null)
					confirmCompanies(AddReceiptWindow.this, receipt, new ArrayList<Company>(selectedCompanies.values()));
				else
					moveReceiptToQuarantine(AddReceiptWindow.this, receipt);
			}
		});
		int confirmStringId = bill == null ? R.string.window_add_company_receipt_verify : R.string.window_add_company_receipt_receive_points;
		receiveSinglePointsButton.setText(confirmStringId);
		companyLogoContainer.setVisibility(View.VISIBLE);
		// The expected company is preferred for display; the bill's company is used only when
		// there is none.
		Company displayCompany = company != null ? company : (bill != null ? bill.company : null);

		if (displayCompany != null) {
			String logoUrl = displayCompany.logo.url;

			// With a logo URL the image loads with an empty placeholder and the company's
			// placeholder on error; without one the placeholder is set directly.
			if (!TextUtils.isEmpty(logoUrl)) {
				RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(logoUrl);
				request.fit();
				request.placeholder(R.drawable.empty_drawable);
				request.error(displayCompany.logoPlaceholder);
				request.into(companyLogoView, null);
			} else {
				companyLogoView.setImageResource(displayCompany.logoPlaceholder);
			}

			if (bill != null) {
				// The points count goes through pluralForm and then toZeroBased; results 1 and 2
				// choose their own texts and anything else uses the general form.
				int pointsRule = EnumTables.toZeroBased(DimensionUtils.pluralForm(bill.getSummaryCount()));
				String info1;

				switch (pointsRule) {
					case 1:
						info1 = getString(R.string.window_add_company_receipt_single_question_info1_one);
						break;
					case 2:
						info1 = getString(R.string.window_add_company_receipt_single_question_info1_two_four);
						break;
					default:
						info1 = getString(R.string.window_add_company_receipt_single_question_info1_other);
						break;
				}

				singleCompanyInfo1View.setVisibility(View.VISIBLE);
				singleCompanyInfo1View.setText(info1);
				String info2 = getString(R.string.window_add_company_receipt_single_question_info2);
				info2 = info2 + " " + displayCompany.name;
				singleCompanyInfo2View.setVisibility(View.VISIBLE);
				singleCompanyInfo2View.setText(info2);
				// Builds "+ " followed by the formatted count and the short points unit, then
				// passes it through fromHtml.
				StringBuilder builder = new StringBuilder();
				builder.append("+ ");
				NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), bill.getSummaryCount(), builder, "");
				String points = builder.append(getString(R.string.points_short)).toString();
				singleCompanyValueView.setVisibility(View.VISIBLE);
				singleCompanyValueView.setText(DimensionUtils.fromHtml(points));
			} else {
				singleCompanyValueView.setVisibility(View.GONE);
				singleCompanyInfo1View.setVisibility(View.VISIBLE);
				singleCompanyInfo1View.setText(getString(R.string.window_add_company_receipt_single_quarantine));
				singleCompanyInfo2View.setVisibility(View.VISIBLE);
				singleCompanyInfo2View.setText(getString(R.string.window_add_company_receipt_single_quarantine_info));
			}
		} else {
			singleCompanyInfo1View.setVisibility(View.GONE);
			singleCompanyInfo2View.setVisibility(View.GONE);
			singleCompanyValueView.setVisibility(View.GONE);
		}

		// Rules, policy and selection follow the bill's company when there is a bill, and the
		// expected company otherwise.
		final Company ruleCompany = bill != null ? bill.company : company;
		boolean hasRules = ruleCompany != null && ruleCompany.hasCustomRules;
		boolean hasPolicy = ruleCompany != null && ruleCompany.hasCustomPrivacyPolicy;
		boolean hasTransactions = ruleCompany != null && (ruleCompany.hasTransactions || ruleCompany.isLoyaltyProgramJoined());

		// Companies with transactions or a joined program need no consent; listeners are removed
		// before the box is forced to checked, so no listener fires and the panel shows nothing to
		// accept.
		if (hasTransactions) {
			singleRulesContainer.setVisibility(View.GONE);
			singleRulesInfoView.setText(null);
			singleRulesButton.setOnClickListener(null);
			singlePolicyButton.setOnClickListener(null);
			singleRulesCheckBox.setOnCheckedChangeListener(null);
			singleRulesCheckBox.setEnabled(false);
			singleRulesCheckBox.setChecked(true);
		} else {
			// No rules and no policy means consent is implied, so the container is hidden and the
			// box is checked and locked.
			if (!hasRules && !hasPolicy) {
				singleRulesContainer.setVisibility(View.GONE);
				singleRulesInfoView.setText(null);
				singleRulesCheckBox.setEnabled(false);
				singleRulesCheckBox.setChecked(true);
			} else {
				// With rules or a policy the user must tick the box; the info text names the
				// policy only when one exists.
				singleRulesContainer.setVisibility(View.VISIBLE);
				singleRulesCheckBox.setEnabled(true);
				singleRulesCheckBox.setChecked(false);
				int infoId = hasPolicy ? R.string.window_add_company_receipt_rules_and_policy_info : R.string.window_add_company_receipt_rules_info;
				singleRulesInfoView.setText(getString(infoId));
				singleRulesInfoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						boolean checked = singleRulesCheckBox.isChecked();
						singleRulesCheckBox.setChecked(!checked);
					}
				});
			}

			if (hasRules) {
				singleRulesButton.setVisibility(View.VISIBLE);
				singleRulesButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadRulesDialog(AddReceiptWindow.this, ruleCompany);
					}
				});
			} else {
				singleRulesButton.setVisibility(View.GONE);
				singleRulesButton.setOnClickListener(null);
			}

			if (hasPolicy) {
				singlePolicyButton.setVisibility(View.VISIBLE);
				singlePolicyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadPrivacyPolicy(AddReceiptWindow.this, ruleCompany);
					}
				});
			} else {
				singlePolicyButton.setVisibility(View.GONE);
				singlePolicyButton.setOnClickListener(null);
			}

			// Ticking or unticking adds or removes the rule company by id and then refreshes the
			// confirm button.
			singleRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (ruleCompany != null) {
						if (isChecked)
							selectedCompanies.put(ruleCompany.id, ruleCompany);
						else
							selectedCompanies.remove(ruleCompany.id);
					}

					updateSingleConfirmState();
				}
			});
		}

		// The join form is offered only while the company reports an available loyalty program.
		boolean isLoyaltyAvailable = ruleCompany != null && ruleCompany.isLoyaltyProgramAvailable();

		if (isLoyaltyAvailable) {
			singleJoinFormContainer.setVisibility(View.VISIBLE);
			singleJoinFormConfirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openCompanyJoinForm(AddReceiptWindow.this, ruleCompany);
				}
			});
		} else {
			singleJoinFormContainer.setVisibility(View.GONE);
		}

		// Skipping shows the empty summary with the rule company's name and claims nothing.
		singleSkipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSummary(null, ruleCompany);
			}
		});

		// Sets the initial button state from whatever selectedCompanies already holds, such as a
		// company restored after joining.
		updateSingleConfirmState();
	}

	/**
	 * Splits the bills into the expected company's bill, which fills the header with points, logo
	 * and rules, and the rest, which become selectable rows. It then sizes the header frame to the
	 * space the list leaves on screen and animates it in once per receipt.
	 */
	private void showMultipleCompanies(ReceiptWithBills receipt, Company singleCompany) {
		hideAllContainers();
		multiQuestionContainer.setVisibility(View.VISIBLE);
		companiesContainer.removeAllViews();
		ReceiptBillAdapter adapter = new ReceiptBillAdapter(getMainActivity(), receipt.bills, selectedCompanies);
		adapter.listener = new CompanyListener(this);
		boolean hasLoyaltyProgramAvailable = false;
		boolean hasLoyaltyAlreadyJoinedProgram = false;
		Bill item = null;

		for (int i = 0; i < receipt.bills.size(); i++) {
			Company company = receipt.bills.get(i).company;

			// The expected company's bill is kept out of the list; every other bill adds a row and
			// a separator and records whether its company still needs joining or is already in.
			if (singleCompany != null && company != null && company.id == singleCompany.id) {
				item = receipt.bills.get(i);
			} else {
				if (company != null) {
					if (!company.hasTransactions && !company.isLoyaltyProgramJoined())
						hasLoyaltyProgramAvailable = true;
					else
						hasLoyaltyAlreadyJoinedProgram = true;
				}

				View row = adapter.getView(i, null, companiesContainer);
				companiesContainer.addView(row);
				companiesContainer.addView(createSeparator(getMainActivity()));
			}
		}

		// The header path applies only when the expected company is on the receipt, so
		// singleCompany and item.company are non-null here.
		if (item != null) {
			multiCompanyErrorView.setVisibility(View.GONE);
			multiIconInfoView.setVisibility(View.GONE);
			multiCompanyLogoContainer.setVisibility(View.VISIBLE);
			int pointsCount = item.getSummaryCount();
			StringBuilder builder = new StringBuilder("");
			NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), pointsCount, builder, "");
			String points = builder.append(getString(R.string.points_short)).append("").toString();
			multiCompanyValueView.setVisibility(View.VISIBLE);
			multiCompanyValueView.setText(DimensionUtils.fromHtml(points));
			multiCompanyValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_larger));
			int pointsRule = EnumTables.toZeroBased(DimensionUtils.pluralForm(pointsCount));
			int info1Id;

			switch (pointsRule) {
				case 1:
					info1Id = R.string.window_add_company_receipt_single_question_info1_one;
					break;
				case 2:
					info1Id = R.string.window_add_company_receipt_single_question_info1_two_four;
					break;
				default:
					info1Id = R.string.window_add_company_receipt_single_question_info1_other;
					break;
			}

			// The newlines are removed from the plural text so that it runs on into the company
			// sentence on one line.
			String info = "" + getString(info1Id).replace("\n", "") + ""
					+ getString(R.string.window_add_company_receipt_single_question_info2) + " " + singleCompany.name;
			multiCompanyInfo1View.setText(DimensionUtils.fromHtml(info));
			multiCompanyInfo1View.setVisibility(View.VISIBLE);
			multiCompanyInfo2View.setText(null);
			multiCompanyInfo2View.setVisibility(View.GONE);
			String logoUrl = singleCompany.logo.url;

			if (!TextUtils.isEmpty(logoUrl)) {
				RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(logoUrl);
				request.fit();
				request.placeholder(R.drawable.empty_drawable);
				request.error(singleCompany.logoPlaceholder);
				request.into(multiCompanyLogoView, null);
			} else {
				multiCompanyLogoView.setImageResource(singleCompany.logoPlaceholder);
			}

			Company singleBillCompany = item.company;
			boolean hasRules = singleBillCompany.hasCustomRules;
			boolean hasPolicy = singleBillCompany.hasCustomPrivacyPolicy;
			boolean hasTransactions = singleBillCompany.hasTransactions || singleBillCompany.isLoyaltyProgramJoined();

			// The same consent rules as the single panel apply, but the header's checkbox listener
			// is given the bill.
			if (hasTransactions) {
				hideRulesSection();
			} else {
				if (!hasRules && !hasPolicy) {
					multiRulesContainer.setVisibility(View.GONE);
					multiRulesInfoView.setText(null);
					multiRulesCheckBox.setEnabled(false);
					multiRulesCheckBox.setChecked(true);
				} else {
					multiRulesContainer.setVisibility(View.VISIBLE);
					multiRulesCheckBox.setEnabled(true);
					multiRulesCheckBox.setChecked(false);
					int infoId = hasPolicy ? R.string.window_add_company_receipt_rules_and_policy_info : R.string.window_add_company_receipt_rules_info;
					multiRulesInfoView.setText(getString(infoId));
					multiRulesInfoView.setOnClickListener(new CheckToggleListener(this));
				}

				if (hasRules) {
					multiRulesButton.setVisibility(View.VISIBLE);
					multiRulesButton.setOnClickListener(new SelectItemClickListener(this, singleBillCompany));
				} else {
					multiRulesButton.setVisibility(View.GONE);
					multiRulesButton.setOnClickListener(null);
				}

				if (hasPolicy) {
					multiPolicyButton.setVisibility(View.VISIBLE);
					multiPolicyButton.setOnClickListener(new PrivacyPolicyClickListener(this, singleBillCompany));
				} else {
					multiPolicyButton.setVisibility(View.GONE);
					multiPolicyButton.setOnClickListener(null);
				}

				multiRulesCheckBox.setOnCheckedChangeListener(new CompanyRulesCheckListener(this, item));
			}

			boolean isLoyaltyProgramAvailable = singleBillCompany.isLoyaltyProgramAvailable();

			if (isLoyaltyProgramAvailable) {
				multiJoinFormContainer.setVisibility(View.VISIBLE);
				multiJoinFormConfirmButton.setOnClickListener(new CompanyJoinFormClickListener(this, singleBillCompany));
			} else {
				multiJoinFormContainer.setVisibility(View.GONE);
			}
		} else {
			multiCompanyLogoContainer.setVisibility(View.GONE);
			hideRulesSection();
			multiJoinFormContainer.setVisibility(View.GONE);

			// With no expected company the header explains the list, and the two info lines appear
			// according to whether any listed company still needs joining or is already in.
			if (singleCompany == null) {
				multiCompanyErrorView.setVisibility(View.GONE);
				multiIconInfoView.setVisibility(View.VISIBLE);
				multiCompanyValueView.setText(R.string.window_add_company_receipt_multi_question_info6);
				multiCompanyValueView.setVisibility(View.VISIBLE);
				multiCompanyValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_large));
				multiCompanyInfo1View.setText(R.string.window_add_company_receipt_multi_question_info2);
				multiCompanyInfo2View.setText(R.string.window_add_company_receipt_multi_question_info3);

				if (hasLoyaltyProgramAvailable) {
					multiCompanyInfo1View.setVisibility(View.VISIBLE);
					if (hasLoyaltyAlreadyJoinedProgram)
						multiCompanyInfo2View.setVisibility(View.VISIBLE);
					else
						multiCompanyInfo2View.setVisibility(View.GONE);
				} else {
					multiCompanyInfo1View.setVisibility(View.GONE);
					if (hasLoyaltyAlreadyJoinedProgram)
						multiCompanyInfo2View.setVisibility(View.VISIBLE);
					else
						multiCompanyInfo2View.setVisibility(View.GONE);
				}
			} else {
				// An expected company that is not on the receipt gets the no-products error header
				// naming it.
				multiCompanyErrorView.setVisibility(View.VISIBLE);
				multiIconInfoView.setVisibility(View.GONE);
				String errorTitle = getString(R.string.window_add_company_receipt_error_no_products1);
				String errorInfo = getString(R.string.window_add_company_receipt_error_no_products2);
				errorInfo = errorInfo + " " + singleCompany.name + "";
				multiCompanyValueView.setText(errorTitle);
				multiCompanyValueView.setVisibility(View.VISIBLE);
				multiCompanyValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_larger));
				multiCompanyInfo1View.setText(errorInfo);
				multiCompanyInfo1View.setVisibility(View.VISIBLE);
				multiCompanyInfo2View.setText(null);
				multiCompanyInfo2View.setVisibility(View.GONE);
			}
		}

		// The hint under the list appears only when there is an expected company and at least one
		// other company is listed, and its lines depend on which kinds are present.
		if (singleCompany != null && (hasLoyaltyProgramAvailable || hasLoyaltyAlreadyJoinedProgram)) {
			horizontalLine2.setVisibility(View.VISIBLE);

			if (hasLoyaltyProgramAvailable) {
				if (hasLoyaltyAlreadyJoinedProgram) {
					companiesInfo1View.setText(R.string.window_add_company_receipt_multi_question_info1);
					companiesInfo2View.setText(R.string.window_add_company_receipt_multi_question_info2);
					companiesInfo3View.setText(R.string.window_add_company_receipt_multi_question_info3);
					companiesInfo1View.setVisibility(View.VISIBLE);
					companiesInfo2View.setVisibility(View.VISIBLE);
					companiesInfo3View.setVisibility(View.VISIBLE);
				} else {
					companiesInfo1View.setText(R.string.window_add_company_receipt_multi_question_info1);
					companiesInfo2View.setText(R.string.window_add_company_receipt_multi_question_info2);
					companiesInfo3View.setText(null);
					companiesInfo1View.setVisibility(View.VISIBLE);
					companiesInfo2View.setVisibility(View.VISIBLE);
					companiesInfo3View.setVisibility(View.GONE);
				}
			} else {
				companiesInfo1View.setText(R.string.window_add_company_receipt_multi_question_info4);
				companiesInfo2View.setText(R.string.window_add_company_receipt_multi_question_info5);
				companiesInfo3View.setText(null);
				companiesInfo1View.setVisibility(View.VISIBLE);
				companiesInfo2View.setVisibility(View.VISIBLE);
				companiesInfo3View.setVisibility(View.GONE);
			}
		} else {
			horizontalLine2.setVisibility(View.GONE);
			companiesInfo1View.setText(null);
			companiesInfo2View.setText(null);
			companiesInfo3View.setText(null);
			companiesInfo1View.setVisibility(View.GONE);
			companiesInfo2View.setVisibility(View.GONE);
			companiesInfo3View.setVisibility(View.GONE);
		}

		multiConfirmButton.setText(R.string.window_add_company_receipt_receive_points);
		multiSkipButton.setVisibility(View.VISIBLE);
		updateConfirmButtonState();
		// The confirm and skip actions go to listener objects that hold this window and the
		// receipt or expected company.
		multiConfirmButton.setOnClickListener(new ProductsClickListener(this, receipt));
		multiSkipButton.setOnClickListener(new SkipPointsClickListener(this, singleCompany));
		final int detectedMaxWidthPixels = getMainActivity().screenInfo.width;
		final int detectedMaxHeightPixels = getMainActivity().screenInfo.height;
		final int detectedWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(detectedMaxWidthPixels, View.MeasureSpec.EXACTLY);
		final int detectedHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		// The header is measured twice: compact, with 80dp icons in a horizontal row, and
		// preferred, with 100dp icons stacked, to find the least and the preferred heights.
		companyInfoFrame.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		companyInfoFrame.requestLayout();
		setSquareSize(multiCompanyErrorView, 80);
		setSquareSize(multiIconInfoView, 80);
		companyInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
		companyInfoFrame.measure(detectedWidthMeasureSpec, detectedHeightMeasureSpec);
		final int minHeight = companyInfoFrame.getMeasuredHeight();
		setSquareSize(multiCompanyErrorView, 100);
		setSquareSize(multiIconInfoView, 100);
		companyInfoContainer.setOrientation(LinearLayout.VERTICAL);
		companyInfoFrame.measure(detectedWidthMeasureSpec, detectedHeightMeasureSpec);
		final int preferredHeight = companyInfoFrame.getMeasuredHeight();

		multipleSuccessButtonsContainer.measure(detectedWidthMeasureSpec, detectedHeightMeasureSpec);
		// The padding view is given the height of the button bar.
		multiButtonsPaddingView.getLayoutParams().height = multipleSuccessButtonsContainer.getMeasuredHeight();

		companiesListContainer.measure(detectedWidthMeasureSpec, detectedHeightMeasureSpec);
		// The height left for the header is the screen height minus the list's height. For
		// example, a 1920 px screen and a 1200 px list leave 720 px: a preferred height of 600
		// fits and gets the stacked, centred layout at 720; a preferred height of 800 with a
		// minimum of 500 gets the compact layout at 720; 400 px left gives the compact layout at
		// its least height.
		int maxFrameHeight = detectedMaxHeightPixels - companiesListContainer.getMeasuredHeight();
		int gravity = Gravity.START;

		if (maxFrameHeight > preferredHeight) {
			setSquareSize(multiCompanyErrorView, 100);
			setSquareSize(multiIconInfoView, 100);
			companyInfoContainer.setOrientation(LinearLayout.VERTICAL);
			companyInfoFrame.getLayoutParams().height = maxFrameHeight;
			gravity = Gravity.CENTER;
		} else if (maxFrameHeight > minHeight) {
			setSquareSize(multiCompanyErrorView, 80);
			setSquareSize(multiIconInfoView, 80);
			companyInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
			companyInfoFrame.getLayoutParams().height = maxFrameHeight;
		} else {
			setSquareSize(multiCompanyErrorView, 80);
			setSquareSize(multiIconInfoView, 80);
			companyInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
			companyInfoFrame.getLayoutParams().height = minHeight;
		}

		multiCompanyValueView.setGravity(gravity);
		multiCompanyInfo1View.setGravity(gravity);
		multiCompanyInfo2View.setGravity(gravity);

		// On first entry the header starts at full screen height and transparent, fades in over
		// 300 ms and shrinks to its target over 600 ms after 300 ms, while the buttons slide up
		// from the gap. For example, 1920 − 720 starts them 1200 px down, and they move after 600
		// ms.
		if (!multiEnterAnimationShowed) {
			multiEnterAnimationShowed = true;
			final int targetHeight = companyInfoFrame.getLayoutParams().height;
			int initialYTranslationAbove = Math.max(0, detectedMaxHeightPixels - targetHeight);

			multipleSuccessButtonsContainer.setTranslationY(initialYTranslationAbove);
			multiButtonsGradientView.setTranslationY(initialYTranslationAbove);
			companyInfoFrame.getLayoutParams().height = detectedMaxHeightPixels;
			companyInfoFrame.setAlpha(0.0f);
			multipleSuccessButtonsContainer.animate().setStartDelay(600).translationY(0).setDuration(600).start();
			multiButtonsGradientView.animate().setStartDelay(600).translationY(0).setDuration(600).start();
			companyInfoFrame.animate().alpha(1.0f).setDuration(300).start();

			ResizeAnimation animation = new ResizeAnimation(companyInfoFrame, detectedMaxWidthPixels, detectedMaxHeightPixels, detectedMaxWidthPixels, targetHeight);
			animation.setDuration(600);
			animation.setStartOffset(300);
			companyInfoFrame.startAnimation(animation);
		} else {
			companyInfoFrame.setAlpha(1.0f);
			companyInfoFrame.clearAnimation();
		}
	}

	/**
	 * Hides the multi-panel rules section with the checkbox checked and locked, and removes
	 * listeners first so the change fires no callback.
	 */
	public final void hideRulesSection() {
		multiRulesContainer.setVisibility(View.GONE);
		multiRulesInfoView.setText(null);
		multiRulesButton.setOnClickListener(null);
		multiPolicyButton.setOnClickListener(null);
		multiRulesCheckBox.setOnCheckedChangeListener(null);
		multiRulesCheckBox.setEnabled(false);
		multiRulesCheckBox.setChecked(true);
	}

	/**
	 * Only the layout params change; the callers measure afterwards, or the next layout pass
	 * applies the size.
	 */
	public final void setSquareSize(View infoIcon, int targetDp) {
		infoIcon.getLayoutParams().width = DimensionUtils.dpToPx(targetDp);
		infoIcon.getLayoutParams().height = DimensionUtils.dpToPx(targetDp);
	}

	/**
	 * Builds a 1dp full-width gray line used between rows in the summary and company lists.
	 */
	public final View createSeparator(Context context) {
		View separator = new View(context);
		separator.setBackgroundColor(ColorUtils.getColor(context, R.color.gray_200));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(1));
		separator.setLayoutParams(params);
		return separator;
	}

	/**
	 * Sends the accepted companies unless the user must first act. Selected companies that require
	 * the isPeselRequired data from a user without hasPesel lead to a join prompt; an expected
	 * company on the receipt that needs consent but is not selected leads to a notice. Each prompt
	 * returns before any request is made.
	 */
	public static void confirmCompanies(AddReceiptWindow window, ReceiptWithBills receipt, ArrayList<Company> selectedCompanies) {
		UserProfile currentUser = window.getMainActivity().session.getUserProfile();
		boolean acceptPesel = currentUser != null && currentUser.hasPesel;

		ArrayList<Company> companiesToShowPesel = null;

		if (!acceptPesel) {
			companiesToShowPesel = new ArrayList<Company>();

			for (Company currentCompany : selectedCompanies) {
				// Companies with transactions or a joined program are left out, since only new
				// joins need the isPeselRequired data.
				if (currentCompany != null && currentCompany.isPeselRequired && !currentCompany.hasTransactions && !currentCompany.isLoyaltyProgramJoined())
					companiesToShowPesel.add(currentCompany);
			}
		}

		if (companiesToShowPesel != null && !companiesToShowPesel.isEmpty()) {
			String peselInfoMessage = "";
			String peselInfoPart1 = window.getString(companiesToShowPesel.size() > 1 ? R.string.window_add_company_receipt_many_companies : R.string.window_add_company_receipt_one_company);

			peselInfoMessage = peselInfoMessage + peselInfoPart1 + " ";

			// Names are joined as a list. For three companies A, B and C: i=0 adds ", ", i=1 adds
			// the localized "and", i=2 adds a space, giving "A, B and C ". A single company gets
			// only the trailing space.
			for (int i = 0; i < companiesToShowPesel.size(); i++) {
				Company companyToPointPesel = companiesToShowPesel.get(i);
				peselInfoMessage = peselInfoMessage + "";
				peselInfoMessage = peselInfoMessage + companyToPointPesel.name;
				peselInfoMessage = peselInfoMessage + "";

				if (i < companiesToShowPesel.size() - 2)
					peselInfoMessage += ", ";
				else if (i == companiesToShowPesel.size() - 2)
					peselInfoMessage += " " + window.getString(R.string.window_add_company_receipt_and) + " ";
				else if (i == companiesToShowPesel.size() - 1)
					peselInfoMessage += " ";
			}

			// The singular or plural texts are chosen by the number of companies that need the
			// data.
			String peselPart2 = window.getString(companiesToShowPesel.size() > 1 ? R.string.window_add_company_receipt_many_pesel_info : R.string.window_add_company_receipt_one_pesel_info);

			peselInfoMessage = peselInfoMessage + peselPart2 + "";
			peselInfoMessage = peselInfoMessage + window.getString(R.string.window_add_company_receipt_pesel_question);

			String title = window.getString(R.string.window_add_company_receipt_program_join);
			DimensionUtils.showConfirmDialog(window.getMainActivity(), title, peselInfoMessage, window.getString(R.string.window_add_company_receipt_set_pesel), new ProgramJoinClickListener(window), window.getString(R.string.window_add_company_receipt_cancel), new DismissOnClickListener(window));
			return;
		}

		boolean hasExpectedOptionalCompany = false;

		// The expected-company check runs only while the notice has not been shown and both a
		// company and an uploaded receipt exist.
		if (!window.expectedCompanyInfoShowed && window.company != null && window.uploadedReceipt != null) {
			Company expectedCompany = null;

			for (int i = 0; i < window.uploadedReceipt.bills.size(); i++) {
				Company inList = window.uploadedReceipt.bills.get(i).company;

				if (inList == null)
					continue;

				if (inList.id == window.company.id) {
					expectedCompany = inList;
					break;
				}
			}

			boolean hasTransactions = expectedCompany != null && (expectedCompany.hasTransactions || expectedCompany.isLoyaltyProgramJoined());

			// The notice is needed only when the expected company lacks transactions, has rules or
			// a policy, and is missing from the companies being sent.
			if (expectedCompany != null && !hasTransactions && (expectedCompany.hasCustomRules || expectedCompany.hasCustomPrivacyPolicy)) {
				Company notProcessedCompany = null;

				for (int i = 0; i < selectedCompanies.size(); i++) {
					Company inList = selectedCompanies.get(i);

					if (inList == null)
						continue;

					if (expectedCompany.id == inList.id) {
						notProcessedCompany = inList;
						break;
					}
				}

				hasExpectedOptionalCompany = notProcessedCompany == null;
			}
		}

		if (hasExpectedOptionalCompany) {
			String message = window.getString(R.string.window_add_company_receipt_expected_company_info1);
			message = message + "" + window.company.name + "";
			message = message + window.getString(R.string.window_add_company_receipt_expected_company_info2);
			DimensionUtils.showMessageDialog(window.getMainActivity(), null, message, window.getString(R.string.window_add_company_receipt_i_understand), new DismissDialogClickListener(window));
			return;
		}

		// The spinner replaces the panel while the accept request runs; ReceiptAcceptCallback gets
		// the window to continue.
		window.showLoading();
		ApiClient client = window.getMainActivity().requestQueue;
		client.executeAsync(ApiRequests.acceptReceipt(receipt.getReceiptId(), selectedCompanies), new ReceiptAcceptCallback(window, window));
	}

	/**
	 * Rebuilds the selection from scratch using isCompanySelectable for each bill's company,
	 * treating an id match with the expected company as selected; with no receipt only the
	 * expected company is considered.
	 */
	public final void selectCompanies(ReceiptWithBills receipt, Company expectedCompany) {
		selectedCompanies.clear();

		if (receipt != null) {
			for (int i = 0; i < receipt.bills.size(); i++) {
				Company inList = receipt.bills.get(i).company;

				if (inList != null && isCompanySelectable(inList, expectedCompany != null && inList.id == expectedCompany.id))
					selectedCompanies.put(inList.id, inList);
			}
		} else if (expectedCompany != null && isCompanySelectable(expectedCompany, true)) {
			selectedCompanies.put(expectedCompany.id, expectedCompany);
		}
	}

	/**
	 * A company may be selected without asking when it already has transactions or a joined
	 * program, or when it is the expected company and has neither custom rules nor a privacy
	 * policy. For example, a new company with rules is never selected here, and one without rules
	 * is selected only if expected.
	 */
	public final boolean isCompanySelectable(Company company, boolean selected) {
		boolean hasTransactions = company.hasTransactions || company.isLoyaltyProgramJoined();
		boolean hasRules = company.hasCustomRules;
		boolean hasPolicy = company.hasCustomPrivacyPolicy;

		return hasTransactions || (selected && !hasRules && !hasPolicy);
	}

	/**
	 * Runs only when the window has an expected company or the panic rules box is ticked;
	 * otherwise the call does nothing and the panel stays as it is.
	 */
	public static void moveReceiptToQuarantine(AddReceiptWindow window, ReceiptWithBills receipt) {
		boolean hasRules = window.company != null || window.panicRulesCheckBox.isChecked();
		long companyId = window.company != null ? window.company.id : 0L;

		if (hasRules) {
			// The in-progress flag is set before the request, as in uploadReceipt, so onResume
			// does not start a parallel upload.
			window.uploadInProgress = true;
			long receiptId = receipt.getReceiptId();
			window.hideAllContainers();
			window.showLoading();
			ApiClient client = window.getMainActivity().requestQueue;
			HashMap<String, String> queryMap = new HashMap<String, String>();
			queryMap.put("id", String.valueOf(receiptId));

			if (companyId != 0L)
				queryMap.put("companyId", String.valueOf(companyId));

			ApiRequest request = new ApiRequest("Company/Shop/Receipt/moveToQuarantine", queryMap, null, null);
			client.executeAsync(request, new ReceiptQuarantineCallback(window, window));
		}
	}

	/**
	 * Opens a titled dialog showing a loading text at once, then requests the company's rules; the
	 * dialog handle is passed to the callback along with the window.
	 */
	public static void loadRulesDialog(AddReceiptWindow window, Company company) {
		AlertDialog handle = DimensionUtils.showMessageDialog(
						window.getMainActivity(),
						window.getString(R.string.rules_word),
						window.getString(R.string.loading_in_progress)
		);

		window.getMainActivity().requestQueue.executeAsync(
						ApiRequests.getCompanyRules(company.id, 5),
						new RulesDialogCallback(window, window, handle)
		);
	}

	/**
	 * Same pattern as loadRulesDialog, but for the privacy policy, with a different callback
	 * class.
	 */
	public static void loadPrivacyPolicy(AddReceiptWindow window, Company company) {
		AlertDialog handle = DimensionUtils.showMessageDialog(
						window.getMainActivity(),
						window.getString(R.string.privacy_policy_word),
						window.getString(R.string.loading_in_progress)
		);
		window.getMainActivity().requestQueue.executeAsync(
						ApiRequests.getCompanyPrivacyPolicy(company.id, 5),
						new ErrorAlertCallback(window, window, handle)
		);
	}

	/**
	 * Opens the join form for the company, serialised to JSON under "jsonCompany" with the join
	 * form type; nothing happens without an activity or a company.
	 */
	public static void openCompanyJoinForm(AddReceiptWindow window, Company company) {
		if (window.getMainActivity() != null && company != null) {
			DataHarvesterWindow formWindow = new DataHarvesterWindow();
			Bundle args = new Bundle();
			args.putString("jsonCompany", company.toJson().toString());
			args.putString("formType", "companyJoinFormType");

			formWindow.setArguments(args);
			window.getMainActivity().showWindow(formWindow, true);
		}
	}

	/**
	 * Animates rotationX from its current value to the given angle over two seconds, since only
	 * the end value is given.
	 */
	public final void rotatePreview(float rotationDeg) {
		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(
						imageBoxView,
						View.ROTATION_X,
						new float[]{rotationDeg}
		);
		rotateAnim.setDuration(2000);
		rotateAnim.start();
	}

	/**
	 * Cancels any earlier progress animation stored on the drawable before starting a new one, so
	 * two animators never drive the value at once; for example, 100 to 0 runs over two seconds.
	 */
	public final void animateProgress(int fromValue, int toValue) {
		ValueTagDrawable drawable = progressDrawable;
		AnimatorSet runningAnimation = drawable.animatorSet;

		if (runningAnimation != null)
			runningAnimation.cancel();

		ObjectAnimator animator = ObjectAnimator.ofFloat(
						drawable,
						drawable.valueProperty,
						new float[]{fromValue, toValue}
		);
		drawable.animatorSet = AnimatorUtil.withDuration(animator, 2_000);
		drawable.animatorSet.playTogether(animator);
		drawable.animatorSet.start();
	}
}
