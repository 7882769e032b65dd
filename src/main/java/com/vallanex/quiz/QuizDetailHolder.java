/*
 * Fills one question card from a poll: its number, title, point value and answered state. Points
 * are the per-answer points, multiplied by the number of correct options when the poll allows
 * multiple answers. An answered poll shows "Correct" or "Incorrect", comparing every option's
 * selected flag with its correct flag. An unanswered poll hides the answer row. Click handling
 * goes out through the QuizListItemClick callback given at construction.
 */
package com.vallanex.quiz;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import dtos.poll.TPoll;
import dtos.poll.TPollOption;

import java.text.DecimalFormat;

@SuppressLint("ResourceAsColor")
@SuppressWarnings("ConstantConditions")
public class QuizDetailHolder extends RecyclerView.ViewHolder {

    private final TextView textViewQuestionNumber;
    private final TextView textViewQuestionText;
    private final TextView textViewPoints;
    private final ImageView imageViewStatus;
    private final LinearLayout layoutQuestion;
    private final TextView answerTV;
    private final LinearLayout answerLayout;
    private final ColorStateList defaultAnswerColors;
    private final View view;
    private QuizListItemClick quizListItemClick;

    private String correct = "Correct";
    private String incorrect = "Incorrect";

    QuizDetailHolder(@NonNull View itemView, QuizListItemClick quizListItemClick) {
        super(itemView);
        this.view = itemView;
        this.quizListItemClick = quizListItemClick;

        textViewQuestionNumber = view.findViewById(R.id.textView_question_number);
        textViewQuestionText = view.findViewById(R.id.textView_question);
        textViewPoints = view.findViewById(R.id.textView_points);
        imageViewStatus = view.findViewById(R.id.imageView_status);
        layoutQuestion = view.findViewById(R.id.layout_question);
        answerTV = view.findViewById(R.id.answerTV);
        answerLayout = view.findViewById(R.id.answerLayout);
        // The original colours are saved so that a recycled row that was shown in green can be
        // restored to them.
        defaultAnswerColors = answerTV.getTextColors();


    }

    public void populateData(TPoll poll, int position) {
        // Position 0 shows as "1.", position 4 as "5.".
        textViewQuestionNumber.setText(String.valueOf(position + 1).concat("."));
        textViewQuestionText.setText(poll.getTitle());

        // The listener captures the bind-time position, so the callback gets the index this row
        // was last bound with.
        layoutQuestion.setOnClickListener(v ->{
            quizListItemClick.onItemClick(position);
        });

        if (poll.isIsMultipleAnswers()) {
            int correctCount = 0;
            for (TPollOption tPollOption : poll.getOptions()) {
                if(tPollOption.getCorrect()){
                    correctCount ++;
                }
            }
            // Each correct option is worth the per-answer points. For example, 1.5 points with 3
            // correct options gives 4.5, shown through "0.##" as "4.5", followed by the plural
            // points string.
            float points = poll.getCorrectAnswerPoints() * correctCount;
            String point = new DecimalFormat("0.##").format(points) + " " + view.getContext().getResources().getString(R.string.points);
            textViewPoints.setText(point);

        } else {
            // Singular or plural depends on points > 1. For example, 1 gives "1" plus the point
            // string, 2.5 gives "2.5" plus the points string, and 0.5 also takes the singular
            // string.
            String correctPoints = new DecimalFormat("0.##").format(poll.getCorrectAnswerPoints()).concat(" ").concat( poll.getCorrectAnswerPoints() > 1 ? view.getContext().getResources().getString(R.string.points) :
                    view.getContext().getResources().getString(R.string.point));
            textViewPoints.setText(correctPoints);
        }

        if(poll.isAnswered()){
            answerLayout.setVisibility(View.VISIBLE);
            String answer="";
            boolean anySelected = false, allMatch = true;
            // As in QuizPollFragment.isCorrect, the answer is "Correct" exactly when the selected
            // options are the correct ones; with nothing selected no verdict is shown.
            for (TPollOption pollOptions : poll.getOptions()){
                if (pollOptions.isSelected()) anySelected = true;
                // All options must match, including unselected wrong ones. For example, selected
                // [yes, no] against correct [yes, yes] clears allMatch, so the answer is
                // Incorrect.
                if (pollOptions.isSelected() != pollOptions.getCorrect()) allMatch = false;
            }
            // With no option selected, answer stays empty, so the label is blank and uses the
            // default colour.
            if (anySelected)
                answer = allMatch ? correct : incorrect;
            if (answer.equals(correct)){
                // A correct answer is shown in green; otherwise the default colour is restored.
                answerTV.setTextColor(view.getResources().getColor(R.color.green1));
            } else {
                answerTV.setTextColor(defaultAnswerColors);
            }
            answerTV.setText(answer);
            // Answered questions get the check-circle icon and unanswered ones the outline circle;
            // both branches set it, so recycled rows never keep the old icon.
            imageViewStatus.setBackground(imageViewStatus.getContext().getResources().getDrawable(R.drawable.ic_check_circle_blue_24dp));
        }
        else {
            answerLayout.setVisibility(View.GONE);
            imageViewStatus.setBackground(imageViewStatus.getContext().getResources().getDrawable(R.drawable.blue_outline_circle));
        }


    }

    /**
     * Reports the bind-time index of the question row the user tapped.
     */
    public interface QuizListItemClick {
        void onItemClick(int position);
    }
}
