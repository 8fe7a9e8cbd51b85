/*
 * List adapter that shows purchase categories as rows with a name and an icon, used to pick a
 * folder icon. Each bind sets the name, loads the category's icon URL through the image loader
 * from SdkHolder with a folder icon as the fallback, and attaches a CategoryClickListener for that
 * category.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.camera.SdkHolder;
import app.model.PurchaseCategory;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import com.squareup.picasso.RequestCreator;

public class FolderIconAdapter extends BaseListAdapter<PurchaseCategory, FolderIconAdapter.FolderIconViewHolder> {
    public FolderIconSelectionListener listener;
    public int iconSize;
    public String defaultName;

    public FolderIconAdapter(Context context, ArrayList<PurchaseCategory> items) {
        super(context, R.layout.item_folder_icon_chooser, items);
        // Pixel size passed to getExtendedIconValue, so the icon URL is requested at 48 dp.
        iconSize = DimensionUtils.dpToPx(48);
        // Shown instead of the category name for the category whose id is 0.
        defaultName = getContext().getString(R.string.window_folder_icon_chooser_adapter_default_icon);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public FolderIconViewHolder createViewHolder(View convertView) {
        return new FolderIconViewHolder(convertView);
    }

    @Override
    public void bindViewHolder(int position, PurchaseCategory item, FolderIconViewHolder holder, ViewGroup parent) {
        PurchaseCategory entry = item;

        holder.nameView.setText(entry.categoryId == 0 ? defaultName : entry.name);
        // A recycled row may still have a load running for the category it showed before;
        // cancelling it stops an old icon from landing on the new row.
        SdkHolder.getInstance(getContext()).cancelRequest(holder.iconView);
        String url = entry.getExtendedIconValue(iconSize);
        // An empty or null URL skips the loader and shows the folder icon directly; a failed load
        // falls back to the same icon.
        if (!TextUtils.isEmpty(url)) {
            RequestCreator request = SdkHolder.getInstance(getContext()).load(url);
            request.fit();
            request.placeholder(R.drawable.empty_drawable);
            request.error(R.drawable.ic_folders_cyan_48dp);
            request.into(holder.iconView, null);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_folders_cyan_48dp);
        }

        // A new listener on each bind ties the click to the category now in this row, not the one
        // it showed before recycling.
        holder.itemView.setOnClickListener(new CategoryClickListener(this, entry));

    }

    public static class FolderIconViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public View itemView;

        public FolderIconViewHolder(View item) {
            this.itemView = item;
            nameView = (TextView) item.findViewById(R.id.nameView);
            iconView = (ImageView) item.findViewById(R.id.iconView);
        }
    }

    public interface FolderIconSelectionListener {

    }
}
