package com.vallanex.nativeui;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Utility;
import com.vallanex.hybridui.CustomNestedScrollView;
import com.vallanex.infocenter.InfoCenterStatusModel;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.polling.PollFetcherCommunicator;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;
import dtos.infocenter.TInfocenterDetail;
import dtos.post.TComment;
import dtos.post.TPostDetail;
import java.lang.reflect.Type;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Response listeners for loading and posting a post's details, votes, comments, mentions,
// recommendations and sharing. The members below are declared elsewhere in the class
// and are used by the code here:
//   public void populateUserMentions(JSONArray array)
//   private void onCommentSuccess(TComment comment)
//   private void getPostFromServer()
//   private void showTnCDialog(String s, InfoCenterStatusModel model)
//   public void populateData(TPostDetail detail)
//   private void saveObject(int i, String s)
//   public void setStatus(int i, String s, String s1)
//   private void populateInfocenter()
//   public void getCommentsFromServer(boolean z)
//   public void populateComments(ArrayList<TComment> list)
//   public void getVotesFromServer()
//   private void showViewersThumbnails(JSONArray array)
//   public void getRecommendedPostsFromServer()
//   private void populateRecommendedPosts(JSONArray array)
//   private void uploadAttachment(TComment comment)
public class PostDetailActivity extends NetworkAppCompatActivity implements
        View.OnClickListener,PollFetcherCommunicator, CommentCardHolder.CommentCardInteractor, CommentSuggestionAdapter.CommentSuggestionAdapterDelegate {

    private CustomNestedScrollView scrollView_detail;
    private LinearLayout layoutCommentContainer;
    private LinearLayout layoutViewersThumbnails;
    private LinearLayout layoutComments;
    private LinearLayout layoutFooter;
    private LinearLayout layoutNoFurtherComments;
    private LinearLayout layoutProgress;
    private LinearLayout votersContainer;

    private TextView textViewCommentsLabel;
    private TextView textViewNoMoreComments;
    private TextView textViewVote;
    private TextView textviewCommentFilter;

    private ImageView imageViewKeyboardHide;

    private ProgressBar progressbarComment;
    private ProgressDialog progressDialog;
    private ArrayList<Integer> summationCommentHeightView;
    private TPostDetail post = null;
    private TInfocenterDetail infocenterDetail = null;
    private boolean isMarkedInapropriate = false;

    private int sectionPercentage;
    private Uri fileUri;
    Handler handler;

    int[] summationHeightView = new int[8];
    int[] heightViews = new int[8];

    private String section = "";
    JSONArray arrChips = new JSONArray();


    private class PostCommentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The mention chips are reset before anything else, so a failed parse still starts
                // the next comment with no chips.
                arrChips = new JSONArray();
                // Clicking the hide control closes the keyboard on both success and failure.
                imageViewKeyboardHide.performClick();

                progressDialog.hide();
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<TComment>() {
                    }.getType();
                    TComment comment = gson.fromJson(response, collectionType);
                    // When a file was chosen, the comment's success handling is left to the
                    // attachment upload. Otherwise it completes here.
                    if (fileUri != null) {
                        uploadAttachment(comment);
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.post_comment_success), Toast.LENGTH_LONG).show();
                        onCommentSuccess(comment);
                    }
                } else {
                    Log.e("Async Task", "empty response" + statusCode);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            imageViewKeyboardHide.performClick();

            progressDialog.hide();
            Toast.makeText(getBaseContext(), getString(R.string.post_comment_failed), Toast.LENGTH_LONG).show();
        }
    }



    class UserMentionsDataListener extends OnGetResponse {

        @Override
        public void onSuccess (int statusCode, Header[] headers, byte[] responseBody){
            try {
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array leaves any mention suggestions shown earlier unchanged.
                    if (jsonArray.length() > 0) {
                        System.out.println("mentions response" + response);
                        populateUserMentions(jsonArray);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure (int statusCode, byte[] responseBody){
            Log.d("UserMentionsDataListnr:", "" + statusCode);
        }
    }


    class ActiveSpecialityListner extends OnGetResponse {
        String taUUID;
        String taName;

        public ActiveSpecialityListner(String uuid, String name) {
            this.taUUID = uuid;
            this.taName = name;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Only a 200 opens the speciality screen. Other success codes do nothing.
            if (statusCode == 200) {
                Intent intObj = new Intent(PostDetailActivity.this, SpecialityActivity.class);
                intObj.putExtra("uuid", taUUID);
                startActivity(intObj);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // A 404 means the speciality has no dedicated page, so posts are listed with the given
            // uuid and name as the filter instead.
            if (statusCode == 404) {
                Intent intObj = new Intent(PostDetailActivity.this, PostsFilterActivity.class);
                // The flag starts the filter activity in a new task.
                intObj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intObj.putExtra("url", "https://www.medportal.example/api/v2/posts");
                intObj.putExtra("uuid", taUUID);
                intObj.putExtra("name", taName);
                startActivity(intObj);


            } else {
                Toast.makeText(PostDetailActivity.this, getString(R.string.communication_error), Toast.LENGTH_LONG).show();

            }
        }
    }

    CTAHolder ctaHolder;

    class ShareLinkResponseListener extends OnGetResponse {
        String shareMedia;
        ShareLinkResponseListener(final String shareMedia) {
            this.shareMedia = shareMedia;
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A null body copies nothing. If "url" is missing, an empty string is copied and the
            // toast is still shown.
            if (responseBody != null) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("link", jsonObject.optString("url", ""));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(PostDetailActivity.this, PostDetailActivity.this.getResources().getString(R.string.link_copied), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // On failure a link is built locally by putting the post uuid into the template. This
            // needs post to be loaded.
            ClipData clip = ClipData.newPlainText("link", "https://www.medportal.example/#/app/posts/##uuid##".replace("##uuid##", post.getUuid()));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(PostDetailActivity.this, PostDetailActivity.this.getResources().getString(R.string.link_copied), Toast.LENGTH_LONG).show();

        }
    }

    class PostsDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            // Only 200 and 206 are handled. Other success codes just hide the progress layout.
            if (statusCode == 200) {
                try {
                    String response = new String(responseBody);
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = parser.parse(response);
                    Gson gson = new Gson();
                    post = gson.fromJson(jsonElement, TPostDetail.class);
                    // The options menu depends on the loaded post, so it is rebuilt only after
                    // post has been replaced.
                    invalidateOptionsMenu();

                    if (post.getStatus() != null) {
                        setStatus(200, post.getStatus(), "");
                    }

                    if (post.getInfocenter() != null) {
                        infocenterDetail = post.getInfocenter();
                        populateInfocenter();
                    }

                    // Comments are fetched only when the post reports answers. If comments are
                    // also disabled, the existing comments stay visible, but the input area,
                    // filter and footer are hidden.
                    if (post.getAnswerCount() > 0) {
                        getCommentsFromServer(false);
                        if(post.getCommentDisabled()) {
                            layoutCommentContainer.setVisibility(View.GONE);
                            textviewCommentFilter.setVisibility(View.GONE);
                            layoutFooter.setVisibility(View.GONE);
                        }
                    } else if (post.getCommentDisabled()) {
                        layoutNoFurtherComments.setVisibility(View.VISIBLE);
                        textViewNoMoreComments.setText(getString(R.string.no_further_comment));
                        layoutFooter.setVisibility(View.GONE);
                    } else {
                        textViewCommentsLabel.setVisibility(View.VISIBLE);
                        textviewCommentFilter.setVisibility(View.GONE);
                    }

                    // Voters are requested only for a nonzero vote count. Otherwise both voter
                    // areas are hidden, so no empty row is shown.
                    if (post.getVoteCount() != 0) {
                        getVotesFromServer();
                    } else {
                        layoutViewersThumbnails.setVisibility(View.GONE);
                        votersContainer.setVisibility(View.GONE);
                    }
                    getRecommendedPostsFromServer();
                    ctaHolder.populateData(post);

                    populateData(post);
                    // measure how much of the body text is visible once the layout has settled
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            LinearLayout view = (LinearLayout) scrollView_detail.getChildAt(0);
                            for (int height : summationHeightView) {
                            }
                            // The body counts as fully visible when the scroll view is at least as
                            // tall as the content offset up to the end of the body. In that case
                            // the percentage is fixed at 100 instead of computed.
                            if (scrollView_detail.getHeight() < summationHeightView[1]) {

                                // Reports how much of the body text fits on screen as a
                                // percentage. For example, if the content above and including the
                                // body ends at 1500 px, the scroll view is 1000 px tall and the
                                // body itself is 1000 px, the hidden part is 500 px and the result
                                // is 100 - 50 = 50. The division is done in float and then
                                // truncated to int. A zero heightViews[1] gives an infinite float,
                                // which the int cast clamps.
                                sectionPercentage = 100 - ((int) ((float) ((summationHeightView[1] - scrollView_detail.getHeight()) * 100) / (heightViews[1])));
                                section = ApplicationConstants.sectionType.BODY_TEXT.getType();

                                saveObject(sectionPercentage, section);
                            } else {
                                sectionPercentage = 100;
                                section = ApplicationConstants.sectionType.BODY_TEXT.getType();
                                saveObject(sectionPercentage, section);
                            }
                             summationCommentHeightView = new ArrayList<Integer>();
                            for(int i=0; i< layoutComments.getChildCount();i++) {
                                // Each comment's offset starts from the cumulative height at index
                                // 4, plus the heights of all earlier comment views. For example,
                                // with a base of 2000 and children of 300 and 400 px, the offsets
                                // are 2000, 2300 and 2700. The list is rebuilt from scratch each
                                // time, so its size always matches the current comment child
                                // count.
                                summationCommentHeightView.add(i, summationHeightView[4]);
                                for(int j=0;j< i;j++) {

                                    summationCommentHeightView.set(i, summationCommentHeightView.get(i) + layoutComments.getChildAt(j).getHeight());
                                }

                            }
                        }
                    }, 5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (statusCode == 206) {
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status", "");
                    // An empty or missing server message falls back to the 206 string resource.
                    String message = jsonObject.optString("message", "");
                    if (message.isEmpty()) {
                        message = getString(R.string.status_206_message);
                    }
                    // The action bar title and subtitle are cleared so no post details remain
                    // beside the status.
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("");
                        getSupportActionBar().setSubtitle("");
                    }
                    setStatus(206, status, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler = new Handler();
                // After a 206 response the screen shows only the status message. After 25 seconds
                // it opens the main tabs and finishes this activity. The handler is kept in a
                // field so the posted runnable can be reached later.
                handler.postDelayed(runnable206, 25000L);
            }

            // The progress layout is hidden for every successful callback, whether the status is
            // 200, 206 or anything else. It is not hidden on failure.
            layoutProgress.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            System.out.println(statusCode);
            //Block Analytics
            if (statusCode == 451) {
                // A 451 status is reported to analytics with the infocenter identifier and user
                // name as the label. This reads infocenterDetail, which is set only from an
                // earlier successful post load.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Error-Report")
                        .setAction("Partner Access Blocked")
                        .setLabel(infocenterDetail.getUrlUuid() + " - " + VallaNex.getUserName())
                        .build());
            }
        }
    }

    class VotePostResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            // The vote count is raised to 1 only when it was 0, so the voter section has a nonzero
            // count. Higher counts are left as the server last reported them.
            post.setVoted(true);
            if (post.getVoteCount() == 0)
                post.setVoteCount(1);
            textViewVote.setText(getString(R.string.voted));
            textViewVote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rate_us_dark_new_theme, 0, 0, 0);
            // The same listener handles both votes and inappropriate marks. The flag picks the
            // message and is then cleared, so the next call defaults to a vote.
            if(!isMarkedInapropriate){
                Toast.makeText(getApplicationContext(), getString(R.string.vote_sucess), Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getApplicationContext(), getString(R.string.mark_inaprpriate_sucess), Toast.LENGTH_LONG).show();
            }
            isMarkedInapropriate = false;



        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {

            // A 403 leaves isMarkedInapropriate unchanged. Only other failures clear it.
            if (statusCode == 403) {
                Toast.makeText(getApplicationContext(), getString(R.string.forbidden_vote), Toast.LENGTH_LONG).show();
            } else {
                if(!isMarkedInapropriate){
                    Toast.makeText(getApplicationContext(), getString(R.string.mark_inaprpriate_error), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.mark_inaprpriate_error), Toast.LENGTH_LONG).show();
                }

                isMarkedInapropriate = false;
            }
        }
    }


    class RecomndedPostsDataListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(response);
                    populateRecommendedPosts(jsonArray);
                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {

        }

    }

    class CommentsDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The spinner is hidden and the list is shown whether the body is empty,
                // unparsable or valid. An empty list leaves existing comments in place.
                progressbarComment.setVisibility(View.GONE);
                layoutComments.setVisibility(View.VISIBLE);
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<ArrayList<TComment>>() {}.getType();
                    ArrayList<TComment> comments = gson.fromJson(response, collectionType);
                    if (comments != null && comments.size() > 0) {
                        populateComments(comments);
                    }

                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Log.e("getCommentsFromServer: ", "" + statusCode);
            // On failure the list is shown as it was, so the spinner does not stay visible.
            progressbarComment.setVisibility(View.GONE);
            layoutComments.setVisibility(View.VISIBLE);
        }
    }

    public class ConsentUserResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            String response = new String(responseBody);


            // Only a 200 with a non-empty body is acted on. Other success codes are ignored.
            if (statusCode == 200) {
                try {
                    if (!response.isEmpty()) {
                        Gson gson = new Gson();
                        Type collectionType = new TypeToken<InfoCenterStatusModel>() {
                        }.getType();
                        InfoCenterStatusModel infoCenterStatusModel = gson.fromJson(response, collectionType);

                        // checking consent status
                        if (ApplicationConstants.InfocenterAccessStatus.ACCEPTED.getStatus().equals(infoCenterStatusModel.getStatus()) || ApplicationConstants.InfocenterAccessStatus.NOT_APPLICABLE.getStatus().equals(infoCenterStatusModel.getStatus())) {


                            if (post != null && post.getInfocenter() != null && post.getInfocenter().getUrlUuid() != null && post.getInfocenter().getUrlUuid().equalsIgnoreCase("078IL")) {
                                Utility.ROCHE_INFO_ACCESS = "true";

                            } else {
                                Utility.ROCHE_INFO_ACCESS = "false";
                            }
                            getPostFromServer();
                        } else if (ApplicationConstants.InfocenterAccessStatus.DECLINED.getStatus().equals(infoCenterStatusModel.getStatus())) {

                            Toast.makeText(PostDetailActivity.this, getResources().getString(R.string.not_authorised_content), Toast.LENGTH_SHORT).show();
                            Utility.ROCHE_INFO_ACCESS = "false";
                            PostDetailActivity.this.finish();


                        } else {
                            showTnCDialog(getIntent().getStringExtra("uuid"), infoCenterStatusModel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {

            // Failure bodies are only logged, and no message is shown to the user.
            if (responseBody != null) {
                String response = new String(responseBody);
                Log.e("UserResponse", response);
            }

        }

    }

    // returns to the main tabs after a partial-content (206) response
    public Runnable runnable206 = new Runnable() {
        @Override
        public void run() {
            // The main tabs are opened from the application context before this screen finishes.
            startActivity(new Intent(getApplication(), MainTabActivity.class));
            finish();
        }
    };


    class VotersResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(response);
                    // Thumbnails are drawn only for a non-empty array.
                    if (jsonArray.length() > 0) {
                        showViewersThumbnails(jsonArray);
                    }

                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Log.e("getVotesFromServer: ", "" + statusCode);
        }
    }
}
