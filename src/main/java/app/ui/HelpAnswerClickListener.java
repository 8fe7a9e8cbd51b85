/*
 * Click handler for one help answer, with a mode fixed at construction. In navigate mode it passes
 * the screen of the answer's solution to the adapter's answer listener. Otherwise it marks the
 * answer selected and redraws the list.
 */
package app.ui;

import android.view.View;

import app.model.Quiz;
import app.model.ScreenId;

public class HelpAnswerClickListener implements View.OnClickListener {

    public HelpAnswerClickListener(HelpQuestionAdapter adapter, boolean navigate, Quiz.QuizAnswer answer) {
        this.adapter = adapter;
        this.navigate = navigate;
        this.answer = answer;
    }

    public final HelpQuestionAdapter adapter;
    public final boolean navigate;
    public final Quiz.QuizAnswer answer;

    @Override
    public void onClick(View v) {
        if (navigate) {
            ScreenId destination = answer.solution.mobileWindow;
            HelpQuestionAdapter.HelpAnswerListener listener = adapter.answerListener;
            if (listener != null) {
                listener.onAnswerSelected(destination);
            }
        } else {
            // Selection is only set true here, and other answers are left untouched. The whole
            // list is redrawn to show the change.
            answer.setSelected(true);
            adapter.notifyDataSetChanged();
        }
    }
};
