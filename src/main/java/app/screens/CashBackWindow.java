/*
 * Screen that exchanges a prize for cash back. The user types a four-digit code on the app's
 * numeric keyboard. At four digits the input is locked, a progress bar is shown and an exchange
 * request is sent with the prize id and the code. The company and prize arrive as JSON arguments
 * and fill an HTML info line with the prize value in the company's currency. hideProgress and
 * enableInput undo the busy state, and releaseViews detaches the keyboard that setupViews
 * attached.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Currency;
import app.model.Prize;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;

public class CashBackWindow extends BaseLocationFragment {

	public ScrollView scrollView;
	public NumericInput numericInput;
	public TextView errorView;
	public View progressView;

	public Prize prize;
	public Company company;

	/**
	 * Configures the action bar with a back button and the cash-back title, and keeps the built
	 * flags in layoutFlags.
	 */
	public CashBackWindow() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		MyActionBar.LeftButtonAction action = MyActionBar.LeftButtonAction.BACK;
		ActionBarConfig.Style params = builder.style;
		params.type = action;
		params.titleResId = R.string.window_cash_back_title;
		this.layoutFlags = builder.build();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_cash_back;
	}

	@Override
	public void setupViews(View view, Bundle savedInstanceState) {
		this.scrollView = (ScrollView) view.findViewById(R.id.contentScrollView);
		this.numericInput = (NumericInput) view.findViewById(R.id.numericInputView);
		this.errorView = (TextView) view.findViewById(R.id.errorInfoView);
		this.progressView = view.findViewById(R.id.smallProgressBar);
		TextView infoView = (TextView) view.findViewById(R.id.cashBackInfoView);

		// The keyboard is attached with its confirm key hidden; the code is sent at 4 digits.
		getMainActivity().attachNumericKeyboard(this.numericInput);
		getMainActivity().keyboard.setOnKeyClickListener(this.numericInput);
		getMainActivity().keyboard.setConfirmVisible(false);

		this.numericInput.requestFocus();
		// Each change is checked for length 4. At that length the input is disabled and dimmed,
		// the error is hidden, and the request is sent with CashBackCallback receiving the result.
		this.numericInput.setOnTextChangeListener(new NumericInput.TextChangeListener() {
			@Override
			public void onTextChanged(String text) {
				if (text.length() == 4) {
					String value = numericInput.getText();
					if (!TextUtils.isEmpty(value) && value.length() == 4) {
						getMainActivity().keyboard.hide();
						numericInput.setEnabled(false);
						numericInput.setAlpha(0.4f);
						errorView.setVisibility(View.INVISIBLE);
						progressView.setVisibility(View.VISIBLE);
						getMainActivity().requestQueue.executeAsync(
								ApiRequests.exchangePrize(prize.id, value),
								new CashBackCallback(CashBackWindow.this, CashBackWindow.this));
					}
					else {
						numericInput.setError(true);
					}
				}
				// Every text change ends by clearing the input's error flag and hiding any error
				// message that is showing.
				numericInput.setError(false);
				if (errorView.getVisibility() == View.VISIBLE) {
					showError(null);
				}
			}
		});

		// The info block below dereferences both company and prize, so the arguments must carry
		// jsonCompany and jsonPrize.
		final Bundle args = getArguments();
		if (args != null) {
			this.company = Company.parse(args.getString("jsonCompany"));
			this.prize = Prize.fromJson(args.getString("jsonPrize"));
		}

		{
			// The prize value is formatted with the unit of the company's currency, and both it
			// and the company name are wrapped in bold tags. Both are then substituted into the
			// format string before HTML parsing.
			Currency resolved = new Currency(this.company.currency);
			String companyBold = new StringBuilder().append("<b>").append(this.company.name).append("</b>").toString();
			String valueString = new StringBuilder().append("<b>")
					.append(NumberFormatter.formatWithUnit(resolved, this.prize.value, false).toString())
					.append("</b>").toString();

			infoView.setText(DimensionUtils.fromHtml(getString(R.string.window_cash_back_info_format, valueString, companyBold)));
		}

		// The screen starts with no error text and no progress bar.
		showError(null);
		this.progressView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void bindViews(View view, Bundle savedInstanceState) {

	}

	/**
	 * Reverses the keyboard setup from setupViews, so the shared keyboard no longer feeds this
	 * input.
	 */
	@Override
	public void releaseViews() {
		getMainActivity().dismissKeyboardOrContent();
		getMainActivity().detachNumericKeyboard(this.numericInput);
		getMainActivity().keyboard.setOnKeyClickListener(null);
	}

	/**
	 * Static helpers that undo the busy state set before a request. This one hides the progress
	 * bar, and enableInput re-enables the input at full opacity.
	 */
	public static void hideProgress(CashBackWindow cashBackWindow) {
		cashBackWindow.progressView.setVisibility(View.INVISIBLE);
	}

	public static void enableInput(CashBackWindow cashBackWindow) {
		cashBackWindow.numericInput.setEnabled(true);
		cashBackWindow.numericInput.setAlpha(1);
	}

	@Override
	public void onKeyboardShown(boolean useMargin) {
		super.onKeyboardShown(useMargin);
		if (useMargin) {
			ColorUtils.setBottomPadding(scrollView, DimensionUtils.dpToPx(200));
		}
	}

	/**
	 * Null hides the error view; any other text shows it.
	 */
	public final void showError(String text) {
		this.errorView.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
		this.errorView.setText(text);
	}
}
