/*
 * List adapter for members, showing each member's avatar, name, login and an owner mark. When the
 * adapter is built as deletable, members other than the owner get a delete icon whose click goes
 * to a RemoveFriendClickListener for that member. Avatars are loaded through SdkHolder at 54 dp,
 * with a person icon shown for a missing avatar or a failed load.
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
import app.model.Member;
import app.util.DimensionUtils;
import app.widget.PressCircleDrawable;
import pl.elnezo.tapon.mobile.R;
import com.squareup.picasso.RequestCreator;

public class ShoppingUserAdapter extends BaseListAdapter<Member, ShoppingUserAdapter.ShoppingUserViewHolder> {
    public ShoppingUserListener listener;
    public int iconSize;
    /**
     * Set once in the constructor; decides whether non-owner rows show the delete icon.
     */
    public boolean deletable;

    public ShoppingUserAdapter(Context context, ArrayList<Member> items, boolean deletable) {
        super(context, R.layout.item_shopping_user, items);
        iconSize = DimensionUtils.dpToPx(54);
        this.deletable = deletable;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public ShoppingUserViewHolder createViewHolder(View convertView) {
        return new ShoppingUserViewHolder(convertView);
    }

    @Override
    public void bindViewHolder(int position, Member item, ShoppingUserViewHolder holder, ViewGroup parent) {
        Member entry = item;

        // Row clicks are cleared, so only the delete icon takes clicks.
        holder.itemView.setOnClickListener(null);
        holder.nameView.setText(entry.name);
        holder.loginView.setText(entry.identificator);
        // An empty name hides the name line, leaving the login as the only text.
        holder.nameView.setVisibility(TextUtils.isEmpty(entry.name) ? View.GONE : View.VISIBLE);
        holder.ownerView.setVisibility(entry.isOwner ? View.VISIBLE : View.GONE);
        holder.deleteView.setBackground(new PressCircleDrawable(0x33cccccc, true));
        // Owners never get a delete icon, even in a deletable list.
        holder.deleteView.setVisibility(deletable && !entry.isOwner ? View.VISIBLE : View.GONE);
        // Cancels a load still running for the member this recycled row showed before.
        SdkHolder.getInstance(getContext()).cancelRequest(holder.logoView);
        // A missing avatar gives a null URL, which takes the else branch to the fallback icon.
        String url = entry.avatar == null ? null : entry.avatar.getShowUrlWithWidth(iconSize);
        if (!TextUtils.isEmpty(url)) {
            RequestCreator request = SdkHolder.getInstance(getContext()).load(url);
            request.fit();
            request.placeholder(R.drawable.empty_drawable);
            request.error(R.drawable.ic_person_cyan_54dp);
            request.into(holder.logoView, null);
        } else {
            holder.logoView.setImageResource(R.drawable.ic_person_cyan_54dp);
        }

        // The listener is rebuilt on each bind, so it acts on the member now in this row.
        holder.deleteView.setOnClickListener(new RemoveFriendClickListener(this, entry));
    }

    public static class ShoppingUserViewHolder {
        public TextView nameView, loginView;
        public ImageView logoView;
        public View itemView, deleteView, ownerView;

        public ShoppingUserViewHolder(View item) {
            this.itemView = item.findViewById(R.id.itemBoxView);
            nameView = (TextView) item.findViewById(R.id.nameView);
            loginView = (TextView) item.findViewById(R.id.loginView);
            logoView = (ImageView) item.findViewById(R.id.logoView);
            deleteView = item.findViewById(R.id.deleteIconView);
            ownerView = item.findViewById(R.id.ownerView);
        }
    }

    public interface ShoppingUserListener {

    }
}
