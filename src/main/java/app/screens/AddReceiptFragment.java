/*
 * Screen for filing a receipt into a folder: the user names it, picks a folder from a grid, can
 * mark a warranty with an end date, and confirms to send it to the server. setupViews builds a
 * RecyclerView whose adapter carries an inflated header form and footer rows. It reads the receipt
 * source from the arguments (a file, a shared file or an existing bill) and restores the form from
 * saved state. The confirm handler validates the form, then either uploads the file or asks the
 * server to copy the bill's receipt, and hands the reply to AddReceiptToFolderCallback.
 * loadFolders fetches the folder list, and static helpers that take the fragment as a parameter
 * refill the list and reset progress and upload state.
 */
package app.screens;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Bill;
import app.model.Folder;
import app.model.ReferenceId;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ZigzagDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.adapters.ReceiptsFoldersRecyclerAdapter;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;
import androidx.core.view.ViewCompat;

public class AddReceiptFragment extends BaseLocationFragment {

    public static final int NONE = 0;
    /**
     * Column count of the folder grid, computed once in setupViews from the screen width;
     * gridConfig passes it to the layout manager and the item decoration.
     */
    public int spanCount;
    public RecyclerView foldersRecyclerView;
    public ArrayList<Folder> folders;
    /**
     * Uploaded by confirm in preference to sharedFile; when both are null, confirm falls back to
     * receiptBill.
     */
    public File file;
    public File receiptFile;
    public File sharedFile;
    public SwipeRefreshLayout refreshLayout;

