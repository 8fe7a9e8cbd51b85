/*
 * Shows one newsletter page image in a zoomable view, sized from the screen width. A tap retries
 * the load until it succeeds. Zoom changes and a successful load are reported to the
 * NewsletterDetailsWindow reached through the listener. If newsletter is set before onCreateView,
 * the image loads at once.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.camera.SdkHolder;
import app.model.CoverPage;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.TouchImageView;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Callback;

public class NewsletterPageFragment extends Fragment {

  public CoverPage newsletter;

  public TouchImageView imageView;
  public View progressBar;
  public boolean imageLoaded;
  /**
   * The last zoom reported to the window, used to skip tiny changes.
   */
  public float zoomLevel;
  public int imageSize;

  public NewsletterListener listener;

  public interface NewsletterListener {
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_newsletter_page, container, false);
    progressBar = view.findViewById(R.id.windowProgressBar);
    imageView = view.findViewById(R.id.newsletterImageView);
    imageView.setMaxZoom(3);

    MainActivity activity = null;
    if (getActivity() instanceof MainActivity) {
      activity = (MainActivity) getActivity();
    }

    int imageSizeFactor = 2;
    // request image of size twice bigger.
    int screenSize = activity.screenInfo.width * imageSizeFactor;
    // Clamped to 1200–2000. A width of 720 gives 1440; 1080 gives 2160, capped to 2000; 500 gives
    // 1000, raised to 1200.
    imageSize = Math.max(1200, Math.min(2000, screenSize));

    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!imageLoaded) {
          if (newsletter != null && !TextUtils.isEmpty(newsletter.url)) {
            loadImage(newsletter);
          }
        }
      }
    });

    imageView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

      @Override
      public void onImageChanged() {
        if (imageView != null) {
          float currentZoom = imageView.getCurrentZoom();
          // Reports when the zoom returns to exactly 1 or moves by more than 0.01. For example,
          // 1.5 to 1.505 sends nothing, but 1.005 to 1 is sent.
          if ((currentZoom == 1 && zoomLevel != currentZoom) || Math.abs(currentZoom - zoomLevel) > 0.01) {
            zoomLevel = currentZoom;
            if (listener != null) {
              // The listener must be a NewsletterDetailsWindow.PageListener, since its window's
              // zoom controls are refreshed from here.
              NewsletterDetailsWindow windowListener = ((NewsletterDetailsWindow.PageListener)listener).window;
              windowListener.currentZoom = currentZoom;
              NewsletterDetailsWindow.updateZoomControls(windowListener);
            }
          }
        }
      }
    });

    progressBar.setVisibility(View.GONE);

    if (newsletter != null) {
      loadImage(newsletter);
    }

    return view;
  }

  public final void loadImage(CoverPage page) {
    if (page != null && imageView != null) {
      String imageUrl;

      // Pages wider than imageSize are requested scaled through buildImageUrl. For example, a
      // 3000-wide page with imageSize 1440 is requested at 1440, while narrower pages use their
      // original URL.
      if (page.width > imageSize) {
        imageUrl = page.buildImageUrl(imageSize);
      } else {
        imageUrl = page.url;
      }

      // Cancels any earlier request on this view before starting a new one.
      SdkHolder.getInstance(getContext()).cancelRequest(imageView);
      if (!TextUtils.isEmpty(imageUrl)) {
        if (progressBar != null) {
          progressBar.setVisibility(View.VISIBLE);
        }
        RequestCreator request = SdkHolder.getInstance(getContext()).load(imageUrl);
        request.placeholder(R.drawable.empty_drawable);
        request.error(R.drawable.empty_drawable);
        request.into(imageView, new Callback() {
          @Override
          public void onSuccess() {
            // Setting this stops the tap handler from reloading and lets the window update its
            // share visibility.
            imageLoaded = true;
            if(progressBar != null) {
              progressBar.setVisibility(View.GONE);
            }
            if(listener != null) {
              NewsletterDetailsWindow windowListener = ((NewsletterDetailsWindow.PageListener)listener).window;
              windowListener.updateShareVisibility();
            }
          }

          @Override
          public void onError() {
            if(progressBar != null) {
              progressBar.setVisibility(View.GONE);
            }
          }
        });
      } else {
        imageView.setImageResource(R.drawable.empty_drawable);
      }
    }
  }
}
