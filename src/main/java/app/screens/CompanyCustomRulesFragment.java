/*
 * Shows a company's custom rules as HTML text in a scrollable frame. setRules may run before the
 * view exists. onCreateView finds the views, hides the progress bar and frame, then applies the
 * stored text again, so either call order ends with the text shown.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.DimensionUtils;
import app.util.ListTagHandler;
import pl.elnezo.tapon.mobile.R;

public class CompanyCustomRulesFragment extends Fragment {

    public View progressBar;
    public TextView rulesView;
    public View rulesFrame;
    public String rulesText;
    public ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_company_custom_rules, container, false);

        progressBar = root.findViewById(R.id.windowProgressBar);
        rulesView = (TextView) root.findViewById(R.id.rulesView);
        rulesFrame = root.findViewById(R.id.rulesFrameView);
        scrollView = (ScrollView) root.findViewById(R.id.rulesScrollView);

        progressBar.setVisibility(View.GONE);
        rulesFrame.setVisibility(View.GONE);
        setRules(rulesText);

        return root;
    }

    /**
     * A null text hides the frame and clears the text view. Any other text shows the frame with
     * the parsed HTML.
     */
    public void setRules(String text) {
        this.rulesText = text;
        // Before onCreateView the views are null, so only rulesText is stored and the display
        // waits for onCreateView.
        if (rulesView != null && rulesFrame != null) {
            if (rulesText != null) {
                rulesFrame.setVisibility(View.VISIBLE);
                // fromHtml is given no image getter, and ListTagHandler is passed as the tag
                // handler.
                rulesView.setText(DimensionUtils.fromHtml(this.rulesText, null, new ListTagHandler()));
            } else {
                rulesFrame.setVisibility(View.GONE);
                rulesView.setText(null);
            }
        }
    }
}
