/*
 * Draws a row of numbered markers, one per question, from a map whose keys are 0-based question
 * positions and whose values are QuestionStatus. Unattempted questions show their number in a
 * circle and attempted ones show an image, with the current question highlighted in either case.
 * markQuestionAttempted and setCurrentPos change that state and redraw every marker, and taps
 * report the marker's position through QuestionPosClick.
 */
package com.vallanex.quiz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants.QuestionStatus;
import com.vallanex.mobileapp.R;

import java.util.HashMap;

/**
 * This is a adapter class for question position view.
 */
public class QuestionPositionAdapter extends RecyclerView.Adapter<QuestionPositionAdapter.QuestionPositionHolder> {

    // hash map of the position of the questions and their status
    private final HashMap<Integer, QuestionStatus> questionStatusHashMap;
    // current position of the question
    private int currentPos;
    // interface for click on for the question position item
    private QuestionPosClick questionPosClick;

    /**
     * The map is held, not copied, so changes the caller makes show after the next redraw; its
     * keys must be exactly 0 to size minus 1, since getItemCount uses its size and binding looks
     * up each position.
     */
    public QuestionPositionAdapter(HashMap<Integer, QuestionStatus> questionStatusHashMap, QuestionPosClick questionPosClick) {
        this.questionStatusHashMap = questionStatusHashMap;
        this.questionPosClick = questionPosClick;
    }

    // Interface for click on for the question position item
    public interface QuestionPosClick {
        void onPosClick(int questionPos);
    }

    // View Holder class for holding the item
    class QuestionPositionHolder extends RecyclerView.ViewHolder {

        TextView textViewQuestionPos;
        View viewLeftBar;
        View viewRightBar;
        ImageView imageViewQuestionPos;

        QuestionPositionHolder(View itemView) {
            super(itemView);

            textViewQuestionPos = itemView.findViewById(R.id.textView_question_pos);
            viewLeftBar = itemView.findViewById(R.id.view_left_bar);
            viewRightBar = itemView.findViewById(R.id.view_right_bar);
            imageViewQuestionPos = itemView.findViewById(R.id.imageView_question_pos);
        }
    }

    @NonNull
    @Override
    public QuestionPositionHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View myView = layoutInflater.inflate(R.layout.card_question_pos, viewGroup, false);
        return new QuestionPositionHolder(myView);
    }

    @Override
    public void onBindViewHolder(@NonNull final QuestionPositionHolder questionPositionHolder, int position) {

        // Markers show 1-based numbers, e.g. position 0 reads 1.
        questionPositionHolder.textViewQuestionPos.setText(String.valueOf((position + 1)));

        // set the question position on the basic of the question status
        switch (QuestionStatus.valueOf(questionStatusHashMap.get(position).toString())) {
            case NOT_ATTEMPTED:
                questionPositionHolder.textViewQuestionPos.setVisibility(View.VISIBLE);
                questionPositionHolder.imageViewQuestionPos.setVisibility(View.GONE);
                // currentPos starts at 0, so the first marker is highlighted until setCurrentPos
                // is called.
                if (currentPos == position) {
                    questionPositionHolder.textViewQuestionPos.setBackground(questionPositionHolder.textViewQuestionPos.getContext().getResources().getDrawable(R.drawable.blue_circle));
                    questionPositionHolder.textViewQuestionPos.setTextColor(questionPositionHolder.textViewQuestionPos.getContext().getResources().getColor(R.color.white));
                } else {
                    questionPositionHolder.textViewQuestionPos.setBackground(questionPositionHolder.textViewQuestionPos.getContext().getResources().getDrawable(R.drawable.white_circle));
                    questionPositionHolder.textViewQuestionPos.setTextColor(questionPositionHolder.textViewQuestionPos.getContext().getResources().getColor(R.color.black));
                }

                break;

            case ATTEMPTED:
                questionPositionHolder.textViewQuestionPos.setVisibility(View.GONE);
                questionPositionHolder.imageViewQuestionPos.setVisibility(View.VISIBLE);
                if (currentPos == position) {
                    questionPositionHolder.imageViewQuestionPos.setBackground(questionPositionHolder.imageViewQuestionPos.getContext().getResources().getDrawable(R.drawable.white_circle));
                } else {
                    questionPositionHolder.imageViewQuestionPos.setBackgroundColor(android.R.color.transparent);
                }
                break;

        }

        // Both the number and the image report the position read at tap time, so whichever one is
        // visible handles the tap.
        questionPositionHolder.textViewQuestionPos.setOnClickListener(view -> {
            questionPosClick.onPosClick(questionPositionHolder.getAdapterPosition());
        });

        questionPositionHolder.imageViewQuestionPos.setOnClickListener(view -> {
            questionPosClick.onPosClick(questionPositionHolder.getAdapterPosition());
        });
        // Connector bars are trimmed at the ends; e.g. with 5 questions position 0 hides its left
        // bar and position 4 its right bar, and a single question hides both.
        if (position == 0) {
            questionPositionHolder.viewLeftBar.setVisibility(View.GONE);
        } else {
            questionPositionHolder.viewLeftBar.setVisibility(View.VISIBLE);
        }

        if (position == questionStatusHashMap.size() - 1) {
            questionPositionHolder.viewRightBar.setVisibility(View.GONE);
        } else {
            questionPositionHolder.viewRightBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return questionStatusHashMap.size();
    }

    /**
     * The argument is the 0-based key; nothing here sets a question back to NOT_ATTEMPTED, and
     * every marker is redrawn, not only the changed one.
     */
    public void markQuestionAttempted(int question) {
        questionStatusHashMap.put(question, QuestionStatus.ATTEMPTED);
        notifyDataSetChanged();
    }

    /**
     * Redraws every marker because both the old and the new current marker change their look.
     */
    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
        notifyDataSetChanged();
    }

    public int getCurrentPos() {
        return currentPos;
    }
}
