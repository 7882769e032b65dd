/*
 * Binds a list of polls into question cards. Every holder shares one click callback, and each
 * row's position is passed to its holder for numbering and click reporting.
 */
package com.vallanex.quiz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import dtos.poll.TPoll;

import java.util.List;

public class QuizDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final List<TPoll> pollList;
    private QuizDetailHolder.QuizListItemClick quizListItemClick;

    QuizDetailAdapter(List<TPoll> pollList, QuizDetailHolder.QuizListItemClick quizListItemClick) {
        this.pollList = pollList;
        this.quizListItemClick = quizListItemClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_quiz_detail, parent, false);
        // Every holder made here is a QuizDetailHolder, which is what lets onBindViewHolder cast
        // without checking the type.
        return new QuizDetailHolder(view, quizListItemClick);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        QuizDetailHolder quizDetailHolder = (QuizDetailHolder) holder;
        // The zero-based index goes to the holder, which shows it as a 1-based number and reports
        // it on click.
        quizDetailHolder.populateData(pollList.get(i), i);
    }

    @Override
    public int getItemCount() {
        return pollList.size();
    }
}
