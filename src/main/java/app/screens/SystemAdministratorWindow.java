/*
 * Shows server-provided information about the personal data administrator. setupViews starts in
 * the loading state, and onUserVisible and onUserHidden both call loadAdministratorInfo. That
 * method shows the progress bar again and hides the text, then sends one request handled by
 * HtmlTextCallback. hideProgress hides the progress bar afterwards, and the loaded flag decides
 * whether the action bar is shown.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.model.ActionBarConfig;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class SystemAdministratorWindow extends BaseLocationFragment {

    public View progressBar;
    public TextView administratorView;
    public boolean loaded;

    public SystemAdministratorWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();

        ActionBarConfig.Style options = builder.style;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.titleResId = R.string.window_system_administrator_title;

        layoutFlags = builder.build();
    }

    /**
     * The action bar is shown only when loaded is true, and setupViews resets it to false.
     */
    @Override
    public boolean supportsActionBar() {
        return loaded;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_system_administrator;
    }

    @Override
    public void bindViews(View root, Bundle savedInstanceState) {
    }

    @Override
    public void setupViews(View root, Bundle savedInstanceState) {
        progressBar = root.findViewById(R.id.windowProgressBar);
        administratorView = (TextView) root.findViewById(R.id.systemAdministratorTextView);

        progressBar.setVisibility(View.VISIBLE);
        administratorView.setVisibility(View.INVISIBLE);
        loaded = false;
    }

    @Override
    public void onUserVisible() {
        loadAdministratorInfo();
    }

    @Override
    public void onUserHidden() {
        loadAdministratorInfo();
    }

    /**
     * Each call resets the view to the loading state before sending a new request, so a repeated
     * call starts over.
     */
    public final void loadAdministratorInfo() {
        progressBar.setVisibility(View.VISIBLE);
        administratorView.setVisibility(View.INVISIBLE);

        ApiClient api = getMainActivity().requestQueue;
        Settings settings = new Settings(5, -2L, false, false);
        api.executeAsync(new ApiRequest("Common/getInformationAboutPersonalDataAdministrator", null, settings, null),
                new HtmlTextCallback(this, this));
    }

    /**
     * This is static and takes the window as an argument. It only hides the progress bar and does
     * not make the text view visible.
     */
    public static void hideProgress(SystemAdministratorWindow self) {
        self.progressBar.setVisibility(View.INVISIBLE);
    }
}
