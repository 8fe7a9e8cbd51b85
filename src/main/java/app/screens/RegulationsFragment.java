/*
 * Builds the rules screen: a ListView with two footers, one holding a list progress bar and one
 * holding the rules text. Every part starts hidden. scrollToPositionFromTop brings a list position
 * into view with a smooth scroll and registers a ScrollToPositionListener for it. getMainActivity
 * returns the host only when it is a MainActivity, and onCreateView uses it as the inflation
 * context for both footers.
 */
package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.model.ReleaseNotes;
import app.ui.RulesPolicyAdapter;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class RegulationsFragment extends Fragment  {
    public ArrayList<ReleaseNotes> rules;
    public RulesPolicyAdapter rulesAdapter;
    public View rulesContainer;
    public ListView rulesListView;
    public View listProgressBar;
    public View windowProgressBar;
    public RulesPolicyAdapter.RulesListener pageListener;
    public TextView rulesView;

    public void scrollToPositionFromTop(final AbsListView view, final int position, final int offset) {
        int top;
        // Searches the visible children for the row at position. Child i shows adapter position
        // firstVisiblePosition + i, so with firstVisiblePosition 10 and position 12 the match is
        // child index 2.
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int childCount = view.getChildCount();
        View childAt = null;
        int i = 0;
        while (true) {
            if (i >= childCount) {
                break;
            }
            if (firstVisiblePosition + i == position) {
                childAt = view.getChildAt(i);
                break;
            }
            i++;
        }
        // Scrolling happens when the position is off screen or its row does not sit flush at the
        // top. A visible row whose top is already 0 is left alone.
        if (childAt == null || (top = childAt.getTop()) != 0) {
            view.setOnScrollListener(new ScrollToPositionListener(this, position));
            // The smooth scroll is posted to this thread's looper, so the scroll listener is
            // already set when scrolling starts.
            new Handler().post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    view.smoothScrollToPositionFromTop(position, 0, offset);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rules, container, false);
        this.rulesListView = (ListView) view.findViewById(R.id.rulesListView);
        this.windowProgressBar = view.findViewById(R.id.windowProgressBar);
        // Both footers are inflated against the list with attachToRoot false, so they get the
        // list's layout parameters and are attached only through addFooterView.
        ViewGroup listFooter = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer, (ViewGroup) this.rulesListView, false);
        this.listProgressBar = listFooter.findViewById(R.id.listProgressBar);
        ViewGroup rulesFooter = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(R.layout.rules_data_footer, (ViewGroup) this.rulesListView, false);
        this.rulesView = (TextView) rulesFooter.findViewById(R.id.rulesView);
        this.rulesContainer = rulesFooter.findViewById(R.id.rulesContainer);
        this.rulesListView.addFooterView(listFooter);
        this.rulesListView.addFooterView(rulesFooter);
        this.rulesView.setText((CharSequence) null);
        // The list footer keeps its space while hidden, and everything else starts out of the layout.
        this.windowProgressBar.setVisibility(View.GONE);
        this.listProgressBar.setVisibility(View.INVISIBLE);
        this.rulesListView.setVisibility(View.GONE);
        this.rulesContainer.setVisibility(View.GONE);
        return view;
    }

    public MainActivity getMainActivity() {
        // Any other host, or no host at all while detached, yields null, so callers must handle
        // null.
        if (getActivity() instanceof MainActivity) {
            return (MainActivity) getActivity();
        }
        return null;
    }
}
