/*
 * Binds one post to a card view and wires the card's navigation. The constructor looks up the
 * child views, hides the footer for unverified users, and sets click handlers for the whole card
 * and the author area. populateData resets the reused views and then fills the avatar, title and
 * counts. It then calls populateFirstAttachment, which chooses a PDF web view, a YouTube view, an
 * ExoVideoHolder or a plain image. The tag chips are built on the next pre-draw pass, because
 * populateText wraps them into rows using the laid-out width of layoutTaList. The click handlers
 * read the post field set by populateData, and the adapter reads exoVideoHolder when a card
 * detaches.
 */
package com.vallanex.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.common.YouTubeView;
import com.vallanex.customcontrols.ExoVideoHolder;
import com.vallanex.guideline.GuidelineDetailsActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.nativeui.PostsFilterActivity;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;
import com.vallanex.userprofile.UserProfileActivity;
import com.vallanex.webinar.WebinarActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import dtos.TBase;
import dtos.post.TPostDetail;

import java.util.HashMap;
import java.util.List;

public class PostCardHomeHolder  extends RecyclerView.ViewHolder implements View.OnClickListener {
    public CardView cardview;
    private LinearLayout layoutCard;
    private LinearLayout layoutAuthor;
    private ImageView imageViewAuthorPicture;
    private FrameLayout layoutAttachment;
    private ImageView imageAttachment;
    private TextView textViewAuthorName;
    private TextView textViewTitle;
    private TextView textViewViews;
    private LinearLayout layoutViews;
    private TextView textViewVotes;
    private LinearLayout layoutVotes;
    private TextView textViewComments;
    private LinearLayout layoutComments;
    private LinearLayout layoutTaList;
    private View layoutPostFooter;
    private ExoVideoHolder exoVideoHolder;
    private ImageView imageViewPostType;
    private TextView textViewDate;
    /**
     * Null until populateData runs; both click handlers dereference it.
     */
    private TPostDetail post = null;
    /**
     * Fixed at construction; it sets footer visibility and is passed on to the YouTube and video
     * holders.
     */
    private boolean isUserAuthorized = true;
    public LinearLayout layoutSearchFirstElementHeader;

