/*
 * Shows the question-and-answer comments of a webinar post. onCreate reads the post from the
 * fragment arguments and turns on replies when one of the webinar's flags matches the reply
 * string. onViewCreated finds the comment layouts and hides the comments section.
 * getCommentsFromServer requests a page of comments; its listener reverses the list, clears the
 * container and passes it to populateComments. That method builds one ChatCommentHolder card per
 * comment and sets section and footer visibility from the webinar status, the featured attachment
 * and the host WebinarActivity's isCommentEnabled.
 */
package com.vallanex.webinar;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import dtos.post.TComment;
import dtos.post.TPostDetail;

import java.util.ArrayList;
import java.util.Collections;

public class WebinarQnAFragment extends Fragment {
    /**
     * Hidden in onViewCreated; populateComments decides when it is shown.
     */
    public LinearLayout layoutComments;
    LinearLayout layoutNoFurtherComments;
    private LinearLayout layoutCommentsContainer;
    private TPostDetail post;
    /**
     * Comments currently on screen, cleared and refilled on each populate.
     */
    private ArrayList<TComment> commentList;
    /**
     * True when any webinar flag equals the reply string, ignoring case; passed to every comment
     * holder.
     */
    private boolean isReplyEnabled=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The post under the "post" key must have webinar data with a flags list, otherwise
            // the loop below throws.
            post = (TPostDetail) getArguments().getSerializable("post");

            for(String s:post.getWebinar().getFlags())
            {
                if(s.equalsIgnoreCase(getResources().getString(R.string.reply)))
                    isReplyEnabled=true;
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webinar_qna, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutComments = (LinearLayout) view.findViewById(R.id.layout_comments);
        layoutComments.setVisibility(View.GONE);

        layoutNoFurtherComments = (LinearLayout) view.findViewById(R.id.layout_no_further_comments);
        layoutCommentsContainer= (LinearLayout) view.findViewById(R.id.layout_comments_container);
    }
    /**
     * With offset 0 and limit 20 the URL ends in ?latest=true&limit=20&offset=0&mentions=true. No
     * request is made while the fragment is being removed or when there is no network object, and
     * post must already be set by onCreate.
     */
    public void getCommentsFromServer(int offset, int limit) {

        if (this.isRemoving()) {
            return;
        }
        try {
            String url = "https://www.medportal.example/api/v2/posts/:uuid/comments";
            url = url.replace(":uuid", post.getUuid());
            url = url + "?latest=true&limit=" + limit + "&offset=" + offset + "&mentions=true";

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(url, null, new CommentsDataResponseListener());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    class CommentsDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(final int statusCode, Header[] headers, final byte[] response) {
            try {
                // The body is decoded with the platform default charset and parsed as a JSON array
                // of comments.
                String strContent = new String(response);
                if (!strContent.isEmpty()) {
                    Gson gson = new Gson();
                    ArrayList<TComment> data = gson.fromJson(strContent, new TypeToken<ArrayList<TComment>>() {
                    }.getType());

                    // An empty or unparsable response leaves the current cards untouched;
                    // otherwise the list is reversed, so the response's last element shows first,
                    // and the old cards are removed.
                    if (data != null && data.size() > 0) {
                        Collections.reverse(data);
                        layoutCommentsContainer.removeAllViews();
                        populateComments(data);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(final int statusCode, final byte[] responseBody) {
            // Failures only log the status code, so the shown comments stay as they were.
            Log.d("getCommentsFromServer: ", "" + statusCode);
        }
    }
    private void populateComments(ArrayList<TComment> list) {
        // Before the webinar is live, the section shows only when the post has answers, and the
        // no-further-comments notice follows isCommentEnabled; after that, the section is hidden
        // unless the attachment is an .mp4.
        if(post.getWebinar().getStatus().equals(WebinarActivity.STATUS_PRE_LIVE)){
            if (post.getAnswerCount() > 0)
                layoutComments.setVisibility(View.VISIBLE);
            else
                layoutComments.setVisibility(View.GONE);

            // Casts the host to WebinarActivity, so this fragment must be attached to that
            // activity.
            if(((WebinarActivity)getActivity()).isCommentEnabled){
                layoutNoFurtherComments.setVisibility(View.GONE);
            }else {
                layoutNoFurtherComments.setVisibility(View.VISIBLE);
            }
        }else if(post.getFeaturedAttachmentUrl() == null || !post.getFeaturedAttachmentUrl().endsWith(".mp4")){
            layoutComments.setVisibility(View.GONE);
        }
        // Padding values are raw pixels.
        layoutCommentsContainer.setPadding(0, 10, 0, 0);
        layoutCommentsContainer.setBackgroundResource(R.drawable.back_repeat_discussion);



        if (this.commentList == null) {
            this.commentList = new ArrayList<TComment>();
        }

        this.commentList.clear();

        for (int i = 0; i < list.size(); i++) {
            try {
                TComment comment = list.get(i);
                if (comment != null) {
                    this.commentList.add(comment);

                    // Inflated with a null parent, so the root's layout params from the XML are
                    // not applied.
                    View convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_chat_comment, null);
                    ChatCommentHolder chatCommentHolder = new ChatCommentHolder(convertView);
                    // The index passed is the loop index, which also counts any null entries
                    // skipped.
                    chatCommentHolder.populateData(comment, post.getUuid(), i);
                    chatCommentHolder.setPost(post);
                    chatCommentHolder.setReplyFlag(isReplyEnabled);
                    // On the UI thread runOnUiThread runs at once, so cards are added in list
                    // order.
                    getActivity().runOnUiThread(() -> {
                        layoutCommentsContainer.addView(convertView);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        layoutCommentsContainer.setVisibility(View.VISIBLE);
        // After the webinar goes live, the comments section is made visible here only when the
        // featured attachment is a video, so the earlier hiding is kept.
        if (!post.getWebinar().getStatus().equals(WebinarActivity.STATUS_PRE_LIVE)
                && post.getFeaturedAttachmentUrl() != null && post.getFeaturedAttachmentUrl().endsWith(".mp4")) {
            layoutComments.setVisibility(View.VISIBLE);
        }

        // When comments are disabled the notice is shown and the activity's footer is hidden,
        // whatever the webinar status.
        if(!((WebinarActivity)getActivity()).isCommentEnabled)
        {
            layoutNoFurtherComments.setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.layout_footer).setVisibility(View.GONE);
        }


    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
