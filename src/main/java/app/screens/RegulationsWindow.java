/*
 * Shows the regulations text. The constructor configures an action bar with a back button, title
 * and menu, and setupViews binds the views with the spinner shown and the text hidden.
 * loadRegulations then requests the rule and hands the reply to RegulationsLoadCallback.
 * supportsActionBar reports the loaded flag, which setupViews clears.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class RegulationsWindow extends BaseLocationFragment {
  public View progressBar;
  public TextView regulationsTextView;
  public boolean loaded;

  public RegulationsWindow() {
    ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
    builder.showBackButton = true;
    builder.showTitle = true;
    builder.showMenu = true;

    builder.setDefaultColors();
    builder.setDefaultTextStyle();

    // The back-button type and title string are set on the builder's style before build turns the
    // builder into layoutFlags.
    ActionBarConfig.Style appearance = builder.style;
    appearance.type = MyActionBar.LeftButtonAction.BACK;
    appearance.titleResId = R.string.window_regulation_title;

    layoutFlags = builder.build();
  }

  public static void hideProgress(RegulationsWindow window) {
    // Called from outside with the window passed in. It needs progressBar to be bound by
    // setupViews first.
    window.progressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  public void setupViews(View view, Bundle savedInstanceState) {
    progressBar = view.findViewById(R.id.windowProgressBar);
    regulationsTextView = (TextView) view.findViewById(R.id.regulationsTextView);

    progressBar.setVisibility(View.VISIBLE);
    regulationsTextView.setVisibility(View.INVISIBLE);

    // While loaded stays false, supportsActionBar returns false.
    loaded = false;
  }

  @Override
  public void bindViews(View view, Bundle savedInstanceState) {
  }

  @Override
  public boolean supportsActionBar() {
    return loaded;
  }

  @Override
  public void onUserVisible() {
    loadRegulations();
  }

  @Override
  public void onUserHidden() {
    // A new load is sent on hiding as well as on showing, so each visibility change causes a
    // request.
    loadRegulations();
  }

  @Override
  public int getLayoutResId() {
    return R.layout.window_regulation;
  }

  /**
   * Needs the views bound by setupViews. The spinner shows and the text hides before each request;
   * RegulationsLoadCallback handles the reply.
   */
  public final void loadRegulations() {
    progressBar.setVisibility(View.VISIBLE);
    regulationsTextView.setVisibility(View.INVISIBLE);

    getMainActivity().requestQueue
        .executeAsync(ApiRequests.getRule(0L, 5), new RegulationsLoadCallback(this, this));
  }
}
