/*
 * Builds and reads the Android views of a survey screen. populateQuestions adds one inflated
 * layout per survey question to a container, in question order, and fills each from saved answers.
 * Every input is disabled once the survey is answered or past its stop time; otherwise listeners
 * are attached. allQuestionsAnswered later reads those views back by child index, so it depends on
 * the container holding only these question views, in that same order. buildAnswerMap works from
 * the model's stored answers alone and turns them into bracketed form keys, while
 * buildStatusMessage and attachView handle the colored status line and scrolling a field into
 * view.
 */
package app.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import pl.elnezo.tapon.mobile.R;

import app.data.EnumTables;
import app.data.HtmlBuilder;
import app.model.Choice;
import app.model.Survey;
import app.model.SurveyQuestion;
import app.model.UserAnswer;
import app.screens.DelegatingListener;
import app.screens.MessageWindow;

public class PollWindowHelper {

    /**
     * Empty marker type. attachView casts any non-null handler to DelegatingListener, so a handler
     * of any other class throws ClassCastException there.
     */
    public interface PollCallback {
    }

    // Scrolls to the view right away when possible, otherwise remembers it for later.
    public static void attachView(PollCallback handler, final View view) {
        if (handler == null) {
            return;
        }

        // The window comes from the listener's target field, so the cast above is required before
        // any scrolling can happen.
        final MessageWindow window = ((DelegatingListener) handler).target;

        // The null check short-circuits before isKeyboardShown(), so a missing activity goes to
        // the pending branch instead of throwing.
        final boolean activityAvailable = window.getMainActivity() != null
                && window.getMainActivity().isKeyboardShown();

        if (activityAvailable) {
            ColorUtils.scrollToView(window.getVisibleDisplayRect(), window.scrollView, view);
            return;
        }
        // A single field holds the pending view, so a later call overwrites any earlier view that
        // has not been scrolled to yet.
        window.pendingScrollTarget = view;
    }

    /**
     * The widget kind follows multipleChoiceEnabled, not the question type that populateQuestions
     * switches on. Type 1 casts the result to RadioButton and type 2 to CheckBox, so the flag must
     * agree with the type or the cast fails. Inflation does not attach the view to parent, so the
     * caller adds it.
     */
    public static View inflateAnswerButton(SurveyQuestion question, Choice answer,
                                           LayoutInflater inflater, ViewGroup parent) {
        final View button;
        if (question.multipleChoiceEnabled) {
            button = inflater.inflate(R.layout.poll_check_box_window, parent, false);
            ((AppCompatCheckBox) button).setText(answer.value);
            return button;
        }
        button = inflater.inflate(R.layout.poll_radio_button_window, parent, false);
        ((AppCompatRadioButton) button).setText(answer.value);
        return button;
    }

