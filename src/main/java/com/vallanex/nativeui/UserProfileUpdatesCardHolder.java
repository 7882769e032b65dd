/*
 * Binds one feed card that announces a change to a user's profile (education, work, award or
 * membership) and handles taps on it. populateData fills the author row, date, like and comment
 * counts, featured comments, and the profile-update texts and images from a post. It also stores
 * that post in the post field, which the click handlers and the like request read, so it must run
 * before any tap. A like tap posts an up-vote, and on success VotePostResponseListener redraws the
 * count through updateLikes, using the like view that populateData cached. Other taps open the
 * author's profile, the comment writer, the full comment list or the association's detail page,
 * and some also send an analytics event.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.associations.AssociationDetailActivity;
import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Impression;
import com.vallanex.common.PercentVisibleLayout;
import com.vallanex.common.Utility;
import com.vallanex.customcontrols.ExoVideoHolder;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.post.TComment;
import dtos.post.TPostCard;
import dtos.post.TPostDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UserProfileUpdatesCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public CardView cardview;
    /**
     * Set by populateData. It must be set before any tap reaches onClick or the description
     * listener, because those read it directly.
     */
    public TPostCard post = null;
    /**
     * Cached by populateData only when the non-guideline branch runs. updateLikes returns early
     * while it is still null.
     */
    private TextView textviewLikecount;

    /**
     * Handed to every CommentCardHolder that populateComments builds.
     */
    private CommentCardHolder.CommentCardInteractor commentCardInteractor;
    private ExoVideoHolder exoVideoHolder;

    private final View view;

    /**
     * showFooter shows or hides the footer that holds the like and comment buttons. The four views
     * wired below share onClick, which branches on the view id.
     */
    UserProfileUpdatesCardHolder(View itemView, boolean showFooter, CommentCardHolder.CommentCardInteractor commentCardInteractor) {
        super(itemView);
        this.view = itemView;
        this.commentCardInteractor = commentCardInteractor;
        //Holder variable initialisation
        cardview = (CardView) view.findViewById(R.id.cardView_post);
        view.findViewById(R.id.layout_post_footer).setVisibility(showFooter ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.textview_like_button).setOnClickListener(this);
        view.findViewById(R.id.textview_comment_button).setOnClickListener(this);
        view.findViewById(R.id.layout_author).setOnClickListener(this);
        view.findViewById(R.id.textview_show_previous).setOnClickListener(this);

        // Opens the association detail page for the institute and organisation profile types,
        // matched against UserProfileType names ignoring case. Award, membership and any other
        // type do nothing on tap.
        view.findViewById(R.id.layout_user_profile_updated_description_container).setOnClickListener(v -> {
            if(post.getProfileDetails()!=null && post.getProfileDetails().getUuid()!=null && post.getProfileDetails().getType()!=null){
                    // A profile with a uuid but no type is ignored on tap.
                    if(post.getProfileDetails().getType().equalsIgnoreCase(UserProfileUpdatesCardHolder.UserProfileType.institute.toString())){
                        Intent i = new Intent(v.getContext(), AssociationDetailActivity.class);
                        i.putExtra("uuid",post.getProfileDetails().getUuid());
                        i.putExtra("associationType","institute");
                        v.getContext().startActivity(i);
                        Tracker t = VallaNex.tracker();
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Navigation").setAction("Institute Name Clicked")
                                .setLabel(VallaNex.getUserName()).build());
                    }else if (post.getProfileDetails().getType().equalsIgnoreCase(UserProfileUpdatesCardHolder.UserProfileType.organisation.toString())){
                        Intent i = new Intent(v.getContext(), AssociationDetailActivity.class);
                        i.putExtra("uuid",post.getProfileDetails().getUuid());
                        // The enum name organisation is what gets matched above, but the extra is
                        // sent with the value organization.
                        i.putExtra("associationType","organization");
                        v.getContext().startActivity(i);
                        Tracker t = VallaNex.tracker();
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Navigation").setAction("Institute Name Clicked")
                                .setLabel(VallaNex.getUserName()).build());
                    }
            }

        });
    }


    @Override
    public void onClick(View v) {
        // Fallback analytics label, used whenever the signed-in user name is empty.
        String label_val = "User Update Card";

        switch (v.getId()) {
            case R.id.layout_author:

               //Launch user detail page
                if (post.getUser() != null) {

                    //Start user profile detail page
                    Intent intent = new Intent(v.getContext(), UserProfileActivity.class);
                    intent.putExtra("uuid", post.getUser().getUuid());
                    v.getContext().startActivity(intent);
                }
                // The event is sent even when the post has no author and no page opens.
                Tracker t = VallaNex.tracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation").setAction("User Update Author Clicked")
                        .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : label_val).build());

                break;

            case R.id.textview_like_button:

                // Only sends the request. The visible count changes later, when the server
                // answers.
                likePost();
                break;

            case R.id.textview_comment_button:

                //Nevigate to write comment activity
                Intent intent = new Intent(v.getContext(), WriteCommentActivity.class);
                // The type and the disable flag are read by WriteCommentActivity; their meaning is
                // defined there.
                intent.putExtra("type", WriteCommentActivity.TYPE_NEW);
                intent.putExtra("postID", post.getUuid());
                intent.putExtra("isCommentDisable", true);
                v.getContext().startActivity(intent);

                break;

            case R.id.textview_show_previous:

                //Show comments
                Intent showcommentIntent = new Intent(v.getContext(), CommentsActivity.class);
                showcommentIntent.putExtra("postID", post.getUuid());
                showcommentIntent.putExtra("post", post);
                showcommentIntent.putExtra("type", "comments_list");
                showcommentIntent.putExtra("comments", true);

                v.getContext().startActivity(showcommentIntent);
                // t was declared in the layout_author case. All cases of one switch share a scope,
                // so t is reassigned here rather than declared again.
                t = VallaNex.tracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation").setAction("Show Previous Comments Clicked")
                        .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : label_val).build());
                break;

        }


    }

    public void populateData(TPostDetail post) {
        ImageView imageView;
        // Stores the post first, because the click handlers, likePost and populateComments all
        // read this field.
        this.post = post;

        if (this.post != null) {

            //Send impression on card
            if (!post.isImpressionDone()) {
                post.setImpressionDone(true);
                Impression.sendImpression((PercentVisibleLayout) view.findViewById(R.id.impression_layout), post.getUuid(), "FeedPost");
            }

            // A guideline post with at least one guideline skips the author, date, counts and
            // comments below. A guideline post with no guidelines is bound like any other post.
            if (post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.guideline)) && post.getGuidelines() != null && post.getGuidelines().size() > 0) {

            } else {

                //Author image
                imageView = (ImageView) view.findViewById(R.id.imageView_author_picture);
                // Resets to the default avatar first. A recycled card then never keeps the
                // previous author's picture while a new load runs or when there is no URL.
                imageView.setImageResource(R.drawable.avatar_100x100);
                if (post.getUser() != null) {

                    if (post.getUser().getAuthorName() != null)
                        ((TextView) view.findViewById(R.id.textView_author_name)).setText(post.getUser().getAuthorName());

                    //Set designation
                    TextView textViewDesignation = (TextView) view.findViewById(R.id.textView_designation);
                    // An empty designation is treated like null and hides the view.
                    if (post.getUser().getDesignation() != null && !post.getUser().getDesignation().isEmpty()) {
                        textViewDesignation.setText(post.getUser().getDesignation());
                        textViewDesignation.setVisibility(View.VISIBLE);
                    } else
                        textViewDesignation.setVisibility(View.GONE);

                    //Author image load
                    if (post.getUser().getThumbnailUrl() != null && !post.getUser().getThumbnailUrl().isEmpty() && VallaNex.getPicassoQueue() != null) {

                        // Both overlays can apply. If both flags are set, the second call replaces
                        // the first, so the flag overlay is the one shown. Exceptions here are
                        // swallowed and the picture still loads.
                        try{
                            //Check for 7yc flag and set overlay
                            if(VallaNex.get7ycFlag())
                                imageView.setForeground(imageView.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                            if(VallaNex.indian_flag_overlay)
                                imageView.setForeground(imageView.getResources().getDrawable(R.drawable.image_overlay));
                        }catch (Exception ex){

                        }
                        // dp40 is converted to pixels and used for both width and height, so the
                        // thumbnail is scaled to a square.
                        int dimen = (int) imageView.getResources().getDimension(R.dimen.dp40);
                        VallaNex.getPicassoQueue().load(post.getUser().getThumbnailUrl())
                                .tag("updates_tag")
                                .resize(dimen, dimen)
                                .placeholder(R.drawable.avatar_100x100)
                                .into(imageView);
                    } else {
                        // Cancels any load still pending for this recycled view so it cannot
                        // overwrite the default avatar later. The overlay is cleared as well.
                        VallaNex.getPicassoQueue().cancelRequest(imageView);
                        try{
                            imageView.setForeground(null);
                        }catch (Exception ex){

                        }
                    }

                }

                //Set date
                if (post.getCreationDate() != null) {
                    // Expects year-month-day, then 24-hour time with fractional seconds. If
                    // parsing fails, the error is printed and the previous date text stays in the
                    // view.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                    Date date;
                    try {
                        date = inputFormat.parse(post.getCreationDate());
                        ((TextView) view.findViewById(R.id.textView_date)).setText(Utility.convertDate(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                textviewLikecount = (TextView) view.findViewById(R.id.textview_likecount);
                textviewLikecount.setVisibility(View.VISIBLE);
                // The count is shown by default and hidden at zero. Text is set only for one or
                // more likes, so a zero count leaves old text in place, but out of sight.
                if (post.getVoteCount() == 0)
                    textviewLikecount.setVisibility(View.GONE);

                // At 1000 or more, Utility.coolFormat shortens the number and a plus sign is
                // added, so 1500 gives its short form, then '+ ', then the likes string. A count
                // of 1 uses the singular like string. Counts from 2 to 999 use the plural, so 7
                // gives '7 ' followed by the likes string.
                if (post.getVoteCount() >= 1000)
                    textviewLikecount.setText(Utility.coolFormat(post.getVoteCount(), 0).concat("+ ").concat(view.getContext().getString(R.string.likes)));
                else if (post.getVoteCount() == 1)
                    textviewLikecount.setText(String.valueOf(post.getVoteCount()).concat(" ").concat(view.getContext().getString(R.string.like)));
                else if (post.getVoteCount() > 1)
                    textviewLikecount.setText(String.valueOf(post.getVoteCount()).concat(" ").concat(view.getContext().getString(R.string.likes)));

                TextView textViewComments = (TextView) view.findViewById(R.id.textview_comments);
                textViewComments.setVisibility(View.VISIBLE);
                // Follows the same visibility and wording rules as the like count, using the
                // comment and comments strings.
                if (post.getAnswerCount() == 0)
                    textViewComments.setVisibility(View.GONE);

                if (post.getAnswerCount() >= 1000)
                    textViewComments.setText(Utility.coolFormat(post.getAnswerCount(), 0).concat("+ ").concat(view.getContext().getString(R.string.comments)));
                else if (post.getAnswerCount() == 1)
                    textViewComments.setText(String.valueOf(post.getAnswerCount()).concat(" ").concat(view.getContext().getString(R.string.comment)));
                else if (post.getAnswerCount() > 1)
                    textViewComments.setText(String.valueOf(post.getAnswerCount()).concat(" ").concat(view.getContext().getString(R.string.comments)));

                // Hidden for a post with no likes and no comments, and shown again otherwise so a
                // recycled view does not stay hidden.
                if (post.getVoteCount() == 0 && post.getAnswerCount() == 0)
                    view.findViewById(R.id.layout_statistic).setVisibility(View.GONE);
                else
                    view.findViewById(R.id.layout_statistic).setVisibility(View.VISIBLE);

                //Set the post type icon to card
                Utility.setPostTypeImage(post, (ImageView) view.findViewById(R.id.imageView_post_type));

                //call for comment population
                populateComments(post.getFeaturedComments());


            }

            // Fills the profile-update texts. They change only when the type and the author's name
            // are both known; otherwise the earlier text stays.
            if(post.getProfileDetails() != null){
                ImageView iconImageView = (ImageView) view.findViewById(R.id.imageView_sponsored);
                TextView shortDescTextView = (TextView) view.findViewById(R.id.textView_short_description);
                TextView suggestionTextView = (TextView) view.findViewById(R.id.textView_suggested);
                TextView organizationTextView = (TextView) view.findViewById(R.id.textView_organization);

                if(post.getProfileDetails().getType() !=null && post.getProfileDetails().getType()!= null && post.getUser() != null && post.getUser().getAuthorName()!= null){
                    if(post.getProfileDetails().getType().equalsIgnoreCase(UserProfileUpdatesCardHolder.UserProfileType.institute.toString())){
                        iconImageView.setImageResource(R.drawable.icon_education_new_theme);
                        // Html.fromHtml renders the b tags, so the author's name appears in bold
                        // ahead of the resource message.
                        suggestionTextView.setText(Html.fromHtml("<b>" + post.getUser().getAuthorName() + "</b> " + view.getContext().getResources().getString(R.string.education_update_msg)));
                        if(post.getProfileDetails().getOtherValue()!= null && post.getProfileDetails().getName() != null){
                            // Needs both the other value and the name. For example, other value X
                            // and name Y become a bold 'X from Y'.
                            shortDescTextView.setText(Html.fromHtml("<b>" + post.getProfileDetails().getOtherValue() + " from " + post.getProfileDetails().getName() + "</b>"));
                        }
                    }else if(post.getProfileDetails().getType().equalsIgnoreCase(UserProfileUpdatesCardHolder.UserProfileType.organisation.toString())){
                        iconImageView.setImageResource(R.drawable.icon_experience_new_theme);
                        suggestionTextView.setText(Html.fromHtml("Wish <b>" + post.getUser().getAuthorName() + "</b> " + view.getContext().getResources().getString(R.string.new_endevour_msg)));
                        if(post.getProfileDetails().getOtherValue()!= null && post.getProfileDetails().getName() != null){
                            // Work entries read as a bold 'X at Y', built from the other value and
                            // the name.
                            shortDescTextView.setText(Html.fromHtml("<b>" + post.getProfileDetails().getOtherValue() + " at " + post.getProfileDetails().getName() + "</b>"));
                        }
                    }else if(post.getProfileDetails().getType().equalsIgnoreCase(UserProfileUpdatesCardHolder.UserProfileType.award.toString())){
                        iconImageView.setImageResource(R.drawable.icon_awards_new_theme);
                        suggestionTextView.setText(Html.fromHtml("Applaud <b>" + post.getUser().getAuthorName() + "</b> " + view.getContext().getResources().getString(R.string.new_award_msg)));
                        if(post.getProfileDetails().getName() != null){
                            shortDescTextView.setText(Html.fromHtml("<b>Awarded " + post.getProfileDetails().getName() + "</b>"));
                        }
                    }else if(post.getProfileDetails().getType().equalsIgnoreCase(UserProfileUpdatesCardHolder.UserProfileType.membership.toString())){
                        iconImageView.setImageResource(R.drawable.icon_membership_new_theme);
                        // Membership needs the name for both lines. Without a name, neither the
                        // suggestion nor the short description changes.
                        if(post.getProfileDetails().getName() != null){
                            suggestionTextView.setText(Html.fromHtml("Congratulate <b>" + post.getUser().getAuthorName() + "</b> " + view.getContext().getResources().getString(R.string.new_member_msg) + " <b>" + post.getProfileDetails().getName() + "</b>"));
                            shortDescTextView.setText(Html.fromHtml("<b>Became a Member of " + post.getProfileDetails().getName() + "</b>"));
                        }
                    }
                }
                // The organisation line is set whenever a name exists, whatever the profile type
                // is.
                if(post.getProfileDetails().getName() != null){
                    organizationTextView.setText(post.getProfileDetails().getName());
                }
            }

            ImageView imageViewAssociationImage = (ImageView) view.findViewById(R.id.imageview_organisation);
            // Prefers the profile's own thumbnail when its URL is non-empty. With no Picasso
            // queue, the image is left as it was.
            if (post.getProfileDetails() != null && post.getProfileDetails().getThumbnailUrl() != null && post.getProfileDetails().getThumbnailUrl().length() > 0) {
                if (VallaNex.getPicassoQueue() != null)
                    VallaNex.getPicassoQueue().load(post.getProfileDetails().getThumbnailUrl()).tag("updates_tag").into(imageViewAssociationImage);
            }else if(post.getProfileDetails() != null && post.getProfileDetails().getType() != null){
                if(post.getProfileDetails().getType().equalsIgnoreCase(UserProfileUpdatesCardHolder.UserProfileType.institute.toString())){
                    VallaNex.getPicassoQueue().load(R.drawable.icon_university_grey_new_theme).tag("updates_tag").into(imageViewAssociationImage);
                }else if(post.getProfileDetails().getType().equalsIgnoreCase(UserProfileUpdatesCardHolder.UserProfileType.organisation.toString())){
                    VallaNex.getPicassoQueue().load(R.drawable.icon_experience_grey_new_theme).tag("updates_tag").into(imageViewAssociationImage);
                }else if(post.getProfileDetails().getType().equalsIgnoreCase(UserProfileUpdatesCardHolder.UserProfileType.award.toString())) {
                    VallaNex.getPicassoQueue().load(R.drawable.icon_awards_new_theme).tag("updates_tag").into(imageViewAssociationImage);
                }else if(post.getProfileDetails().getType().equalsIgnoreCase(UserProfileUpdatesCardHolder.UserProfileType.membership.toString())){
                    VallaNex.getPicassoQueue().load(R.drawable.icon_membership_new_theme).tag("updates_tag").into(imageViewAssociationImage);
                }
            }else{
                VallaNex.getPicassoQueue().load(R.drawable.icon_university_grey_new_theme).tag("updates_tag").into(imageViewAssociationImage);
            }
        }
    }

    private void updateLikes() {
        if (textviewLikecount == null)
            return;
        // Shows both the count and the statistics row, since the post now has at least one like.
        textviewLikecount.setVisibility(View.VISIBLE);
        view.findViewById(R.id.layout_statistic).setVisibility(View.VISIBLE);
        // The stored vote count is not changed here, so the text always shows the bound count plus
        // one. A count of 0 becomes '1 ' with the singular like string. A count of 999 becomes
        // 1000 and takes the coolFormat branch.
        if (post.getVoteCount() + 1 >= 1000) {
            textviewLikecount.setText(Utility.coolFormat(post.getVoteCount() + 1, 0).concat("+ ").concat(view.getContext().getString(R.string.likes)));
        } else if (post.getVoteCount() + 1 == 1) {
            textviewLikecount.setText(String.valueOf(post.getVoteCount() + 1).concat(" ").concat(view.getContext().getString(R.string.like)));
        } else {
            textviewLikecount.setText(String.valueOf(post.getVoteCount() + 1).concat(" ").concat(view.getContext().getString(R.string.likes)));
        }
    }

    public TPostCard getPost() {
        return this.post;
    }

    private void likePost() {

        // JSONObject.put and the StringEntity constructor declare checked exceptions. Any failure
        // in this block is swallowed and no request is sent.
        try {
            JSONObject params = new JSONObject();
            params.put("voteType", "1");
            params.put("hint", "up-vote");
            params.put("source", "Android");

            // The post's uuid replaces the :uuid placeholder in the path. No request is made below
            // while the network object is null.
            String url = "https://app.example/api/v2/posts/:uuid/voters".replace(":uuid", this.post.getUuid());

            //For getting latest network object
            Networking networkObj = VallaNex.getNetworkObj();

            //Make request to like the post
            if (networkObj != null)
                networkObj.postDataJson(view.getContext(), url, new StringEntity(params.toString()), "application/json", new VotePostResponseListener());

        } catch (Exception e) {

        }
    }

    public ExoVideoHolder getExoVideoHolder() {
        return this.exoVideoHolder;
    }

    public void setExoVideoHolder(ExoVideoHolder exoVideoHolder) {
        this.exoVideoHolder = exoVideoHolder;
    }

    public void clearData(){
        // Stops any animation still running on the card.
        cardview.clearAnimation();
    }

    //Method to populate comments in post
    private void populateComments(List<TComment> comments) {
        TComment comment;
        View commentView;

        LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.layout_comment_list);
        // Old comment views are removed on every bind, so a null list leaves no previous
        // post's comments in place.
        listLayout.removeAllViews();
        //Check if comments non null or not
        if (comments != null) {
            // Comment views are inflated with a null parent, so the root layout parameters from
            // card_comment are not applied. addView then gives each view the LinearLayout's
            // default parameters.
            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //update comment list with new comment
            for (int i = 0; i < comments.size(); i++) {
                // Errors are caught per comment, so a failing comment is skipped and the rest are
                // still added. Null entries are skipped without inflating.
                try {
                    comment = comments.get(i);
                    if (comment != null) {

                        commentView = inflater.inflate(R.layout.card_comment, null);
                        // Each comment gets its own holder that shares the card's interactor. The
                        // cast holds because populateData only ever stores a TPostDetail.
                        final CommentCardHolder commentHolder = new CommentCardHolder(commentView, commentCardInteractor);

                        //Call method to popualte data for commnet
                        commentHolder.populateData(comment, (TPostDetail) this.post);

                        //Add view for the comment
                        listLayout.addView(commentView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //Show the layout
        listLayout.setVisibility(View.VISIBLE);

        //Show link to previous comments when there are more than three
        if (post.getAnswerCount() > 3)
            view.findViewById(R.id.textview_show_previous).setVisibility(View.VISIBLE);
    }

    /**
     * Response listener for voting post
     */
    class VotePostResponseListener extends OnGetResponse {

        /**
         * Runs only when the server accepts the vote. The count is then redrawn from the bound
         * value through updateLikes.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.vote_sucess), Toast.LENGTH_LONG).show();
            updateLikes();

        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // On failure only a message is shown, and the count is left as it was.
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Profile types are compared case-insensitively with the profile details' type through
     * toString, which returns exactly these constant names.
     */
    public enum UserProfileType {
       institute,organisation, award, membership
    }
}
