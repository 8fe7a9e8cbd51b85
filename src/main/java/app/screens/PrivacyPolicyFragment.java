/*
 * Inflates the policy layout, keeps its scroll view, spinner, text view and frame in public
 * fields, and puts them in an empty, hidden start state. It loads no text itself.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pl.elnezo.tapon.mobile.R;

/**
 * Fragment for policy text. Its view starts with empty text and with the spinner and frame hidden.
 */
public class PrivacyPolicyFragment extends Fragment {

    public ScrollView scrollView;
    public View progressBar;
    public TextView policyView;
    public View frameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With false, the fragment system attaches the view, and the container only supplies
        // layout parameters.
        final View fragmentView = inflater.inflate(R.layout.fragment_policy, container, false);
        progressBar = fragmentView.findViewById(R.id.windowProgressBar);
        policyView = (TextView) fragmentView.findViewById(R.id.policyView);
        frameView = fragmentView.findViewById(R.id.policyFrameView);
        scrollView = (ScrollView) fragmentView.findViewById(R.id.policyScrollView);
        // Null clears any text set in the layout. The spinner and frame are GONE, taking no space
        // until made visible.
        policyView.setText(null);
        progressBar.setVisibility(View.GONE);
        frameView.setVisibility(View.GONE);
        return fragmentView;
    }
}
