/*
 * Click handler for a survey's submit button. It sends the answers only when every question in the
 * poll container is answered and an answer map can be built. It then shows progress, hides the
 * content and hands the reply to PollSendCallback. In every other case it shows a toast asking for
 * all answers.
 */
package app.screens;

import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

import api.request.ApiRequests;
import app.model.Message;
import app.util.PollWindowHelper;

import pl.elnezo.tapon.mobile.R;

public class SurveySubmitClickListener implements View.OnClickListener {
    public final MessageWindow screen;
    public final Message survey;

    public SurveySubmitClickListener(final MessageWindow screen, final Message survey) {
        this.screen = screen;
        this.survey = survey;
    }

    @Override
    public void onClick(View v) {
        boolean allQuestionsAnswered = PollWindowHelper.allQuestionsAnswered(screen.pollContainer, survey.poll);

        if (allQuestionsAnswered) {
            final HashMap<String, String> answeredPollQuestions = PollWindowHelper.buildAnswerMap(survey.poll);

            // A null answer map is treated like an unanswered poll, so the toast below is shown.
            if (answeredPollQuestions != null) {
                // The loading flag and the view toggles are set before the request is queued;
                // PollSendCallback receives the screen both as target and as owner.
                screen.loading = true;
                screen.progressBar.setVisibility(View.VISIBLE);
                screen.contentContainer.setVisibility(View.GONE);
                screen.getMainActivity().requestQueue.executeAsync(ApiRequests.answerPoll(survey.id, answeredPollQuestions), new PollSendCallback(screen, screen));
            } else {
                allQuestionsAnswered = false;
            }
        }

        if (!allQuestionsAnswered) {
            Toast.makeText(screen.getMainActivity(), R.string.window_message_fill_answers, Toast.LENGTH_SHORT).show();
        }
    }
}
