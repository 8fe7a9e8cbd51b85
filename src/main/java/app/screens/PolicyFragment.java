/*
 * Fragment that shows a policy as HTML text inside a frame, hiding the frame when there is no
 * policy. setPolicy may be called before or after the view exists, because it always stores the
 * string. onCreateView hides the progress bar and the frame, then applies the stored value once
 * the views are found.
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

public class PolicyFragment extends Fragment {

    public String policy;
    public View progressBar;
    public TextView policyView;
    public View policyFrameView;
    public ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_company_custom_policy, container, false);
        this.progressBar = rootView.findViewById(R.id.windowProgressBar);
        this.policyView = rootView.findViewById(R.id.policyView);
        this.policyFrameView = rootView.findViewById(R.id.policyFrameView);
        this.scrollView = rootView.findViewById(R.id.policyScrollView);

        progressBar.setVisibility(View.GONE);
        policyFrameView.setVisibility(View.GONE);

        setPolicy(policy);

        return rootView;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
        // Before onCreateView the views are null, so only the field is set and onCreateView
        // applies it later.
        if (policyView != null && policyFrameView != null) {
            // An empty but non-null string still shows the frame. Only null hides it.
            if (policy != null) {
                policyFrameView.setVisibility(View.VISIBLE);
                policyView.setText(DimensionUtils.fromHtml(policy, null, new ListTagHandler()));
            } else {
                policyFrameView.setVisibility(View.GONE);
                policyView.setText(null);
            }
        }
    }
}
