/*
 * Finds the row's message by sectionIndex in the adapter's items, and its row view through
 * findViewByPosition. The row's poll view is checked with PollWindowHelper; then the answer map is
 * built and an answerPoll request for the message id goes on the main activity's request queue.
 */
package app.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import java.util.HashMap;

import api.request.ApiRequests;
import app.model.Message;
import app.screens.MessagesFragment;
import app.screens.MessagesPollSendCallback;
import app.util.PollWindowHelper;
import pl.elnezo.tapon.mobile.R;

/**
 * Sends the answers of the poll shown in one list row. Answers go out only when every question of
 * the row is answered; the fragment shows a progress dialog until MessagesPollSendCallback handles the
 * result. Otherwise a toast asks for the missing answers.
 */
public class SendMessageClickHandler implements View.OnClickListener {
    public final MessagesListAdapter owner;
    public final AbsListView listView;
    public final int sectionIndex;

    public SendMessageClickHandler(MessagesListAdapter owner, AbsListView listView, int sectionIndex) {
        this.owner = owner;
        this.listView = listView;
        this.sectionIndex = sectionIndex;
    }

    @Override
    public void onClick(View v) {
        // Without a pager adapter there is no fragment to report to, so the tap is dropped without
        // a toast.
        if (owner.pagerAdapter == null) {
            return;
        }
        MessagesFragment fragment = ((MessagesFragment.CompanyNavigator) owner.pagerAdapter).fragment;
        Message message = owner.items.get(sectionIndex);
        // When no row view is found, answers stays null and the toast below is shown.
        View row = owner.findViewByPosition(listView, sectionIndex);
        ViewGroup answers = row != null ? ((MessagesListAdapter.ViewHolder) row.getTag()).pollView : null;
        boolean allQuestionsAnswered = answers != null && PollWindowHelper.allQuestionsAnswered(answers, message.poll);
        if (allQuestionsAnswered) {
            HashMap<String, String> answeredPollQuestions = PollWindowHelper.buildAnswerMap(message.poll);
            // A null answer map is treated as unanswered, which falls through to the toast.
            if (answeredPollQuestions != null) {
                fragment.progressDialog = new ProgressDialog(fragment.getMainActivity());
                // The user cannot cancel the dialog, and it is kept in the fragment's
                // progressDialog field, where code holding the fragment can reach it.
                fragment.progressDialog.setCancelable(false);
                fragment.progressDialog.show();
                fragment.getMainActivity().requestQueue.executeAsync(ApiRequests.answerPoll(message.id, answeredPollQuestions), new MessagesPollSendCallback(fragment, fragment));
            } else {
                allQuestionsAnswered = false;
            }
        }
        if (!allQuestionsAnswered) {
            Toast.makeText(v.getContext(), R.string.window_message_fill_answers, Toast.LENGTH_SHORT).show();
        }
    }
}
