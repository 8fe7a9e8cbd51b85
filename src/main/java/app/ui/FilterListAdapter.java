/*
 * Binds each CompanyChannels entry to a list row showing a logo, a company name and up to four
 * channel check boxes. Rows are reused, so each bindViewHolder call first clears the old row's
 * listeners and pending logo load, then sets the image, name, enabled state and every box. The
 * public enabled field is read at each bind and applies to all boxes and the row. Clicks go to
 * separate listener objects built from this adapter, the holder and a channel or company.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.squareup.picasso.RequestCreator;
import app.camera.SdkHolder;
import app.model.CompanyChannels;
import pl.elnezo.tapon.mobile.R;

public class FilterListAdapter extends BaseListAdapter {

    public boolean enabled;
    public FilterListener listener;

    public FilterListAdapter(Context context, ArrayList<CompanyChannels> list) {
        super(context, R.layout.filters_list_item, list);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public Object createViewHolder(View view) {
        return new FilterViewHolder(view);
    }

    @Override
    public void bindViewHolder(int position, Object item, Object holder, ViewGroup parent) {

        CompanyChannels companyChannels = (CompanyChannels) item;
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        // The fallback image is set first so a reused row never shows the previous company's logo,
        // and it stays when the URL is empty.
        filterViewHolder.logoView.setImageResource(companyChannels.placeholderResId);
        // Checked-change listeners left on a reused row are removed so the setChecked calls below
        // cannot fire them.
        filterViewHolder.smsCheck.setOnCheckedChangeListener(null);
        filterViewHolder.emailCheck.setOnCheckedChangeListener(null);
        filterViewHolder.mintCheck.setOnCheckedChangeListener(null);
        filterViewHolder.pushCheck.setOnCheckedChangeListener(null);
        // Cancels any load still aimed at this logo view from an earlier bind, so a slow request
        // cannot overwrite the new row's image.
        SdkHolder.getInstance(getContext()).cancelRequest(filterViewHolder.logoView);
        if(!TextUtils.isEmpty(companyChannels.companyLogoUrl)) {
            RequestCreator request = SdkHolder.getInstance(getContext()).load(companyChannels.companyLogoUrl);
            // fit() scales the image to the view's measured size; an empty drawable shows while
            // loading, and the fallback resource returns on failure.
            request.fit();

            request.placeholder(R.drawable.empty_drawable);
            request.error(companyChannels.placeholderResId);
            request.into(filterViewHolder.logoView, null);
        }

        filterViewHolder.nameView.setText(companyChannels.companyName);

        // Enabled state and visibility are set on every bind because views are reused.
        filterViewHolder.emailCheck.setEnabled(enabled);
        filterViewHolder.smsCheck.setEnabled(enabled);
        filterViewHolder.mintCheck.setEnabled(enabled);
        filterViewHolder.pushCheck.setEnabled(enabled);
        filterViewHolder.itemView.setEnabled(enabled);

        // The channel with id 1 drives smsCheck, and ids 2, 3 and 4 drive emailCheck, mintCheck
        // and pushCheck; a null result hides the box with GONE so the row closes the space.
        final CompanyChannels.Channel smsChannel = companyChannels.findChannel(1);
        if(smsChannel != null) {
            filterViewHolder.smsCheck.setVisibility(View.VISIBLE);
            filterViewHolder.smsCheck.setChecked(smsChannel.isEnabled);
            filterViewHolder.smsCheck.setOnClickListener(new CheckBoxClickListener(this, filterViewHolder, smsChannel));
        } else {
            filterViewHolder.smsCheck.setVisibility(View.GONE);
        }

        final CompanyChannels.Channel emailChannel = companyChannels.findChannel(2);
        if(emailChannel != null) {
            filterViewHolder.emailCheck.setVisibility(View.VISIBLE);
            filterViewHolder.emailCheck.setChecked(emailChannel.isEnabled);
            // The email box gets AltCheckBoxClickListener, not CheckBoxClickListener; each
            // listener keeps its own channel.
            filterViewHolder.emailCheck.setOnClickListener(new AltCheckBoxClickListener(this, filterViewHolder, emailChannel));
        } else {
            filterViewHolder.emailCheck.setVisibility(View.GONE);
        }

        final CompanyChannels.Channel mintChannel = companyChannels.findChannel(3);
        if(mintChannel != null) {
            filterViewHolder.mintCheck.setVisibility(View.VISIBLE);
            filterViewHolder.mintCheck.setChecked(mintChannel.isEnabled);
            filterViewHolder.mintCheck.setOnClickListener(new MintChannelClickListener(this, filterViewHolder, mintChannel));
        } else {
            filterViewHolder.mintCheck.setVisibility(View.GONE);
        }

        final CompanyChannels.Channel pushChannel = companyChannels.findChannel(4);
        if(pushChannel != null) {
            filterViewHolder.pushCheck.setVisibility(View.VISIBLE);
            filterViewHolder.pushCheck.setChecked(pushChannel.isEnabled);
            filterViewHolder.pushCheck.setOnClickListener(new PushChannelClickListener(this, filterViewHolder, pushChannel));
        } else {
            filterViewHolder.pushCheck.setVisibility(View.GONE);
        }

        // A tap on the row outside the boxes goes to FilterCompanyClickListener for the whole
        // company.
        filterViewHolder.itemView.setOnClickListener(new FilterCompanyClickListener(this, companyChannels));
    }

    public interface FilterListener {

    }

    /**
     * Holds the row's child views, found by id once when createViewHolder builds it, so
     * bindViewHolder reaches them on every reuse without searching the layout again.
     */
    public static class FilterViewHolder {

        public View itemView;
        public ImageView logoView;
        public TextView nameView;
        public CheckBox smsCheck;
        public CheckBox emailCheck;
        public CheckBox mintCheck;
        public CheckBox pushCheck;


        public FilterViewHolder(View itemView) {
            this.itemView = itemView;
            logoView = (ImageView) itemView.findViewById(R.id.logoView);
            nameView = (TextView) itemView.findViewById(R.id.nameView);
            smsCheck = (CheckBox) itemView.findViewById(R.id.filterSmsView);
            emailCheck = (CheckBox) itemView.findViewById(R.id.filterEmailView);
            mintCheck = (CheckBox) itemView.findViewById(R.id.filterMintView);
            pushCheck = (CheckBox) itemView.findViewById(R.id.filterPushView);
        }
    }
}
