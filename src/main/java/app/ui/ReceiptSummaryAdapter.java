/*
 * Lists receipt results per company, showing either the points earned or an error for each bill.
 * bindViewHolder reads the bill's error. Without one, it builds a "+ count label" line whose label
 * is chosen by DimensionUtils.pluralForm, on a cyan background. With one, it shows the error
 * message and a clickable warning icon, plus a red background and dimmed logo unless the error
 * code is the one special value. The company logo then loads through Picasso in both cases.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.net.ApiException;
import app.camera.SdkHolder;
import app.data.EnumTables;
import app.model.Bill;
import app.model.Company;
import app.screens.NumberFormatter;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.R;

public class ReceiptSummaryAdapter extends BaseListAdapter {

    public ReceiptListener listener;

    /**
     * Labels appended after the count, chosen by the plural form index.
     */
    public String onePointText;
    public String twoFourPointsText;
    public String otherPointsText;

    public ReceiptSummaryAdapter(Context context, ArrayList<Bill> data) {
        super(context, R.layout.receipt_summary_item, data);

        this.onePointText = getContext().getString(R.string.one_point);
        this.twoFourPointsText = getContext().getString(R.string.two_four_points);
        this.otherPointsText = getContext().getString(R.string.other_points);
    }

    @Override
    public Object createViewHolder(View view) {
        return new ReceiptSummaryHolder(view);
    }

    @Override
    public void bindViewHolder(int position, Object item, Object holder, final ViewGroup parent) {
        Bill bill = (Bill) item;
        ReceiptSummaryHolder receiptHolder = (ReceiptSummaryHolder) holder;
        Company company = bill.company;
        // A bill without a company shows an empty name.
        receiptHolder.nameView.setText(company != null ? company.name : "");
        ApiException error = bill.getError();
        if (error == null) {
            int summaryCount = bill.getSummaryCount();
            StringBuilder info = new StringBuilder();
            // Index 1 uses the one-point label, 2 the two-to-four label, anything else the other
            // label; each line reads "+ ", the formatted count, then that label.
            switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(summaryCount))) {
                case 1:
                    info.append("+ ");
                    NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), summaryCount, info, "");
                    info.append(onePointText);
                    break;
                case 2:
                    info.append("+ ");
                    NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), summaryCount, info, "");
                    info.append(twoFourPointsText);
                    break;
                default:
                    info.append("+ ");
                    NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), summaryCount, info, "");
                    info.append(otherPointsText);
                    break;
            }
            // The success state resets every view an earlier error bind changed: background,
            // warning icon visibility and click listener, and logo opacity.
            ColorUtils.setBackground(receiptHolder.rootView, R.drawable.btn_bg_rect_cyan_alpha, true);
            receiptHolder.infoView.setText(info.toString());
            receiptHolder.warningIconView.setVisibility(View.GONE);
            receiptHolder.logoView.setAlpha(1.0f);
            receiptHolder.warningIconView.setOnClickListener(null);
        } else {
            // This one code keeps the cyan background and full logo opacity while still showing
            // the message and warning icon; any other code turns the row red and the logo to 55
            // percent opacity.
            if (error.code == 1049124) {
                ColorUtils.setBackground(receiptHolder.rootView, R.drawable.btn_bg_rect_cyan_alpha, true);
                receiptHolder.logoView.setAlpha(1.0f);
            } else {
                ColorUtils.setBackground(receiptHolder.rootView, R.drawable.btn_bg_rect_red, true);
                receiptHolder.logoView.setAlpha(0.55f);
            }
            receiptHolder.infoView.setText(error.getMessage());
            receiptHolder.warningIconView.setVisibility(View.VISIBLE);
            // The warning icon opens the bill through PurchaseItemClickListener.
            receiptHolder.warningIconView.setOnClickListener(new PurchaseItemClickListener(this, bill));
        }

        // A non-empty URL implies a company, so company.logoPlaceholder below is only read when
        // company isn't null.
        String logoUrl = company != null ? company.logo.url : null;
        // Cancelled before loading so a recycled row doesn't receive another bill's logo.
        SdkHolder.getInstance(getContext()).cancelRequest(receiptHolder.logoView);
        if (!TextUtils.isEmpty(logoUrl)) {
            RequestCreator options = SdkHolder.getInstance(getContext()).load(logoUrl);
            options.fit();
            options.placeholder(R.drawable.empty_drawable);
            options.error(company.logoPlaceholder);
            options.into(receiptHolder.logoView, null);
        } else {
            receiptHolder.logoView.setImageResource(R.drawable.placeholder_logo_1);
        }
    }

    public static class ReceiptSummaryHolder {
        public View rootView;
        public ImageView logoView;
        public TextView nameView;
        public TextView infoView;
        public View warningIconView;

        public ReceiptSummaryHolder(View view) {
            this.rootView = view;
            this.logoView = (ImageView) view.findViewById(R.id.logoView);
            this.nameView = (TextView) view.findViewById(R.id.nameView);
            this.infoView = (TextView) view.findViewById(R.id.infoView);
            this.warningIconView = view.findViewById(R.id.warningIconView);
        }
    }

    public interface ReceiptListener {
        void onReceiptSelected(Bill bill);
    }
}