    public EditText nameInput;
    public TextView nameInfoView;
    public TextView infoView;
    public ImageView warrantyIcon;
    public TextView warrantyQuestionView;
    public SwitchCompat warrantySwitch;
    public TextView foldersInfoView;
    public View endDateContainer;
    public View predefinedDatesContainer;
    public View selectedDateContainer;
    public TextView dateInfoView;
    public TextView selectedDateView;
    public View addProgressBar;
    public View listProgressBar;
    public View confirmButton;
    public int primaryTextColor;
    public int secondaryTextColor;
    public int errorColor;
    /**
     * Target folder, preset from the "folder" argument or set by folderSelectionListener. Whether
     * it was preset at setup decides isStandalone, and confirm refuses to submit while it is null.
     */
    public Folder selectedFolder;
    public boolean showFolderDetails;
    /**
     * Whether the user has picked a warranty end date. It is reset to false whenever the switch
     * toggles, it decides which date container updateWarrantyViews shows, and with the switch on
     * confirm rejects the form while it is false.
     */
    public boolean endDateDefined;
    /**
     * Warranty end date shown in the header. It defaults to one year ahead and survives recreation
     * through the saved bundle.
     */
    public Calendar endDate;
    /**
     * Longitude and latitude default to NaN when absent from the arguments; confirm sends
     * coordinates only when neither is NaN.
     */
    public double longitude;
    public double latitude;
    /**
     * Grid description shared by the layout manager and the item decoration. View types are
     * delegated to foldersAdapter, so it must not be queried before setupViews assigns the
     * adapter.
     */
    public ReceiptsFoldersRecyclerAdapter.GridInfo gridConfig = new ReceiptsFoldersRecyclerAdapter.GridInfo() {
        @Override
        public int getSpanCount() {
            return spanCount;
        }

        @Override
        public int getItemViewType(int position) {
            return foldersAdapter.getItemViewType(position);
        }

        @Override
        public boolean hasFullSpanItems() {
            return true;
        }
    };
    /**
     * True when no folder was passed in. Only then are the add-folder footer, pull-to-refresh and
     * reload-on-visible active.
     */
    public boolean isStandalone;
    public ReceiptsFoldersRecyclerAdapter foldersAdapter;
    /**
     * Id of a folder just created in the add-folder screen, restored through request code 1; zero
     * means none and skips the selection search.
     */
    public long createdFolderId;
    /**
     * Set while a folder load is in flight, so pull-to-refresh does not start a second request.
     */
    public boolean isRefreshing;
    public int backgroundColor;
    public Bill receiptBill;
    /**
     * Reacts to grid taps: it drops any error color from the folders label, hides the keyboard,
     * and stores or clears the chosen folder.
     */
    public ReceiptsFoldersRecyclerAdapter.SelectionListener folderSelectionListener = new ReceiptsFoldersRecyclerAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(int position, boolean selected) {
            AddReceiptFragment fragment = AddReceiptFragment.this;
            // Replaces any error color that confirm applied to the folders hint with
            // backgroundColor.
            fragment.foldersInfoView.setTextColor(fragment.backgroundColor);
            DimensionUtils.hideKeyboard(fragment.getMainActivity(), fragment.nameInput);
            fragment.nameInput.clearFocus();
            if (selected) {
                AddReceiptFragment fragment2 = AddReceiptFragment.this;
                // The reported position is used directly as an index into folders.
                fragment2.selectedFolder = fragment2.folders.get(position);
            } else {
                AddReceiptFragment.this.selectedFolder = null;
            }
        }
    };

    /**
     * A pull starts a load only when none is running; otherwise the spinner is just stopped, and
     * the running load clears isRefreshing when it ends.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            AddReceiptFragment fragment = AddReceiptFragment.this;
            if (!fragment.isRefreshing) {
                fragment.loadFolders();
            } else {
                fragment.refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Configures the action bar with back button, title, search, menu and logo, using the
     * add-receipt title string and a BACK left-button action; the built config goes into
     * layoutFlags.
     */
    public AddReceiptFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style style = builder.style;
        style.type = MyActionBar.LeftButtonAction.BACK;
        style.titleResId = R.string.window_receipts_add_receipt_title;
        layoutFlags = builder.build();
    }

    /**
     * Undoes the busy state that confirm sets before sending: hides the upload spinner and
     * re-enables the form.
     */
    public static void resetUploadState(AddReceiptFragment fragment) {
        fragment.addProgressBar.setVisibility(View.GONE);
        fragment.setFormEnabled(true);
    }

    /**
     * Ends a folder load: hides the footer spinner, stops the pull indicator and clears
     * isRefreshing so the next pull can load again.
     */
    public static void onListLoadFinished(AddReceiptFragment fragment) {
        fragment.listProgressBar.setVisibility(View.GONE);
        fragment.refreshLayout.setRefreshing(false);
        fragment.isRefreshing = false;
    }

    // Replaces the folder list with the server response and selects the newly created folder, if any.
    public static void applyFoldersResponse(AddReceiptFragment fragment, JSONObject object) {
        // The new list is built first and swapped in afterwards. A null object or a missing
        // "folders" array yields an empty list, which clears the grid.
        ArrayList<Folder> list = new ArrayList<>();
        if (object != null) {
            JSONArray array = object.optJSONArray("folders");
            if (array != null) {
                for (int j = 0; j < array.length(); j++) {
                    try {
                        list.add(new Folder(array.getJSONObject(j)));
                    } catch (Exception e) {
                        // folders that fail to parse are skipped
                    }
                }
            }
        }
        fragment.folders.clear();
        fragment.folders.addAll(list);
        fragment.foldersAdapter.notifyDataSetChanged();
        // Matches the freshly created folder against the new list and selects it. For example,
        // createdFolderId 42 selects each row whose Folder.id is 42. The id is not cleared here,
        // so later loads select it again.
        if (fragment.createdFolderId != 0L) {
            for (int i = 0; i < fragment.folders.size(); i++) {
                if (fragment.folders.get(i).id == fragment.createdFolderId) {
                    fragment.foldersAdapter.selectItem(i);
                }
            }
        }
    }

    /**
     * Formats endDate in the default locale's default date style; endDate must be non-null, which
     * setupViews ensures.
     */
    public static void updateEndDateText(AddReceiptFragment fragment) {
        String dateText = DateFormat.getDateInstance().format(fragment.endDate.getTime());
        fragment.selectedDateView.setText(dateText);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_receipts_add_receipt;
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    /**
     * Builds the whole screen. The adapter must exist before gridConfig is handed to the layout
     * manager, and the header views must be found before the arguments and saved state fill them.
     */
    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        this.foldersRecyclerView = view.findViewById(R.id.receiptsFoldersRecyclerView);
        this.refreshLayout = view.findViewById(R.id.receiptsFoldersSwipeRefreshLayout);
        this.confirmButton = view.findViewById(R.id.receiptsAddReceiptConfirmButton);
        this.folders = new ArrayList<>();
        this.spanCount = ReceiptsFoldersFragment.computeColumnCount(106, getMainActivity().screenInfo.width, this.foldersRecyclerView);
        RecyclerView foldersRecyclerView = this.foldersRecyclerView;
        this.foldersAdapter = new ReceiptsFoldersRecyclerAdapter(getMainActivity(), this.folders, true, true, true);
        this.foldersAdapter.selectionListener = this.folderSelectionListener;
        // Stable ids let RecyclerView keep item identity across the notifyDataSetChanged calls
        // used throughout this class.
        this.foldersAdapter.setHasStableIds(true);
        RecyclerView.LayoutManager layoutManager = new ReceiptsFoldersRecyclerAdapter.PredictiveGridLayoutManager(getMainActivity(), this.gridConfig);
        layoutManager.setItemPrefetchEnabled(false);
        foldersRecyclerView.setLayoutManager(layoutManager);
        this.foldersRecyclerView.setItemAnimator(new ReceiptsFoldersRecyclerAdapter.FolderItemAnimator());
        this.foldersRecyclerView.addItemDecoration(new ReceiptsFoldersRecyclerAdapter.FolderItemDecoration(this.gridConfig));
        this.foldersRecyclerView.setAdapter(this.foldersAdapter);
        // The header form is inflated with the list as parent for layout params but is not
        // attached; it is added to the adapter's headerViews further down.
        View headerView = LayoutInflater.from(getMainActivity()).inflate(R.layout.header_receipts_add_receipt, this.foldersRecyclerView, false);
        this.nameInfoView = (TextView) headerView.findViewById(R.id.receiptNameInfoView);
        this.nameInput = (EditText) headerView.findViewById(R.id.receiptNameView);
        this.addProgressBar = headerView.findViewById(R.id.addReceiptProgressBar);
        this.infoView = (TextView) headerView.findViewById(R.id.addReceiptInfoView);
        this.warrantyIcon = (ImageView) headerView.findViewById(R.id.warrantyIconView);
        this.warrantyQuestionView = (TextView) headerView.findViewById(R.id.warrantyQuestionView);
        this.warrantySwitch = (SwitchCompat) headerView.findViewById(R.id.warrantySwitchView);
        this.foldersInfoView = (TextView) headerView.findViewById(R.id.addReceiptFoldersInfoView);
        this.endDateContainer = headerView.findViewById(R.id.warrantyEndDateContainer);
        this.selectedDateView = (TextView) headerView.findViewById(R.id.warrantySelectedDateView);
        this.dateInfoView = (TextView) headerView.findViewById(R.id.warrantyDateInfoView);
        this.predefinedDatesContainer = headerView.findViewById(R.id.warrantyDatePredefinedItemsContainer);
        this.selectedDateContainer = headerView.findViewById(R.id.warrantyDateSelectedDateContainer);
        View btn1y = headerView.findViewById(R.id.warrantyDateOneYearButton);
        View btn2y = headerView.findViewById(R.id.warrantyDateTwoYearsButton);
        View btn3y = headerView.findViewById(R.id.warrantyDateThreeYearsButton);
        View btn5y = headerView.findViewById(R.id.warrantyDateFiveYearsButton);
        View btnOther = headerView.findViewById(R.id.warrantyDateOtherButton);
        View btnChange = headerView.findViewById(R.id.warrantyDateChangeButton);
        View contentFrame = headerView.findViewById(R.id.contentFrameContainer);
        View dummyView = headerView.findViewById(R.id.dummyView);
        View dummyDivider = headerView.findViewById(R.id.dummyHorizontalDividerView);

        // Two footers are inflated the same way: an add-folder tile, used only in standalone mode,
        // and a progress row whose bar becomes listProgressBar.
        View footerAddFolder = LayoutInflater.from(getMainActivity()).inflate(R.layout.footer_add_folder, this.foldersRecyclerView, false);
        RippleLinearLayout addFolderContainer = (RippleLinearLayout) footerAddFolder.findViewById(R.id.addFolderContainer);
        View footerProgress = LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer, this.foldersRecyclerView, false);
        this.listProgressBar = footerProgress.findViewById(R.id.listProgressBar);

        Context ctx = getMainActivity();
        // Resolves the palette once: primary and secondary text, border, error red and white
        // background, which later steps reuse for labels, icon tint and the add-folder tile.
        this.primaryTextColor = ColorUtils.getColor(ctx, R.color.gray_800);
        ctx = getMainActivity();
        this.secondaryTextColor = ColorUtils.getColor(ctx, R.color.gray_400);
        ctx = getMainActivity();
        int borderColor = ColorUtils.getColor(ctx, R.color.gray_200);
        ctx = getMainActivity();
        this.errorColor = ColorUtils.getColor(ctx, R.color.red);
        ctx = getMainActivity();
        this.backgroundColor = ColorUtils.getColor(ctx, R.color.white);

        // The warranty row starts in the grayed, switch-off look that updateWarrantyViews also
        // applies.
        this.warrantyIcon.setColorFilter(this.secondaryTextColor, PorterDuff.Mode.SRC_IN);
        this.warrantyQuestionView.setTextColor(this.secondaryTextColor);

        Bundle args = getArguments();
        if (args != null) {
            this.selectedFolder = (Folder) args.getSerializable("folder");
            boolean showDetails = args.getBoolean("showFolderDetails");
            // The result is false only when a folder was given and the showFolderDetails argument
            // is false. With no folder it is true whatever the argument says.
            this.showFolderDetails = !(this.selectedFolder != null && !showDetails);
            this.file = (File) args.getSerializable("file");
            this.receiptBill = (Bill) args.getSerializable("receiptBill");
            this.receiptFile = (File) args.getSerializable("receiptFile");
            this.sharedFile = (File) args.getSerializable("sharedFile");
            // A NaN default marks a coordinate missing from the arguments.
            this.longitude = args.getDouble("longitude", Double.NaN);
            this.latitude = args.getDouble("latitude", Double.NaN);
        }

        File uploadFile = this.file;
        Bill receiptBill = this.receiptBill;
        // Saved state takes precedence, so after recreation the typed name, switch and date
        // return. A fresh screen with any source gets a default name from the format string filled
        // with the current day.month.year hours:minutes.
        if (savedInstanceState != null) {
            this.endDate = (Calendar) savedInstanceState.getSerializable("endDate");
            this.endDateDefined = savedInstanceState.getBoolean("endDateDefined");
            this.nameInput.setText(savedInstanceState.getString("input"));
            // Restoring the switch happens before its change listener is attached further down;
            // otherwise that listener would reset the restored endDateDefined to false.
            this.warrantySwitch.setChecked(savedInstanceState.getBoolean("switch"));
        } else if (uploadFile != null) {
            Calendar now = Calendar.getInstance();
            SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
            String formattedName = getString(R.string.window_receipts_add_receipt_default_file_name_format, fmt.format(now.getTime()));
            this.nameInput.setText(formattedName);
        } else if (receiptBill != null) {
            Calendar now = Calendar.getInstance();
            SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
            String formattedName = getString(R.string.window_receipts_add_receipt_default_file_name_format, fmt.format(now.getTime()));
            this.nameInput.setText(formattedName);
        } else if (this.sharedFile != null) {
            Calendar now = Calendar.getInstance();
            SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
            String formattedName = getString(R.string.window_receipts_add_receipt_default_file_name_format, fmt.format(now.getTime()));
            this.nameInput.setText(formattedName);
        }

        // Defaults to one year from now. endDateDefined stays false, so
        // confirm with warranty on still requires the user to pick a date.
        if (this.endDate == null) {
            this.endDate = Calendar.getInstance();
            this.endDate.add(Calendar.YEAR, 1);
            this.endDateDefined = false;
        }

        // The header always goes first, then the add-folder footer in standalone mode only, then
        // the progress footer, so the progress row stays last. Each add happens only while fewer
        // than 99 headers or footers exist.
        this.isStandalone = this.selectedFolder == null;
        ReceiptsFoldersRecyclerAdapter adapter = this.foldersAdapter;
        int totalHeaders = adapter.getHeaderCount();
        if (totalHeaders < 99) {
            adapter.headerViews.add(headerView);
        }
        if (this.isStandalone) {
            adapter = this.foldersAdapter;
            if (adapter.getFooterCount() < 99) {
                adapter.footerViews.add(footerAddFolder);
            }
        }
        adapter = this.foldersAdapter;
        if (adapter.getFooterCount() < 99) {
            adapter.footerViews.add(footerProgress);
        }

        // Styles the add-folder tile as a flat white box with a 1dp gray border and no elevation.
        addFolderContainer.setBorderColor(borderColor);
        addFolderContainer.setBaseBackgroundColor(this.backgroundColor);
        addFolderContainer.setBorderSize(DimensionUtils.dpToPx(1));
        ViewCompat.setElevation(addFolderContainer, 0.0F);
        // Opens the add-folder screen and passes the current folder names under
        // "existingFoldersNamesArray".
        addFolderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddReceiptFolderFragment addFolderFragment = new AddReceiptFolderFragment();
                Bundle args = new Bundle();
                ArrayList<String> names = AddReceiptFolderFragment.extractFolderNames(AddReceiptFragment.this.folders);
                args.putStringArrayList("existingFoldersNamesArray", names);
                addFolderFragment.setArguments(args);
                AddReceiptFragment.this.getMainActivity().showWindow(addFolderFragment, true);
            }
        });

        this.refreshLayout.setOnRefreshListener(this.refreshListener);
        this.refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        // All three checks run before deciding, so every failing label turns red at once rather
        // than one per tap.
        this.confirmButton.setOnClickListener(v -> {
            String name = this.nameInput.getText().toString();
            boolean isWarranty = this.warrantySwitch.isChecked();
            double lon = this.longitude;
            double lat = this.latitude;

            String endDateStr;
            // The end date is sent as the last second of the chosen day in a fixed Locale.US
            // pattern. Any time on that day becomes the same day at 23:59:59, and working on a
            // copy leaves endDate itself unchanged.
            if (isWarranty) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(this.endDate.getTime());
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                endDateStr = fmt.format(cal.getTime());
            } else {
                endDateStr = null;
            }

            boolean hasError = false;
            if (TextUtils.isEmpty(name)) {
                this.nameInfoView.setTextColor(this.errorColor);
                hasError = true;
            }
            if (this.selectedFolder == null) {
                this.foldersInfoView.setTextColor(this.errorColor);
                hasError = true;
            }
            // With the switch on and no date picked, the form fails even though endDate holds the
            // one-year default.
            if (isWarranty && !this.endDateDefined) {
                this.dateInfoView.setTextColor(this.errorColor);
                hasError = true;
            }
            if (!hasError) {
                DimensionUtils.hideKeyboard(this.getMainActivity(), this.nameInput);
                // file is used before sharedFile, and the bill only when neither exists. With no
                // source at all, an unexpected-error message is shown and nothing is sent.
                File fileToUpload = this.file == null ? this.sharedFile : this.file;
                if (fileToUpload != null) {
                    // Busy state: the form is locked, the status cleared and the spinner shown
                    // until resetUploadState reverses it.
                    this.setFormEnabled(false);
                    this.infoView.setText((CharSequence) null);
                    this.addProgressBar.setVisibility(View.VISIBLE);
                    ApiClient apiClient = this.getMainActivity().requestQueue;
                    long folderId = this.selectedFolder.id;
                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("folderId", String.valueOf(folderId));
                    if (name != null) {
                        paramMap.put("name", name);
                    }
                    // Coordinates are sent only as a pair; if either is NaN, neither is sent.
                    boolean coordsValid = !(Double.isNaN(lon) || Double.isNaN(lat));
                    if (coordsValid) {
                        MapUtils.putDoubles(lon, paramMap, "longitude", lat, "latitude");
                    }
                    paramMap.put("isWarranty", String.valueOf(isWarranty));
                    if (!TextUtils.isEmpty(endDateStr)) {
                        paramMap.put("warrantyEndDate", endDateStr);
                    }
                    // Uploads fileToUpload with the form parameters; the reply goes to
                    // AddReceiptToFolderCallback together with the chosen folder.
                    ApiRequest request = new ApiRequest("Account/Storage/Folder/File/upload", paramMap, null, fileToUpload);
                    apiClient.executeAsync(request, new AddReceiptToFolderCallback(this, this, this.selectedFolder));
                } else if (this.receiptBill != null) {
                    this.setFormEnabled(false);
                    this.infoView.setText((CharSequence) null);
                    this.addProgressBar.setVisibility(View.VISIBLE);
                    ApiClient apiClient = this.getMainActivity().requestQueue;
                    long folderId = this.selectedFolder.id;
                    ReferenceId ref = this.receiptBill.receipt;
                    // A bill without a receipt reference sends id 0.
                    long receiptId = ref != null ? ref.referenceId : 0;
                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("folderId", String.valueOf(folderId));
                    paramMap.put("id", String.valueOf(receiptId));
                    if (!TextUtils.isEmpty(name)) {
                        paramMap.put("name", String.valueOf(name));
                    }
                    paramMap.put("isWarranty", String.valueOf(isWarranty));
                    if (!TextUtils.isEmpty(endDateStr)) {
                        paramMap.put("warrantyEndDate", endDateStr);
                    }
                    // Asks the server to copy the existing receipt into the folder; no file is
                    // attached.
                    ApiRequest request = new ApiRequest("Company/Shop/Receipt/copyToStorage", paramMap, null, null);
                    apiClient.executeAsync(request, new AddReceiptToFolderCallback(this, this, this.selectedFolder));
                } else {
                    String errMsg = this.getString(R.string.unexpected_exception);
                    this.infoView.setText(errMsg);
                }
            }
        });
        // Any edit restores the name label color and clears the status message left by a failed
        // submit.
        this.nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameInfoView.setTextColor(primaryTextColor);
                infoView.setText(null);
            }
        });
        this.nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or Done hides the keyboard and drops focus; returning false leaves the
                // event unconsumed, so default handling still runs.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    DimensionUtils.hideKeyboard(v.getContext(), v);
                    v.clearFocus();
                }
                return false;
            }
        });
        // Toggling warranty discards the picked date, so the preset buttons show again and confirm
        // requires a new pick; it also clears any date error color.
        this.warrantySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AddReceiptFragment fragment = AddReceiptFragment.this;
                fragment.endDateDefined = false;
                fragment.updateWarrantyViews();
                fragment.dateInfoView.setTextColor(fragment.primaryTextColor);
            }
        });
        // The preset buttons pass 1, 2, 3 and 5 years to DateShiftClickListener, while Other and
        // Change both pass -1.
        btn1y.setOnClickListener(new DateShiftClickListener(this, 1));
        btn2y.setOnClickListener(new DateShiftClickListener(this, 2));
        btn3y.setOnClickListener(new DateShiftClickListener(this, 3));
        btn5y.setOnClickListener(new DateShiftClickListener(this, 5));
        btnOther.setOnClickListener(new DateShiftClickListener(this, -1));
        btnChange.setOnClickListener(new DateShiftClickListener(this, -1));
        // The zigzag background is scaled by screen density.
        Drawable bg = new ZigzagDrawable(getResources().getDisplayMetrics().density);
        contentFrame.setBackground(bg);
        // When a drag starts while the list holds focus, focus is
        // dropped and the keyboard hidden.
        this.foldersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && recyclerView.hasFocus()) {
                    recyclerView.clearFocus();
                    DimensionUtils.hideKeyboard(recyclerView.getContext(), recyclerView);
                }
            }
        });
        // Shows the initial or restored endDate with the same format as updateEndDateText.
        Calendar dateObj = this.endDate;
        java.text.Format fmtObj = DateFormat.getDateInstance();
        Date dateValue = dateObj.getTime();
        String dateText = fmtObj.format(dateValue);
        this.selectedDateView.setText(dateText);
        // Applies the restored switch and endDateDefined to the header before first display.
        updateWarrantyViews();

        // With a preset folder, the folders hint is hidden, refresh is off and the window
        // background moves from the header to the whole view; standalone mode does the reverse.
        if (!this.isStandalone) {
            this.foldersInfoView.setVisibility(View.INVISIBLE);
            this.refreshLayout.setEnabled(false);
            dummyView.setVisibility(View.VISIBLE);
            dummyDivider.setVisibility(View.GONE);
            view.setBackgroundResource(R.drawable.window_background);
            headerView.setBackgroundResource(0);
        } else {
            this.foldersInfoView.setVisibility(View.VISIBLE);
            this.refreshLayout.setEnabled(true);
            dummyView.setVisibility(View.GONE);
            dummyDivider.setVisibility(View.VISIBLE);
            view.setBackgroundColor(this.backgroundColor);
            headerView.setBackgroundResource(R.drawable.window_background);
        }

        // Request code 1 carries the id of a folder just created. applyFoldersResponse selects it
        // after the next load.
        boolean isRestored = getRestoredRequestCode() == 1;
        // The created folder's id is kept until the next folder load, which selects it.
        if (isRestored) {
            this.createdFolderId = getRestoredData().getLong("createdFolderId");
        }
        // The screen starts idle: no status text and both spinners hidden.
        this.infoView.setText(null);
        this.addProgressBar.setVisibility(View.GONE);
        this.listProgressBar.setVisibility(View.GONE);
        File displayFile = null;
        if (this.file != null) {
            displayFile = this.file;
        } else if (this.sharedFile != null) {
            displayFile = this.sharedFile;
        } else {
            displayFile = this.receiptFile;
        }
        if (displayFile != null) {
            displayFile.toString();
        }
    }

    /**
     * Sets isRefreshing before sending, so pulls during this request are ignored until
     * onListLoadFinished clears it.
     */
    public final void loadFolders() {
        this.isRefreshing = true;
        this.listProgressBar.setVisibility(View.VISIBLE);
        // The reply goes to AddReceiptRequestCallback with this fragment as owner.
        getMainActivity().requestQueue.executeAsync(ApiRequests.listFolders(0L, false, 5), new AddReceiptRequestCallback(this, AddReceiptFragment.this));
    }

    /**
     * In standalone mode the list is emptied and reloaded each time the screen becomes visible;
     * with a preset folder the list is left as is.
     */
    @Override
    public void onUserVisible() {
        if (this.isStandalone) {
            this.folders.clear();
            this.foldersAdapter.notifyDataSetChanged();
            loadFolders();
        }
    }

    /**
     * Syncs the header with the switch and endDateDefined. The switch controls icon tint, label
     * color and the date area, and endDateDefined chooses between the preset buttons and the
     * picked-date row. The adapter is notified after each change so the header row is bound and
     * measured again.
     */
    public final void updateWarrantyViews() {
        if (warrantySwitch.isChecked()) {
            warrantyIcon.setImageResource(R.drawable.ic_warranty_cyan_48dp);
            warrantyIcon.setColorFilter(null);
            warrantyQuestionView.setTextColor(primaryTextColor);
            endDateContainer.setVisibility(View.VISIBLE);
        } else {
            warrantyIcon.setImageResource(R.drawable.ic_warranty_48dp);
            warrantyIcon.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_IN);
            warrantyQuestionView.setTextColor(secondaryTextColor);
            endDateContainer.setVisibility(View.GONE);
        }
        foldersAdapter.notifyDataSetChanged();
        if (endDateDefined) {
            predefinedDatesContainer.setVisibility(View.GONE);
            selectedDateContainer.setVisibility(View.VISIBLE);
        } else {
            predefinedDatesContainer.setVisibility(View.VISIBLE);
            selectedDateContainer.setVisibility(View.GONE);
        }
        foldersAdapter.notifyDataSetChanged();
    }

    /**
     * Locks or unlocks input around an upload; the name field and confirm button dim to 0.4 alpha
     * while disabled. Refresh is toggled only in standalone mode, since elsewhere it stays off.
     */
    public final void setFormEnabled(boolean enabled) {
        nameInput.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
        foldersRecyclerView.setEnabled(enabled);
        if (isStandalone) {
            this.refreshLayout.setEnabled(enabled);
        }
        float alpha = enabled ? 1.0f : 0.4f;
        nameInput.setAlpha(alpha);
        confirmButton.setAlpha(alpha);
    }

    /**
     * Saves the name, switch, date and endDateDefined under the keys setupViews reads back when
     * savedInstanceState is present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("input", nameInput.getText().toString());
        outState.putBoolean("switch", warrantySwitch.isChecked());
        outState.putSerializable("endDate", endDate);
        outState.putBoolean("endDateDefined", endDateDefined);
        super.onSaveInstanceState(outState);
    }

}
