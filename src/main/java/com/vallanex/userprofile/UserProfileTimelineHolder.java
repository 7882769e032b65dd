package com.vallanex.userprofile;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Utility;
import com.vallanex.guideline.GuidelineDetailsActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.nativeui.PostDetailActivity;
import com.google.android.gms.analytics.HitBuilders;

import dtos.post.TPostDetail;
import dtos.user.TPersonalUserProfile;

import java.util.ArrayList;

/**
 * The profile's timeline card (user_profile_timeline): the newest contribution and up to three
 * engagements, each row opening its post, with "see all" links to the full feeds in
 * TimeLineActivity.
 */
public class UserProfileTimelineHolder {

    private static final int MAX_ENGAGEMENTS = 3;
    private final View view;
    private final UserProfileFragment fragment;

    public UserProfileTimelineHolder(View view, UserProfileFragment fragment) {
        this.view = view;
        this.fragment = fragment;
    }

    public void populateData(ArrayList<TPostDetail> contributions, ArrayList<TPostDetail> engagements, TPersonalUserProfile user) {
        LinearLayout layoutContributions = view.findViewById(R.id.layout_contributions);
        LinearLayout layoutEngagements = view.findViewById(R.id.layout_engagements);
        TextView textViewSeeAllContributions = view.findViewById(R.id.textView_see_all_contributions);
        TextView textViewSeeAllEngagements = view.findViewById(R.id.textView_see_all_engagements);
        layoutContributions.removeAllViews();
        layoutEngagements.removeAllViews();

        String name = user != null && user.getAuthorName() != null ? user.getAuthorName() : "";
        if (contributions != null && !contributions.isEmpty()) {
            TPostDetail post = contributions.get(0);
            String type = post.getTypeName() == null ? "" : post.getTypeName();
            addRow(layoutContributions, Html.fromHtml("<b>" + Html.escapeHtml(name) + "</b> posted " + Html.escapeHtml(type)), post);
            view.findViewById(R.id.layout_contribution_section).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.layout_contribution_section).setVisibility(View.GONE);
        }

        if (engagements != null && !engagements.isEmpty()) {
            for (int i = 0; i < engagements.size() && i < MAX_ENGAGEMENTS; i++) {
                TPostDetail post = engagements.get(i);
                addRow(layoutEngagements, Utility.getEngagementTypeMessage(view.getContext(), post.getEngagementType(), user), post);
            }
            view.findViewById(R.id.layout_engagement_section).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.layout_engagement_section).setVisibility(View.GONE);
        }

        String uuid = user != null ? user.getUuid() : "";
        textViewSeeAllContributions.setOnClickListener(v -> openTimeline(
                "https://www.medportal.example/api/v2/users/:uuid/contribution-activity".replace(":uuid", uuid),
                v.getContext().getString(R.string.contributions), user));
        textViewSeeAllEngagements.setOnClickListener(v -> openTimeline(
                "https://www.medportal.example/api/v2/users/:uuid/engagement-activity".replace(":uuid", uuid),
                v.getContext().getString(R.string.engagements), user));
    }

    private void addRow(LinearLayout container, CharSequence message, TPostDetail post) {
        View row = LayoutInflater.from(container.getContext()).inflate(R.layout.item_profile_timeline, container, false);
        ((TextView) row.findViewById(R.id.textView_message)).setText(message);
        ((TextView) row.findViewById(R.id.textView_title)).setText(post.getTitle() == null ? "" : post.getTitle());
        row.setOnClickListener(v -> openPost(post));
        container.addView(row);
    }

    private void openPost(TPostDetail post) {
        Intent intent;
        if (String.valueOf(ApplicationConstants.PostType.guideline).equalsIgnoreCase(post.getTypeName())) {
            intent = new Intent(view.getContext(), GuidelineDetailsActivity.class);
            intent.putExtra("postID", post.getUuid());
        } else {
            intent = new Intent(view.getContext(), PostDetailActivity.class);
            intent.putExtra("postID", post.getUuid());
            intent.putExtra("post", post);
        }
        view.getContext().startActivity(intent);
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction("Profile timeline post clicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }

    private void openTimeline(String url, String title, TPersonalUserProfile user) {
        Intent intent = new Intent(fragment.getActivity(), TimeLineActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("user", user);
        fragment.startActivity(intent);
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction("Profile timeline " + title + " see all clicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }
}
