/*
 * Shows one promotional image, loaded from a URL in the fragment arguments, under an action bar
 * with the default text style and colors. All the work happens during view setup, and the binding
 * and visibility hooks do nothing.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.camera.SdkHolder;
import com.squareup.picasso.RequestCreator;
import app.model.ActionBarConfig;
import pl.elnezo.tapon.mobile.R;

public class PromotionalImageFragment extends BaseLocationFragment
{
    public PromotionalImageFragment()
    {
        // initialize the layout
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        // default text style
        builder.setDefaultTextStyle();
        // default colors
        builder.setDefaultColors();

        // Sets the bar background alpha to zero, overriding the default colors applied just above.
        builder.style.barBackgroundAlpha = 0;

        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.window_promotional_image;
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState)
    {
        ImageView imageView = rootView.findViewById(R.id.imageView);

        String url = null;
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("imageUrl");
        }

        // With no arguments, no "imageUrl" key or an empty string, the view is left without an
        // image.
        if (!TextUtils.isEmpty(url)) {
            // load the promotional image
            RequestCreator imageRequest = SdkHolder.getInstance(getContext()).load(url);
            // placeholder
            imageRequest.placeholder(R.drawable.empty_drawable);
            // error image
            imageRequest.error(R.drawable.empty_drawable);

            // load into view
            imageRequest.into(imageView, null);
        }
    }

    @Override
    public void bindViews(View root, Bundle savedState)
    {

    }

    @Override
    public void onUserVisible()
    {

    }
}
