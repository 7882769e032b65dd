/*
 * Shows a user's profile inside a fragment. It fetches the profile for a uuid, maps the JSON with
 * Gson to TPersonalUserProfile, and fills a column of cards: header, specialities, experience,
 * education, registrations, awards, memberships, locations, contact, account, verification
 * documents and timeline. Control runs from onCreateView to getUserProfileFromServer;
 * UserProfileResponseListener then stores the result in detailUser, calls populateData, and starts
 * a chain that fetches contribution activity, then engagement activity, then calls loadTimeLine.
 * Edit icons open edit screens for a result, and onActivityResult patches specialities, uploads a
 * picture, copies back edited locations, or reloads the profile. detailUser, inflater and the two
 * timeline lists are shared state read by later steps, so populateData must run before
 * loadTimeLine.
 */
package com.vallanex.userprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommonWebActivity;
import com.vallanex.nativeui.PostsFilterActivity;
import com.vallanex.nativeui.PostsListActivity;
import com.vallanex.nativeui.SpecialityActivity;
import com.vallanex.nativeui.UserListActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newpost.TASelectionActivity;
import com.vallanex.push.GCMNotificationJobIntentService;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.TBase;
import dtos.post.TPostDetail;
import dtos.user.TEducation;
import dtos.user.TEmployment;
import dtos.user.TLocation;
import dtos.user.TPersonalUserProfile;
import dtos.user.TUserMedicalCouncil;
import dtos.user.UserVerificationDocuments;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment implements View.OnClickListener{
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. On
     * RESULT_OK, any code other than the speciality code and the shared value 9 just reloads the
     * whole profile.
     */
    public static final int REQUEST_SELECT_TA_ACTIVITY = 1;
    public static final int REQUEST_ADD_BASIC_INFO = 0;
    public static final int REQUEST_ADD_CONTACT = 5;
    public static final int REQUEST_ADD_EXPERIENCE = 2;
    public static final int REQUEST_ADD_EDUCATION = 3;
    public static final int REQUEST_ADD_MEDICAL_COUNCIL = 4;
    public static final int REQUEST_ADD_AWARDS = 6;
    public static final int REQUEST_ADD_MEMBERSHIPS = 7;
    public static final int REQUEST_CHANGE_PASSWORD = 8;
    public static final int REQUEST_ADD_LOCATION = 9;
    /**
     * Has the same value as REQUEST_ADD_LOCATION, so both reach one branch of onActivityResult. A
     * result carrying a "data" extra is treated as a picture file path and uploaded; one without
     * it reloads the profile.
     */
    public static final int REQUEST_CHANGE_PROFILE_PIC = 9;

    /**
     * Profile to show. The empty default makes onCreateView fall back to the signed-in user's
     * uuid, and the value is substituted for :uuid in the profile, viewers and timeline endpoint
     * paths.
     */
    private String uuid = "";
    /**
     * Last profile parsed from the server. It stays null until the first successful load, which is
     * why most click handlers and populateData check it before use.
     */
    private TPersonalUserProfile detailUser=null;

    /**
     * Set in populateData and reused later by loadTimeLine, so the timeline can only be inflated
     * after a profile has been populated.
     */
    private LayoutInflater inflater=null;

    private SwipeRefreshLayout swipeView;
    private View parentLayout;
    private ProgressBar progressBar =null;
    private ProgressBar progressBarHorizontal;
    private TextView textViewProgress;


    private LinearLayout layoutProfileHeader;
    private LinearLayout layoutExtraMessage;
    private TextView textViewGotIt;
    private FrameLayout layoutAccountCard,layoutDoctorsViewedCard;
    private FrameLayout layoutEducationCard;
    private FrameLayout layoutExperienceCard;
    private FrameLayout layoutLocationCard;
    private FrameLayout layoutMembershipCard;
    private FrameLayout layoutMedicalCouncilCard;
    private FrameLayout layoutContactCard;
    private FrameLayout layoutAwardsCard;
    private FrameLayout layoutTaCard;
    private FrameLayout layoutPostsCard;

    private LinearLayout layoutTaList;
    private LinearLayout layoutExperience;
    private LinearLayout layoutEducation;
    private LinearLayout layoutLocation;
    private LinearLayout layoutMedicalCouncil;
    private LinearLayout layoutPersonalDetails;
    private LinearLayout layoutAccountDetails;
    private LinearLayout layoutDoctorsViewed;

    private ImageView imageViewEditTA;
    private ImageView imageViewAddExperience;
    private ImageView imageViewAddEducation;
    private ImageView imageViewAddLocation;
    private ImageView imageViewEditAwards;
    private ImageView imageViewEditContact;
    private ImageView imageViewEditMembership;
    private ImageView imageViewAddMedicalCouncil;

    private ExpandableTextView textViewMembership;
    private TextView textViewAwards;
    private TextView textViewShowMore;

    private BasicInfoHolder profileHolder;
    private TextView textViewSeeAllPosts;

    /**
     * Percentage the completion bar last animated to; the next animation starts from here rather
     * than from zero.
     */
    public int progress=0;
    /**
     * Non-null while an animation is running, which makes onProfileLoadFragment skip starting a
     * second one until onPostExecute clears it.
     */
    ShowCustomProgressBarAsyncTask showCustomProgressBarAsyncTask;

    /**
     * Static, so every instance of this fragment shares these counters. populateData resets both
     * to zero, then sets them to the number of employments and educations it lists.
     */
    public static int edu_count=0,exp_count=0;
    public ScrollView scrollView;
    PersonalDetailHolder personalDEtailHolder;
    AccountDetailHolder accountDetailHolder;
    private CardView layoutProgressCard,layoutProgressCompleteCard;
    private CardView layoutProfessionalDocumentsCard;
    private LinearLayout layoutProfileTimeline;
    private CardView layoutProfileTimelineCard;
    private CardView layoutViewersCard;
    LinearLayout layoutPostsView, layoutProfileView;
    private TextView textViewPostsViewCount;
    private TextView textViewProfileViewsCount;
    View viewSeperatorViewers;

    /**
     * Filled by the two timeline responses and read together by loadTimeLine. An empty, null or
     * unparsable response leaves the previous contents in place.
     */
    ArrayList<TPostDetail> activityPostList = new ArrayList<TPostDetail>();
    ArrayList<TPostDetail> engagmentList = new ArrayList<TPostDetail>();
    View btnUploadDocument;
    LinearLayout llUploadDocumentsContainer;

    /**
     * Sets uuid directly on the field rather than through fragment arguments, which is why
     * onSaveInstanceState stores it so a recreated fragment can read it back.
     */
    public static UserProfileFragment newInstance(String uuid){
        UserProfileFragment userProfileFragment = new UserProfileFragment();
        userProfileFragment.uuid = uuid;
        return userProfileFragment;
    }

    /**
     * Resolves the profile uuid in priority order: saved state first, then the host activity's
     * "uuid" intent extra, then the value set by newInstance, and finally the signed-in user.
     * initView must run before setUpSwipeRefresh and the fetch, because both use the views it
     * looks up.
     */
    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            parentLayout=inflater.inflate(R.layout.fragment_user_profile, container, false);
            initView();
            setUpSwipeRefresh();
            // The push-click acknowledgement lives in the branch taken only when there is no saved
            // state, so recreating the fragment after rotation does not acknowledge the same push
            // again. It is sent only when the intent carries a "push_id" other than -1.
            if(savedInstanceState != null){
                this.uuid =savedInstanceState.getString("uuid");
            } else if(getActivity().getIntent().getStringExtra("uuid")!=null){
                this.uuid = getActivity().getIntent().getStringExtra("uuid");
                if(getActivity().getIntent().getIntExtra("push_id",-1)!=-1){
                    final int PushId = getActivity().getIntent().getIntExtra("push_id",-1);
                    String requestUrl = getActivity().getIntent().getStringExtra("push_url");
                    GCMNotificationJobIntentService.sendPushClickAcknowledgement(getActivity(),PushId,requestUrl);
                }
            }
        // Falls back to the local user only when neither state nor intent supplied a uuid. Any
        // exception here is swallowed and leaves uuid empty, so the request then goes out with an
        // empty segment.
        try{
            if(this.uuid.equals("")){
                this.uuid = VallaNex.getLocalUser().getUuid();
            }
        }catch(Exception e){}
        // The shimmer placeholder stays up until UserProfileResponseListener stops it, on success
        // or on failure.
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_profile_shimmer,parentLayout);
        getUserProfileFromServer();
        // Kept hidden until loadTimeLine finds at least one activity or engagement post to show.
        layoutProfileTimelineCard.setVisibility(View.GONE);
        return parentLayout;

    }

    /**
     * Keeps the uuid across recreation, since newInstance does not put it into the fragment
     * arguments and a recreated instance would otherwise start with an empty uuid.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("uuid",this.uuid);
    }

   /**
    * Looks up every view once into fields. addListeners is called last because its handlers
    * reference the fields found above.
    */
   public void initView(){
       
       scrollView = parentLayout.findViewById(R.id.scroll_view);
       // View.setNestedScrollingEnabled exists only from API 21, so older devices skip the call.
       if(Build.VERSION.SDK_INT >= 21){
           scrollView.setNestedScrollingEnabled(true);
       }

       layoutProfileHeader=(LinearLayout) parentLayout.findViewById(R.id.layout_profile);
       layoutExtraMessage=(LinearLayout) parentLayout.findViewById(R.id.layout_extra_message);
       textViewGotIt=(TextView) parentLayout.findViewById(R.id.textView_got_it);

       progressBar=(ProgressBar) parentLayout.findViewById(R.id.progressBar);
       progressBarHorizontal=(ProgressBar) parentLayout.findViewById(R.id.progressBar1);

       layoutProgressCard=(CardView) parentLayout.findViewById(R.id.layout_progress_card);
       layoutProgressCompleteCard=(CardView) parentLayout.findViewById(R.id.layout_profile_complete);
       layoutViewersCard = (CardView) parentLayout.findViewById(R.id.layout_profile_viewerd_card);
       layoutProfileView = (LinearLayout) parentLayout.findViewById(R.id.layout_profile_view);
       layoutPostsView = (LinearLayout) parentLayout.findViewById(R.id.layout_Posts_view);
       textViewProgress=(TextView) parentLayout.findViewById(R.id.textView_progress);
       textViewProfileViewsCount = (TextView) parentLayout.findViewById(R.id.textView_profile_views_count);
       textViewPostsViewCount = (TextView) parentLayout.findViewById(R.id.textView_posts_view_count);
       viewSeperatorViewers = parentLayout.findViewById(R.id.view_seperator_viewers);
       layoutProfileTimeline=(LinearLayout) parentLayout.findViewById(R.id.layout_profile_timeline);
       layoutProfileTimelineCard=(CardView) parentLayout.findViewById(R.id.layout_profile_timeline_card);

       layoutPostsCard=(FrameLayout) parentLayout.findViewById(R.id.layout_posts_card);
       textViewSeeAllPosts=(TextView) parentLayout.findViewById(R.id.textView_see_all_posts);
       textViewSeeAllPosts.setVisibility(View.GONE);


       layoutTaCard=(FrameLayout) parentLayout.findViewById(R.id.layout_ta_card);
       layoutTaList=(LinearLayout)parentLayout.findViewById(R.id.layout_ta_list);
       imageViewEditTA=(ImageView)parentLayout.findViewById(R.id.imageView_edit_ta);


       layoutExperienceCard=(FrameLayout) parentLayout.findViewById(R.id.layout_experience_card);
       layoutExperience=(LinearLayout) parentLayout.findViewById(R.id.layout_experience);
       imageViewAddExperience=(ImageView) parentLayout.findViewById(R.id.imageView_add_experience);

       layoutEducationCard=(FrameLayout) parentLayout.findViewById(R.id.layout_education_card);
       layoutEducation=(LinearLayout) parentLayout.findViewById(R.id.layout_education);
       imageViewAddEducation=(ImageView) parentLayout.findViewById(R.id.imageView_add_education);


       layoutMedicalCouncilCard=(FrameLayout) parentLayout.findViewById(R.id.layout_medical_council_card);
       layoutMedicalCouncil=(LinearLayout) parentLayout.findViewById(R.id.layout_medical_council);
       imageViewAddMedicalCouncil=(ImageView) parentLayout.findViewById(R.id.imageView_add_medical_council);

       layoutAwardsCard=(FrameLayout) parentLayout.findViewById(R.id.layout_awards_card);
       textViewAwards=(TextView) parentLayout.findViewById(R.id.textView_awards1);
       textViewShowMore=(TextView) parentLayout.findViewById(R.id.textView_show_more);
       imageViewEditAwards=(ImageView) parentLayout.findViewById(R.id.imageView_edit_awards);

       layoutMembershipCard=(FrameLayout) parentLayout.findViewById(R.id.layout_membership_card);
       textViewMembership=(ExpandableTextView) parentLayout.findViewById(R.id.textView_membership);
       imageViewEditMembership=(ImageView) parentLayout.findViewById(R.id.imageView_edit_membership);

       layoutLocation=(LinearLayout) parentLayout.findViewById(R.id.layout_locations);
       imageViewAddLocation=(ImageView) parentLayout.findViewById(R.id.imageView_add_location);
       layoutLocationCard=(FrameLayout) parentLayout.findViewById(R.id.layout_location_card);

       imageViewEditContact=(ImageView) parentLayout.findViewById(R.id.imageView_edit_contact);
       layoutContactCard=(FrameLayout) parentLayout.findViewById(R.id.layout_contact_card);
       layoutPersonalDetails=(LinearLayout) parentLayout.findViewById(R.id.layout_personal_details);
       layoutAccountDetails=(LinearLayout) parentLayout.findViewById(R.id.layout_account_details);
       layoutAccountCard=(FrameLayout) parentLayout.findViewById(R.id.layout_account_card);
       layoutDoctorsViewedCard=(FrameLayout) parentLayout.findViewById(R.id.layout_doctors_viewed_card);
       layoutDoctorsViewedCard.setVisibility(View.GONE);
       layoutDoctorsViewed=(LinearLayout) parentLayout.findViewById(R.id.layout_doctors_viewed);

       btnUploadDocument=parentLayout.findViewById(R.id.layout_add_documents);
       // The upload-documents view is routed through this fragment's onClick rather than a lambda
       // like the other handlers.
       btnUploadDocument.setOnClickListener(this);
       llUploadDocumentsContainer = (LinearLayout) parentLayout.findViewById(R.id.ll_upload_documents_container);
       layoutProfessionalDocumentsCard=(CardView) parentLayout.findViewById(R.id.layout_professional_documents_card);

       addListeners();

    }

     /**
      * Attaches the click handlers. Most of them do nothing until detailUser has loaded, and the
      * edit actions use startActivityForResult so that onActivityResult can refresh the screen
      * afterwards.
      */
     public void addListeners(){
         // Dismissing the completion message stores "isExtraMessage" as true, which populateData
         // and the progress task read to keep the message and completion card hidden on later
         // loads. The timeline card's top margin is set to 8 pixels to close the gap left by the
         // hidden card.
         textViewGotIt.setOnClickListener((View view) ->{
                layoutProgressCompleteCard.setVisibility(View.GONE);
                layoutExtraMessage.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layoutProfileTimelineCard.getLayoutParams();
                params.setMargins(0,8,0,0);
                layoutProfileTimelineCard.setLayoutParams(params);
                layoutProgressCompleteCard.requestLayout();
                SharedPrefManager.getInstance(getActivity()).StoreBooleanPreference("isExtraMessage",true);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-User-Data")
                        .setAction("Profile Progress Completed got it clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());

             });

         // Opens the viewers list only when the count is positive. The list path uses this
         // fragment's uuid, the title puts the count before the string (for example 12 and a
         // space), and maxLimit 100 is passed to the list screen.
         layoutProfileView.setOnClickListener((View view)->{
                if(detailUser != null && detailUser.getProfileViewersCount() > 0 ) {
                    Intent intent = new Intent(view.getContext(), UserListActivity.class);
                    String url = "https://www.medportal.example/api/v2/users/:uuid/viewers";
                    url = url.replace(":uuid",uuid);
                    intent.putExtra("url",url);
                    intent.putExtra("title", detailUser.getProfileViewersCount() + " " +  view.getContext().getString(R.string.viewers_list_title));
                    intent.putExtra("maxLimit",100);
                    view.getContext().startActivity(intent);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Profile Viewers Widget clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
                }
         });

         // Opens the user's own post list when the post-view count is positive, titling the screen
         // with the author's name through a format string.
         layoutPostsView.setOnClickListener((View view)->{
             if(detailUser.getPostsViewersCount() > 0){
                 Intent intent = new Intent(view.getContext(),PostsListActivity.class);
                 String url = "https://www.medportal.example/api/v2/users/:uuid/posts";
                 url = url.replace(":uuid",detailUser.getUuid());
                 intent.putExtra("url",url);
                 intent.putExtra("title",String.format(view.getContext().getString(R.string.posts_screen_title),detailUser.getAuthorName()));
                 view.getContext().startActivity(intent);
                 VallaNex.tracker().send(new HitBuilders.EventBuilder()
                         .setCategory("Android-Navigation")
                         .setAction("Profile Posts Widget Clicked")
                         .setLabel(VallaNex.getUserName())
                         .build());
             }
         });

         // Opens the same post list as the posts widget, but without any view-count condition.
         textViewSeeAllPosts.setOnClickListener((View view)->{
             if(detailUser==null){
                 return;
             }
             Intent intent = new Intent(view.getContext(), PostsListActivity.class);
             String url = "https://www.medportal.example/api/v2/users/:uuid/posts";
             url = url.replace(":uuid", detailUser.getUuid());
             intent.putExtra("url", url);
             intent.putExtra("title", String.format(view.getContext().getString(R.string.posts_screen_title), detailUser.getAuthorName()));
             view.getContext().startActivity(intent);
         });
         // Pre-selects the current interests by passing them as a JSON array string. The chosen
         // list returns as "selected_ta" under REQUEST_SELECT_TA_ACTIVITY and is sent to the
         // server from onActivityResult.
         imageViewEditTA.setOnClickListener((View view) -> {
             Intent intent = new Intent(getActivity(), TASelectionActivity.class);
             if (detailUser != null) {
                 String InterestArrayString = new Gson().toJson(detailUser.getInterests());
                 if (InterestArrayString != null && !InterestArrayString.isEmpty()) {
                     intent.putExtra("selected_ta", InterestArrayString);
                 }
             }
             startActivityForResult(intent, REQUEST_SELECT_TA_ACTIVITY);
             VallaNex.tracker().send(new HitBuilders.EventBuilder()
                     .setCategory("Android-Navigation")
                     .setAction("Profile speciality edit clicked")
                     .setLabel(VallaNex.getUserName())
                     .build());

         });
         // The experience, education and council screens get only the user uuid. On RESULT_OK,
         // onActivityResult reloads the whole profile rather than merging in the single change.
         imageViewAddExperience.setOnClickListener((View view)-> {
                 if(detailUser!=null){
                     Intent intent= new Intent(view.getContext(),AddExperienceActivity.class);
                     intent.putExtra("userUUID",detailUser.getUuid());
                     startActivityForResult(intent,REQUEST_ADD_EXPERIENCE);
                     VallaNex.tracker().send(new HitBuilders.EventBuilder()
                             .setCategory("Android-Navigation")
                             .setAction("Profile add experienc clicked")
                             .setLabel(VallaNex.getUserName())
                             .build());

                 }

         });
         imageViewAddEducation.setOnClickListener((View view)-> {
             if(detailUser!=null){
                 Intent intent= new Intent(view.getContext(),AddEducationActivity.class);
                 intent.putExtra("userUUID",detailUser.getUuid());
                 startActivityForResult(intent,REQUEST_ADD_EXPERIENCE);
                     VallaNex.tracker().send(new HitBuilders.EventBuilder()
                             .setCategory("Android-Navigation")
                             .setAction("Profile add Education clicked")
                             .setLabel(VallaNex.getUserName())
                             .build());
             }

         });

         imageViewAddMedicalCouncil.setOnClickListener((View view)-> {
             if(detailUser!=null){
                 Intent intent= new Intent(view.getContext(),AddMedicalCouncilActivity.class);
                 intent.putExtra("userUUID",detailUser.getUuid());
                 startActivityForResult(intent,REQUEST_ADD_MEDICAL_COUNCIL);
                 VallaNex.tracker().send(new HitBuilders.EventBuilder()
                         .setCategory("Android-Navigation")
                         .setAction("Profile add Medical council clicked")
                         .setLabel(VallaNex.getUserName())
                         .build());
             }

         });
         // Awards and memberships share one edit screen, told apart by the title and by
         // contentParamName, "awards" or "memberships". The current text goes along as the
         // content, and the section uuid is sent only when populateData has tagged the text view
         // with one.
         imageViewEditAwards.setOnClickListener((View view)-> {
             if(detailUser!=null){
                 Intent intent= new Intent(getActivity(),AddAwardsMembershipActivity.class);
                 intent.putExtra("user",detailUser);
                 intent.putExtra("content", textViewAwards.getText().toString());
                 if (textViewAwards.getTag() != null) { intent.putExtra("uuid", textViewAwards.getTag().toString()); }
                 intent.putExtra("title",getString(R.string.awards_recognition));
                 intent.putExtra("contentParamName","awards");
                 startActivityForResult(intent,REQUEST_ADD_AWARDS);
                 VallaNex.tracker().send(new HitBuilders.EventBuilder()
                         .setCategory("Android-Navigation")
                         .setAction("Profile award & recognitions edit clicked")
                         .setLabel(VallaNex.getUserName())
                         .build());
             }

         });
         // Toggles by comparing the current label with the show_more string. Expanded means
         // unlimited lines and no ellipsis; collapsed means three lines ending in an ellipsis.
         textViewShowMore.setOnClickListener((View view)-> {
             if(textViewShowMore.getText().toString().equals(textViewShowMore.getContext().getString(R.string.show_more))){
                 textViewShowMore.setText(textViewShowMore.getContext().getString(R.string.show_less));
                 textViewAwards.setMaxLines(Integer.MAX_VALUE);
                 textViewAwards.setEllipsize(null);
             }else{
                 textViewShowMore.setText(textViewShowMore.getContext().getString(R.string.show_more));
                 textViewAwards.setMaxLines(3);
                 textViewAwards.setEllipsize(TextUtils.TruncateAt.END);
             }
             textViewShowMore.invalidate();

         });
         imageViewEditMembership.setOnClickListener((View view)-> {

             if(detailUser!=null){
                 Intent intent= new Intent(getActivity(),AddAwardsMembershipActivity.class);
                 intent.putExtra("user",detailUser);
                 intent.putExtra("content", String.valueOf(textViewMembership.getText()));
                 if (textViewMembership.getTag() != null) { intent.putExtra("uuid", textViewMembership.getTag().toString()); }
                 intent.putExtra("title",getString(R.string.membership));
                 intent.putExtra("contentParamName","memberships");
                 startActivityForResult(intent,REQUEST_ADD_MEMBERSHIPS);
                 VallaNex.tracker().send(new HitBuilders.EventBuilder()
                         .setCategory("Android-Navigation")
                         .setAction("Profile membership edit clicked")
                         .setLabel(VallaNex.getUserName())
                         .build());
             }

         });

         // Returns under REQUEST_ADD_LOCATION, which shares its branch in onActivityResult with
         // the picture upload.
         imageViewAddLocation.setOnClickListener((View view)->{
             if(detailUser!=null){
                 Intent intent= new Intent(getActivity(),AddLocationActivity.class);
                 intent.putExtra("userUUID", detailUser.getUuid());
                 startActivityForResult(intent, REQUEST_ADD_LOCATION);
             }

         });





     }

    /**
     * Registered in initView only on the upload-documents view. That case opens the verification
     * upload screen without expecting a result.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imageView_add_location:
                break;
            case R.id.layout_add_documents: {
                Intent intent = new Intent(getActivity(), UserVerficationDocumentUpload.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * A pull restarts the shimmer and refetches. Swiping stays disabled until either response
     * callback re-enables it, so a second pull cannot start an overlapping load.
     */
    public void setUpSwipeRefresh(){
        swipeView=(SwipeRefreshLayout) parentLayout.findViewById(R.id.swipeRefreshLayout_user_list);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(()-> {
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_profile_shimmer,parentLayout);
            getUserProfileFromServer();
            swipeView.setRefreshing(true);
            swipeView.setEnabled(false);
        });
    }
    /**
     * Fetches the profile for the current uuid, and UserProfileResponseListener handles the reply.
     * If the shared network object is null, no request is made and the progress bar stays visible.
     */
    public void getUserProfileFromServer(){
        try {
            progressBar.setVisibility(View.VISIBLE);
            String baseURL="https://www.medportal.example/api/v2/users/:uuid";
            baseURL=baseURL.replace(":uuid",uuid);
            Networking network = VallaNex.getNetworkObj();
            if (network != null) {
                network.getData(baseURL, null, new UserProfileResponseListener());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Stores the start value and starts the bar animation when the bar exists and no animation is
     * running. A call made during a running animation is dropped; the running task re-reads
     * detailUser at each step and so still heads for the latest percentage.
     */
    public void onProfileLoadFragment(int progress){
        this.progress=progress;
        if(this.progressBarHorizontal!=null){
            if(showCustomProgressBarAsyncTask==null){
                showCustomProgressBarAsyncTask = new ShowCustomProgressBarAsyncTask();
                showCustomProgressBarAsyncTask.execute();
            }
        }

    }

    /**
     * Rebuilds every card from detailUser. List sections clear their container first, so repeated
     * loads replace rows rather than append them. Most sections with no data show a "not
     * specified" row for an editable profile and hide the whole card otherwise.
     */
    private void populateData(){
        edu_count=0;
        exp_count=0;
        if(detailUser == null){
            return;
        }
        boolean canEditProfile = detailUser.canEditProfile();
        // The action bar title is set only when the host is UserProfileActivity; a
        // NullPointerException from a missing action bar is caught and logged.
        if(getActivity() instanceof UserProfileActivity){
            try {
                UserProfileActivity activity = (UserProfileActivity) getActivity();
                if(activity != null)
                    ((UserProfileActivity) getActivity()).getSupportActionBar().setTitle(detailUser.getAuthorName());
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        // A new header holder is built on each load. onActivityResult and SendPicture later use
        // this field to show and hide the picture-upload spinner.
        profileHolder =new BasicInfoHolder(layoutProfileHeader,detailUser.canEditProfile(),this);
        profileHolder.populateData(detailUser);

        // Kept in the field so loadTimeLine can inflate with it after the timeline requests
        // return.
        inflater = (LayoutInflater) getActivity().getSystemService(Context. LAYOUT_INFLATER_SERVICE ) ;
        layoutProgressCard.setVisibility(canEditProfile ? View.VISIBLE : View.GONE);
        layoutViewersCard.setVisibility(View.GONE);
            // A complete, editable profile swaps the progress card for the completion card, unless
            // the user dismissed the message earlier. For example, percentage 100 with
            // "isExtraMessage" true hides the message, the completion card and the progress card.
            // The margin change matches the one made by the got-it handler.
            if(this.detailUser.getProfilePercentage()==100 && canEditProfile){
                if(SharedPrefManager.getInstance(getActivity()).getBooleanValue("isExtraMessage")){
                layoutExtraMessage.setVisibility(View.GONE);
                layoutProgressCompleteCard.setVisibility(View.GONE);
                LinearLayout.LayoutParams timelineCardParams = (LinearLayout.LayoutParams)layoutProfileTimelineCard.getLayoutParams();
                timelineCardParams.setMargins(0,8,0,0);
                layoutProfileTimelineCard.setLayoutParams(timelineCardParams);
            }else{
                layoutProgressCompleteCard.setVisibility(View.VISIBLE);
                }
                layoutProgressCard.setVisibility(View.GONE);
            }

        // Fills whichever viewer counts are positive and hides the half, and the separator, whose
        // count is zero. For example, 0 profile views and 5 post views hides the profile half and
        // sets the post count to "5". Both counts zero take the else branch.
        if(detailUser.getProfileViewersCount() != 0 || detailUser.getPostsViewersCount() != 0){

            if(detailUser.getProfileViewersCount() == 0  && detailUser.getPostsViewersCount() > 0){
                layoutProfileView.setVisibility(View.GONE);
                textViewPostsViewCount.setText(String.valueOf(detailUser.getPostsViewersCount()));
                viewSeperatorViewers.setVisibility(View.GONE);
            }else if(detailUser.getProfileViewersCount() > 0  && detailUser.getPostsViewersCount() ==0){
                layoutPostsView.setVisibility(View.GONE);
                textViewProfileViewsCount.setText(String.valueOf(detailUser.getProfileViewersCount()));
                viewSeperatorViewers.setVisibility(View.GONE);
            }else if(detailUser.getProfileViewersCount() > 0  && detailUser.getPostsViewersCount() > 0){
                textViewProfileViewsCount.setText(String.valueOf(detailUser.getProfileViewersCount()));
                textViewPostsViewCount.setText(String.valueOf(detailUser.getPostsViewersCount()));
            }
        }else{
            layoutViewersCard.setVisibility(View.GONE);
        }

        // Verification documents are listed only on the signed-in user's own profile; for anyone
        // else the documents card is hidden. Each list entry is itself a JSON string that Gson
        // maps to UserVerificationDocuments, and the container is cleared first so reloads do not
        // duplicate rows.
        if(VallaNex.getLocalUser().getUuid().equals(detailUser.getUuid())) {
            if (detailUser.getUserVerificationDocuments() != null) {
                Gson gson = new Gson();
                llUploadDocumentsContainer.removeAllViews();
                for (int i = 0; i < detailUser.getUserVerificationDocuments().size(); i++) {
                    UserVerificationDocuments userVerificationDocument = gson.fromJson(detailUser.getUserVerificationDocuments().get(i), UserVerificationDocuments.class);
                    View view = inflater.inflate(R.layout.item_upload_document_for_user, null, false);
                    TextView tvDoceName = view.findViewById(R.id.tvDocumentName);
                    tvDoceName.setText(getActivity().getResources().getString(R.string.documents));
                    TextView tvDocumentLink = view.findViewById(R.id.tvDocumentLink);
                    tvDocumentLink.setText(userVerificationDocument.getFileName());
                    // Tapping the file name opens the document's URL in CommonWebActivity and logs
                    // an analytics event.
                    tvDocumentLink.setOnClickListener((View v) -> {
                        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                        intent.putExtra("url", userVerificationDocument.getVerificationDocumentUrl());
                        startActivity(intent);
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Navigation")
                                .setAction("Profile professional verification doc clicked")
                                .setLabel(VallaNex.getUserName())
                                .build());
                    });
                    llUploadDocumentsContainer.addView(view);

                }
            }

        }else{
            layoutProfessionalDocumentsCard.setVisibility(View.GONE);
        }
        // Labels the profile with its level from getProfileStatus; for example, 65 percent gives
        // the advanced string.
        getActivity().runOnUiThread(() -> {
            String profileProgress = "";
            profileProgress = textViewProgress.getContext().getString(R.string.Your_profile_progress)+" "+ getProfileStatus(this.detailUser.getProfilePercentage());
            textViewProgress.setText(profileProgress);
        });


        // Passes the stored start value, so the bar animates from the last shown percentage toward
        // the new one.
        this.onProfileLoadFragment(progress);
        layoutPostsCard.setVisibility(View.GONE);

        // Edit icons use INVISIBLE rather than GONE, so they keep their space in the card header
        // when editing is not allowed.
        imageViewEditTA.setVisibility(canEditProfile ? View.VISIBLE : View.INVISIBLE);
        // Shows at most two specialities plus a "more" chip; populateTA builds the labels.
        if(detailUser.getInterests()!=null && detailUser.getInterests().size()>0){
            populateTA(false);
        }else{
            layoutTaList.removeAllViews();
            if(!canEditProfile){
                layoutTaCard.setVisibility(View.GONE);
            }
            else{
                addNotSpecifiedText(layoutTaList,getString(R.string.not_specified));
            }
        }
        imageViewAddExperience.setVisibility(canEditProfile ? View.VISIBLE : View.INVISIBLE);
        ExperienceHolder holder;
        layoutExperience.removeAllViews();
        // Adds one row per employment and hides the divider on the row where the counter equals
        // the list size, which is the last row. An entry that throws is logged and skipped.
        if(detailUser.getEmployments()!=null && detailUser.getEmployments().size()>0){
            exp_count =detailUser.getEmployments().size();
            int counter=0;
            for(TEmployment exp:detailUser.getEmployments()){
                try {
                    View view = inflater.inflate(R.layout.user_profile_experience, null);
                    holder = new ExperienceHolder(view, detailUser.canEditProfile(), this);
                    holder.populateData(exp, detailUser.getUuid());
                    layoutExperience.addView(view);
                    counter++;
                    if(counter==detailUser.getEmployments().size()){
                        holder.setDividerVisiblity(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else{
            if(!canEditProfile){
                layoutExperienceCard.setVisibility(View.GONE);
            }else{
                addNotSpecifiedText(layoutExperience,getString(R.string.not_specified));
            }
            exp_count =0;
        }

        imageViewAddEducation.setVisibility(canEditProfile ? View.VISIBLE : View.INVISIBLE);
        EducationHolder eduHolder;
        layoutEducation.removeAllViews();
        // Education follows the same pattern as experience: one row per entry, no divider after
        // the last row, and edu_count set to the list size.
        if(detailUser.getEducations()!=null && detailUser.getEducations().size()>0){
            edu_count =detailUser.getEducations().size();
            int counter=0;
            for(TEducation edu:detailUser.getEducations()){
                try {
                    View view = inflater.inflate(R.layout.user_profile_education, null);
                    eduHolder = new EducationHolder(view, detailUser.canEditProfile(), this);
                    eduHolder.populateData(edu, detailUser.getUuid());
                    layoutEducation.addView(view);
                    counter++;
                    if(counter==detailUser.getEducations().size()){
                        eduHolder.setDividerVisiblity(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else{
            if(!canEditProfile){
                layoutEducationCard.setVisibility(View.GONE);
            }else{
                addNotSpecifiedText(layoutEducation,getString(R.string.not_specified));
            }
            this.edu_count =0;
        }

        imageViewAddMedicalCouncil.setVisibility(canEditProfile ? View.VISIBLE : View.INVISIBLE);
        // Registrations are shown only when editing is allowed; otherwise the whole council card
        // is hidden, even if registrations exist.
        if(canEditProfile){
            MedicalCouncilHolder councilHolder;
            layoutMedicalCouncil.removeAllViews();
            if(detailUser.getRegistrations()!=null && detailUser.getRegistrations().size()>0){
                int counter=0;
                for(TUserMedicalCouncil medi:detailUser.getRegistrations()){
                    try {
                        View view = inflater.inflate(R.layout.user_profile_medical_council, null);
                        // Populate data
                        councilHolder = new MedicalCouncilHolder(view, detailUser.canEditProfile(), this);
                        councilHolder.populateData(medi, detailUser.getUuid());
                        layoutMedicalCouncil.addView(view);
                        counter++;
                        if(counter==detailUser.getRegistrations().size()){
                            councilHolder.setDividerVisiblity(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else{
                addNotSpecifiedText(layoutMedicalCouncil,getString(R.string.not_specified));
            }
        } else {
            layoutMedicalCouncilCard.setVisibility(View.GONE);
        }

        imageViewEditAwards.setVisibility(canEditProfile ? View.VISIBLE : View.INVISIBLE);
        // Plain newlines become <br /> before Html.fromHtml, because HTML parsing would otherwise
        // fold them into spaces. The awards text is set as a plain String, so any styling from the
        // HTML is dropped. The uuid tag is what the edit handler later sends as "uuid".
        if(detailUser.getAwards()!=null && detailUser.getAwards().getSummary()!=null && !detailUser.getAwards().getSummary().isEmpty()){
            String  mStringValWithNewLine=detailUser.getAwards().getSummary().replace("\n", "<br />");
            CharSequence htmlDesc = Html.fromHtml(mStringValWithNewLine);
            htmlDesc=Utility.trimTrailingWhitespace(htmlDesc);
            textViewAwards.setText(htmlDesc.toString());
            textViewAwards.setPadding(10,0,0,0);
            if(!detailUser.getAwards().getUuid().isEmpty()) {
                textViewAwards.setTag(detailUser.getAwards().getUuid());
            }
            textViewAwards.setVisibility(View.VISIBLE);
        }else {
            if(!canEditProfile) {
                layoutAwardsCard.setVisibility(View.GONE);
            } else {
                textViewAwards.setPadding(10,0,0,0);
                textViewAwards.setText(getString(R.string.not_specified));
            }
        }
        imageViewEditMembership.setVisibility(canEditProfile ? View.VISIBLE : View.INVISIBLE);
        // Memberships are skipped when the summary is null or is the literal text "null" in any
        // letter case; an empty summary is still shown. Unlike awards, the styled CharSequence is
        // kept, and no placeholder text is added when an editable profile has no summary.
        if(detailUser.getMemberships()!=null && detailUser.getMemberships().getSummary()!=null && !detailUser.getMemberships().getSummary().equalsIgnoreCase("null")){
            String  mStringValWithNewLine=detailUser.getMemberships().getSummary().replace("\n", "<br />");
            CharSequence htmlDesc = Html.fromHtml(mStringValWithNewLine);
            htmlDesc=Utility.trimTrailingWhitespace(htmlDesc);
            textViewMembership.setText(htmlDesc);
            if(!detailUser.getMemberships().getUuid().isEmpty()) {
                textViewMembership.setTag(detailUser.getMemberships().getUuid());
            }
            textViewMembership.setPadding(10,0,0,0);
            textViewMembership.setVisibility(View.VISIBLE);

        }else{
            if(!canEditProfile) {
                layoutMembershipCard.setVisibility(View.GONE);
            }
        }

        imageViewAddLocation.setVisibility(canEditProfile ? View.VISIBLE : View.INVISIBLE);
        layoutLocation.removeAllViews();
        // Locations appear only for an editable profile; otherwise the location card is hidden.
        if (canEditProfile){
            if(detailUser.getLocations()!=null && detailUser.getLocations().size()>0){
                // Each present location gets a row, with a divider when there are several
                // locations. If the list has more than one location, the first location that is
                // not present gets a final row with its divider hidden and a more-count taken from
                // the rows added so far, and the loop ends. Example: present, present, absent,
                // absent adds three rows and passes 3.
                for(int i=0; i< detailUser.getLocations().size(); i++){
                    TLocation aloc = detailUser.getLocations().get(i);
                    if(aloc.isPresent()) {
                        View view = inflater.inflate(R.layout.user_profile_location, null);
                        ProfileLocationHolder locationHolder = new ProfileLocationHolder(view,detailUser.canEditProfile(),this);
                        locationHolder.populateData(aloc,detailUser);
                        layoutLocation.addView(view);
                        if(detailUser.getLocations().size() > 1) {
                            locationHolder.setDividerVisiblity(View.VISIBLE);
                        }
                    } else {
                        if (detailUser.getLocations().size() > 1 && !aloc.isPresent()) {
                            View view = inflater.inflate(R.layout.user_profile_location, null);
                            ProfileLocationHolder locationHolder = new ProfileLocationHolder(view, detailUser.canEditProfile(), this);
                            locationHolder.populateData(aloc, detailUser);
                            layoutLocation.addView(view);
                            locationHolder.setDividerVisiblity(View.GONE);
                            locationHolder.showMoreLocationCount(layoutLocation.getChildCount());
                            break;
                        }
                    }
                }
                // With exactly one location that is present, the loop above has already added it,
                // and this adds a second row built from the whole profile.
                if(detailUser.getLocations().size()==1 && detailUser.getLocations().get(0).isPresent()){
                    View view = inflater.inflate(R.layout.user_profile_location, null);
                    ProfileLocationHolder locationHolder = new ProfileLocationHolder(view, detailUser.canEditProfile(), this);
                    locationHolder.populateData(detailUser);
                    layoutLocation.addView(view);
                    locationHolder.setDividerVisiblity(View.GONE);
                    locationHolder.showMoreLocationCount(layoutLocation.getChildCount());
                }
            }else{
                View view = inflater.inflate(R.layout.user_profile_location, null);
                ProfileLocationHolder locationHolder = new ProfileLocationHolder(view,detailUser.canEditProfile(),this);
                locationHolder.populateData(detailUser);
                layoutLocation.addView(view);
                locationHolder.setDividerVisiblity(View.GONE);
                locationHolder.showMoreLocationCount(layoutLocation.getChildCount());
            }
        } else {
           layoutLocationCard.setVisibility(View.GONE);
        }

        // The contact edit icon is always hidden. The personal details holder is kept in a field
        // so the storage-permission and file-result callbacks can reach it.
        imageViewEditContact.setVisibility(View.INVISIBLE);
        if(canEditProfile){
            personalDEtailHolder = new PersonalDetailHolder(layoutPersonalDetails,detailUser.canEditProfile(),this,getActivity());
            personalDEtailHolder.populateData(detailUser);
        }
        else{
            layoutContactCard.setVisibility(View.GONE);
        }


        if(canEditProfile){

            accountDetailHolder=new AccountDetailHolder(layoutAccountDetails,this);
            accountDetailHolder.populateData(detailUser);

        }else{
            layoutAccountCard.setVisibility(View.GONE);
        }

                layoutDoctorsViewedCard.setVisibility(View.GONE);
    }

    /**
     * Maps a percentage to a level string: 80 and above is complete, 60 to 79 advanced, 34 to 59
     * intermediate, and 33 or below beginners. It returns an empty string if the lookup throws,
     * for example when the fragment has no activity.
     */
    public String getProfileStatus(int progress){
        String valueToReturn="";
        try{
            if(progress>=80){
                valueToReturn=getActivity().getString(R.string.complete);
            }else if(progress>=60){
                valueToReturn=getActivity().getString(R.string.advanced);
            }else if(progress>33){
                      valueToReturn=getActivity().getString(R.string.intermediate);
            } else {
                valueToReturn=getActivity().getString(R.string.beginners);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return valueToReturn;
    }


    /**
     * Adds a plain text row with a 10 pixel left padding, matching the padding given to the awards
     * and membership text.
     */
    private void addNotSpecifiedText(LinearLayout linearLayout,String value) {
            TextView notSpecifiedTextView = new TextView(getActivity());
        notSpecifiedTextView.setText(value);
        notSpecifiedTextView.setPadding(10,0,0,0);
        linearLayout.addView(notSpecifiedTextView);
    }


    /**
     * Builds a comma-joined label string and a name-to-uuid map from the interests. Without
     * showAll, only the first two names are kept, followed by a third piece ",+ N more" where N =
     * size - counter + 1. With five interests the loop breaks at counter 3, giving "A,B,+ 3 more".
     * If two interests share a name, the map keeps the last uuid.
     */
    private void populateTA(boolean showAll) {

        StringBuilder taString = new StringBuilder();
        HashMap<String,String> taToUUIDMap = new HashMap<>();
        layoutTaList.removeAllViews();
        if(detailUser.getInterests() != null){
            int counter=0;
            int maxTrim = 2;
            for(TBase obj:detailUser.getInterests()){
                if(!showAll) {
                    counter++;
                    if (counter > maxTrim){
                        taString.append(",+ ");
                        taString.append(detailUser.getInterests().size() - counter + 1);
                        taString.append(" more");
                        break;
                    }
                }
                taString.append(taString.length() ==0 ? obj.getName() : "," + obj.getName());
                taToUUIDMap.put(obj.getName(),obj.getUuid());
            }
        }
        if(taString.length() > 0)
            populateSelectedTA(taString.toString(),taToUUIDMap);
    }

    /**
     * Splits the string back on commas and creates one chip per piece, tagged with the uuid looked
     * up by name. The "+ N more" piece is not in the map, so its tag is null and a tap re-runs
     * populateTA(true) to show every interest. A tagged chip instead checks whether its speciality
     * page is active. Any exception shows a toast.
     */
    private void populateSelectedTA(String taListString, HashMap<String,String> nameUUIDMap) {
        try {
            if (taListString == null || taListString.isEmpty())
                return;
            String[] taList = taListString.split(",");
            if (taList.length > 0) {
                TextView[] textViews = new TextView[taList.length];
                for (int i = 0; i < textViews.length; i++) {
                    textViews[i] = new TextView(layoutTaList.getContext());
                    if(nameUUIDMap != null && nameUUIDMap.size() > 0) {
                        textViews[i].setTag(nameUUIDMap.get(taList[i]));
                    }
                    // setTextSize takes scaled pixels here, while setPadding takes raw pixels.
                    textViews[i].setTextSize(10);
                    textViews[i].setText(taList[i]);
                    textViews[i].setTextColor(layoutTaList.getResources().getColor(R.color.ta_text));
                    textViews[i].setTypeface(null, Typeface.BOLD);
                    textViews[i].setBackgroundResource(R.drawable.ta_background);
                    textViews[i].setPadding(10, 5, 10, 5);
                    textViews[i].setOnClickListener((View view) -> {
                        if(view.getTag() != null) {
                            String name = ((TextView)view).getText().toString();
                            getSpecialityActive(view.getTag().toString(),name);
                        } else if(((TextView)view).getText().toString().contains(" more")){
                            populateTA(true);
                        }
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Navigation")
                                .setAction("Profile speciality TA clicked")
                                .setLabel(VallaNex.getUserName())
                                .build());
                    });
                }
                populateText(layoutTaList,textViews,layoutTaList.getContext());
            }
        } catch (Exception exception) {
            Toast.makeText(layoutTaList.getContext(), "Error while populating TA", Toast.LENGTH_LONG).show();
            exception.printStackTrace();
        }
    }

    /**
     * Asks the server whether the speciality page for this uuid is active; ActiveSpecialityListner
     * then opens that page or a filtered post list. Exceptions are ignored, so a failure here does
     * nothing visible.
     */
    private void getSpecialityActive(String taUUID,String name) {
        try {
            String baseURL = "https://www.medportal.example/api/v2/speciality-pages/:uuid/active";
            baseURL = baseURL.replace(":uuid", taUUID);
            Networking network = VallaNex.getNetworkObj();
            if (network != null) {
                network.getData(baseURL, null, new ActiveSpecialityListner(taUUID,name));
            }
        }catch (Exception e){ }
    }

    /**
     * Animates the horizontal bar by one percent every 15 ms, from the fragment's progress toward
     * the profile percentage, in either direction. From 40 to 75 that is 35 steps, roughly half a
     * second. doInBackground runs on a worker thread and the other three callbacks run on the main
     * thread, so only they touch the views.
     */
    public class ShowCustomProgressBarAsyncTask extends AsyncTask<Void, Integer, Void> {
            int myProgress=0;
            @Override
            protected void onPostExecute(Void result) {
                if(detailUser != null) {
                    boolean canEditProfile = detailUser.canEditProfile();
                    progress = detailUser.getProfilePercentage();
                    if (detailUser.getProfilePercentage() == 100 && canEditProfile) {
                        if (SharedPrefManager.getInstance(getActivity()).getBooleanValue("isExtraMessage")) {
                            layoutExtraMessage.setVisibility(View.GONE);
                            layoutProgressCompleteCard.setVisibility(View.GONE);
                        } else {
                            layoutProgressCompleteCard.setVisibility(View.VISIBLE);
                        }
                        layoutProgressCard.setVisibility(View.GONE);
                    }
                }
                showCustomProgressBarAsyncTask=null;
            }
            @Override
            protected void onPreExecute() {
                myProgress=progress;
                progressBarHorizontal.setSecondaryProgress(0);
            }
            @Override
            protected Void doInBackground(Void... params) {
                // With no profile there is nothing to animate. onPostExecute still runs afterwards
                // and clears the field.
                if(detailUser == null){
                    return null;
                }
                // detailUser is re-read on every step, so a newer profile loaded during the run
                // changes the target.
                if(myProgress < detailUser.getProfilePercentage()){
                    while(myProgress < detailUser.getProfilePercentage()){
                        myProgress++;
                        publishProgress(myProgress);
                        SystemClock.sleep(15);
                    }
                } else if(myProgress > detailUser.getProfilePercentage()){
                    while(myProgress>detailUser.getProfilePercentage()){
                        myProgress--;
                        publishProgress(myProgress);
                        SystemClock.sleep(15);
                    }
                }
                return null;
            }
            @Override
            protected void onProgressUpdate(Integer... values) {
                progressBarHorizontal.setProgress(values[0]);
            }
        }

    /**
     * On RESULT_OK, specialities are patched, a returned picture path is uploaded, and every other
     * code reloads the profile. A cancelled contact edit that still returns a serialized user
     * copies only its locations into detailUser and rebuilds the screen without a network call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode== Activity.RESULT_OK){
            if(requestCode == REQUEST_SELECT_TA_ACTIVITY){
                // The selection arrives as a JSON array string. An empty array sends nothing, and
                // malformed JSON is only logged.
                String selectedTALIst = data.getStringExtra("selected_ta");
                try {
                    JSONArray interests = new JSONArray(selectedTALIst);
                    if(interests.length() > 0) {
                        sendTA(interests);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_ADD_LOCATION ){
                // The "data" extra is read as a local image file path. Its bytes are sent as a
                // multipart part named "profile_picture" with file name "profile.png", and
                // SendPicture hides the spinner shown here.
                if(data != null && data.getExtras() != null && data.getExtras().containsKey("data")){
                    String profilepicFilename=data.getStringExtra("data");
                    if(profilepicFilename != null){
                        try {
                            byte[] profilePicByte = Utility.fullyReadFileToBytes(new File(profilepicFilename));
                            RequestParams params = new RequestParams();
                            params.put("profile_picture", new ByteArrayInputStream(profilePicByte), "profile.png");
                            String baseURL = "https://www.medportal.example/api/v2/users/:uuid/images";
                            baseURL = baseURL.replace(":uuid", detailUser.getUuid());
                            Networking networking = VallaNex.getNetworkObj();
                            if (networking != null) {
                                profileHolder.showProfilePicProgress();
                                networking.postDataRequestParams(baseURL, params, new SendPicture());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                             }
                        }
                    }else {
                    getUserProfileFromServer();
                    }

            }
            else {
                getUserProfileFromServer();
            }
        } else if(resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_ADD_CONTACT
                                   && data!=null){
            // Only the locations are taken from the returned user; every other field of detailUser
            // stays as it was.
            TPersonalUserProfile updatedUser = (TPersonalUserProfile) data.getSerializableExtra("user");
            if(updatedUser !=null) {
                detailUser.setLocations(updatedUser.getLocations());
                populateData();
            }
        }
    }

    /**
     * Sends the new interests as a UTF-8 JSON PATCH body of the form {"interests": [...]} to the
     * user endpoint. SendTAResponseListener reloads the profile on success.
     */
    private void sendTA(JSONArray interests) {
        try {
            JSONObject params = new JSONObject();
            params.put("interests", interests);
            String url = "https://www.medportal.example/api/v2/users/:uuid";
            url = url.replace(":uuid",detailUser.getUuid());
            Networking network = VallaNex.getNetworkObj();
            if(network != null) {
                network.patchDataJson(getContext(), url, new StringEntity(params.toString(), "UTF-8"), "application/json",  new SendTAResponseListener());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the profile fetch. It clears the loading indicators and re-enables swiping first, so
     * they reset even when parsing fails, then parses and rebuilds the screen.
     */
    class UserProfileResponseListener extends OnGetResponse{
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_profile_shimmer, parentLayout);
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            if(response != null) {
                try {
                    String responseString = new String(response);
                    detailUser = new Gson().fromJson(responseString, TPersonalUserProfile.class);
                    if(detailUser != null){
                        // Only the signed-in user's own profile is cached, as raw JSON under
                        // "profile_json".
                        if(VallaNex.getLocalUser() != null && VallaNex.getLocalUser().getUuid().equals(detailUser.getUuid()))
                            SharedPrefManager.getInstance(getActivity()).StorePreference("profile_json", responseString);
                        // populateData must run before the timeline chain, because loadTimeLine
                        // inflates with the inflater that populateData sets.
                        populateData();
                        geTimelineActivities();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // On failure, only the loading indicators are reset. The previous profile and views stay
            // as they were.
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_profile_shimmer, parentLayout);
            progressBar.setVisibility(View.GONE);
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);

        }
    }

    /**
     * A successful PATCH is followed by a full reload, so the cards show the server's version of
     * the interests.
     */
    class SendTAResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            Toast.makeText(getActivity(), getString(R.string.update_success), Toast.LENGTH_LONG).show();
            getUserProfileFromServer();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Toast.makeText(getActivity(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The upload response is parsed as a user object. Only its thumbnail URL and names are copied
     * into the current profile. For the user's own profile the raw response is cached as
     * "profile_json", then the screen and timeline are rebuilt.
     */
    class SendPicture extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            profileHolder.hideProfilePicProgress();
            if(response != null) {
                try {
                    String responseString = new String(response);
                    TPersonalUserProfile profilePicUser = new Gson().fromJson(responseString, TPersonalUserProfile.class);
                    detailUser.setThumbnailUrl(profilePicUser.getThumbnailUrl());
                    detailUser.setFirstName(profilePicUser.getFirstName());
                    detailUser.setLastName(profilePicUser.getLastName());
                    if(detailUser != null){
                        if(VallaNex.getLocalUser() != null && VallaNex.getLocalUser().getUuid().equals(detailUser.getUuid()))
                            SharedPrefManager.getInstance(getActivity()).StorePreference("profile_json", responseString);
                        populateData();
                        geTimelineActivities();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            profileHolder.hideProfilePicProgress();
            Toast.makeText(parentLayout.getContext(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When the page becomes visible, it loads the profile if none is held yet. Whether or not a
     * load starts, it pauses the image-loading tags of the other screens and resumes "covid_tag".
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(detailUser== null)
                getUserProfileFromServer();
                VallaNex.getPicassoQueue().pauseTag("home_tag");
                VallaNex.getPicassoQueue().pauseTag("updates_tag");
                VallaNex.getPicassoQueue().resumeTag("covid_tag");
                VallaNex.getPicassoQueue().pauseTag("infocenter_tag");
                VallaNex.getPicassoQueue().pauseTag("cme_tag");
        }
    }

    /**
     * Records a screen view in analytics each time the menu becomes visible.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // Log the screen view in analytics
        if (visible) {
            VallaNex.tracker().setScreenName("Profile Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Carries the speciality uuid and name so the response can open the right screen. Status 200
     * opens the speciality page, a 404 failure opens the filtered post list with the uuid and
     * name, and other failures show a communication-error toast. A success with any other status
     * does nothing.
     */
    class ActiveSpecialityListner extends OnGetResponse {
         String taUUID,taName;
         public ActiveSpecialityListner(String taUUID,String taName){
             this.taUUID = taUUID;
             this.taName = taName;
         }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            if(statusCode == 200){
                Intent intent = new Intent(getContext(), SpecialityActivity.class);
                intent.putExtra("uuid",taUUID);
                getContext().startActivity(intent);
            }//active, so open the speciality page
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            if(statusCode == 404){
                Intent intent = new Intent(getContext(), PostsFilterActivity.class);
                intent.putExtra("url","https://www.medportal.example/api/v2/posts");
                intent.putExtra("uuid",taUUID);
                intent.putExtra("name", taName);
                getContext().startActivity(intent);
            } else {
                Toast.makeText(getContext(),getContext().getString(R.string.communication_error),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * These callbacks forward to the personal details holder, which exists only after an editable
     * profile has been populated; before that they do nothing.
     */
    public void readStoragePermissionGranted(){
           if(personalDEtailHolder!=null){
               personalDEtailHolder.openFileIntent();
            }
        }

    public void writeStoragePermissionGranted(){
        if(personalDEtailHolder!=null){
            personalDEtailHolder.startDownLoad();
        }
    }
    public void fileDataonActivityResult(Intent data){
        if(personalDEtailHolder!=null){
            personalDEtailHolder.processFileData(data);
        }
    }

 /**
  * First step of the timeline chain: fetches the newest contribution activity with offset 0 and
  * limit 1. Its response calls getEngagmentPost on both success and failure, and that in turn ends
  * in loadTimeLine, so the card is built once both lists are settled. A null network object throws
  * inside the try and is only logged, so the chain does not start.
  */
 public void geTimelineActivities() {
        try {
        String baseURL="https://www.medportal.example/api/v2/users/:uuid/contribution-activity";
        baseURL=baseURL.replace(":uuid",this.uuid);
        Networking network = VallaNex.getNetworkObj();
        RequestParams rparams = new RequestParams();
        rparams.put("offset","0");
        rparams.put("limit","1");
        network.getData(baseURL,rparams,new TimelineActivitiesResponse());
    }catch (Exception e){
            e.printStackTrace();
        }
 }
    /**
     * Second step of the chain: fetches up to three engagement items with offset 0 and limit 3,
     * and its response always calls loadTimeLine.
     */
    public void getEngagmentPost() {
        try {
            String baseURL="https://www.medportal.example/api/v2/users/:uuid/engagement-activity";
            baseURL=baseURL.replace(":uuid",this.uuid);
            Networking network = VallaNex.getNetworkObj();
            RequestParams rparams = new RequestParams();
            rparams.put("offset","0");
            rparams.put("limit","3");
            network.getData(baseURL,rparams,new TimelineEngagmentResponse());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    class TimelineActivitiesResponse extends OnGetResponse{
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // The body is parsed as a JSONArray first, so a body that is not a JSON array raises a
            // logged JSONException and the old list is kept; Gson then maps the array to
            // TPostDetail objects. The chain continues either way.
            try{
                if(response!=null){
                    String responseString = new String(response);
                    if(!responseString.isEmpty()) {
                        JSONArray rootArray = new JSONArray(responseString);
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<TPostDetail>>() {
                        }.getType();
                        activityPostList = gson.fromJson(rootArray.toString(), listType);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getEngagmentPost();
        }
        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            getEngagmentPost();

        }
    }
    class TimelineEngagmentResponse extends OnGetResponse{
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // Same parsing as the activity response. An empty or rejected body keeps the previous
            // engagement list.
            try{
                if(response!=null){
                    String responseString = new String(response);
                    if(!responseString.isEmpty()) {
                        JSONArray rootArray = new JSONArray(responseString);
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<TPostDetail>>() {
                        }.getType();
                        engagmentList= gson.fromJson(rootArray.toString(), listType);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadTimeLine();
        }
        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            loadTimeLine();

        }
    }

    /**
     * Shows the timeline card only when either list has entries. It inflates a single timeline
     * view and hands both lists and the profile to its holder; otherwise both the list and the
     * card are hidden.
     */
    void loadTimeLine(){
        if((activityPostList!=null && activityPostList.size()>0) || (engagmentList!=null && engagmentList.size()>0) ){
            try{
                layoutProfileTimeline.removeAllViews();
                layoutProfileTimelineCard.setVisibility(View.VISIBLE);
                View view;
                UserProfileTimelineHolder holder;
                view = inflater.inflate(R.layout.user_profile_timeline, null);
                holder = new UserProfileTimelineHolder(view,this);
                layoutProfileTimeline.addView(view);
                holder.populateData(activityPostList,engagmentList,detailUser);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            layoutProfileTimeline.setVisibility(View.GONE);
            layoutProfileTimelineCard.setVisibility(View.GONE);
        }
    }


    // Lays the views out in rows, starting a new row when the layout width is used up
    private void populateText(LinearLayout linearLayout,View views[],Context mContext){
        // Wraps chips by running width. Each chip sits in its own wrapper, its measured width is
        // added to a running total, and when the total reaches the container width the current row
        // is attached and a new row starts with that chip. With width 300 and chips of 120, the
        // first two share a row (240) and the third reaches 360 and begins row two.
        int linearLayoutWidth=linearLayout.getWidth();
        int ttlWidth=0;
        LinearLayout linLayout =null;
        linLayout=new LinearLayout(mContext);
        linLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linLayout.setGravity(Gravity.START);
        linLayout.setOrientation(LinearLayout.HORIZONTAL);
        for(int i=0;i<views.length;i++){

            LinearLayout.LayoutParams params;
            LinearLayout subll=new LinearLayout(mContext);
            subll.setOrientation(LinearLayout.HORIZONTAL);
            subll.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
            subll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // measure(0,0) passes UNSPECIFIED specs, which gives each chip its natural width; the
            // 10 pixel right margins are not added to the running total.
            views[i].measure(0,0);
            params = new LinearLayout.LayoutParams(views[i].getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,0,10,0);
            subll.addView(views[i],params);
            subll.measure(0,0);
            ttlWidth=ttlWidth+views[i].getMeasuredWidth();
            if(ttlWidth>=linearLayoutWidth){
                linearLayout.addView(linLayout);
                linLayout=new LinearLayout(mContext);
                linLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linLayout.setOrientation(LinearLayout.HORIZONTAL);
                linLayout.setGravity(Gravity.START);
                // Rows after the first get a 10 pixel top margin. The running total restarts from
                // the wrapper's measured width.
                LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(subll.getMeasuredWidth(), subll.getMeasuredHeight());
                ((LinearLayout.LayoutParams) linLayout.getLayoutParams()).setMargins(0, 10, 0, 0);
                linLayout.addView(subll,chipParams);
                ttlWidth=subll.getMeasuredWidth();
            }else{
                linLayout.addView(subll);
            }
        }
        // The last row is attached after the loop, even when it holds only one chip.
        linearLayout.addView(linLayout);
        linearLayout.invalidate();
    }
}
