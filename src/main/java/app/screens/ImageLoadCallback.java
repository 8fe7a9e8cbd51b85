/*
 * Acts as a Picasso Target for the slide image of a MessageWindowFragment. On load it records the
 * source size and scales the bitmap to fit the host's target width and maximum texture size. It
 * then centres the bitmap vertically and places empty clickable views over the image for each
 * shape in the slide data. Both load outcomes end by clearing host.imageRequest. A lost activity,
 * a failed scale or a failed load stop early; the last two show the refresh control.
 */
package app.screens;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import app.model.AdEntry;
import app.model.Rectangle;
import app.util.ImageSizeUtils;

public class ImageLoadCallback implements Target {
    public final MessageWindowFragment host;

    public ImageLoadCallback(MessageWindowFragment host) {
        this.host = host;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom result) {
        host.loading = false;
        host.skipInitialLoad = true;

        // scrollOffsetY holds the source width and scrollOffsetX the source height; they are taken
        // from this bitmap only when one of them is not yet positive, so a size set earlier is
        // kept.
        if (host.scrollOffsetY > 0 && host.scrollOffsetX > 0) {
            // source size is already known
        } else {
            host.scrollOffsetY = bitmap.getWidth(); host.scrollOffsetX = bitmap.getHeight();
        }

        // Without an activity nothing is drawn; the request is only cleared.
        if (host.getMainActivity() == null) {
            host.imageRequest = null;
            return;
        }

        host.hideProgress();
        int targetWidth = host.targetWidth;
        // maxTextureSize serves as the height limit when fitting.
        int targetHeight = host.maxTextureSize;

        int orginalWidth = bitmap.getWidth();
        int orginalHeight = bitmap.getHeight();

        // A new bitmap is made only when fitSize returns a different size; any Throwable from
        // scaling, such as running out of memory, leaves bitmap null and takes the refresh path
        // below.
        Point targetSize = ImageSizeUtils.fitSize(orginalWidth, orginalHeight, targetWidth, targetHeight);
        if (orginalWidth != targetSize.x || orginalHeight != targetSize.y) {
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, targetSize.x, targetSize.y, true);
            } catch (Throwable e) {
                bitmap = null;
            }
        }

        if (bitmap == null) {
            host.showRefresh();
            host.imageRequest = null;
            return;
        }

        // Displayed height is screen width times the bitmap's aspect ratio: a 1000x1500 bitmap on
        // a 720-wide screen gives scale 1.5 and finalHeight 1080.
        float scale = (float) bitmap.getHeight() / (float) bitmap.getWidth();
        int finalHeight = (int) ((float) host.screenWidth * scale);
        host.backgroundView.setImageBitmap(bitmap);
        host.backgroundView.setVisibility(View.VISIBLE);

        // A shorter image is centred: with screenHeight 1280 and finalHeight 1080 both margins
        // become 100; a taller image starts at the top.
        if (finalHeight < host.screenHeight) {
            int topOffset = (host.screenHeight - finalHeight) / 2;
            host.setImageTopMargin(topOffset);
            host.setButtonsTopMargin(topOffset);
        } else {
            host.setImageTopMargin(0);
            host.setButtonsTopMargin(0);
        }

        if (host.slideData != null) {
            if (!host.slideData.shapes.isEmpty()) {
                ArrayList<AdEntry> shapes = host.slideData.shapes;
                // targetScale is source height over source width, so the overlay container gets
                // the same height as the displayed image.
                float targetScale = (float) host.scrollOffsetX / (float) host.scrollOffsetY;

                ViewGroup.LayoutParams params = host.buttonsContainer.getLayoutParams();
                params.height = (int) ((float) host.screenWidth * targetScale);
                // Old overlay views are removed first, so a repeated load does not stack them.
                host.buttonsContainer.removeAllViews();
                host.buttonsContainer.setVisibility(View.VISIBLE);

                for (int i=0;i<shapes.size();i++) {
                    View view = null;
                    AdEntry entry = shapes.get(i);
                    Rectangle def = entry.definition;

                    // A shape with a non-positive width or height gets no view.
                    if (def.width <= 0 || def.height <= 0) {

                    } else if (host.scrollOffsetY > 0 && host.scrollOffsetX > 0 && host.screenWidth > 0 && host.screenHeight > 0) { // attach offsets and prepare layout structure

                        view = new View(host.getMainActivity());
                        // Shape coordinates are in source pixels and are scaled by screen width
                        // over source width: source width 1000 on a 720 screen gives 0.72, so posX
                        // 500 becomes 360.
                        float scaleImage = (float) host.screenWidth / host.scrollOffsetY;

                        float height = def.height;
                        float width = def.width;

                        int displayX = (int) (def.posX * scaleImage);
                        int displayY = (int) (def.posY * scaleImage);
                        int displayWidth = (int) (width * scaleImage);
                        // Height comes from the scaled width and the shape's own aspect ratio, not
                        // from scaling def.height directly.
                        int displayHeight = (int) ((float) displayWidth * (height / width));
                        view.setLayoutParams(new ViewGroup.LayoutParams(displayWidth, displayHeight));
                        view.setX(displayX); view.setY(displayY);

                        if (entry.action != null) view.setOnClickListener(host.buildActionListener(entry.action, true));
                    }

                    if (view != null) host.buttonsContainer.addView(view);
                }

            }
            // The timer starts whenever slideData is present, even when it has no shapes.
            host.startTimer();
        }

        host.imageRequest = null;
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        // loading is cleared even without an activity; progress and refresh are touched only when
        // one exists.
        host.loading = false;
        if (host.getMainActivity() != null) {
            host.hideProgress();
            host.showRefresh();
        }
        host.imageRequest = null;
    }
}
