/*
 * Toggles an expandable help group in the question adapter and then refreshes the adapter. Opening
 * a group without a solution marks it open. Opening a group with a solution either marks it open
 * or, when dispatchOnly is set, reports the solution's screen to the adapter's answer listener
 * instead. Closing a group without a solution also collapses every question and deselects all
 * their answers.
 */
package app.ui;

import android.view.View;

import app.model.Quiz;
import app.model.ScreenId;

public class ExpandClickListener implements View.OnClickListener {

    public final HelpQuestionAdapter owner;
    public final Quiz group;
    public final boolean dispatchOnly;

    public ExpandClickListener(HelpQuestionAdapter owner, Quiz group, boolean dispatchOnly) {
        this.owner = owner;
        this.group = group;
        this.dispatchOnly = dispatchOnly;
    }

    @Override
    public void onClick(View v) {
        Quiz item = group;
        Quiz.Solution solution = item.solution;
        if (!item.isOpen) {
            if (solution == null) {
                item.isOpen = true;
                // With exactly one question, that question is opened together with the group.
                if (item.questions.size() == 1) {
                    Quiz.QuizQuestion question = group.questions.get(0);
                    question.isOpen = true;
                }
            } else {
                // In dispatch mode the group stays closed, and the early return skips the adapter
                // refresh.
                if (dispatchOnly) {
                    ScreenId selectedWindowId = solution.mobileWindow;
                    if (owner.answerListener != null) {
                        owner.answerListener.onAnswerSelected(selectedWindowId);
                    }
                    return;
                } else {
                    item.isOpen = true;
                }
            }
        } else {
            item.isOpen = false;
            if (solution == null) {
                // collapse all questions and clear their answers
                if (item.questions != null) {
                    for (int i = 0; i < item.questions.size(); i++) {
                        item.questions.get(i).isOpen = false;
                        Quiz.QuizQuestion question = item.questions.get(i);
                        for (int j = 0; j < question.answers.size(); j++) {
                            question.answers.get(j).setSelected(false);
                        }
                    }
                }
            }
        }
        owner.notifyDataSetChanged();
    }
}
