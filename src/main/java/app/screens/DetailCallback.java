/*
 * Fills a message window from the response to its detail request. The JSON becomes a slide whose
 * text and image are shown, and an optional action is wired to the tap targets. An image URL is
 * chosen that fits both the free heap and the display limits. Failures and progress callbacks
 * clear the loading state and show the refresh control. An empty response closes the window.
 */
package app.screens;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.model.AdsAction;
import app.model.ImageFile;
import app.model.TextElement;
import app.net.ApiException;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.ImageSizeUtils;

public class DetailCallback extends OwnedResponseHandler {

   public final MessageWindowFragment owner;

   public DetailCallback(MessageWindowFragment owner, BaseLocationFragment source) {
      super(source);
      this.owner = owner;
   }

   @Override
   public boolean shouldRetry(Exception ex) {
      // Returns true only for an ApiException, after showing its message; any other exception
      // returns false.
      MessageWindowFragment.resetLoading(owner);
      owner.showRefresh();

      if (ex instanceof ApiException) {
         owner.getMainActivity().showMessage(ex.getMessage(), 32772, true);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void onProgress(int messageResId) {
      MessageWindowFragment.resetLoading(owner);
      owner.showRefresh();
   }

   @Override
   public void onFinished(ApiResult result) {
      MessageWindowFragment.resetLoading(owner);
      MessageWindowFragment window = owner;
      JSONObject object = result.getJsonObject();

      // An empty JSON object gives a null slide, which ends in popWindow at the bottom.
      TextElement slideData = JsonUtils.isEmptyObject(object) ? null : new TextElement(object);
      window.slideData = slideData;

      if (slideData != null) {
         final ImageFile image = slideData.image;
         window.showMessage(image == null ? null : image.getShowUrl(), slideData.text);

         final AdsAction action = slideData.action;
         if (action != null) {

            // The same listener is set on the message and the background, so tapping either one
            // runs the action.
            View.OnClickListener actionListener = window.buildActionListener(action, true);
            window.messageContainer.setOnClickListener(actionListener);
            window.backgroundView.setOnClickListener(actionListener);
         }

         final ImageFile origImage = window.slideData.image;
         String url = origImage == null ? null : origImage.getShowUrl();

         if (!TextUtils.isEmpty(url)) {
            ImageFile realImage = window.slideData.image;

            if ((realImage == null ? 0 : realImage.width) > 0 && (realImage == null ? 0 : realImage.height) > 0) {
               // scrollOffsetY receives the image width and scrollOffsetX its height; every read
               // below uses that same pairing.
               window.scrollOffsetY = realImage == null ? 0 : realImage.width;
               window.scrollOffsetX = realImage == null ? 0 : realImage.height;
               Runtime rt = Runtime.getRuntime();
               // Collection is requested before the heap is measured so that the free-memory
               // figure is not inflated by garbage.
               System.gc();
               rt.gc();

               // The budget is 90% of the heap still available, with a floor of 512000 bytes.
               // Example: max 256 MB with 56 MB used leaves 200 MB, giving about 180 MB.
               long maxBytes = (long) Math.max(0.9D * (double) (rt.maxMemory() - (rt.totalMemory() - rt.freeMemory())), 512000.0D);

               int width = window.scrollOffsetY;
               int height = window.scrollOffsetX;

               // Shrink the size so that a bitmap of 4 bytes per pixel fits into the free memory
               if (width * height * 4 >= maxBytes) {
                  // Keeps the aspect ratio while scaling so that width*height*4 is about maxBytes.
                  // Example: 4000x3000 with a 20000000 budget gives ratio 0.75, width
                  // sqrt(20000000/3)=2581, height 1935.
                  float ratio = (float) height / width;
                  width = (int) Math.sqrt(maxBytes / (4 * ratio));
                  height = (int) (width * ratio);
               }

               // The fitted size replaces the memory-limited size only when the memory-limited
               // size is at least as large in both dimensions.
               Point maxDim = ImageSizeUtils.fitSize(window.scrollOffsetY,
                     window.scrollOffsetX,
                     window.targetWidth,
                     window.maxTextureSize);

               if (width >= maxDim.x && height >= maxDim.y) {
                  width = maxDim.x;
                  height = maxDim.y;
               }

               // The width-specific URL is requested only when the chosen size is smaller than the
               // original; otherwise the original URL is kept.
               if (window.scrollOffsetY > width || window.scrollOffsetX > height) {
                  ImageFile scaledImage = window.slideData.image;
                  url = scaledImage != null
                        ? scaledImage.getShowUrlWithWidth(width)
                        : null;
               }
            }
         }

         window.imageUrl = url;

         // With no image to load, the timer is started directly.
         if (!TextUtils.isEmpty(url)) {
            window.loadImage(window.imageUrl);
         } else {
            window.startTimer();
         }
      } else {
         window.getMainActivity().popWindow();
      }
   }
}
