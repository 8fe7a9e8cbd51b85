/*
 * Clears the selected flag of the answer it was built with on each click, then asks the adapter to
 * redraw every row so that answer shows as unselected.
 */
package app.ui;

import android.view.View;

import app.model.Quiz;

public class DismissClickListener implements View.OnClickListener {
    public final HelpQuestionAdapter adapter;

    public final Quiz.QuizAnswer item;

    public DismissClickListener(
            final HelpQuestionAdapter adapterOuter,
            final Quiz.QuizAnswer item) {
        super();
        adapter = adapterOuter;
        this.item = item;
    }

    @Override
    public void onClick(final View view) {
        item.setSelected(false);
        adapter.notifyDataSetChanged();
    }
}
