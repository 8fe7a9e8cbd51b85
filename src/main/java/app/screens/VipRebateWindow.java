/*
 * Screen that loads a company's custom discount and shows its percentage, validity and comment.
 * When the window becomes visible or hidden, loadDiscount shows the progress bar and sends a
 * Company/getCustomDiscount request for companyId. applyResponse fills the text views from a JSON
 * object, or closes the window when the object is empty. showContent swaps the progress bar for
 * the content. The loading flag and the rebate field together decide whether the action bar is
 * supported.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.model.ActionBarConfig;
import app.model.SpendingLimit;
import app.net.ApiRequest;
import app.net.Settings;
import text.StringUtils;
import app.data.HtmlBuilder;
import app.data.EnumTables;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class VipRebateWindow extends BaseLocationFragment {
	/**
	 * Read from the companyId argument in setupViews; stays 0 when there are no arguments.
	 */
	public long companyId;
	/**
	 * Set by loadDiscount and cleared by showContent.
	 */
	public boolean loading;

	public View contentContainer;
	public TextView vipValueView;
	public TextView vipDateInfoView;
	public TextView vipDescriptionView;
	public View progressBar;
	public SpendingLimit rebate;

	public VipRebateWindow() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.setDefaultColors();
		builder.setDefaultTextStyle();
		ActionBarConfig.Style options = builder.style;
		options.type = MyActionBar.LeftButtonAction.BACK;
		options.titleResId = R.string.window_vip_rebate_title;
		options.showMessagesButton = true;

		layoutFlags = builder.build();
	}

	public static void showContent(VipRebateWindow window) {
		window.loading = false;
		window.progressBar.setVisibility(View.GONE);
		window.contentContainer.setVisibility(View.VISIBLE);
	}

	public static void applyResponse(VipRebateWindow window, JSONObject object) {
		SpendingLimit rebate;
		// An empty object means there is no discount, so the window is popped instead of showing
		// blank fields.
		if (JsonUtils.isEmptyObject(object)) {
			rebate = null;
		} else {
			rebate = new SpendingLimit(object);
		}
		if (rebate != null) {
			window.rebate = rebate;
			window.vipDescriptionView.setText(rebate.comment);
			window.vipDateInfoView.setText(buildValidityText(window.getMainActivity(), window.rebate, false));
			window.vipValueView.setText(buildDiscountText(window.rebate));
		} else {
			// nothing to show for this company
			window.getMainActivity().popWindow();
		}
	}

	public final void loadDiscount() {
		// The content stays invisible, keeping its layout space, while the progress bar shows.
		progressBar.setVisibility(View.VISIBLE);
		contentContainer.setVisibility(View.INVISIBLE);
		loading = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(companyId));
		getMainActivity().requestQueue.executeAsync(
			new ApiRequest(
				"Company/getCustomDiscount",
				params,
				new Settings(5, -2L, false, false),
				null
			),
			new VerifyErrorCallback(this, this)
		);
	}

	public static String formatRemaining(Context context, Calendar cal) {
		// Whole days until cal, rounded up. For example, 36 hours ahead gives ceil(1.5) = 2, while
		// a past date gives zero or less and takes the days branch.
		int days = (int) Math.ceil((cal.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 86400000d);
		String remaining;
		// Seven days or more are shown as whole weeks by integer division, so 10 days reads as 1
		// week.
		if (days >= 7) {
			int weeks = days / 7;
			// The plural index picks the singular word for 1, the two-to-four form for 2, and the
			// general form otherwise.
			int i = EnumTables.toZeroBased(DimensionUtils.pluralForm(weeks));
			remaining = HtmlBuilder.builderOf(weeks, " ")
				.append(context.getString(i == 1 ? R.string.one_week : i == 2 ? R.string.two_four_weeks : R.string.other_weeks))
				.toString();
		} else {
			int i = EnumTables.toZeroBased(DimensionUtils.pluralForm(days));
			remaining =
				HtmlBuilder.builderOf(days, " ")
					.append(context.getString(i == 1 ? R.string.one_day : i == 2 ? R.string.two_four_days : R.string.other_days))
					.toString();
		}
		return remaining;
	}

	public static CharSequence buildValidityText(Context context, SpendingLimit rebate, boolean dateOnly) {
		if (rebate == null) {
			return null;
		}

		// A start date still ahead takes precedence over the stop date.
		boolean waiting = rebate.getStartCalendar() != null && Calendar.getInstance().before(rebate.getStartCalendar());
		// valid is true whenever a stop date exists; invalid adds that this date has passed.
		boolean valid = rebate.getStopCalendar() != null;
		boolean invalid = valid && Calendar.getInstance().after(rebate.getStopCalendar());
		boolean disposable = rebate.isDisposable;
		String disposableText = context.getString(R.string.window_vip_rebate_disposable);
		SpannableString str = null;
		// With dateOnly set, the result is null in every case except a running discount with a
		// stop date, which gives just the remaining time.
		if (waiting) {
			if (dateOnly) {
				return str;
			}
			String remainingText = formatRemaining(context, rebate.getStartCalendar());
			String availableText = context.getString(R.string.window_vip_rebate_available);
			String desc = "";
			if (disposable) {
				desc = StringUtils.concat(disposableText, "\n");
			}
			str = new SpannableString(desc + availableText + " " + remainingText);
			int color = ColorUtils.getColor(context, R.color.tree_poppy);
			// The colour covers the space and the remaining time after the label. With no
			// disposable line and a 9-character label, the span starts at index 9.
			str.setSpan(new ForegroundColorSpan(color), desc.length() + availableText.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (valid) {
			if (invalid) {
				if (dateOnly) {
					return str;
				}
				// An expired discount shows only the not-available text, without the disposable
				// line.
				str = new SpannableString(context.getString(R.string.window_vip_rebate_not_available));
			} else {
				String remainingText = formatRemaining(context, rebate.getStopCalendar());
				if (dateOnly) {
					return new SpannableString(remainingText);
				}
				String validTillText = context.getString(R.string.window_vip_rebate_valid_till);
				String desc = "";
				if (disposable) {
					desc = StringUtils.concat(disposableText, "\n");
				}
				str = new SpannableString(desc + validTillText + " " + remainingText);
				int color = ColorUtils.getColor(context, R.color.tree_poppy);
				str.setSpan(new ForegroundColorSpan(color), desc.length() + validTillText.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			if (dateOnly) {
				return str;
			}
			String unlimitedText = context.getString(R.string.window_vip_rebate_valid_unlimited);
			String desc = "";
			if (disposable) {
				desc = StringUtils.concat(disposableText, "\n");
			}
			// Without a stop date the discount reads as unlimited, with no coloured span.
			str = new SpannableString(StringUtils.concat(desc, unlimitedText));
		}
		return str;
	}

	public static CharSequence buildDiscountText(SpendingLimit discount) {
		// A null discount gives -0%. Any fraction of value is dropped by the int cast, so 12.7
		// reads as -12%.
		return StringUtils.concat("-", discount != null ? (int) discount.value : 0, "%");
	}

	@Override
	public boolean supportsActionBar() {
		// Supported while a request is running or once a discount has been applied.
		return loading || rebate != null;
	}

	@Override
	public void bindViews(View contentView, Bundle bundle) {
		//nothing
	}

	@Override
	public void setupViews(View contentView, Bundle bundle) {
		contentContainer = contentView.findViewById(R.id.contentContainer);
		vipValueView = (TextView) contentView.findViewById(R.id.vipValueView);
		vipDateInfoView = (TextView) contentView.findViewById(R.id.vipDateInfoView);
		vipDescriptionView = (TextView) contentView.findViewById(R.id.vipDescriptionView);
		progressBar = contentView.findViewById(R.id.windowProgressBar);

		Bundle args = getArguments();
		if (args != null) {
			companyId = args.getLong("companyId");
		}

		// Fields start empty and the content hidden until loadDiscount runs.
		vipValueView.setText(null);
		vipDateInfoView.setText(null);
		vipDescriptionView.setText(null);
		contentContainer.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onUserVisible() {
		loadDiscount();
	}

	@Override
	public void onUserHidden() {
		loadDiscount();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_vip_rebate;
	}
}
