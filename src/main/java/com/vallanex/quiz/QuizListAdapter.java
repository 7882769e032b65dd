/*
 * Lists archived quizzes, one card per post. Each card shows month, year, topics with question
 * counts, total points, attempted-question progress as text and as a donut percentage. The list
 * passed to the constructor is kept and changed in place by addPosts and clearList. Taps on the
 * card or on its play-now text both go to the delegate with the row's current adapter position.
 */
package com.vallanex.quiz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

import dtos.post.TPostDetail;
import dtos.quiz.TQuizTopic;

import java.text.DateFormatSymbols;
import java.util.List;

@SuppressWarnings({"ConstantConditions", "StringConcatenationInLoop"})
public class QuizListAdapter extends RecyclerView.Adapter<QuizListAdapter.ViewHolder> {

    private final List<TPostDetail> postList;
    private QuizListAdapterDelegate quizListAdapterDelegate;

    public void addPosts(List<TPostDetail> posts) {
        postList.addAll(posts);
        // Any appended batch triggers a full refresh instead of a range insert.
        notifyDataSetChanged();
    }

    void clearList() {
        // No notify happens here, so the caller must refresh the view, for example through a later
        // addPosts.
        postList.clear();
    }

    public interface QuizListAdapterDelegate {
        void onQuizArchiveClick(int position);
    }

    QuizListAdapter(List<TPostDetail> postList, QuizListAdapterDelegate quizListAdapterDelegate) {
        this.postList = postList;
        this.quizListAdapterDelegate = quizListAdapterDelegate;
    }

    @NonNull
    @Override
    public QuizListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_archive, parent, false);
        return new QuizListAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull QuizListAdapter.ViewHolder holder, int position) {
        if (postList != null && postList.size() > 0) {
            // The month is 1-based. For example, month 3 reads index 2 of the default locale's
            // short month names, and a month outside 1 to 12 throws.
            holder.textViewMonth.setText(new DateFormatSymbols().getShortMonths()[(postList.get(position).getQuiz().getMonth()) - 1]);
            holder.textViewYear.setText(String.valueOf(postList.get(position).getQuiz().getYear()));

            String topic = "";
            if(postList.get(position).getQuiz().getTopics() != null && postList.get(position).getQuiz().getTopics().size() > 0) {
                for(TQuizTopic quizTopic: postList.get(position).getQuiz().getTopics()) {
                    // Topics are joined with ", " after the first. For example, topics A with 5
                    // questions and B with 3 give "A (5), B (3)"; with no topics the text is
                    // empty.
                    topic = topic.concat(topic.isEmpty() ?
                            (quizTopic.getName().concat(" (").concat(String.valueOf(quizTopic.getQuestionCount())).concat(")")) :
                            (", ".concat(quizTopic.getName()). concat(" (").concat(String.valueOf(quizTopic.getQuestionCount())).concat(")")));
                }
            }

            holder.textViewTopics.setText(topic);
            // Points are truncated to int before both display and the plural test. For example,
            // 2.7 shows "2" with the plural string, and 1.9 shows "1" with the singular one.
            String totalPoint = String.valueOf(((int) postList.get(position).getQuiz().getPoints())).concat(" ").concat((((int) postList.get(position).getQuiz().getPoints()) > 1)? holder.textViewPoints.getContext().getResources().getString(R.string.points) :
                    holder.textViewPoints.getContext().getResources().getString(R.string.point));
            holder.textViewPoints.setText(totalPoint);

            // With no questions in the quiz, the question text is cleared rather than showing "0
            // /0".
            if(postList.get(position).getQuiz().getTotalQuestionCount() == 0) {
                holder.textView_questions.setText("");
            }
            else {
                // For example, 3 attempted out of 10 reads "3 /10 Questions".
                String questions = String.valueOf(postList.get(position).getQuiz().getAttemptedQuestionCount())
                        .concat(" /") + postList.get(position).getQuiz().getTotalQuestionCount() + " Questions";

                holder.textView_questions.setText(questions);
            }

            if (postList.get(position).getQuiz().getAttemptedQuestionCount() == 0 && postList.get(position).getQuiz().getTotalQuestionCount() == 0) {
               holder.progressBarDonut.setProgress(0);
            } else {
                // For example, 3 attempted of 10 gives 300 / 10 = 30.0 percent on the donut.
                float progress = (float) (postList.get(position).getQuiz().getAttemptedQuestionCount() * 100)/ postList.get(position).getQuiz().getTotalQuestionCount();
                holder.progressBarDonut.setProgress(progress);
            }

            if (position == postList.size()){
                holder.showProgressBar();

            } else {
                holder.hideProgressBar();
            }
        }

        holder.layoutArchiveQuiz.setOnClickListener(v -> {
            // getAdapterPosition is read at tap time, so the delegate gets the row's current index
            // even after the list has shifted since binding.
            quizListAdapterDelegate.onQuizArchiveClick(holder.getAdapterPosition());

        });


        holder.textViewPlayNow.setOnClickListener(v -> {
             quizListAdapterDelegate.onQuizArchiveClick(holder.getAdapterPosition());
        });

        // The loading spinner is hidden at the end of every bind, whatever the branch above chose.
        holder.hideProgressBar();

    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    // Caches the card's views once per inflated row so binding does no lookups.
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutArchiveQuiz;
        TextView textViewMonth;
        TextView textViewYear;
        TextView textViewTopics;
        TextView textViewPoints;
        TextView textViewPlayNow;
        TextView textView_questions;
        DonutProgress progressBarDonut;
        ProgressBar progressBarLoading;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutArchiveQuiz = itemView.findViewById(R.id.layout_archive_quiz);
            textViewMonth = itemView.findViewById(R.id.textView_month);
            textViewYear = itemView.findViewById(R.id.textView_year);
            textViewTopics = itemView.findViewById(R.id.textView_topics);
            textViewPoints = itemView.findViewById(R.id.textView_points);
            textViewPlayNow =itemView.findViewById(R.id.textView_play_now);
            progressBarDonut = itemView.findViewById(R.id.progress_bar_donut);
            progressBarLoading = itemView.findViewById(R.id.progress_bar_loading);
            textView_questions = itemView.findViewById(R.id.textView_questions);
        }

        public void showProgressBar() {
            progressBarLoading.setVisibility(View.VISIBLE);
        }
        public void hideProgressBar() {
            progressBarLoading.setVisibility(View.GONE);
        }
    }
}
