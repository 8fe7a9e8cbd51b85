/*
 * Opens a help question when its row is clicked, by setting isOpen to true and redrawing the
 * adapter. A second click leaves the question open.
 */
package app.ui;

import android.view.View;

import app.model.Quiz;

public class ItemStateClickListener implements View.OnClickListener {

  public final HelpQuestionAdapter adapter;
  public final Quiz.QuizQuestion state;

  public ItemStateClickListener(HelpQuestionAdapter adapter, Quiz.QuizQuestion question) {
    this.adapter = adapter;
    state = question;
  }

  @Override public void onClick(View view) {
    state.isOpen = true;
    adapter.notifyDataSetChanged();
  }
}
