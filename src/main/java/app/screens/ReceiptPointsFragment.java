/*
 * Turns a stored receipt into loyalty points. The screen asks the server to copy the receipt out
 * of storage, lists its bills so the user can pick companies, sends the acceptance, and then shows
 * a summary for each bill. The fields actionStatus, lastError, uploadedReceipt, selectedCompanies
 * and summary hold the shared state. setupViews restores them from the saved bundle and redraws
 * the matching panel, and onSaveInstanceState writes them back under the same keys. Every show
 * method first calls hideAllContainers, so panels from an earlier state are cleared before new
 * ones are made visible.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.Bill;
import app.model.Company;
import app.model.ReceiptWithBills;
import app.model.StorageFile;
import app.model.UserProfile;
import app.net.ApiException;
import app.net.ApiRequest;
import app.ui.ReceiptBillAdapter;
import app.ui.ReceiptSummaryAdapter;
import app.util.DimensionUtils;
import app.util.ColorUtils;
import app.widget.ConfettiDrawable;
import api.request.ApiRequests;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class ReceiptPointsFragment extends BaseLocationFragment {
	public static final int DEFAULT_ZERO = 0;
	
	public View scrollView;
	public View progressBar;
    public TextView errorInfo;
    public View successButtonsContainer;
    public View questionButtonsContainer;
    public View questionContainer;
    public View successContainer;
    public View errorContainer;
    public View pendingContainer;
    public View collectPointsConfirmButton;
    public View collectPointsCancelButton;
    public View collectPointsEndButton;
    public View copyFromStorageTryAgainButton;
    public View companiesListContainer;
    public LinearLayout summaryContainer;
    public View connectionLostContainer;
    public LinearLayout companiesContainer;
    public LinearLayout infoContainer;
    public TextView questionInfo1View;
    public TextView questionInfo2View;
    public TextView questionInfo3View;
    public View infoIconView;

    /**
     * Receipt returned by the storage copy. While it is null and actionStatus is 0, onUserVisible
     * starts a copy.
     */
    public ReceiptWithBills uploadedReceipt;
    /**
     * Selected companies keyed by company id. Two bills from the same company therefore collapse
     * into one entry, and that entry is what gets sent on confirm.
     */
    public HashMap<Long, Company> selectedCompanies;
    public ReceiptWithBills summary;
    /**
     * setupViews reads this as: 1 shows the error panel, 2 the summary, 3 the pending panel, 4 the
     * company list. Any other value, including the initial 0, leaves every panel hidden.
     */
    public int actionStatus = 0;
    public String lastError;
    /**
     * Set while a copy request is in flight so that onUserVisible does not start a second one. It
     * is not written to the saved bundle, so after recreation it starts as false.
     */
    public boolean copyStarted;
    public StorageFile storageItem;

    public ReceiptPointsFragment() {
        // Sets up a fully transparent action bar with a back button and the screen title, and
        // stores the built config in layoutFlags.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		ActionBarConfig.Style settings = builder.style;
        settings.barBackgroundAlpha = 0;
		settings.type = MyActionBar.LeftButtonAction.BACK;
		settings.titleResId = R.string.window_receive_points_from_receipt_title;
		layoutFlags = builder.build();
    }

	/**
	 * Static helpers that take the fragment explicitly. The second one also clears copyStarted,
	 * which allows copyFromStorage to be triggered again from onUserVisible.
	 */
	public static void hideProgress(ReceiptPointsFragment fragment) {
		fragment.progressBar.setVisibility(View.GONE);
	}

	public static void hideProgressAndClearCopy(ReceiptPointsFragment fragment) {
		fragment.progressBar.setVisibility(View.GONE);
		fragment.copyStarted = false;
	}

    @Override
	public int getLayoutResId() {
		return R.layout.window_receive_points_from_receipt;
	}

	@Override
	public void setupViews(View view, Bundle savedInstanceState) {
		scrollView = view.findViewById(R.id.mainScrollView);
		progressBar = view.findViewById(R.id.windowProgressBar);
		errorInfo = (TextView) view.findViewById(R.id.errorInfoView);
		successButtonsContainer = view.findViewById(R.id.successButtonsContainer);
		questionButtonsContainer = view.findViewById(R.id.questionButtonsContainer);
		questionContainer = view.findViewById(R.id.questionContainer);
		successContainer = view.findViewById(R.id.successContainer);
		errorContainer = view.findViewById(R.id.errorContainer);
		pendingContainer = view.findViewById(R.id.pendingContainer);
		collectPointsConfirmButton = view.findViewById(R.id.collectPointsConfirmButton);
		collectPointsCancelButton = view.findViewById(R.id.collectPointsCancelButton);
		collectPointsEndButton = view.findViewById(R.id.collectPointsEndButton);
		copyFromStorageTryAgainButton = view.findViewById(R.id.copyFromStorageTryAgainButton);
		companiesListContainer = view.findViewById(R.id.companiesListContainer);
		companiesContainer = (LinearLayout) view.findViewById(R.id.companiesContainer);
		infoContainer = (LinearLayout) view.findViewById(R.id.infoContainer);
		questionInfo1View = (TextView) view.findViewById(R.id.questionInfo1View);
        questionInfo2View = (TextView) view.findViewById(R.id.questionInfo2View);
        questionInfo3View = (TextView) view.findViewById(R.id.questionInfo3View);
		infoIconView = view.findViewById(R.id.infoIconView);
		summaryContainer = (LinearLayout) view.findViewById(R.id.summaryContainer);
		connectionLostContainer = view.findViewById(R.id.connectionLostContainer);
		
		Bundle args = getArguments();
		// The stored file whose storageId is sent by copyFromStorage. If there are no arguments it
		// stays null, and a copy would then be requested with id 0.
		if (args != null) { storageItem = (StorageFile) args.getSerializable("file"); }
		// The keys must match those written in onSaveInstanceState. Missing keys leave the fields
		// at their defaults: 0, null, null, null, null.
		if (savedInstanceState != null) {
			actionStatus = savedInstanceState.getInt("actionStatus");
			lastError = savedInstanceState.getString("lastError");
			uploadedReceipt = (ReceiptWithBills) savedInstanceState.getSerializable("LARGE_DATA_uploadedReceipt");
			selectedCompanies = (HashMap<Long, Company>) savedInstanceState.getSerializable("LARGE_DATA_selectedCompanies");
			summary = (ReceiptWithBills) savedInstanceState.getSerializable("LARGE_DATA_summary");
		}
		// A restored selection is kept as is. Only when no map was saved is it rebuilt, defaulting
		// to the receipt's companies that already have transactions or a joined program.
		if (selectedCompanies == null) {
			selectedCompanies = new HashMap<>();
			if (uploadedReceipt != null) {
				selectReceiptCompanies(uploadedReceipt);
			}
		}
		
        // The confetti background is built from fixed arguments, so it looks the same on each
        // setup.
        scrollView.setBackground(new ConfettiDrawable(20, 182259985L, 0.2f));

		collectPointsCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().popWindow();
            }
        });
		
		copyFromStorageTryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The retry only runs when a storage item was passed in.
				if (storageItem != null) {
					copyFromStorage();
				}
            }
        });
		
		collectPointsEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().popWindow();
            }
        });
		
		// Back from the join form: select the company that was joined
		if (getRestoredRequestCode() == 1) {
			// Marks only the first bill whose company id matches the returned company as joined,
			// and adds that company to the selection. This runs before the panel switch below, so
			// when actionStatus is 4 the list is drawn with the updated flag.
			Bundle resultData = getRestoredData();
			Company resultCompany = Company.parse(resultData.getString("companyJoinResult"));
			
			if (resultCompany != null && uploadedReceipt != null) {
				for (int i = 0; i < uploadedReceipt.bills.size(); i++) {
					Bill bill = uploadedReceipt.bills.get(i);
					if (bill.company != null && bill.company.id == resultCompany.id) {
						bill.company.setLoyaltyProgramFlag(true);
                        selectedCompanies.put(bill.company.id, bill.company);
						break;
					}
				}
				
			}
		}

        // Start from a blank screen, then turn on only the panels that belong to the restored
        // actionStatus.
        hideAllContainers();

        if (actionStatus == 2) {
            showSummary(summary);

        } else if (actionStatus == 3) {
            // The second hideAllContainers call is redundant but harmless. The pending panel
            // reuses the success buttons, which only offer the end button that closes the window.
            hideAllContainers();
            pendingContainer.setVisibility(View.VISIBLE);
            successButtonsContainer.setVisibility(View.VISIBLE);

        } else if (actionStatus == 1) {
            // The error text comes from the saved lastError. showError hides the text view when it
            // is null or empty.
            showError(lastError);
            showErrorState();

        } else if (actionStatus == 4) {
            showCompanies();
        }
		
	}

	@Override
	public void bindViews(View view, Bundle savedInstanceState) {
		
	}

    @Override
    public boolean supportsActionBar() {
        // The action bar is offered only once a copy has started or a receipt has arrived.
        return uploadedReceipt != null || copyStarted;
    }

	@Override
	public void onUserVisible() {
		// The three guards stop a repeat request when a receipt is already loaded, when a state
		// was restored, or when a copy is already running.
		if (uploadedReceipt == null && actionStatus == 0 && !copyStarted) {
			copyFromStorage();
		}
	}

	@Override
	public void onUserHidden() {
        if (uploadedReceipt == null && actionStatus == 0 && !copyStarted) {
            copyFromStorage();
        }
	}

    public final View createSeparator(Context context) {
        View separator = new View(context);
        // Builds a full-width gray divider, used between rows in both the company list and the
        // summary.
        separator.setBackgroundColor(ColorUtils.getColor(context, R.color.gray_200));
        // Height is 1dp.
        separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(1)));
        return separator;
    }

	/**
	 * Converts the code with EnumTables.toZeroBased and maps it to a localized message. Codes that
	 * share one string get a numbered suffix such as "(1)" or "(2)" to tell them apart. A known
	 * code stores the message in lastError and returns true. Any other code returns false and
	 * leaves lastError unchanged, so the caller has to supply its own text.
	 */
	public final boolean resolveErrorMessage(int errorCode) {
		String errorMessage = null;
		
		switch (EnumTables.toZeroBased(errorCode)) {
			case 193:
				errorMessage = getString(R.string.error_printer_not_exist) + "(1)";
				break;
			case 22:
			case 232:
				errorMessage = getString(R.string.error_no_transactions);
				
				break;
			case 212:
				errorMessage = getString(R.string.error_receipt_is_not_valid) + "(3)";
				
				break;
				
			case 53:
				errorMessage = getString(R.string.error_printer_not_exist) + "(2)";
				
				break;
				
			case 195:
				errorMessage = getString(R.string.error_receipt_is_not_valid) + "(4)";
				
				break;
				
			case 209:
				errorMessage = getString(R.string.error_receipt_is_not_valid) + "(1)";
				
				break;
				
			case 210:
				errorMessage = getString(R.string.error_receipt_is_not_valid) + "(2)";
				
				break;
				
			case 196:
				errorMessage = getString(R.string.error_receipt_scanner_disabled);
				
				break;
				
			case 198:
				errorMessage = getString(R.string.error_receipt_is_too_old);
				
				break;
				
			case 197:
				errorMessage = getString(R.string.error_receipt_already_scanned);
				
				break;
				
			case 213:
				errorMessage = getString(R.string.error_incorrect_value);
				
				break;
				
			default:
				return false;
		}
		
		lastError = errorMessage;
		return true;
	}

	/**
	 * Hides the progress bar and every state panel, including the pending and connection-lost
	 * panels. It does not touch the error text view, the summary rows or the company rows.
	 */
	public final void hideAllContainers() {
		progressBar.setVisibility(View.GONE);
        successContainer.setVisibility(View.GONE);
        successButtonsContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
		questionButtonsContainer.setVisibility(View.GONE);
		questionContainer.setVisibility(View.GONE);
        pendingContainer.setVisibility(View.GONE);
		connectionLostContainer.setVisibility(View.GONE);
	}
	
	public final void showError(String error) {
        errorInfo.setText(error);
		// The error line is removed from layout entirely when there is no text, instead of showing
		// an empty line.
		errorInfo.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }

	/**
	 * Requires the view to already have layout params. It writes the same dp-to-pixel value to
	 * width and height but does not request a layout itself; showCompanies measures right after
	 * calling it.
	 */
	public final void setViewSize(View view, int sizeDp) {
		view.getLayoutParams().width = DimensionUtils.dpToPx(sizeDp);
		view.getLayoutParams().height = DimensionUtils.dpToPx(sizeDp);
	}

	public final void copyFromStorage() {
		// With no storage item the request is still sent, with storageItemId "0".
		long receiptId = 0;
		
		if (storageItem != null) {
			receiptId = storageItem.storageId;
		}
		
		final long id = receiptId;
		// copyStarted is set before the request is queued, so an onUserVisible call during the
		// request does not start a second copy.
		copyStarted = true;
		hideAllContainers();
        progressBar.setVisibility(View.VISIBLE);
		

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("storageItemId", String.valueOf(id));
		ApiRequest apiRequest = 
				new ApiRequest("Company/Shop/Receipt/copyFromStorage", params, null, null);
		// The response is handled by StorageReceiptCopyCallback, which is given this fragment
		// twice.
		getMainActivity().requestQueue.executeAsync(apiRequest, 
                new StorageReceiptCopyCallback(this, this));
		
	}

	/**
	 * The error panel reuses the success buttons, so the user can only close the window from here.
	 */
	public final void showErrorState() {
		hideAllContainers();
		errorContainer.setVisibility(View.VISIBLE);
		successButtonsContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clears the map first, so calling this again replaces the old selection instead of adding to
	 * it. Bills without a company are skipped.
	 */
	public final void selectReceiptCompanies(ReceiptWithBills receipt) {
		selectedCompanies.clear();
		
		for (int i = 0; i < receipt.bills.size(); i++) {
			Bill bill = receipt.bills.get(i);
			Company company = bill.company;
			
			if (company != null) {
				if (company.hasTransactions || company.isLoyaltyProgramJoined()) {
					selectedCompanies.put(company.id, company);	
				}
			}
		}
	}
	
	public final void showCompanies() {
		hideAllContainers();
		
		// These panels are turned on before the null check. When the receipt is missing,
		// showErrorState hides them again.
		questionButtonsContainer.setVisibility(View.VISIBLE);
		questionContainer.setVisibility(View.VISIBLE);

		final ReceiptWithBills receipt = uploadedReceipt;
		if (receipt == null) {
			showError(getString(R.string.unexpected_exception));
			showErrorState();
			return;
		}
		
		// Old rows are removed so that a repeated call does not duplicate the list.
		this.companiesContainer.removeAllViews();

        ReceiptBillAdapter adapter = new ReceiptBillAdapter(getMainActivity(), receipt.bills, selectedCompanies);
        adapter.listener = new ReceiptBillAdapter.BillActionListener() {
			@Override
			public void onSelectionChanged(Bill bill, boolean selected) {
				// Each change of selection re-checks whether the confirm button may be enabled.
				updateConfirmButton();
			}

			@Override
			public void onRulesClick(Bill bill) {
				if (bill.company != null) {
					ReceiptPointsFragment fragment = ReceiptPointsFragment.this;
					Company company = bill.company;
					// A loading dialog is shown right away. ErrorDialogCallback receives that
					// dialog along with the rules request for the company.
					AlertDialog dialog = DimensionUtils.showMessageDialog(fragment.getMainActivity(), fragment.getString(R.string.rules_word), fragment.getString(R.string.loading_in_progress));
					fragment.getMainActivity().requestQueue.executeAsync(ApiRequests.getCompanyRules(company.id, 5), new ErrorDialogCallback(fragment, fragment, dialog));
				}
			}

			@Override
			public void onJoinConfirmClick(Bill bill) {
                if (bill.company != null) {
                    BaseLocationFragment fragment = ReceiptPointsFragment.this;
                    Company company = bill.company;
                    // Opens the join form as a new window. It passes the company as JSON together
                    // with a form type string.
                    if (fragment.getMainActivity() != null && company != null) {
                        DataHarvesterWindow joinFragment = new DataHarvesterWindow();
                        Bundle args = new Bundle();
                        args.putString("jsonCompany", company.toJson().toString());
                        args.putString("formType", "companyJoinFormType");
                        joinFragment.setArguments(args);
                        fragment.getMainActivity().showWindow(joinFragment, true);
                    }
                }
			}

			@Override
			public void onPolicyClick(Bill bill) {
				if (bill.company != null) {
					ReceiptPointsFragment fragment = ReceiptPointsFragment.this;
					Company company = bill.company;
					// This works the same way as the rules dialog, but fetches the privacy policy
					// and hands the dialog to JoinPrivacyPolicyCallback.
					AlertDialog dialog = DimensionUtils.showMessageDialog(fragment.getMainActivity(), fragment.getString(R.string.privacy_policy_word), fragment.getString(R.string.loading_in_progress));
					fragment.getMainActivity().requestQueue.executeAsync(ApiRequests.getCompanyPrivacyPolicy(company.id, 5), new JoinPrivacyPolicyCallback(fragment, fragment, dialog));
				}
			}
		};

		// The two flags decide which hint lines appear: questionInfo2View is shown only if some
		// company is not yet joined, and questionInfo3View only if some company is joined. Bills
		// without a company count toward neither flag but still get a row.
		boolean hasUnjoinedCompany = false;
        boolean hasJoinedCompany = false;
		for (int i = 0; i < receipt.bills.size(); i++) {
			Bill bill = receipt.bills.get(i);
			Company company = bill.company;
			
			if (company != null) {
				if (company.hasTransactions || company.isLoyaltyProgramJoined()) {
                    hasJoinedCompany = true;
                } else {
                    hasUnjoinedCompany = true;
				}
			}


			// Each bill gets a fresh row, since no view is passed in for reuse, followed by a
			// divider. With three bills that makes six children.
			View view = adapter.getView(i, null , companiesContainer);
			companiesContainer.addView(view);
			companiesContainer.addView(createSeparator(getMainActivity()));
		}
		
		if (hasUnjoinedCompany) {
		    if (!hasJoinedCompany) {
                questionInfo2View.setVisibility(View.VISIBLE);
                questionInfo3View.setVisibility(View.GONE);
            } else {
                questionInfo2View.setVisibility(View.VISIBLE);
			questionInfo3View.setVisibility(View.VISIBLE);
            }
		} else {
			questionInfo2View.setVisibility(View.GONE);
			if (!hasJoinedCompany) {
                questionInfo3View.setVisibility(View.GONE);
            } else {
                questionInfo3View.setVisibility(View.VISIBLE);
			}
		}
		
		// Syncs the button with the current selection before any click can happen.
		updateConfirmButton();
		this.collectPointsConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The selection is checked again on click, so a click reaching a disabled button
				// sends nothing.
				if (!isSelectionValid()) {
					return;
				}
				
				final ReceiptWithBills selectedReceipt = receipt;
				final ArrayList<Company> newCompanies = new ArrayList<>(selectedCompanies.values());
                ReceiptPointsFragment fragment = ReceiptPointsFragment.this;
                UserProfile userProfile = fragment.getMainActivity().session.getUserProfile();
				// A missing user profile counts as having no PESEL.
				boolean hasPesel = userProfile != null && userProfile.hasPesel;
				List<Company> companiesWithoutPesel = hasPesel ? null : new ArrayList<Company>();
                if (!hasPesel) {
					for (Company company : newCompanies) {
                        // Only companies that require PESEL and are not already joined or
                        // transacting block the submission.
                        if (company != null && company.isPeselRequired && !company.hasTransactions && !company.isLoyaltyProgramJoined()) {
							companiesWithoutPesel.add(company);
						}
					}
				}
				
				// Builds an HTML-style message with bold names. For names A, B and C the loop
				// appends ", " after A, the "and" string after B and a space after C, giving "A, B
				// and C ". For a single name only the trailing space is added. Singular or plural
				// strings are chosen from the count.
				if (companiesWithoutPesel != null && !companiesWithoutPesel.isEmpty()) {
					String message = "";
					
					int count = companiesWithoutPesel.size();
					message += fragment.getString((count > 1) ? 
							R.string.window_receive_points_from_receipt_many_companies : 
								R.string.window_receive_points_from_receipt_one_company) + " ";
					
					for (int i = 0; i < companiesWithoutPesel.size(); i++) {
						Company nextCompany = companiesWithoutPesel.get(i);
						message += "<b>" + nextCompany.name + "</b>";
						
						if (i < companiesWithoutPesel.size() - 2) {
							message += ", ";
						} else if (i == companiesWithoutPesel.size() - 2) {
							message += " " + fragment.getString(R.string.window_receive_points_from_receipt_and) + " ";
						} else if (i == companiesWithoutPesel.size() - 1) {
							message += " ";
						}
					}
					
					count = companiesWithoutPesel.size();
                    message += fragment.getString((count > 1) ? 
							R.string.window_receive_points_from_receipt_many_pesel_info : 
								R.string.window_receive_points_from_receipt_one_pesel_info) + "<br/>";
					
					message += fragment.getString(R.string.window_receive_points_from_receipt_pesel_question);
					
					// The dialog replaces the request. Its two listeners get the fragment and
					// handle setting PESEL or cancelling.
					DimensionUtils.showConfirmDialog(
                            fragment.getMainActivity(), 
							fragment.getString(R.string.window_receive_points_from_receipt_program_join), 
							message, 
                            fragment.getString(R.string.window_receive_points_from_receipt_set_pesel), new DismissAndOpenListener(fragment), 
                            fragment.getString(R.string.window_receive_points_from_receipt_cancel), new PeselQuestionCancelClickListener(fragment));
				} else {
					// Without a blocking company, the progress bar is shown and the receipt id is
					// sent with every selected company. PresenterErrorCallback handles the reply.
					fragment.hideAllContainers();
					fragment.progressBar.setVisibility(View.VISIBLE);
                    fragment.getMainActivity().requestQueue.executeAsync(ApiRequests.acceptReceipt(
                            selectedReceipt.getReceiptId(), newCompanies), new PresenterErrorCallback(fragment, fragment));
				}
				
			}
        });
		

		// Choose the info layout that fits the height left above the list and buttons
		int w = getMainActivity().screenInfo.width;
		// The info block is measured twice, once horizontal with an 80dp icon and once vertical
		// with a 100dp icon. Both use the full screen width and an unbounded height.
		int h = getMainActivity().screenInfo.height;
		
		int fullWidth = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int wrapHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int smallImageHorizontalHeight, smallImageVerticalHeight;
		
		setViewSize(infoIconView, 80);
		infoContainer.setOrientation(LinearLayout.HORIZONTAL);
		infoContainer.measure(fullWidth, wrapHeight);
		smallImageHorizontalHeight = infoContainer.getMeasuredHeight();

		setViewSize(infoIconView, 100);
		infoContainer.setOrientation(LinearLayout.VERTICAL);
        infoContainer.measure(fullWidth, wrapHeight);
		smallImageVerticalHeight = infoContainer.getMeasuredHeight();
		
		companiesListContainer.measure(fullWidth, wrapHeight);
        int listHeight = companiesListContainer.getMeasuredHeight();
		questionButtonsContainer.measure(fullWidth, wrapHeight);
        int buttonsHeight = questionButtonsContainer.getMeasuredHeight();
		
		// h becomes the screen height left after the buttons and the list.
		h = h - buttonsHeight - listHeight;
		
		// The vertical, centered layout is used when it fits in the space left. The next choice is
		// horizontal, stretched to that space. Otherwise the block stays horizontal at its own
		// measured height. For example, with a screen height of 1920, buttons of 200 and a list of
		// 900, h is 820. If the vertical block measured 600, the vertical layout is used with a
		// height of 820.
		if (h > smallImageVerticalHeight) {
			setViewSize(infoIconView, 100);
			infoContainer.setOrientation(LinearLayout.VERTICAL);
			infoContainer.getLayoutParams().height = h;
			questionInfo1View.setGravity(Gravity.CENTER);
            questionInfo2View.setGravity(Gravity.CENTER);
            questionInfo3View.setGravity(Gravity.CENTER);
		} else if (h > smallImageHorizontalHeight) {
			setViewSize(infoIconView, 80);
			infoContainer.setOrientation(LinearLayout.HORIZONTAL);
			infoContainer.getLayoutParams().height = h;
			questionInfo1View.setGravity(Gravity.START);
            questionInfo2View.setGravity(Gravity.START);
            questionInfo3View.setGravity(Gravity.START);
		} else {
			setViewSize(infoIconView, 80);
			infoContainer.setOrientation(LinearLayout.HORIZONTAL);
			infoContainer.getLayoutParams().height = smallImageHorizontalHeight;
			questionInfo1View.setGravity(Gravity.START);
            questionInfo2View.setGravity(Gravity.START);
            questionInfo3View.setGravity(Gravity.START);
		}
	}
	
	public final void updateConfirmButton() {
		boolean isValid = isSelectionValid();
		// A disabled button is dimmed to 40% opacity, so its state is visible as well as enforced.
		collectPointsConfirmButton.setEnabled(isValid);
		collectPointsConfirmButton.setAlpha(isValid ? 1f : 0.4f);
	}
	
	// Valid when something is selected and no selected company has the flag set
	public final boolean isSelectionValid() {
		// An empty selection is never valid. Otherwise the loop stops at the first company whose
		// program is still available.
		boolean result = false;
		if (!selectedCompanies.isEmpty()) {
			result = true;
			for(Map.Entry<Long, Company> entry : selectedCompanies.entrySet()) {
				if (entry.getValue().isLoyaltyProgramAvailable()) {
					result = false;
					break;
				}
				
			}
			
		}
		return result;
	}
	
    public final void showSummary(ReceiptWithBills summary) {
		hideAllContainers();
        successContainer.setVisibility(View.VISIBLE);
        successButtonsContainer.setVisibility(View.VISIBLE);
		summaryContainer.removeAllViews();
        // A null or empty summary still shows the success panel, but hides the list of bills.
        if (summary == null || summary.bills.isEmpty()) {
            summaryContainer.setVisibility(View.GONE);
        } else {
            summaryContainer.setVisibility(View.VISIBLE);
            ReceiptSummaryAdapter adapter = new ReceiptSummaryAdapter(getMainActivity(), summary.bills);
            adapter.listener = new ReceiptSummaryAdapter.ReceiptListener() {
                @Override
                public void onReceiptSelected(Bill bill) {
                    // Tapping a bill opens a dialog only when that bill carries an error. For one
                    // specific error code the dialog has no title.
                    ApiException error = bill.getError();
                    if (error != null) {
                        String title = error.code != 1049124 ? getString(R.string.error_name) : null;
                        AlertDialog dialog = DimensionUtils.showMessageDialog(getMainActivity(), title,
                                error.getMessage());
                        dialog.setCancelable(true);
                    }
                }
            };
            // A divider goes above the first row and after every row, so n bills produce n + 1
            // dividers.
            summaryContainer.addView(createSeparator(getMainActivity()));
            for (int i = 0; i < summary.bills.size(); i++) {
                View view = adapter.getView(i, null, summaryContainer);
                summaryContainer.addView(view);
                summaryContainer.addView(createSeparator(getMainActivity()));
            }
        }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match those read in setupViews. The receipt, selection and summary are
		// stored as Serializable values.
		outState.putInt("actionStatus", actionStatus);
		outState.putString("lastError", lastError);
		outState.putSerializable("LARGE_DATA_uploadedReceipt", uploadedReceipt);
		outState.putSerializable("LARGE_DATA_selectedCompanies", selectedCompanies);
		outState.putSerializable("LARGE_DATA_summary", summary);

		super.onSaveInstanceState(outState);
	}

}
