/*
 * Binds quiz leader-board rows from a caller-owned list, showing each entry's rank, author name,
 * score and avatar. The first three rows by position get a green rank circle and a gold, silver or
 * bronze badge; later rows get a grey circle and no badge. Taps on a row or its avatar go to
 * LeaderBoardAdapterDelegate with the row's current adapter position. New entries are appended
 * with addLeaders, which refreshes every row.
 */
package com.vallanex.quiz;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;

import dtos.quiz.TQuizLeaders;

import java.util.List;

/**
 * Adapter for the quiz leader-board list.
 */
public class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.ViewHolder> {
    /**
     * The list is shared with the caller, not copied, so addLeaders and clearList change the
     * caller's list too.
     */
    private final List<TQuizLeaders> quizLeaders;

    // Listener responsible for handling View.onClick events.
    private LeaderBoardAdapterDelegate leaderBoardAdapterDelegate;

    /**
     * Appends to the shared list and rebinds every row rather than only the inserted range.
     */
    public void addLeaders(List<TQuizLeaders> newLeaders) {
        quizLeaders.addAll(newLeaders);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list without notifying the RecyclerView; a later addLeaders call redraws
     * the rows through its notifyDataSetChanged.
     */
    void clearList() {
        quizLeaders.clear();
    }

    LeaderBoardAdapter(final List<TQuizLeaders> quizLeaders,
                       LeaderBoardAdapterDelegate leaderBoardAdapterDelegate) {
        this.quizLeaders = quizLeaders;
        this.leaderBoardAdapterDelegate = leaderBoardAdapterDelegate;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_leaderboard, parent, false);
        return new LeaderBoardAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final LeaderBoardAdapter.ViewHolder holder, int position) {

        if (quizLeaders.size() > 0) {
            holder.textViewRank.setTextColor(holder.rankTextColors);
            holder.imageViewBadge.setVisibility(View.VISIBLE);
            // Badge and circle follow the row position plus one, not getRank; e.g. position 0
            // takes case 1 and the gold badge whatever its rank value is.
            switch (position + 1) {
                case 1:
                    holder.textViewRank.setBackground(holder.textViewRank.getContext().getResources().getDrawable(R.drawable.green_circle));
                    holder.imageViewBadge.setImageDrawable(holder.imageViewBadge.getContext().getResources().getDrawable(R.drawable.icon_badge_gold));
                    break;
                case 2:
                    holder.textViewRank.setBackground(holder.textViewRank.getContext().getResources().getDrawable(R.drawable.green_circle));
                    holder.imageViewBadge.setImageDrawable(holder.imageViewBadge.getContext().getResources().getDrawable(R.drawable.icon_badge_silver));
                    break;
                case 3:
                    holder.textViewRank.setBackground(holder.textViewRank.getContext().getResources().getDrawable(R.drawable.green_circle));
                    holder.imageViewBadge.setImageDrawable(holder.imageViewBadge.getContext().getResources().getDrawable(R.drawable.icon_badge_bronze));
                    break;
                // Later rows get black text and a hidden badge; colour and visibility are restored
                // before the switch for the top three.
                default:
                    holder.textViewRank.setBackground(holder.textViewRank.getContext().getResources().getDrawable(R.drawable.grey_circle));
                    holder.textViewRank.setTextColor(holder.textViewRank.getContext().getResources().getColor(R.color.black));
                    holder.imageViewBadge.setVisibility(View.GONE);
            }

            // The rank text itself comes from the entry's own rank value.
            holder.textViewRank.setText(String.valueOf(quizLeaders.get(position).getRank()));
            holder.textViewName.setText(quizLeaders.get(position).getUser().getAuthorName());
            // The points text is the localized point label, a colon and the score, e.g. label : 5.
            if (quizLeaders.get(position).getScore() > 1)
                holder.textViewPoints.setText(holder.textViewPoints.getContext().getResources().getString(R.string.point) + " : " + quizLeaders.get(position).getScore());
            else
                holder.textViewPoints.setText(holder.textViewPoints.getContext().getResources().getString(R.string.point) + " : " + quizLeaders.get(position).getScore());

            // Loads the avatar only when Picasso is available and the thumbnail URL is non-empty;
            // the URL must not be null because isEmpty is called on it, and the placeholder shows
            // until the image arrives.
            if (VallaNex.getPicasso() != null && !quizLeaders.get(position).getUser().getThumbnailUrl().isEmpty()) {
                VallaNex.getPicasso().load(quizLeaders.get(position).getUser().getThumbnailUrl())
                        .placeholder(R.drawable.avatar_100x100)
                        .into(holder.imageViewUser);
            } else {
                // Set explicitly so a recycled holder does not keep the previous user's picture.
                holder.imageViewUser.setImageDrawable(holder.imageViewUser.getContext().getResources().getDrawable(R.drawable.avatar_100x100));
            }

            if (position == quizLeaders.size()) {
                holder.showProgressBar();
            } else {
                holder.hideProgressBar();
            }
            // getAdapterPosition is read at tap time, so the position stays correct after rows are
            // inserted above; it is NO_POSITION while the row is being removed.
            holder.imageViewUser.setOnClickListener(view -> {
                leaderBoardAdapterDelegate.onQuizLeaderClick(holder.getAdapterPosition());
            });
            holder.layout_leader.setOnClickListener(view -> {
                leaderBoardAdapterDelegate.onQuizLeaderClick(holder.getAdapterPosition());
            });

        }

    }

    @Override
    public int getItemCount() {
        return quizLeaders.size();
    }

    /**
     * Caches one row's views once per inflated item so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout_leader;
        TextView textViewRank, textViewName, textViewPoints;
        ImageView imageViewUser, imageViewBadge;
        ProgressBar progressBarLoading;
        ColorStateList rankTextColors;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            layout_leader = itemView.findViewById(R.id.layout_leader);
            textViewRank = itemView.findViewById(R.id.textView_rank);
            // Captured at creation, before any bind turns the rank text black, so binding can
            // restore the layout's own colours when a recycled holder shows a top-three row.
            rankTextColors = textViewRank.getTextColors();
            imageViewUser = itemView.findViewById(R.id.imageView_user);
            textViewName = itemView.findViewById(R.id.textView_name);
            textViewPoints = itemView.findViewById(R.id.textView_points);
            imageViewBadge = itemView.findViewById(R.id.imageView_badge);
            progressBarLoading = itemView.findViewById(R.id.progress_bar_loading);

        }
        public void showProgressBar() {
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        public void hideProgressBar() {
            progressBarLoading.setVisibility(View.GONE);
        }
    }

    /**
     * The position passed to onQuizLeaderClick indexes the shared leader list.
     */
    public interface LeaderBoardAdapterDelegate {
        void onQuizLeaderClick(int itemPos);
    }
}
