package com.vallanex.quiz.quizpoll.polling;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;

import dtos.quiz.TQuizLeaders;
import dtos.user.TUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal "top performers" strip of the quiz overview: avatar, name and points of each leader.
 * Tapping a leader opens that user's profile.
 */
public class QuizInfoLeaderAdapter extends RecyclerView.Adapter<QuizInfoLeaderAdapter.ViewHolder> {

    private final Context context;
    private final List<TQuizLeaders> quizLeaders;

    /**
     * A null list shows an empty strip.
     */
    public QuizInfoLeaderAdapter(Context context, List<TQuizLeaders> quizLeaders) {
        this.context = context;
        this.quizLeaders = quizLeaders != null ? quizLeaders : new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_quiz_top_performer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TQuizLeaders leader = quizLeaders.get(position);
        TUser user = leader.getUser();

        holder.textViewName.setText(user != null ? user.getAuthorName() : "");
        holder.textViewPoints.setText(context.getResources().getString(R.string.point) + " : " + leader.getScore());

        if (VallaNex.getPicasso() != null && user != null && user.getThumbnailUrl() != null && !user.getThumbnailUrl().isEmpty()) {
            VallaNex.getPicasso().load(user.getThumbnailUrl())
                    .placeholder(R.drawable.avatar_100x100)
                    .into(holder.imageViewUser);
        } else {
            holder.imageViewUser.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_100x100));
        }

        holder.itemView.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || quizLeaders.get(pos).getUser() == null)
                return;
            Intent intent = new Intent(view.getContext(), UserProfileActivity.class);
            intent.putExtra("uuid", quizLeaders.get(pos).getUser().getUuid());
            view.getContext().startActivity(intent);

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("QuizLanding Top performer clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
    }

    @Override
    public int getItemCount() {
        return quizLeaders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewUser;
        TextView textViewName, textViewPoints;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewUser = itemView.findViewById(R.id.imageView_user);
            textViewName = itemView.findViewById(R.id.textView_name);
            textViewPoints = itemView.findViewById(R.id.textView_points);
        }
    }
}