    /**
     * The three states are checked in priority order. An answered survey shows the sent message
     * with its points even when it has also expired, and the expired message appears only for
     * unanswered surveys.
     */
    public static Spannable buildStatusMessage(Context context, Survey survey) {
        final boolean answeredAlready = survey.isAnswered;
        // Calendar.after is strict, so the instant equal to the stop time still counts as active.
        final boolean outOfDate = Calendar.getInstance().after(survey.getStopCalendar());

        final String text;
        final Spannable spannable;
        final ForegroundColorSpan color;

        if (answeredAlready) {
            text = context.getString(R.string.window_message_already_send);
            final String points = getPointsLabel(context, survey.pointsForResponse);
            final String value = HtmlBuilder.builderOf(text, " +").append(survey.pointsForResponse).append(" ")
                    .append(points).toString();
            final int dullCyan = ColorUtils.getColor(context, R.color.dull_cyan);

            spannable = new SpannableString(value);
            color = new ForegroundColorSpan(dullCyan);
            // The span starts at text.length() and ends at value's end, so only what follows the
            // message text in value is colored dull cyan. That is the points count and its plural
            // label; the message itself keeps the default color.
            spannable.setSpan(color, text.length(), value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
        if (outOfDate) {
            text = context.getString(R.string.window_message_is_not_active);
            final int red = ColorUtils.getColor(context, R.color.red);
            spannable = new SpannableString(text);
            final ForegroundColorSpan colorSpan = new ForegroundColorSpan(red);
            // For an expired survey the whole message is red and no points are shown.
            spannable.setSpan(colorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }

        text = context.getString(R.string.window_message_not_yet_send);
        final String points = getPointsLabel(context, survey.pointsForResponse);
        // This is the same layout as the answered case but with a plain " " separator instead of "
        // +". The points part after the message is gray.
        final String value = HtmlBuilder.builderOf(text, " ").append(survey.pointsForResponse).append(" ")
                .append(points).toString();
        final int gray = ColorUtils.getColor(context, R.color.gray_800);

        spannable = new SpannableString(value);
        color = new ForegroundColorSpan(gray);
        spannable.setSpan(color, text.length(), value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }


    /**
     * Questions are numbered from 1 as "prefix i/n". With three questions, the second is labelled
     * prefix followed by " 2/3".
     */
    public static void populateQuestions(
            Context context, Survey survey, ViewGroup container, PollCallback handler) {
        final boolean alreadyAsked = survey.isAnswered;
        final boolean expired = Calendar.getInstance().after(survey.getStopCalendar());

        final String prefix = context.getString(R.string.window_message_question);
        final int n = survey.questions.size();
        final LayoutInflater inflater = LayoutInflater.from(context);
        int i = 1;

        for (SurveyQuestion question : survey.questions) {
            final String label = HtmlBuilder.builderOf(prefix, " ").append(String.valueOf(i)).append("/")
                    .append(String.valueOf(n)).toString();
            // This value is the same for every question, so a survey is either fully editable or
            // fully read-only.
            final boolean disabled = alreadyAsked || expired;
            final ViewGroup questionView;
            final View radioDefaultAnswerContainer;
            final ViewGroup buttons;
            // Types outside 0 to 2 still get an empty layout added below. That keeps container
            // child i matched to question i, which allQuestionsAnswered relies on.
            final int type = EnumTables.toZeroBased(question.getQuestionType());

            switch (type) {
                case 0: // open answer
                    questionView = (ViewGroup) inflater.inflate(R.layout.poll_question_open_window, container, false);
                    ((TextView) questionView.findViewById(R.id.pollQuestionNumberView)).setText(label);
                    ((TextView) questionView.findViewById(R.id.pollQuestionTitleView)).setText(question.value);
                    EditText editText = (EditText) questionView.findViewById(R.id.pollDefaultAnswerEditText);
                    // The focus and click listeners are attached even when the field is disabled;
                    // only text and editor-action handling depend on editability.
                    editText.setOnFocusChangeListener(new OpenFocusListener(handler));
                    editText.setOnClickListener(new OpenClickListener(handler));

                    // Free text is stored under answer id 0L, the same id used for custom answers.
                    // buildAnswerMap sends the text rather than the id for id 0.
                    UserAnswer userAnswer = question.findUserAnswer(0L);
                    if (userAnswer != null) {
                        editText.setText(userAnswer.answer);
                    }
                    if (!disabled) {
                        editText.addTextChangedListener(new AnswerTextWatcher(question));
                        editText.setOnEditorActionListener(new DoneActionListener());
                        break;
                    }
                    editText.setEnabled(false);
                    break;

                case 1: // single answer
                    questionView = (ViewGroup) inflater.inflate(R.layout.poll_question_single_answer_window, container, false);
                    ((TextView) questionView.findViewById(R.id.pollQuestionNumberView)).setText(label);
                    ((TextView) questionView.findViewById(R.id.pollQuestionTitleView)).setText(question.value);
                    buttons = (ViewGroup) questionView.findViewById(R.id.pollQuestionsContainerRadioGroup);
                    radioDefaultAnswerContainer = questionView.findViewById(R.id.pollRadioDefaultAnswerContainer);
                    final RadioGroup radioGroup = (RadioGroup) buttons;
                    // The custom-answer radio button sits in its own container outside the
                    // RadioGroup, so the group's exclusivity does not include it. It is handed to
                    // each choice's listener and to RadioGroupCheckListener.
                    RadioButton button = (RadioButton) radioDefaultAnswerContainer.findViewById(R.id.pollRadioDefaultAnswer);
                    for (int j = 0; j < question.answers.size(); j++) {
                        Choice answer = question.answers.get(j);
                        RadioButton answerButton = (RadioButton) inflateAnswerButton(question, answer, inflater, buttons);
                        // The tag and the insertion index are both j, so button order and tags
                        // match positions in question.answers.
                        answerButton.setTag(j);
                        buttons.addView(answerButton, j);
                        UserAnswer savedAnswer = question.findUserAnswer(answer.id);
                        // The saved state is restored before any listener is set, so calling
                        // setChecked here does not trigger a change callback.
                        if (savedAnswer != null) {
                            answerButton.setChecked(true);
                        }
                        if (disabled) {
                            answerButton.setEnabled(false);
                        } else {
                            answerButton.setOnCheckedChangeListener(new RadioCheckListener(button, question));
                        }
                    }

                    // Without custom answers the row is hidden, while the choices above stay
                    // usable.
                    if (!question.customAnswerEnabled) {
                        radioDefaultAnswerContainer.setVisibility(View.GONE);
                        break;
                    }
                    radioDefaultAnswerContainer.setVisibility(View.VISIBLE);
                    EditText defaultAnswerEditText = (EditText) questionView.findViewById(R.id.pollRadioDefaultAnswerEditText);
                    UserAnswer ua = question.findUserAnswer(0L);

                    // The restore happens before the listener is attached at 198, so it does not
                    // trigger that listener.
                    if (ua != null) {
                        button.setChecked(true);
                        defaultAnswerEditText.setText(ua.answer);
                    }
                    if (disabled) {
                        button.setEnabled(false);
                        defaultAnswerEditText.setEnabled(false);
                        break;
                    }

                    button.setOnCheckedChangeListener(new RadioGroupCheckListener(radioGroup, question, defaultAnswerEditText));
                    // While editable, the field shows question.temporaryUserCustomAnswer, which
                    // replaces any saved text set just above.
                    defaultAnswerEditText.setText(question.temporaryUserCustomAnswer);
                    defaultAnswerEditText.addTextChangedListener(new AnswerTextWatcher(question));
                    defaultAnswerEditText.setOnFocusChangeListener(new RadioFocusListener(button, radioGroup, handler));
                    defaultAnswerEditText.setOnClickListener(new RadioClickListener(button, radioGroup, handler));
                    defaultAnswerEditText.setOnEditorActionListener(new DoneActionListener());
                    break;

                case 2: // multiple answers
                    questionView = (ViewGroup) inflater.inflate(R.layout.poll_question_multi_answer_window, container, false);
                    ((TextView) questionView.findViewById(R.id.pollQuestionNumberView)).setText(label);
                    ((TextView) questionView.findViewById(R.id.pollQuestionTitleView)).setText(question.value);
                    // In this layout the custom-answer row lives inside this container. Choices
                    // are inserted at indices 0..n-1 ahead of it, which leaves the custom row as
                    // the last child.
                    buttons = (ViewGroup) questionView.findViewById(R.id.pollQuestionsContainer);
                    final View checkBoxDefaultAnswerContainer = questionView.findViewById(R.id.pollCheckBoxDefaultAnswerContainer);

                    for (int j = 0; j < question.answers.size(); j++) {
                        Choice answer = question.answers.get(j);
                        CheckBox answerButton = (CheckBox) inflateAnswerButton(question, answer, inflater, buttons);
                        answerButton.setTag(j);
                        buttons.addView(answerButton, j);

                        final UserAnswer savedAnswer = question.findUserAnswer(answer.id);
                        if (savedAnswer != null) {
                            answerButton.setChecked(true);
                        }
                        if (disabled) {
                            answerButton.setEnabled(false);
                        } else {
                            answerButton.setOnCheckedChangeListener(new AnswerCheckListener(question, null));
                        }
                    }

                    if (question.customAnswerEnabled) {
                        checkBoxDefaultAnswerContainer.setVisibility(View.VISIBLE);
                        // The EditText is looked up through buttons, which works because the
                        // custom row is a descendant of that container.
                        final EditText view = (EditText) buttons.findViewById(R.id.pollCheckBoxDefaultAnswerEditText);
                        final CheckBox checkBox = (CheckBox) checkBoxDefaultAnswerContainer.findViewById(R.id.pollCheckBoxDefaultAnswer);
                        // Tag -1 marks the custom box, apart from the choice boxes tagged 0..n-1.
                        checkBox.setTag(-1);
                        UserAnswer useranswer = question.findUserAnswer(0L);

                        if (useranswer != null) {
                            checkBox.setChecked(true);
                            view.setText(useranswer.answer);
                        }
                        if (disabled) {
                            checkBox.setEnabled(false);
                            view.setEnabled(false);
                            break;
                        }

                        view.setText(question.temporaryUserCustomAnswer);
                        // Only the custom box's listener gets the EditText; the regular choices
                        // get null.
                        checkBox.setOnCheckedChangeListener(new AnswerCheckListener(question, view));
                        view.addTextChangedListener(new AnswerTextWatcher(question));
                        view.setOnFocusChangeListener(new CheckBoxFocusListener(checkBox, handler));
                        view.setOnClickListener(new CheckBoxClickListener(checkBox, handler));
                        view.setOnEditorActionListener(new ImeDoneListener());
                        break;
                    }
                    checkBoxDefaultAnswerContainer.setVisibility(View.GONE);
                    break;
                default:
                    // The empty layout keeps the child count equal to the number of questions.
                    questionView = (ViewGroup) inflater.inflate(R.layout.poll_question_empty_layout, container, false);
            }
            // Views are appended after anything already in the container, so the container should
            // start empty for later index lookups to line up.
            container.addView(questionView);
            i++;
        }
    }

    // Keys are "Questions[questionId][Answers][answerId]"; returns null when any question is unanswered.
    public static HashMap<String, String> buildAnswerMap(Survey survey) {
        // Any question with no stored answers returns null, as does a custom answer (id 0) whose
        // text is null or empty. A survey with no questions returns an empty map, not null. For
        // example, question 7 with choices 3 and 5 picked gives "Questions[7][Answers][3]"="3" and
        // "Questions[7][Answers][5]"="5". Custom text "abc" would add
        // "Questions[7][Answers][0]"="abc".
        final HashMap<String, String> questionMap = new HashMap<>();
        final ArrayList<SurveyQuestion> questions = survey.questions;
        // One builder is reused for every key and cleared with setLength(0) before each use.
        final StringBuilder keyBuilder = new StringBuilder();

        for (int i = 0; i < questions.size(); i++) {
            final SurveyQuestion surveyQuestion = questions.get(i);
            final ArrayList<UserAnswer> userAnswers = surveyQuestion.userAnswers;

            if (userAnswers.isEmpty()) {
                return null;
            }

            for (int j = 0; j < userAnswers.size(); j++) {
                int idx2 = j;
                final long answerId = userAnswers.get(idx2).answerId;
                final String customAnswer = userAnswers.get(idx2).answer;

                // A nonzero id needs no text, since its value is just the id.
                if (answerId == 0L && TextUtils.isEmpty(customAnswer)) {
                    return null;
                }
                final long questionId = surveyQuestion.id;
                keyBuilder.setLength(0);
                keyBuilder.append("Questions[");
                keyBuilder.append(questionId);
                keyBuilder.append("][Answers][");
                keyBuilder.append(answerId);
                keyBuilder.append("]");

                final String key = keyBuilder.toString();
                final String value = answerId == 0L ? customAnswer : String.valueOf(answerId);
                // Two stored answers with the same id under one question produce the same key, so
                // the later one replaces the earlier.
                questionMap.put(key, value);
            }
        }
        return questionMap;
    }

    /**
     * This checks the current view state, not the model, and visits every question without
     * stopping at the first gap. Unknown types have no case here, so they never make the result
     * false.
     */
    public static boolean allQuestionsAnswered(
            ViewGroup container, Survey survey) {
        ArrayList<SurveyQuestion> questions = survey.questions;
        boolean allAnswered = true;

        for (int i = 0; i < questions.size(); i++) {
            // This assumes child i is the layout populateQuestions added for question i.
            final ViewGroup questionView = (ViewGroup) container.getChildAt(i);
            final SurveyQuestion question = questions.get(i);
            final int type = EnumTables.toZeroBased(question.getQuestionType());

            switch (type) {
                case 0: // open answer
                    final TextView textView =
                            (TextView) questionView.findViewById(R.id.pollDefaultAnswerEditText);
                    if (!TextUtils.isEmpty(textView.getText().toString())) {
                        break;
                    }
                    allAnswered = false;
                    break;

                case 1: // single answer
                    final RadioGroup radioGroup =
                            (RadioGroup) questionView.findViewById(R.id.pollQuestionsContainerRadioGroup);
                    // getCheckedRadioButtonId() returns -1 when no choice in the group is checked.
                    // The custom button lies outside the group and is tested separately. Because
                    // && binds tighter than ||, it counts only when custom answers are enabled,
                    // the button is checked and its text is non-empty.
                    final int checkedId = radioGroup.getCheckedRadioButtonId();
                    final boolean customAnswerEnabled = question.customAnswerEnabled;
                    final boolean respond = checkedId != -1
                            || customAnswerEnabled
                            && ((RadioButton) questionView.findViewById(R.id.pollRadioDefaultAnswer)).isChecked()
                            && !TextUtils.isEmpty(((EditText) questionView
                            .findViewById(R.id.pollRadioDefaultAnswerEditText)).getText().toString());
                    if (respond) {
                        break;
                    }
                    allAnswered = false;
                    break;

                case 2: // multiple answers
                    final ViewGroup viewGroup =
                            (ViewGroup) questionView.findViewById(R.id.pollQuestionsContainer);
                    boolean anyChecked = false;

                    // The last child holds the custom answer, so it is skipped here.
                    for (int j = 0; j < viewGroup.getChildCount() - 1; j++) {
                        final CheckBox child = (CheckBox) viewGroup.getChildAt(j);
                        if (child.isChecked()) {
                            anyChecked = true;
                        }
                    }

                    // This starts true, so an unchecked custom box never fails the question. A
                    // checked custom box with empty text fails it even if regular boxes are also
                    // checked. For example, choice 0 checked plus the custom box checked with no
                    // text gives false.
                    boolean customTextFilled = true;
                    if (question.customAnswerEnabled) {
                        final CheckBox checkBox =
                                (CheckBox) viewGroup.findViewById(R.id.pollCheckBoxDefaultAnswer);
                        if (checkBox.isChecked()) {
                            anyChecked = true;
                            final EditText editText = (EditText) viewGroup.findViewById(R.id.pollCheckBoxDefaultAnswerEditText);
                            final String text = editText.getText().toString();
                            // XOR with true is a negation, so this is true exactly when the text
                            // is non-empty.
                            customTextFilled = TextUtils.isEmpty(text) ^ true;
                        }
                    }
                    if (!customTextFilled) {
                        allAnswered = false;
                    }
                    // With no box checked at all the question is unanswered, whether or not custom
                    // answers are enabled.
                    if (anyChecked) {
                        break;
                    }
                    allAnswered = false;
                    break;
            }
        }
        return allAnswered;
    }

    public static String getPointsLabel(final Context context, int points) {
        // The zero-based plural form selects the label. Index 1 picks the singular string, index 2
        // the two-to-four string, and every other index, including 0, falls to the general plural.
        final int idx = EnumTables.toZeroBased(DimensionUtils.pluralForm(points));

        final String label;
        switch (idx) {
            case 1:
                label = context.getString(R.string.one_point);
                break;
            case 2:
                label = context.getString(R.string.two_four_points);
                break;
            default:
                label = context.getString(R.string.other_points);
                break;
        }
        return label;
    }
}
