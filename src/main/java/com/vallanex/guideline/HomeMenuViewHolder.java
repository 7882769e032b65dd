/*
 * Binds one home menu row and routes taps on it. The destination is chosen from the row's
 * displayed title, compared case-insensitively with the same localized strings the menu adapter
 * uses. The conferences entry opens the conference list, and every other entry opens the post list
 * with a category-specific query URL and screen title. Each tap also sends a navigation analytics
 * event naming the chosen screen.
 */
package com.vallanex.guideline;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.conference.ConferenceListActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostsListActivity;
import com.google.android.gms.analytics.HitBuilders;

public class HomeMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView imageViewCatgoryIcon;
    TextView textViewTitle;
    LinearLayout cardLayout;

    HomeMenuViewHolder(final View itemView) {
        super(itemView);
        textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);
        cardLayout = (LinearLayout) itemView.findViewById(R.id.layout_card);
        imageViewCatgoryIcon = (ImageView) itemView.findViewById(R.id.imageView_catgory_icon);
        cardLayout.setOnClickListener(this);
    }

    /**
     * The icon arrives as a drawable resource id.
     */
    public void populateData(String title, Integer imageResource) {
        textViewTitle.setText(title);
        imageViewCatgoryIcon.setImageResource(imageResource);
    }

    @Override
    public void onClick(final View view) {
        // Filled in by the branch that matches and appended to the analytics action.
        String screenTitle="";

        if (view.getId() == R.id.layout_card) {
            Intent intent = null;
            // Matching on displayed text ties routing to the string resources. Renaming one of the
            // menu strings changes which branch it reaches, and a label that matches none falls
            // through to the final else.
            if (textViewTitle.getText().toString().equalsIgnoreCase((textViewTitle.getContext().getString(R.string.all_conferences)))) {
                screenTitle=textViewTitle.getContext().getString(R.string.all_conferences);
                // The conference list is started without extras, unlike the post list below.
                intent = new Intent(textViewTitle.getContext(), ConferenceListActivity.class);
                textViewTitle.getContext().startActivity(intent);
            } else {
                // Each post category branch sets the same two extras, the list URL and its screen
                // title; only the query string differs between them.
                intent = new Intent(textViewTitle.getContext(), PostsListActivity.class);
                if (textViewTitle.getText().toString().equalsIgnoreCase((textViewTitle.getContext().getString(R.string.all_questions)))) {
                    intent.putExtra("url", "https://www.medboard.example/api/v2/posts" + "?editorial=false&kol=false&posttypes=1");
                    intent.putExtra("title", textViewTitle.getContext().getString(R.string.all_questions));
                    screenTitle=textViewTitle.getContext().getString(R.string.all_questions);
                } else if (textViewTitle.getText().toString().equalsIgnoreCase((textViewTitle.getContext().getString(R.string.all_article)))) {
                    intent.putExtra("url", "https://www.medboard.example/api/v2/posts" + "?editorial=false&kol=false&posttypes=3");
                    intent.putExtra("title", textViewTitle.getContext().getString(R.string.all_article));
                    screenTitle=textViewTitle.getContext().getString(R.string.all_article);
                } else if (textViewTitle.getText().toString().equalsIgnoreCase((textViewTitle.getContext().getString(R.string.all_news)))) {
                    intent.putExtra("url", "https://www.medboard.example/api/v2/posts" + "?editorial=false&kol=false&posttypes=4");
                    intent.putExtra("title", textViewTitle.getContext().getString(R.string.all_news));
                    screenTitle=textViewTitle.getContext().getString(R.string.all_news);
                } else if (textViewTitle.getText().toString().equalsIgnoreCase((textViewTitle.getContext().getString(R.string.kol_interviews)))) {
                    intent.putExtra("url", "https://www.medboard.example/api/v2/posts" + "?editorial=false&kol=true");
                    intent.putExtra("title", textViewTitle.getContext().getString(R.string.kol_interviews));
                    screenTitle=textViewTitle.getContext().getString(R.string.kol_interviews);
                }
                else if (textViewTitle.getText().toString().equalsIgnoreCase((textViewTitle.getContext().getString(R.string.all_cmes)))) {
                    // Unlike the other post branches, this query leaves out the kol filter.
                    intent.putExtra("url", "https://www.medboard.example/api/v2/posts" + "?editorial=false&posttypes=6");
                    intent.putExtra("title", textViewTitle.getContext().getString(R.string.all_cmes));
                    screenTitle=textViewTitle.getContext().getString(R.string.all_cmes);
                } else {
                    // Any title not matched above opens the unfiltered posts endpoint under the
                    // latest-posts title.
                    intent.putExtra("url", "https://www.medboard.example/api/v2/posts");
                    intent.putExtra("title", textViewTitle.getContext().getString(R.string.latest_posts));
                    screenTitle=textViewTitle.getContext().getString(R.string.all_questions);
                }

                textViewTitle.getContext().startActivity(intent);
            }


            // Sent after navigation for both the conference and post branches; the label falls
            // back to a fixed menu label when no user name is set.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Horizontal Menu Clicked for "+screenTitle)
                    .setLabel(!VallaNex.getUserName().isEmpty()
                            ? VallaNex.getUserName()
                            : "Horizontal Menu Card")
                    .build());
        }
    }
}