    public PostCardHomeHolder(View v, boolean isUserAuthorized) {
        super(v);
        this.isUserAuthorized = isUserAuthorized;
            this.cardview = (CardView) v.findViewById(R.id.cardView_post);
            this.layoutCard = (LinearLayout) v.findViewById(R.id.layout_card);
            this.layoutAuthor = (LinearLayout) v.findViewById(R.id.layout_author);
            this.imageViewAuthorPicture = (ImageView) v.findViewById(R.id.imageView_author_picture);
            this.layoutAttachment = (FrameLayout) v.findViewById(R.id.layout_attachment);
            this.imageAttachment = (ImageView) v.findViewById(R.id.imageView_attachment);
            this.textViewAuthorName = (TextView) v.findViewById(R.id.textView_author_name);
            this.textViewTitle = (TextView) v.findViewById(R.id.textView_title);
            this.textViewViews = (TextView) v.findViewById(R.id.textView_views);
            this.layoutViews = (LinearLayout) v.findViewById(R.id.layout_views);
            this.textViewVotes = (TextView) v.findViewById(R.id.button_votes);
            this.layoutVotes = (LinearLayout) v.findViewById(R.id.layout_votes);
            this.textViewComments = (TextView) v.findViewById(R.id.button_comments);
            this.layoutComments = (LinearLayout) v.findViewById(R.id.layout_comments);
            this.layoutTaList = (LinearLayout) v.findViewById(R.id.layout_ta_list);
            this.layoutPostFooter = v.findViewById(R.id.layout_post_footer);

        // Unverified users get no footer, which hides the view, vote and comment counts.
        this.layoutPostFooter.setVisibility(isUserAuthorized ? View.VISIBLE : View.GONE);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Vallanex", "card clicked");
                // Verification is read again at click time, unlike isUserAuthorized, which was
                // captured when the holder was built.
                if(SharedPrefManager.getInstance(view.getContext()).isAccountVerified()) {
                    // Type names are compared case-insensitively with the enum constant names;
                    // webinars and every other non-guideline post go through this branch.
                    if(!post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.guideline))) {
                        if(post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.webinar))) {
                            Intent i = new Intent(view.getContext(), WebinarActivity.class);
                            i.putExtra("type", "");
                            i.putExtra("uuid", post.getUuid());
                            view.getContext().startActivity(i);
                        } else {
                            Intent i = new Intent(view.getContext(), PostDetailActivity.class);
                            i.putExtra("postID", post.getUuid());
                            i.putExtra("post", post);
                            view.getContext().startActivity(i);
                        }
                    } else {
                        // A guideline post opens its details screen only when it carries no
                        // embedded guidelines; otherwise the tap only sends the analytics event.
                        if(post.getGuidelines() == null || post.getGuidelines().size() == 0) {
                            Intent intent = new Intent(view.getContext(), GuidelineDetailsActivity.class);
                            intent.putExtra("postID", post.getUuid());
                            view.getContext().startActivity(intent);
                        }
                    }
                    // Sent on every verified click, including guideline taps that open nothing;
                    // the label falls back to "Post Card" when the user name is empty.
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Card Clicked")
                            .setLabel((VallaNex.getUserName().isEmpty() ? "Post Card" : VallaNex.getUserName()))
                            .build());
                } else {
                    // Unverified users get a dialog; the upload choice opens the document upload
                    // screen and cancel does nothing.
                    Utility.showUserNotVerifiedYet(v.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                        @Override
                        public void onUploadDocumentClick() {
                            Intent i = new Intent(v.getContext(), UserVerficationDocumentUpload.class);
                            v.getContext().startActivity(i);
                        }

                        @Override
                        public void onCancelButtonClick() {

                        }
                    });
                }
            }
        });

        this.layoutAuthor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only layoutAuthor is registered with this listener, so the id check picks out that view.
        if(v.getId() == R.id.layout_author) {
            // A post with no user opens nothing, but the analytics event below is still sent.
            if(this.post.getUser() != null) {
                Intent intent = new Intent(v.getContext(), UserProfileActivity.class);
                intent.putExtra("uuid", post.getUser().getUuid());
                v.getContext().startActivity(intent);
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Post Card Post Author Clicked")
                    .setLabel((VallaNex.getUserName().isEmpty() ? "Post Card" : VallaNex.getUserName()))
                    .build());
        }
    }

    public void populateData(TPostDetail postDetail) {
        this.post = postDetail;
        // Avatar and name are reset first because the holder is reused; without this a previous
        // post's author would stay on screen.
        this.imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
        this.textViewAuthorName.setText("");
        if(postDetail != null && postDetail.getUser() != null) {
            if(postDetail.getUser().getAuthorName() != null) {
                this.textViewAuthorName.setText(postDetail.getUser().getAuthorName());
            }
            // The remote avatar loads only when the URL is non-empty and the Picasso queue exists;
            // otherwise the default avatar set above stays.
            if(postDetail.getUser().getThumbnailUrl() != null && !postDetail.getUser().getThumbnailUrl().isEmpty() && VallaNex.getPicassoQueue() != null) {
                try {
                    // When both flags are set, the second setForeground replaces the first
                    // overlay; any exception leaves the picture without an overlay.
                    if(VallaNex.get7ycFlag()) {
                        this.imageViewAuthorPicture.setForeground(this.imageViewAuthorPicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                    }
                    if(VallaNex.indian_flag_overlay) {
                        this.imageViewAuthorPicture.setForeground(this.imageViewAuthorPicture.getResources().getDrawable(R.drawable.image_overlay));
                    }
                } catch (Exception ex) {

                }

                // The dp40 dimension is converted to pixels and used for both sides of the resize,
                // so the thumbnail is square.
                int size = (int) this.imageViewAuthorPicture.getResources().getDimension(R.dimen.dp40);
                VallaNex.getPicassoQueue().load(postDetail.getUser().getThumbnailUrl()).resize(size, size)
                        .placeholder(R.drawable.avatar_100x100)
                        .into(this.imageViewAuthorPicture, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The fade-in runs only after a successful load, not over the
                                // placeholder.
                                Animation anim = AnimationUtils.loadAnimation(imageViewAuthorPicture.getContext(), R.anim.alpha_animation);
                                imageViewAuthorPicture.startAnimation(anim);
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
            }
        }
        if(postDetail != null) {
            // Capitalise the first letter of each word of the title.
            try {
                // The HTML title is decoded, trailing whitespace is trimmed, the text is split on
                // single spaces and each word's first character is upper-cased. "heart failure
                // update" becomes "Heart Failure Update " with a trailing space. A null or empty
                // title throws and takes the catch path.
                String str = Utility.trimTrailingWhitespace(Html.fromHtml(postDetail.getTitle())).toString();
                String[] strArray = str.split(" ");
                StringBuilder builder = new StringBuilder();
                for (String s : strArray) {
                    String cap = s.substring(0, 1).toUpperCase() + s.substring(1);
                    builder.append(cap + " ");
                }
                System.out.println("builder string" + builder.toString());
                this.textViewTitle.setVisibility(View.VISIBLE);
                this.textViewTitle.setText(builder.toString());
            } catch (Exception e) {
                // for no title.
                this.textViewTitle.setVisibility(View.GONE);
            }

            // Counts from 1000 up go through Utility.coolFormat with a "+ " suffix; 999 is shown
            // as "999". The same rule applies to votes and comments below.
            if(postDetail.getReachCount() >= 1000) {
                this.textViewViews.setText(Utility.coolFormat(postDetail.getReachCount(), 0) + "+ ");
            } else {
                this.textViewViews.setText(postDetail.getReachCount() + "");
            }

            if(postDetail.getVoteCount() >= 1000) {
                this.textViewVotes.setText(Utility.coolFormat(postDetail.getVoteCount(), 0) + "+ ");
            } else {
                this.textViewVotes.setText(postDetail.getVoteCount() + "");
            }

            if(postDetail.getAnswerCount() >= 1000) {
                this.textViewComments.setText(Utility.coolFormat(postDetail.getAnswerCount(), 0) + "+ ");
            } else {
                this.textViewComments.setText(postDetail.getAnswerCount() + "");
            }
            populateFirstAttachment(postDetail);
            // Chip building waits for the next pre-draw because populateText needs layoutTaList's
            // measured width, which is 0 before layout. The listener removes itself so it runs
            // once per bind, and removeAllViews drops the chips of the previously bound post.
            layoutTaList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    layoutTaList.removeAllViews();
                    layoutTaList.getViewTreeObserver().removeOnPreDrawListener(this);
                    TPostDetail post = postDetail;
                    populateTA(post);
                    return true;
                }
            });
        }
    }


    private void populateFirstAttachment(TPostDetail post) {
        if(post != null) {
            // Default box: 190dp tall with 8dp side margins and a 5dp top margin; the image branch
            // below replaces it.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190,layoutAttachment.getContext().getResources().getDisplayMetrics());
            int layoutAttachmentMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,layoutAttachment.getContext().getResources().getDisplayMetrics());
            int imageAttachmentMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,layoutAttachment.getContext().getResources().getDisplayMetrics());
            int imageAttachmentMarginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,layoutAttachment.getContext().getResources().getDisplayMetrics());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.setMargins(layoutAttachmentMargin,imageAttachmentMarginTop,layoutAttachmentMargin, 0);//left, top, right, bottom
            layoutAttachment.setLayoutParams(params);
            // A null or empty URL hides both the attachment and the tag list (see the else
            // branch).
            if(post.getFeaturedAttachmentUrl() != null && !post.getFeaturedAttachmentUrl().isEmpty()) {
                // Clears views left from an earlier bind of this reused holder.
                layoutAttachment.removeAllViews();
                layoutAttachment.setVisibility(View.VISIBLE);
                layoutTaList.setVisibility(View.VISIBLE);
                WebView wvAttachment = new WebView(layoutAttachment.getContext());
                // The checks run in order: a ".pdf" suffix, then "youtube" anywhere in the URL,
                // then a ".mp4" suffix, then an image. A URL that contains "youtube" and ends in
                // ".mp4" takes the YouTube branch. Suffix checks are case-sensitive.
                if(post.getFeaturedAttachmentUrl().endsWith(".pdf")) {
                    // The attachment URL is encoded so its own "?" and "&" stay inside the
                    // viewer's url parameter.
                    final String pdfViewerHtml = "<html><body style='margin:0px;'><iframe width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewer?url=" + Uri.encode(post.getFeaturedAttachmentUrl()) + "&embedded=true\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
                    // Every touch is consumed, so the embedded page never scrolls; lifting a
                    // finger opens the file through ACTION_VIEW in another app.
                    wvAttachment.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(post.getFeaturedAttachmentUrl()));
                            layoutAttachment.getContext().startActivity(i);
                        }
                        return true;
                    });
                    // JavaScript is enabled so the embedded viewer page can run.
                    wvAttachment.getSettings().setJavaScriptEnabled(true);
                    wvAttachment.loadDataWithBaseURL(null, pdfViewerHtml, "text/html", "utf-8", null);
                    ViewGroup.LayoutParams attachmentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutAttachment.addView(wvAttachment, attachmentParams);
                } else if(post.getFeaturedAttachmentUrl().contains("youtube")) {
                    layoutAttachment.removeAllViews();
                    LinearLayout.LayoutParams attachmentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT);
                    View fragmentView = LayoutInflater.from(layoutAttachment.getContext()).inflate(R.layout.fragment_youtube, null);
                    // The attachment layout's context must be an Activity, or the cast throws.
                    YouTubeView youTubeView = new YouTubeView(fragmentView, (Activity)layoutAttachment.getContext(),isUserAuthorized);

                    // The video id is taken from the URL by Utility and set after construction.
                    youTubeView.videoId = Utility.extractYoutubeVideoIdFromUrl(post.getFeaturedAttachmentUrl());
                    layoutAttachment.addView(fragmentView, attachmentParams);
                }else if(post.getFeaturedAttachmentUrl().endsWith(".mp4")) {
                    layoutAttachment.removeAllViews();
                    // Kept in the field so the adapter can release this player when the card
                    // detaches.
                    exoVideoHolder = new ExoVideoHolder(layoutAttachment, false, isUserAuthorized);
                    exoVideoHolder.setURL(post.getFeaturedAttachmentUrl());
                } else {
                    layoutAttachment.removeAllViews();
                    ImageView imgAttached = new ImageView(layoutAttachment.getContext());
                    imgAttached.setAdjustViewBounds(true);

                    // Images drop the fixed 190dp height for wrap_content, so with
                    // adjustViewBounds the height follows the picture's aspect ratio. Margins here
                    // are 8dp on the left, top and right and 5dp at the bottom.
                    LinearLayout.LayoutParams layoutAttachmentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutAttachmentParam.setMargins(layoutAttachmentMargin,layoutAttachmentMargin,layoutAttachmentMargin, imageAttachmentMarginBottom);//left, top, right, bottom
                    layoutAttachment.setLayoutParams(layoutAttachmentParam);

                    ViewGroup.LayoutParams attachmentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutAttachment.addView(imgAttached, attachmentParams);
                    layoutAttachment.setVisibility(View.VISIBLE);
                    if(post.getFeaturedAttachmentUrl() != null && VallaNex.getPicassoQueue() != null) {
                        VallaNex.getPicassoQueue().load(post.getFeaturedAttachmentUrl())
                            .into(imgAttached, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The animation is loaded through imageAttachment's context
                                    // but runs on the new image view.
                                    Animation anim = AnimationUtils.loadAnimation(imageAttachment.getContext(), R.anim.alpha_animation);
                                    imgAttached.startAnimation(anim);
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                    }
                }
            } else {
                // With no featured attachment the tag list is hidden too; a later bind with an
                // attachment makes both visible again.
                layoutAttachment.setVisibility(View.GONE);
                layoutTaList.setVisibility(View.GONE);
            }
        }
    }

    public TPostDetail getPost() {
        return post;
    }

    public ExoVideoHolder getExoVideoHolder() {
        return exoVideoHolder;
    }

    public void setExoVideoHolder(ExoVideoHolder exoVideoHolder) {
        this.exoVideoHolder = exoVideoHolder;
    }

    /**
     * Removes attachment views and clears the card animation without touching the bound post.
     */
    public void clearData() {
        layoutAttachment.removeAllViews();
        this.cardview.clearAnimation();
    }

    /**
     * Builds a comma-separated list holding only the first entry's name, plus a "+ N more" element
     * when there are more entries. With entries A, B and C, the first pass gives "A" and maps A to
     * its uuid. The second pass appends ",+ 2 more" and stops, so the chips read "A" and "+ 2
     * more". Only the first name goes into taNames.
     */
    private void populateTA(TPostDetail post) {
        HashMap<String, String> taNames = new HashMap<>();
        String taList = "";
        if(post.getTherapeutics() != null) {
            int count = 0;
            for (TBase base : post.getTherapeutics()) {
                count++;
                if(count > 1) {
                    taList += ",+ " + (post.getTherapeutics().size() - (count-1)) + " more";
                    break;
                }
                taList += (taList.isEmpty() ? base.getName() : ("," + base.getName()));
                taNames.put(base.getName(), base.getUuid());
            }
        }
        // A null or empty list builds no chips.
        if(!taList.isEmpty())
            populateSelectedTA(taList, taNames);
    }

    private void populateSelectedTA(String taList, HashMap<String, String> taNames) {
        try {
            if(taList != null && !taList.isEmpty() & taList.split(",") != null & taList.split(",").length > 0) {
                final TextView[] textViewTAElements = new TextView[taList.split(",").length];
                for (int i = 0; i < textViewTAElements.length; i++) {
                    final int currentElement = i;

                    textViewTAElements[i] = new TextView(layoutTaList.getContext());
                    if(taNames != null && taNames.size() > 0) {
                        // The tag is looked up by chip text; "+ N more" has no map entry, so its
                        // tag is null.
                        textViewTAElements[i].setTag(taNames.get(taList.split(",")[i]));
                    }
                    // Text size is 10sp; the padding below is in raw pixels (10 horizontal, 5
                    // vertical).
                    textViewTAElements[i].setTextSize(10);
                    textViewTAElements[i].setText(taList.split(",")[currentElement]);
                    textViewTAElements[i].setTextColor(layoutTaList.getResources().getColor(R.color.ta_text));
                    textViewTAElements[i].setTypeface(null, Typeface.BOLD);
                    textViewTAElements[i].setBackgroundResource(R.drawable.ta_background);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    textViewTAElements[i].setPadding(10, 5, 10, 5);
                    // A tagged chip opens the filter screen with that uuid and name; an untagged
                    // chip, such as "+ N more", opens the post detail. Both send an analytics
                    // event.
                    textViewTAElements[i].setOnClickListener(view -> {
                        if (view.getTag() != null) {
                            Intent i1 = new Intent(view.getContext(), PostsFilterActivity.class);
                            i1.putExtra("url", "https://www.medportal.example/api/v2/posts");
                            i1.putExtra("uuid", view.getTag().toString());
                            i1.putExtra("name", ((TextView) view).getText().toString());
                            view.getContext().startActivity(i1);
                        } else {
                            Intent intent = new Intent(view.getContext(), PostDetailActivity.class);
                            intent.putExtra("postID", post.getUuid());
                            intent.putExtra("post", post);
                            view.getContext().startActivity(intent);
                        }
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Navigation")
                                .setAction("Post Card TA Clicked")
                                .setLabel((VallaNex.getUserName().isEmpty() ? "Post Card" : VallaNex.getUserName()))
                                .build());
                    });
                }

                populateText(layoutTaList, textViewTAElements, layoutTaList.getContext());
            }
        } catch (Exception ex) {
            // On any exception the chips are not attached; a toast is shown and the stack trace is
            // printed.
            Toast.makeText(layoutTaList.getContext(), "Error while populating TA", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    private void populateText(LinearLayout parentview, View[] childviews, Context context) {
        // A width of 0 sends every chip to a new row, so an empty first row is added ahead of
        // them.
        int width = parentview.getWidth();
        int currWidth = 0;
        LinearLayout currentRow = new LinearLayout(context);

        currentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        currentRow.setGravity(Gravity.LEFT);
        currentRow.setOrientation(LinearLayout.HORIZONTAL);


        for (int i = 0; i < childviews.length; i++) {
            LinearLayout tagCell = new LinearLayout(context);
            tagCell.setOrientation(LinearLayout.HORIZONTAL);
            tagCell.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            tagCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // measure(0, 0) uses UNSPECIFIED specs, giving the chip's natural width; the 10px
            // right margin is added afterwards.
            childviews[i].measure(0, 0);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((childviews[i].getMeasuredWidth()), AbsListView.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 0, 10, 0);
            tagCell.addView(childviews[i], param);
            tagCell.measure(0, 0);
            // A running width decides wrapping. With a width of 300 and cells of 120, the sums are
            // 120 and 240, which fit; 360 does not, so a new row starts and the running width
            // resets to 120.
            currWidth += tagCell.getMeasuredWidth();
            if (currWidth < width) {
                currentRow.addView(tagCell);
            } else {
                // Row is full: start a new row with this element.
                parentview.addView(currentRow);
                currentRow = new LinearLayout(context);
                currentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.setGravity(Gravity.LEFT);
                LinearLayout.LayoutParams tagCellParams = new LinearLayout.LayoutParams((tagCell.getMeasuredWidth()), (tagCell.getMeasuredHeight()));
                ((LinearLayout.LayoutParams) currentRow.getLayoutParams()).setMargins(0, 10, 0, 0);
                currentRow.addView(tagCell, tagCellParams);
                currWidth = (tagCell.getMeasuredWidth());
            }
        }
        // The last row is added after the loop, since the loop only adds a row when a chip
        // overflows it.
        parentview.addView(currentRow);
        parentview.invalidate();
    }
}
