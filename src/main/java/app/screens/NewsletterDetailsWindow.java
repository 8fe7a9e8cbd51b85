/*
 * Shows a newsletter as a horizontally paged set of page images, with a seek bar for jumping
 * between pages and an action-bar button that shares the current page as a JPEG. loadNewsletter
 * starts an asynchronous request, and onNewsletterLoaded turns a JSON result into CoverPage items,
 * refills the pageList that the pager adapter reads, and moves to the page whose id matches
 * startPageId. Page selection, seek bar drags and zoom state are kept in step through the
 * seekingByUser and currentZoom fields. The page list, per-page fragment states keyed by pageId
 * and the pager position are written in onSaveInstanceState and read back in setupViews.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.ActionBarConfig;
import app.model.CoverPage;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import text.StringUtils;
import app.ui.DetailPagerAdapter;
import app.util.ColorUtils;
import app.util.DimensionUtils;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.MaterialProgressBar;

public class NewsletterDetailsWindow extends BaseLocationFragment {

    public static final int INITIAL_INDEX = 0;

    public DetailPagerAdapter pagerAdapter;
    /**
     * The same list instance becomes the adapter's items in setupViews, so later loads edit it in
     * place with clear and addAll; assigning a new list here would leave the adapter showing the
     * old one.
     */
    public ArrayList<CoverPage> pageList;
    public String newsletterId;
    public String companyName;
    /**
     * pageId of the page to open once pages load; when it is empty or no page matches, the title
     * and seek bar are set for index 0 instead.
     */
    public String startPageId;
    public ViewPager newsletterPager;
    public MyActionBar actionBar;
    public View loadingView;
    /**
     * True from loadNewsletter until hideLoading; supportsActionBar reads it so the action bar is
     * offered while a load is running even with no pages yet.
     */
    public boolean loading;
    public SeekBar pagesSeekBar;
    public View pagesOptionsContainer;
    /**
     * Set by a user drag on the seek bar and cleared at the end of the next onPageSelected, so
     * updateZoomControls keeps the controls visible during that drag-driven page change.
     */
    public boolean seekingByUser;
    /**
     * Zoom of the selected page as last read in onPageSelected; it starts at the float default 0,
     * which updateZoomControls treats like no zoom (at most 1).
     */
    public float currentZoom;
    public ImageView shareButton;
    public MaterialProgressBar actionBarProgress;

    /**
     * Handed to the pager adapter in setupViews; it only keeps a reference back to this window.
     */
    public NewsletterPageFragment.NewsletterListener pageListener
            = new PageListener(this);

    /**
     * Builds the action bar layout before any view exists: a back button, default colors and text,
     * and a fully transparent bar background (alpha 0), stored in layoutFlags.
     */
    public NewsletterDetailsWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.setDefaultColors();
        builder.setDefaultTextStyle();
        ActionBarConfig.Style style = builder.style;
        style.barBackgroundAlpha = 0;
        style.type = MyActionBar.LeftButtonAction.BACK;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_newsletter_details;
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {

        actionBar = getActionBar();

        int iconColor = ColorUtils.getColor(getMainActivity(), R.color.white);

        // The progress indicator is sized size minus padding, roughly a 36dp square, so it fits
        // inside the 48dp touch area used for action bar icons.
        int size = DimensionUtils.dpToPx(48);
        int padding = DimensionUtils.dpToPx(12);

        shareButton = MyActionBar.createIconView(getMainActivity(), R.drawable.ic_share_white_24dp, iconColor);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsletterPageFragment fragment = getCurrentPageFragment();
                if (fragment != null) {
                    // Every share reuses the one path Newsletters/page.jpg under the app files
                    // directory; deleting it first means that when no new bitmap is written, the
                    // exists check below finds no file and nothing stale is shared.
                    File file = getShareFile(getMainActivity(), "page");

                    if(file.exists()){
                        file.delete();
                    }

                    boolean succ;

                    // Only a page whose fragment reports its image as loaded can be shared;
                    // otherwise succ is false and no intent is built.
                    if (fragment.imageLoaded) {
                        try {
                            // succ starts true and only a failed compress or an exception makes it
                            // false; a drawable that is not a BitmapDrawable writes no file, and
                            // the later exists check then stops the share.
                            succ = true;
                            if (fragment.imageView.getDrawable() instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) fragment.imageView.getDrawable()).getBitmap();

                                if (bitmap != null) {

                                    FileOutputStream os = null;

                                    try {
                                        os = new FileOutputStream(file);
                                        // JPEG at quality 95; compress returns false when it
                                        // cannot encode, which cancels the share.
                                        succ = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
                                    } catch (Exception ex) {

                                    } finally {
                                        if (os != null) {
                                            // Closing in finally releases the stream on every
                                            // path; an exception from close reaches the outer
                                            // catch and sets succ to false.
                                            os.close();
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            succ = false;
                        }
                    } else {
                        succ = false;
                    }

                    if (succ) {
                        Uri uri = null;
                        Context context = getMainActivity();

                        try {
                            File imagePath = getShareFile(context, "page");
                            if (imagePath.exists()) {

                                // From Lollipop on the image goes out as a content URI through
                                // FileProvider, whose authority packageName + ".provider" must
                                // match a provider declared by the app; earlier releases get a
                                // plain file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imagePath);
                                } else {
                                    uri = Uri.fromFile(imagePath);
                                }
                            }
                        } catch (Exception e) {

                        }

                        if (uri != null) {
                            try {
                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.setType("image/*");

                                // Wraps the send intent in a chooser so the user picks the target
                                // app; a failure to start it is reported with the exception
                                // message.
                                share = Intent.createChooser(share, getString(R.string.window_newsletter_details_share_by));
                                startActivity(share);

                            } catch (Exception ex) {
                                getMainActivity().showMessage(ex.getMessage(), 8194, true);
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        actionBarProgress = new MaterialProgressBar(getMainActivity(), null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size - padding, size - padding);
        actionBarProgress.setLayoutParams(lp);
        actionBarProgress.setBorderSize(DimensionUtils.dpToPx(3));
        actionBarProgress.setColor(iconColor);

        // The progress indicator is added before the share button; updateShareVisibility later
        // hides the progress and toggles the button.
        getActionBar().addRightView(actionBarProgress);
        getActionBar().addRightView(shareButton);
    }

    @Override
    public void setupViews(View rootView, Bundle state) {

        newsletterPager = (ViewPager) rootView.findViewById(R.id.newsletterPager);
        loadingView = rootView.findViewById(R.id.windowProgressBar);
        pagesSeekBar = (SeekBar) rootView.findViewById(R.id.pagesSeekBar);
        pagesOptionsContainer = rootView.findViewById(R.id.pagesOptionsContainer);

        // Arguments supply the newsletter id for the request, the company name for the header, and
        // the start page id used after loading.
        Bundle args = getArguments();
        if (args != null) {
            newsletterId = args.getString("newsletterId");
            companyName = args.getString("companyName");
            startPageId = args.getString("startPageId");
        }

        if(TextUtils.isEmpty(newsletterId)){
        }

        androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
        getMainActivity();
        // The child fragment manager keeps the page fragments nested under this window rather than
        // the activity.
        pagerAdapter = new DetailPagerAdapter(fragmentManager);

        if (state != null) {
            // The class loader is set before reading the saved adapter states and page list.
            state.setClassLoader(NewsletterDetailsWindow.class.getClassLoader());

            HashMap<String, Bundle> map = (HashMap<String, Bundle>) state.getSerializable("adapter");
            if (map != null) {
                // Per-page fragment states are keyed by CoverPage.pageId, so a restored state follows
                // its page, not its position.
                pagerAdapter.savedStates = map;
            }
            // Restoring the saved pages lets the pager show them at once, before any new load
            // completes.
            pageList = (ArrayList<CoverPage>) state.getSerializable("LARGE_DATA_itemsArray");
        }

        if (pageList == null) {
            pageList = new ArrayList<>();
        }

        // The adapter shares pageList itself, so a later notifyDataSetChanged reflects in-place
        // edits to it.
        pagerAdapter.items = pageList;
        pagerAdapter.listener = pageListener;
        newsletterPager.setAdapter(pagerAdapter);

        newsletterPager.setEnabled(false);

        newsletterPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                    @Override
                                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                                    }

                                                    @Override
                                                    public void onPageSelected(int position) {
                                                        // Programmatic setProgress reports fromUser as
                                                        // false, so this sync does not loop back through the
                                                        // seek bar listener into setCurrentItem.
                                                        updatePageTitle(position);
                                                        pagesSeekBar.setProgress(position);

                                                        updateShareVisibility();

                                                        // A page whose image is not loaded counts as zoom 1.
                                                        // Example: leaving a page at zoom 2.0 for an
                                                        // unloaded page gives 1, which differs, so the
                                                        // controls fade back in.
                                                        float zoom = 1;
                                                        NewsletterPageFragment fragment = getPageFragment(position);
                                                        if (fragment != null) {
                                                            if (fragment.imageView != null && fragment.imageLoaded) {
                                                                zoom = fragment.imageView.getCurrentZoom();
                                                            }

                                                            // updateZoomControls runs only when the zoom
                                                            // actually changed, and before seekingByUser is
                                                            // cleared, so a drag-driven change still keeps the
                                                            // controls shown.
                                                            if (currentZoom != zoom) {
                                                                currentZoom = zoom;
                                                                updateZoomControls(NewsletterDetailsWindow.this);
                                                            }
                                                        }

                                                        seekingByUser = false;
                                                    }

                                                    @Override
                                                    public void onPageScrollStateChanged(int state) {

                                                    }
                                                }
        );

        pagesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only touches by the user move the pager; progress set by onPageSelected or
                // updateSeekBar is ignored here.
                if (fromUser) {
                    seekingByUser = true;
                    if (newsletterPager != null) {
                        newsletterPager.setCurrentItem(progress, true);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        if (!TextUtils.isEmpty(companyName)) {
            setHeaderText(companyName);
        }

        // The loading view starts hidden; loadNewsletter shows it when a request begins.
        loadingView.setVisibility(View.GONE);

        // Sizes the seek bar for whatever pages are already in the list, empty or restored.
        updateSeekBar(0);

        if (state != null) {
            // pagerIndex holds the pager position from onSaveInstanceState; getInt returns 0 when
            // the key is absent.
            int position = state.getInt("pagerIndex");
            if (position >= 0) {
                if (newsletterPager != null) {
                    newsletterPager.setCurrentItem(position, false);
                }
                updatePageTitle(position);
            }
            updateSeekBar(position);
        }
    }

    /**
     * Reads the adapter's fragments entry for index; any exception from that lookup or the cast is
     * swallowed and null is returned, so every caller must handle null for pages not yet created.
     */
    public final NewsletterPageFragment getPageFragment(int index) {
        NewsletterPageFragment fragment = null;
        if (pagerAdapter != null) {
            try {
                fragment = (NewsletterPageFragment) pagerAdapter.fragments.get(index);
            } catch (Exception e) {
            }
        }
        return fragment;
    }

    /**
     * Returns null until both the pager and its adapter exist.
     */
    public final NewsletterPageFragment getCurrentPageFragment() {
        if (newsletterPager != null && pagerAdapter != null) {
            return getPageFragment(newsletterPager.getCurrentItem());
        }
        return null;
    }

    /**
     * Shows the loading view and marks the window as loading, then sends an asynchronous
     * Newsletter/get request handled by SlideRequestCallback.
     */
    public final void loadNewsletter() {

        loadingView.setVisibility(View.VISIBLE);
        loading = true;

        ApiClient client = getMainActivity().requestQueue;

        String requestId = "Newsletter/get";
        HashMap<String, String> post = new HashMap<>();

        // With no newsletter id the post map is sent empty.
        if (!TextUtils.isEmpty(newsletterId)) {
            post.put("id", String.valueOf(newsletterId));
        }

        Settings settings = new Settings(5, -2L, false, false);

        ApiRequest request = new ApiRequest(requestId, post, settings, null);
        client.executeAsync(request, new SlideRequestCallback(this, this));
    }

    /**
     * Static, with the window passed in explicitly. A null result or missing pages array leaves
     * the list empty; an entry that fails to parse is skipped, so a three-entry array whose second
     * entry throws yields two pages.
     */
    public static void onNewsletterLoaded(NewsletterDetailsWindow window, JSONObject result) {
        ArrayList<CoverPage> jpegs = new ArrayList<>();

        //parse results, fill our arrays
        if (result != null) {
            JSONArray pages = result.optJSONArray("pages");
            if (pages != null) {
                for (int i = 0; i < pages.length(); i++) {
                    try {

                        CoverPage item = new CoverPage(pages.getJSONObject(i));
                        jpegs.add(item);
                    } catch (Exception ex) {

                    }
                }
            }
        }

        // Clearing and refilling in place keeps the adapter and this window on one list.
        window.pageList.clear();
        window.pageList.addAll(jpegs);

        //notify adapter
        window.pagerAdapter.notifyDataSetChanged();

        //scroll to value
        int index = -1;
        // Linear search for the first page whose pageId equals startPageId; with duplicate ids the
        // earliest one wins.
        if (!TextUtils.isEmpty(window.startPageId)) {
            for (int i = 0; i < window.pageList.size(); i++) {
                if (window.startPageId.equals(window.pageList.get(i).pageId)) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            // When this changes the current item, onPageSelected also fires and updates the title,
            // seek bar and share button.
            window.newsletterPager.setCurrentItem(index);
            window.updatePageTitle(index);
            window.updateSeekBar(index);
        } else {
            window.updatePageTitle(0);
            window.updateSeekBar(0);
        }
    }

    /**
     * Centers the header and sets it to the adapter's title for position.
     */
    public final void updatePageTitle(int position) {
        if (getMainActivity() != null && pagerAdapter != null) {
            layoutFlags.style.gravity = Gravity.CENTER;
            setHeaderText(((String) pagerAdapter.getPageTitle(position)).toString());

            getMainActivity().setWindowOverlay(true);
        }
    }

    /**
     * The share button shows only when the current page's image is loaded; the action bar progress
     * is hidden on every call.
     */
    public final void updateShareVisibility() {
        if (actionBar != null) {
            NewsletterPageFragment fragment = getCurrentPageFragment();
            if (fragment != null && fragment.imageLoaded) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
            actionBarProgress.setVisibility(View.GONE);
        }
    }

    /**
     * For each page with a live fragment, the fragment writes its state into the bundle already
     * stored under its pageId, or a new one, which is then stored back; pages without a fragment
     * keep their earlier bundle. The map is null when there is no adapter.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        HashMap<String, Bundle> map = null;
        if(pagerAdapter != null){
            for(int i=0;i<pagerAdapter.items.size();i++){
                Fragment fragment   = pagerAdapter.getFragment(i);
                if(fragment != null){
                    CoverPage item   = pagerAdapter.items.get(i);

                    Bundle fragmentBundle = pagerAdapter.savedStates.get(item.pageId);
                    if(fragmentBundle == null){
                        fragmentBundle  = new Bundle();
                    }

                    fragment.onSaveInstanceState(fragmentBundle);

                    pagerAdapter.savedStates.put(item.pageId, fragmentBundle);
                }
            }

            map = pagerAdapter.savedStates;
        }

        outState.putSerializable("adapter", map);

        outState.putSerializable("LARGE_DATA_itemsArray", pageList);
        // The current pager item is saved for setupViews to restore with setCurrentItem.
        outState.putInt("pagerIndex", newsletterPager.getCurrentItem());

        super.onSaveInstanceState(outState);
    }

    /**
     * Static counterpart of the start of loadNewsletter: hides the loading view and clears
     * loading.
     */
    public static void hideLoading(NewsletterDetailsWindow window) {
        window.loadingView.setVisibility(View.GONE);
        window.loading = false;
    }

    @Override
    public boolean supportsActionBar() {
        // Example: not loading with an empty page list gives false; any loaded page or a running
        // load gives true.
        return loading || !pageList.isEmpty();
    }

    @Override
    public void onUserVisible() {
        // Refreshes the share button for the current page before requesting the newsletter.
        updateShareVisibility();
        loadNewsletter();
    }

    @Override
    public void onUserHidden() {
        loadNewsletter();
    }

    public static void updateZoomControls(NewsletterDetailsWindow window) {
        // Controls show while the user is seeking or the page is not zoomed in; at zoom 1.5
        // without seeking they fade to alpha 0 and the seek bar is disabled.
        final boolean show = window.seekingByUser || window.currentZoom <= 1;

        // Cancelling first stops a running fade, so the new 600 ms fade starts from the current
        // alpha.
        window.pagesOptionsContainer.animate().cancel();
        window.pagesOptionsContainer.animate().alpha(show ? 1 : 0).setDuration(600).start();
        window.pagesSeekBar.setEnabled(show);
    }

    /**
     * Builds a file in a Newsletters folder under the app files directory, named from name and
     * ".jpg" joined by StringUtils.concat, creating the folder first.
     */
    public static File getShareFile(Context context, String name) {
        name = StringUtils.concat(name, ".jpg");

        File sharedFolder = new File(context.getFilesDir(), "Newsletters");
        sharedFolder.mkdirs();

        return new File(sharedFolder, name);
    }

    public final void updateSeekBar(int position) {
        // Seek bar progress maps one to one onto pager indexes. Example: 5 pages give max 4 and
        // progress 0 to 4; with one page or none, max is 0 or -1 and the bar is hidden.
        int max = pageList.size() - 1;

        if (max > 0) {
            pagesSeekBar.setVisibility(View.VISIBLE);
            pagesSeekBar.setMax(max);

            // Secondary progress is set to max, so it fills the whole track.
            pagesSeekBar.setSecondaryProgress(max);
            pagesSeekBar.setProgress(position);
        } else {

            pagesSeekBar.setVisibility(View.GONE);
            // With the bar hidden it is reset to max 1 and progress 0.
            pagesSeekBar.setMax(1);

            pagesSeekBar.setSecondaryProgress(1);
            pagesSeekBar.setProgress(0);
        }
    }

    /**
     * Listener given to the pager adapter; it carries the window it was created for.
     */
    public static class PageListener implements NewsletterPageFragment.NewsletterListener {
        public final NewsletterDetailsWindow window;

        public PageListener(NewsletterDetailsWindow window) {
            this.window = window;
        }
    }
}
