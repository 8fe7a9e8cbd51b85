/*
 * Shows promotional coupons in a RecyclerView list built on BaseHeaderFooterAdapter.
 * createItemViewHolder inflates each coupon row and attaches click and long-click handlers. The
 * handlers get the row's coupon through an ItemLocator and act through the fragment held by
 * listener. bindItem sizes a row's cover to imageWidth and loads the cover and logo images. A
 * click opens a link, a code window or an image window depending on coupon type, a long click
 * shows a summary toast, and CouponSpacingDecoration draws an outline over coupon rows.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pl.elnezo.tapon.mobile.R;

import app.camera.SdkHolder;
import com.squareup.picasso.RequestCreator;
import app.model.PromotionalCoupon;
import app.screens.PromotionalCouponsFragment;
import app.screens.PromotionalImageFragment;
import app.screens.QrCodeFragment;
import app.util.DimensionUtils;

public class PromoCouponAdapter extends BaseHeaderFooterAdapter {

    /**
     * Declares no methods.
     */
    public interface CouponActionListener {
    }

    public CouponActionListener listener;
    /**
     * Cover width in pixels. Cover height is derived from it, and cover URLs are requested at this
     * width.
     */
    public int imageWidth;

    public PromoCouponAdapter(Context context, ArrayList<PromotionalCoupon> items, int i) {
        super(context, items);
        imageWidth = i;
    }

    /**
     * Stable ids come from the identifier's hashCode widened to long, so coupons with equal
     * identifiers share an id.
     */
    @Override
    public long stableIdOf(Object item) {
        return (long) ((PromotionalCoupon) item).identifier.hashCode();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(RecyclerView recyclerView) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_promotional_coupons, recyclerView, false);
        CouponViewHolder couponViewHolder = new CouponViewHolder(inflate);
        // The handlers receive the coupon through this locator, which is built from the adapter's
        // getItem, the RecyclerView and the row's root view, instead of a coupon stored in the
        // holder.
        ItemLocator itemLocator = new ItemLocator(new ItemProvider() {
            @Override
            public Object getItem(int i) {
                return PromoCouponAdapter.this.getItem(i);
            }
        }, recyclerView, couponViewHolder.rootView);
        couponViewHolder.boxView.setOnClickListener(new ItemClickHandler(itemLocator) {
            @Override
            public void onItemClick(View view, Object item) {
                PromotionalCoupon promotionalCoupon = (PromotionalCoupon) item;
                // With no listener set, a click does nothing.
                if (PromoCouponAdapter.this.listener != null) {
                    // The listener must be a PromotionalCouponsFragment.CouponClickListener. Its fragment is
                    // used to start activities and show windows.
                    PromotionalCouponsFragment.CouponClickListener couponClickListener = (PromotionalCouponsFragment.CouponClickListener) PromoCouponAdapter.this.listener;
                    // Type 1 opens the coupon URL with an ACTION_VIEW intent. If starting the
                    // activity fails, for example because no app handles the URL, the error is
                    // printed and ignored.
                    if (promotionalCoupon.type == 1) {
                        if (!TextUtils.isEmpty(promotionalCoupon.url)) {
                            try {
                                couponClickListener.fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(promotionalCoupon.url)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (promotionalCoupon.type == 3) {
                        if (!TextUtils.isEmpty(promotionalCoupon.codeUrl)) {
                            String caption = promotionalCoupon.company.name + "\n" + promotionalCoupon.title;
                            QrCodeFragment qrCodeFragment = new QrCodeFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("qrCodeType", "typePromotionalCoupon");
                            bundle.putString("qrCodeUrl", promotionalCoupon.codeUrl);
                            bundle.putString("codeValue", promotionalCoupon.codeValue);
                            bundle.putBoolean("isEan", true);
                            bundle.putString("customInfo", caption);
                            qrCodeFragment.setArguments(bundle);
                            couponClickListener.fragment.getMainActivity().showWindow(qrCodeFragment, true);
                        }
                    } else if (promotionalCoupon.type == 2 && !TextUtils.isEmpty(promotionalCoupon.image.url)) {
                        PromotionalImageFragment promotionalImageFragment = new PromotionalImageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("imageUrl", promotionalCoupon.image.url);
                        promotionalImageFragment.setArguments(bundle);
                        couponClickListener.fragment.getMainActivity().showWindow(promotionalImageFragment, true);
                    }
                }
            }
        });
        couponViewHolder.boxView.setOnLongClickListener(new ItemClickHandler(itemLocator) {
            @Override
            public boolean onItemLongClick(View view, Object item) {
                PromotionalCoupon promotionalCoupon = (PromotionalCoupon) item;
                // Returning false when there is no listener leaves the long press unconsumed.
                if (PromoCouponAdapter.this.listener == null) {
                    return false;
                }
                PromotionalCouponsFragment.CouponClickListener couponClickListener = (PromotionalCouponsFragment.CouponClickListener) PromoCouponAdapter.this.listener;
                // Builds an HTML summary: bold company name, small italic category, big title,
                // then a small validity line with the end date.
                StringBuilder builder = new StringBuilder("<b>");
                builder.append(promotionalCoupon.company.name);
                builder.append("</b><br/>");
                builder.append("<small><i>");
                builder.append(promotionalCoupon.categoryName);
                builder.append("</i></small>");
                builder.append("<br/><br/>");
                builder.append("<big>");
                builder.append(promotionalCoupon.title);
                builder.append("</big>");
                builder.append("<br/><br/>");
                builder.append("<small>");
                builder.append(couponClickListener.fragment.validText);
                builder.append(": ");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                Calendar endCalendar = Calendar.getInstance();
                // endDate is read as year-month-day and shown as day.month.year. If it is null or
                // fails to parse, the calendar keeps the current time, so today's date is shown.
                try {
                    endCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(promotionalCoupon.endDate));
                } catch (Exception unused) {
                }
                builder.append(simpleDateFormat.format(endCalendar.getTime()));
                builder.append("</small>");
                String html = builder.toString();
                Toast.makeText(couponClickListener.fragment.getMainActivity(), DimensionUtils.fromHtml(html), Toast.LENGTH_LONG).show();
                return true;
            }
        });
        return couponViewHolder;
    }

    @Override
    public void bindItem(int position, Object item, RecyclerView.ViewHolder viewHolder) {
        PromotionalCoupon promotionalCoupon = (PromotionalCoupon) item;
        CouponViewHolder couponViewHolder = (CouponViewHolder) viewHolder;
        // Height follows the cover's own ratio when both its dimensions are positive; otherwise
        // the image is square. For a 600x400 cover and imageWidth 300, the ratio is 400/600 and
        // the height truncates to 200 px.
        float aspectRatio = 1.0f;
        if (promotionalCoupon.cover.width > 0 && promotionalCoupon.cover.height > 0) {
            aspectRatio = ((float) promotionalCoupon.cover.height) / ((float) promotionalCoupon.cover.width);
        }
        int imageHeight = (int) (((float) imageWidth) * aspectRatio);
        couponViewHolder.photoImage.getLayoutParams().width = imageWidth;
        couponViewHolder.photoImage.getLayoutParams().height = imageHeight;
        couponViewHolder.photoImage.requestLayout();
        couponViewHolder.nameText.setText(promotionalCoupon.company.name);
        couponViewHolder.titleText.setText(promotionalCoupon.title);
        String coverUrl = promotionalCoupon.cover.buildUrlWithWidth(imageWidth);
        // Pending loads on the reused view are cancelled first, so an image still loading for the
        // coupon this holder showed before cannot land on this row.
        SdkHolder.getInstance(context).cancelRequest(couponViewHolder.photoImage);
        // An empty URL shows the empty drawable directly instead of starting a request.
        if (!TextUtils.isEmpty(coverUrl)) {
            RequestCreator coverRequest = SdkHolder.getInstance(context).load(coverUrl);
            coverRequest.placeholder(R.drawable.empty_drawable);
            coverRequest.error(R.drawable.empty_drawable);
            coverRequest.into(couponViewHolder.photoImage, null);
        } else {
            couponViewHolder.photoImage.setImageResource(R.drawable.empty_drawable);
        }
        // The logo is requested at 40 dp converted to pixels.
        String logoUrl = promotionalCoupon.company.logo.buildUrlWithWidth(DimensionUtils.dpToPx(40));
        SdkHolder.getInstance(context).cancelRequest(couponViewHolder.logoImage);
        if (!TextUtils.isEmpty(logoUrl)) {
            RequestCreator logoRequest = SdkHolder.getInstance(context).load(logoUrl);
            logoRequest.placeholder(R.drawable.empty_drawable);
            logoRequest.error(R.drawable.empty_drawable);
            logoRequest.into(couponViewHolder.logoImage, null);
        } else {
            couponViewHolder.logoImage.setImageResource(R.drawable.empty_drawable);
        }
    }

    /**
     * Only CouponViewHolder rows are reported as bindable coupon rows.
     */
    @Override
    public boolean isBindable(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof CouponViewHolder;
    }

    /**
     * Outlines each coupon row with a 1 dp stroke drawn over the children.
     */
    public static class CouponSpacingDecoration extends RecyclerView.ItemDecoration {
        public Rect bounds;
        public int offset;
        public Paint paint;

        public CouponSpacingDecoration() {
            // offset is minus 4 dp. Subtracting it from left and top and adding it to right and
            // bottom pulls each edge 4 dp inward. With 4 dp equal to 12 px, a row spanning x 0 to
            // 300 gets an outline from 12 to 288.
            offset = -DimensionUtils.dpToPx(4);
            bounds = new Rect();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(-1381653);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((float) DimensionUtils.dpToPx(1));
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
            // Draws only when this adapter backs the list. Rows without an adapter position (-1),
            // or whose getItem returns null, get no outline.
            if (recyclerView.getChildCount() != 0 && (recyclerView.getAdapter() instanceof PromoCouponAdapter)) {
                PromoCouponAdapter promoCouponAdapter = (PromoCouponAdapter) recyclerView.getAdapter();
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = recyclerView.getChildAt(i);
                    int childAdapterPosition = recyclerView.getChildAdapterPosition(childAt);
                    if (childAdapterPosition != -1 && promoCouponAdapter.getItem(childAdapterPosition) != null) {
                        // Translation is added to every edge so the outline moves with rows that
                        // are being animated.
                        bounds.set((int) (((float) childAt.getLeft()) + childAt.getTranslationX() - ((float) offset)), (int) (((float) childAt.getTop()) + childAt.getTranslationY() - ((float) offset)), (int) (((float) childAt.getRight()) + childAt.getTranslationX() + ((float) offset)), (int) (((float) childAt.getBottom()) + childAt.getTranslationY() + ((float) offset)));
                        canvas.drawRect(bounds, paint);
                    }
                }
            }
        }
    }

    /**
     * Holds the views of one coupon row. boxView receives the click handlers, and rootView is
     * passed to the ItemLocator.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        public View boxView;
        public ImageView logoImage;
        public TextView nameText;
        public ImageView photoImage;
        public View rootView;
        public TextView titleText;

        public CouponViewHolder(View view) {
            super(view);
            rootView = view;
            boxView = view.findViewById(R.id.itemBoxView);
            nameText = (TextView) view.findViewById(R.id.nameView);
            titleText = (TextView) view.findViewById(R.id.titleView);
            logoImage = (ImageView) view.findViewById(R.id.logoView);
            photoImage = (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
