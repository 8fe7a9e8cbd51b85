/*
 * Renders help Quiz entries as expandable rows of three kinds, chosen in bindViewHolder. A submenu
 * has no solution and lists its questions. A multi-step quiz shows its chosen answers as a row of
 * titles above the next unanswered question. A solution row is shown either as inline HTML or as a
 * link to a screen. isOpen on each item decides whether the description and answers show, and
 * showAnswers picks which ScreenRouter check decides whether a linked screen counts as opened,
 * which drives highlightColor. Clicks go to small listener classes that receive this adapter and
 * the quiz element they act on.
 */
package app.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.Quiz;
import app.camera.ScreenRouter;
import app.model.ScreenId;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;

public class HelpQuestionAdapter extends BaseListAdapter {
    /**
     * Starts null; the owner assigns it to receive onAnswerSelected.
     */
    public HelpAnswerListener answerListener;
    /**
     * When true, ScreenRouter.isKnownWindow decides whether a solution's screen counts as opened;
     * when false, isGuestWindow does.
     */
    public boolean showAnswers;
    public int activeColor;
    public int inactiveColor;
    public int highlightColor;

    public HelpQuestionAdapter(Context context, ArrayList<Quiz> list,
                               boolean showAnswers) {
        super(context, R.layout.help_question_item, list);
        answerListener = null;
        this.showAnswers = showAnswers;
        activeColor = ColorUtils.getColor(context, R.color.gray_400);
        inactiveColor = ColorUtils.getColor(context, R.color.gray_800);
        highlightColor = ColorUtils.getColor(context, R.color.dull_cyan);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public Object createViewHolder(View rowView) {
        return new HelpQuestionViewHolder(rowView);
    }

    @Override
    public void bindViewHolder(int position, Object itemObj, Object holderObj, ViewGroup parentView) {
        final Quiz item = (Quiz) itemObj;
        HelpQuestionViewHolder holder = (HelpQuestionViewHolder) holderObj;
        // Title views are added on every bind, so those left on a recycled row from its previous
        // item are removed first.
        holder.titleContainer.removeAllViews();
        holder.firstTitleView.setText(item.title);
        boolean multi = false;
        // isOpen sets the default visibility, colour and icon rotation; the branches below may
        // override them, such as hiding the description of a plain submenu.
        if (item.isOpen) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.answersContainer.setVisibility(View.VISIBLE);
            holder.firstTitleView.setTextColor(activeColor);
            holder.expandIcon.setRotation(-180.0f);
        } else {
            holder.descriptionView.setVisibility(View.GONE);
            holder.answersContainer.setVisibility(View.GONE);
            holder.firstTitleView.setTextColor(inactiveColor);
            holder.expandIcon.setRotation(0.0f);
        }
        // opened only matters for items with a solution; link is true when that solution
        // hasContent, and such a row is drawn as a link without the expand icon.
        boolean opened = false;
        if (item.solution != null) {
            ScreenId wndId = item.solution.mobileWindow;
            opened = showAnswers ? ScreenRouter.isKnownWindow(wndId)
                    : ScreenRouter.isGuestWindow(wndId);
        }
        boolean link = item.solution != null && item.solution.hasContent();
        if (item.solution == null) { // submenu
            holder.firstTitleContainer.setEnabled(true);
            holder.expandIcon.setVisibility(View.VISIBLE);
            // A non-null correct question marks the multi-step structure.
            Quiz.QuizQuestion correctQuestion = item.getCorrectQuestion();
            multi = correctQuestion != null;
            if (!multi) { // no multi-answer structure
                holder.descriptionView.setText(item.description);
                // The description text is set but stays hidden for a plain submenu, whatever
                // isOpen says.
                holder.descriptionView.setVisibility(View.GONE);
                holder.answersContainer.removeAllViews();
                if (item.questions != null) {
                    // Each question becomes one tappable line, and its ItemStateClickListener gets
                    // the question it stands for.
                    for (int i = 0; i < item.questions.size(); i ++) {
                        final Quiz.QuizQuestion question = item.questions.get(i);
                        TextView view = (TextView) inflater.inflate(
                                R.layout.help_question, holder.answersContainer, false);
                        view.setText(question.value);
                        holder.answersContainer.addView(view);
                        view.setOnClickListener(new ItemStateClickListener(this, question));
                    }
                }
            } else { // complex multi-answer structure
                Quiz.QuizQuestion quizQuestion = item.getCorrectQuestion();
                Quiz.QuizAnswer selectedAnswer = null;
                Quiz.QuizQuestion lastQuestion = null;
                // Walks the chain of answered questions from the correct one. Each selected answer
                // adds a title showing valueAfterChoosing, with a DismissClickListener for that
                // answer, and leads to the answer's follow-up question. The walk stops at the
                // first unanswered question, or when a selected answer has no follow-up. For
                // example, Q1 answered by A1 whose question Q2 is unanswered yields one title and
                // lastQuestion Q2.
                while (quizQuestion != null) {
                    selectedAnswer = quizQuestion.getSelectedAnswer();
                    if (selectedAnswer != null) {
                        TextView view = (TextView) inflater.inflate(
                                R.layout.help_question_title, holder.titleContainer, false);
                        view.setText(selectedAnswer.valueAfterChoosing);
                        holder.titleContainer.addView(view);
                        view.setOnClickListener(new DismissClickListener(this, selectedAnswer));
                        view.setTextColor(activeColor);
                        lastQuestion = quizQuestion;
                        quizQuestion = selectedAnswer.question;
                    } else {
                        lastQuestion = quizQuestion;
                        quizQuestion = null;
                    }
                }
                // Re-read from the deepest question, so selectedAnswer is null when that question
                // is still unanswered.
                if (lastQuestion != null) {
                    selectedAnswer = lastQuestion.getSelectedAnswer();
                }
                // A final answer whose solution's hasContent() is false ends the quiz: its content
                // is shown as HTML, with null read as empty, and no answers are listed.
                if (selectedAnswer != null
                        && selectedAnswer.solution != null
                        && !selectedAnswer.solution.hasContent()) {
                    holder.answersContainer.removeAllViews();
                    String content = selectedAnswer.solution.content;
                    if (content == null) {
                        content = "";
                    }
                    holder.descriptionView.setText(Html.fromHtml(content));
                } else {
                    // Otherwise the deepest question's text becomes the description and its
                    // answers are listed for the next choice.
                    holder.descriptionView.setText(
                            lastQuestion != null ? lastQuestion.value : null);
                    holder.answersContainer.removeAllViews();
                    if (lastQuestion.answers != null) {
                        for (int i = 0; i < lastQuestion.answers.size(); i ++) {
                            final Quiz.QuizAnswer answer = lastQuestion.answers.get(i);
                            TextView view = (TextView) inflater.inflate(
                                    R.layout.help_question_answer, holder.answersContainer, false);
                            view.setText(answer.value);
                            holder.answersContainer.addView(view);

                            boolean answerOpened = false;
                            if (answer.solution != null) {
                                ScreenId answerWndId = answer.solution.mobileWindow;
                                answerOpened = showAnswers ? ScreenRouter.isKnownWindow(answerWndId)
                                        : ScreenRouter.isGuestWindow(answerWndId);
                            }
                            boolean answerLink = answer.solution != null
                                    && answer.solution.hasContent();
                            // An answer gets highlightColor when it leads to another question, has
                            // no link content, or links to a screen that counts as opened; only an
                            // unopened link gets activeColor.
                            boolean highlighted = answer.question != null
                                    || !answerLink || answerOpened;
                            view.setTextColor(highlighted ? highlightColor : activeColor);
                            view.setEnabled(true);
                            view.setOnClickListener(new HelpAnswerClickListener(this, answerLink, answer));
                        }
                    }
                }
            }
        } else {
            holder.answersContainer.removeAllViews();
            // When hasContent() is false, the solution's content is rendered inline as HTML, with
            // null read as empty.
            if (!item.solution.hasContent()) {
                String content = item.solution.content;
                if (content == null) {
                    content = "";
                }
                holder.descriptionView.setText(Html.fromHtml(content));
            }
            // Link rows lose the expand icon and are coloured by whether their screen counts as
            // opened; other solution rows keep the icon and use inactiveColor.
            if (link) {
                holder.expandIcon.setVisibility(View.GONE);
                if (opened) {
                    holder.firstTitleView.setTextColor(highlightColor);
                } else {
                    holder.firstTitleView.setTextColor(activeColor);
                }
            } else {
                holder.expandIcon.setVisibility(View.VISIBLE);
                holder.firstTitleView.setTextColor(inactiveColor);
            }
            holder.firstTitleContainer.setEnabled(true);
        }
        // Attached for every kind of row, including link rows whose expand icon is hidden.
        holder.firstTitleContainer.setOnClickListener(new ExpandClickListener(this, item, link));
    }

    /**
     * Single-method callback taking a ScreenId; answerListener holds the instance.
     */
    public interface HelpAnswerListener {
        void onAnswerSelected(ScreenId wndId);
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated.
     */
    public static class HelpQuestionViewHolder {
        public TextView firstTitleView;
        public View firstTitleContainer;
        public ImageView expandIcon;
        public TextView descriptionView;
        public LinearLayout titleContainer, answersContainer;

        public HelpQuestionViewHolder(View view) {
            ViewGroup layout = (ViewGroup) view;
            titleContainer = (LinearLayout) view.findViewById(R.id.helpQuestionTitleContainer);
            descriptionView = (TextView) view.findViewById(R.id.helpQuestionDescription);
            answersContainer = (LinearLayout) view.findViewById(R.id.helpQuestionAnswersContainer);
            expandIcon = (ImageView) view.findViewById(R.id.helpQuestionExpendImageView);
            firstTitleView = (TextView) view.findViewById(R.id.helpQuestionFirstTitle);
            firstTitleContainer = view.findViewById(R.id.helpQuestionFirstTitleContainer);
        }
    }
}
