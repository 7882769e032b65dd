/*
 * Builds and runs one speciality's page. When the activity is created, and again on each
 * pull-to-refresh, it sends three independent GET requests: the list of specialities, one page of
 * ticker posts, and the speciality's detail. Each response goes to its own listener class, which
 * parses the JSON with Gson into list fields and then calls a set* method to fill the views.
 * Several fields are shared across these paths. specialityUUID picks the speciality that every URL
 * targets, offset and limit page through the ticker, and storyType and contributorType record the
 * visible tab so item clicks know which list a tapped position indexes. Two Timers auto-advance
 * the trending and post pagers, and a self-reposting Handler runnable scrolls the ticker. Picking
 * a speciality in the dialog reloads only its detail, and feedback is posted as a JSON body.
 */
package com.vallanex.nativeui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.TabChangeEvent;
import com.vallanex.common.Utility;
import com.vallanex.common.WebViewActivity;
import com.vallanex.hybridui.CustomNestedScrollView;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.TBase;
import dtos.post.TPostCard;
import dtos.speciality.TSpe_Ticker;
import dtos.user.TUserEngagement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to setOnClickListener for every fixed control found in init, so all of those taps
 * arrive in onClick and are told apart by view id.
 */
public class SpecialityActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView imageView_banner, tredingPostNextView, tredingPostBackView, postNextView, postBackView, specialityListImgView;
    private TextView specialityNameTV, monthTV, weekTV, popularTV, latestTV, medicalFactTV;
    private FrameLayout tickerRefreshLayout;
    private RelativeLayout trendingLayout,medicalFactLayout, topContributorLayout, tickerLayout, storyLayout;
    private RecyclerView tickerRecyclerView, topContributorRecyclerView, storiesRecyclerView;
    private LinearLayout treding_layout_dots, post_layout_dots, pollLayout, quizLayout, webinarLayout, conferenceLayout, postLayout;
    /**
     * Rebuilt with a new array on every addDot or addTrendingDot call, sized to that pager's
     * capped page count.
     */
    View[] postDots, trendingDots;
    private EditText feedbackTV;
    private AppCompatButton feedbackBtn;
    private View pollView, quizView, conferenceView, webinarView, postLineView;
    private ViewPager treadingPostViewPager, postViewPager;
    /**
     * Three matches the cap that setPost and setTrendingPost apply to page counts.
     */
    int tredingMaxPages = 3;
    View[] tredingsDots = new View[tredingMaxPages];
    private CustomNestedScrollView scrollView;
    /**
     * Replaced wholesale by the ticker listener on each non-empty response; the ticker adapter,
     * the scroll listener and tickerItemClick all read this field.
     */
    List<TSpe_Ticker> tickerList = new ArrayList<TSpe_Ticker>();
    List<TPostCard> trendingList = new ArrayList<TPostCard>();
    List<TPostCard> pollsList = new ArrayList<TPostCard>();
    List<TPostCard> quizzesList = new ArrayList<TPostCard>();
    List<TPostCard> webinarList = new ArrayList<TPostCard>();
    List<TPostCard> conferenceList = new ArrayList<TPostCard>();
    List<TUserEngagement> weekContributorList = new ArrayList<TUserEngagement>();
    List<TUserEngagement> monthContributorList = new ArrayList<TUserEngagement>();
    List<TPostCard> latestStoriesList = new ArrayList<TPostCard>();
    List<TPostCard> popularStoriesList = new ArrayList<TPostCard>();
    /**
     * Filled from the specialities response; each entry supplies the uuid and name used by setTA's
     * lookup and by the selection dialog.
     */
    List<TBase> taList = new ArrayList<TBase>();
    /**
     * Substituted into every speciality URL, including ticker paging and feedback posts; stays
     * empty until the intent's "uuid" extra or a dialog pick sets it.
     */
    String specialityUUID = "";
    /**
     * Set by setTA or by a dialog pick, and appended to every analytics action string and passed
     * to the pager adapters.
     */
    String specialityName = "";
    /**
     * offset pages the ticker three items at a time: each refresh tap adds 3 and a swipe refresh
     * resets it to 0. For example, two taps request limit=3&offset=6.
     */
    int offset = 0, limit = 3;
    /**
     * handler and runnable are always assigned together in tickerAutoScroll, so a non-null
     * runnable implies a usable handler for removeCallbacks.
     */
    Handler handler;
    Runnable runnable;
    /**
     * Kept in fields so a rebuild or onDestroy can cancel the timer still running, before a new
     * one is started.
     */
    private Timer postSwipeTimer, trendingSwipeTimer;
    /**
     * Held in a field so specialityItemClick can dismiss the dialog after a pick.
     */
    Dialog dialog;
    private SpecialityTickerAdapter tickerAdapter;
    private SpecialityItemListAdapter specialityItemListAdapter;
    private SpecilityStoriesAdapter specilityStoriesAdapter;
    private TopContributerAdapter topContributorAdapter;
    /**
     * storyType and contributorType hold the visible tab. The click handlers compare against these
     * exact strings, and the initial values match the latest and week tabs.
     */
    String storyType="SpecialityStoryLatestPost";
    String contributorType="SpecialityWeekContributor";
    private SwipeRefreshLayout swipeView;
    private ConstraintLayout sevenYearTicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speciality);
        Toolbar mToolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(mToolbar);
        // The toolbar was just installed as the action bar, so getSupportActionBar returns it
        // here. The up arrow it shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before any request, because the response listeners write into views looked up
        // in init.
        init();
        // Without a "uuid" extra no request is sent at this point. A later pull-to-refresh still
        // runs all three, with an empty UUID substituted into the URLs.
        if(getIntent().getStringExtra("uuid")!= null) {
            specialityUUID = getIntent().getStringExtra("uuid");
            // The three calls are asynchronous and independent, so their responses can arrive in
            // any order. The detail pagers get whatever specialityName holds when the detail
            // response arrives.
            GetTherapeutics();
            GetTickers();
            GetSpecialities();
        }
        // Set up after the first requests are sent. The first load does not use the refresh
        // spinner, whereas each later pull does.
        setUpSwipeRefresh();
    }

    @Override
    protected void onDestroy() {
        // Timer threads keep firing until cancelled. Cancelling here stops them from posting page
        // swipes to a destroyed activity's pagers.
        if(postSwipeTimer != null) postSwipeTimer.cancel();
        if(trendingSwipeTimer != null) trendingSwipeTimer.cancel();
        super.onDestroy();
    }

    public void init(){
        //initialization
        scrollView = (CustomNestedScrollView)findViewById(R.id.scrollView);
        imageView_banner = (ImageView)findViewById(R.id.imageView_banner);
        specialityNameTV = (TextView)findViewById(R.id.specialityNameTV);
        tickerRecyclerView = (RecyclerView)findViewById(R.id.tickerRecyclerView);
        treadingPostViewPager = (ViewPager)findViewById(R.id.treadingPostViewPager);
        treding_layout_dots = (LinearLayout)findViewById(R.id.treding_layout_dots);
        tredingPostBackView = (ImageView)findViewById(R.id.tredingPostBackView);
        tredingPostNextView = (ImageView)findViewById(R.id.tredingPostNextView);
        post_layout_dots = (LinearLayout)findViewById(R.id.post_layout_dots);
        postViewPager = (ViewPager)findViewById(R.id.postViewPager);
        postBackView = (ImageView)findViewById(R.id.postBackView);
        postNextView = (ImageView)findViewById(R.id.postNextView);
        medicalFactTV = (TextView)findViewById(R.id.medicalFactTV);
        tickerRefreshLayout = (FrameLayout)findViewById(R.id.tickerRefreshLayout);
        weekTV = (TextView)findViewById(R.id.weekTV);
        monthTV = (TextView)findViewById(R.id.monthTV);
        topContributorRecyclerView = (RecyclerView)findViewById(R.id.topContributorRecyclerView);
        popularTV = (TextView)findViewById(R.id.popularTV);
        latestTV = (TextView)findViewById(R.id.latestTV);
        storiesRecyclerView = (RecyclerView)findViewById(R.id.storiesRecyclerView);
        specialityListImgView = (ImageView)findViewById(R.id.specialityListImgView);
        postLineView = findViewById(R.id.postLineView);
        postLayout = (LinearLayout)findViewById(R.id.postLayout);
        pollLayout = (LinearLayout)findViewById(R.id.pollLayout);
        quizLayout = (LinearLayout)findViewById(R.id.quizLayout);
        webinarLayout = (LinearLayout)findViewById(R.id.webinarLayout);
        conferenceLayout = (LinearLayout)findViewById(R.id.conferenceLayout);
        pollView = findViewById(R.id.pollView);
        quizView = findViewById(R.id.quizView);
        webinarView = findViewById(R.id.webinarView);
        conferenceView = findViewById(R.id.conferenceView);
        medicalFactLayout = (RelativeLayout)findViewById(R.id.medicalFactLayout);
        topContributorLayout = (RelativeLayout)findViewById(R.id.topContributorLayout);
        tickerLayout = (RelativeLayout)findViewById(R.id.tickerLayout);
        storyLayout = (RelativeLayout)findViewById(R.id.storyLayout);
        trendingLayout = (RelativeLayout)findViewById(R.id.trendingLayout);
        feedbackTV = (EditText)findViewById(R.id.feedbackTV);
        feedbackBtn = (AppCompatButton)findViewById(R.id.feedbackBtn);
        //on click listeners
        specialityListImgView.setOnClickListener(this);
        tredingPostBackView.setOnClickListener(this);
        tredingPostNextView.setOnClickListener(this);
        postBackView.setOnClickListener(this);
        postNextView.setOnClickListener(this);
        monthTV.setOnClickListener(this);
        weekTV.setOnClickListener(this);
        popularTV.setOnClickListener(this);
        latestTV.setOnClickListener(this);
        pollLayout.setOnClickListener(this);
        quizLayout.setOnClickListener(this);
        conferenceLayout.setOnClickListener(this);
        webinarLayout.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        tickerRefreshLayout.setOnClickListener(this);
        // The celebration banner keeps its layout visibility unless the flag is set.
        sevenYearTicker= findViewById(R.id.sevenYearTicker);
        // Any exception from the flag read or from the view calls is swallowed. The banner then
        // keeps whatever state it had reached, with or without a click handler.
        try{
            if(VallaNex.get7ycFlag()){
                sevenYearTicker.setVisibility(View.VISIBLE);
                sevenYearTcikerClick();
            }
        }catch (Exception ex){

        }
    }
    private void sevenYearTcikerClick(){
        // The tap opens WebViewActivity, passing a fixed page address and title as the "url" and
        // "title" extras.
        sevenYearTicker.setOnClickListener((view) -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "https://www.portal.example/#/app/seven-year/join-the-celebrations");
            intent.putExtra("title","Community 7 Years Celebration");
            startActivity(intent);
        });
    }

    //Swipe refresh layout setup
    public void setUpSwipeRefresh(){
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_home);
        // The spinner cycles through the listed colour resources while refreshing.
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posts a TabChangeEvent on the default EventBus, so any subscriber registered
                // elsewhere learns that a refresh started.
                TabChangeEvent event  = new TabChangeEvent();
                EventBus.getDefault().post(event);
                // Paging restarts at the first ticker page. The refresh control, which is dimmed
                // when a later page came back empty, is re-enabled.
                offset = 0;
                tickerRefreshLayout.setAlpha(1.0f);
                tickerRefreshLayout.setClickable(true);
                // Stops the ticker scroll loop while new tickers load; setTickerData restarts it
                // once a non-empty page arrives.
                if(runnable != null){
                    handler.removeCallbacks(runnable);
                }
                GetTherapeutics();
                GetTickers();
                GetSpecialities();
                // The spinner stays on and further pulls are blocked until SpecialityListener's
                // success or failure path re-enables them. The ticker and speciality-list
                // responses do not touch the spinner.
                swipeView.setRefreshing(true);
                swipeView.setEnabled(false);
            }
        });
    }
    //set title of the action bar
    public void setPageTitle(String name){
        // requireNonNull throws a NullPointerException if no action bar is installed; onCreate
        // installs the toolbar before any caller runs.
        Objects.requireNonNull(getSupportActionBar()).setTitle(name); // set the top title
    }

    //setting text underline
    private void setTextUnderLine(TextView underlinedView, TextView plainView, String underlinetext, String normaltext){
        // Only the selected label is wrapped in u tags. Passing the other label through
        // Html.fromHtml without markup replaces any underline it had before. For example, label X
        // becomes <u>X</u>.
        String underlinedHtml = "<u>"+underlinetext+"</u>";
        underlinedView.setText(Html.fromHtml(underlinedHtml));
        plainView.setText(Html.fromHtml(normaltext));
    }

    //on click listeners event
    @Override
    public void onClick(View view) {
        // Each case either switches a tab, steps a pager, opens the dialog, sends feedback or
        // pages the ticker. Ids not listed here do nothing.
        switch(view.getId()){
            case R.id.specialityListImgView:
                showDialog();
                break;
            case R.id.tredingPostBackView:
                // getTredingItem adds -1 or +1 to the current page. ViewPager clamps the target,
                // so Back on page 0 stays on page 0.
                treadingPostViewPager.setCurrentItem(getTredingItem(-1), true);
                break;
            case R.id.tredingPostNextView:
                treadingPostViewPager.setCurrentItem(getTredingItem(1), true);
                break;
            case R.id.postBackView:
                // The same stepping applies to the polls, quizzes, webinars and conferences pager.
                postViewPager.setCurrentItem(getPostItem(-1), true);
                break;
            case R.id.postNextView:
                postViewPager.setCurrentItem(getPostItem(1), true);
                break;
            case R.id.weekTV:
                // Tapping the tab that is already selected does nothing, so repeated taps neither
                // log analytics nor rebuild the adapter.
                if(!contributorType.equals("SpecialityWeekContributor")) {
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Top Contributors - This Week clicked - "+specialityName+" - Speciality Page")
                            .setLabel(VallaNex.getUserName())
                            .build());
                    // The type is set before the adapter is rebuilt, so contributorItemClick
                    // indexes weekContributorList, the same list that setContributors shows.
                    contributorType = "SpecialityWeekContributor";
                    weekTV.setTextColor(getResources().getColor(R.color.blue));
                    monthTV.setTextColor(getResources().getColor(R.color.black));
                    setTextUnderLine(weekTV, monthTV, getResources().getString(R.string.this_week), getResources().getString(R.string.this_month));
                    setContributors(weekContributorList);
                }
                break;
            case R.id.monthTV:
                // Mirrors the week branch with the month list, strings and colours swapped.
                if(!contributorType.equals("SpecialityMonthContributor")) {
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Top Contributors - This Month clicked  - "+specialityName+" - Speciality Page")
                            .setLabel(VallaNex.getUserName())
                            .build());
                    contributorType = "SpecialityMonthContributor";
                    monthTV.setTextColor(getResources().getColor(R.color.blue));
                    weekTV.setTextColor(getResources().getColor(R.color.black));
                    setTextUnderLine(monthTV, weekTV, getResources().getString(R.string.this_month), getResources().getString(R.string.this_week));
                    setContributors(monthContributorList);
                }
                break;
            case R.id.popularTV:
                // Skipped when popular is already shown. Otherwise the type is set first, so
                // storiesItemClick indexes popularStoriesList.
                if(!storyType.equals("SpecialityStoryPopularPost")) {
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Stories - Popular clicked - "+specialityName+" - Speciality Page")
                            .setLabel(VallaNex.getUserName())
                            .build());
                    storyType = "SpecialityStoryPopularPost";
                    popularTV.setTextColor(getResources().getColor(R.color.blue));
                    latestTV.setTextColor(getResources().getColor(R.color.black));
                    setTextUnderLine(popularTV, latestTV, getResources().getString(R.string.popular), getResources().getString(R.string.latest));
                    setStories(popularStoriesList);
                }
                break;
            case R.id.latestTV:
                // Mirrors the popular branch. It switches back to latestStoriesList and marks the
                // latest label as selected.
                if(!storyType.equals("SpecialityStoryLatestPost")){
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Stories - Latest clicked  - "+specialityName+" - Speciality Page")
                            .setLabel(VallaNex.getUserName())
                            .build());
                    storyType = "SpecialityStoryLatestPost";
                    SpannableString text = new SpannableString(getResources().getString(R.string.latest));
                    text.setSpan(new UnderlineSpan(), 0, getResources().getString(R.string.latest).length(), 0);
                    latestTV.setTextColor(getResources().getColor(R.color.blue));
                    popularTV.setTextColor(getResources().getColor(R.color.black));
                    setTextUnderLine(latestTV, popularTV, getResources().getString(R.string.latest), getResources().getString(R.string.popular));
                    setStories(latestStoriesList);
                }
                break;
            case R.id.pollLayout:
                // Tabs whose lists came back empty were made unclickable in setSpecialityData, so
                // these cases run only for tabs that have content.
                setPollBackground();
                break;
            case R.id.quizLayout:
                setQuizBackground();
                break;
            case R.id.webinarLayout:
                setWebinarBackground();
                break;
            case R.id.conferenceLayout:
                setConferenceBackground();
                break;
            case R.id.feedbackBtn:
                String opinion = feedbackTV.getText().toString();
                // The analytics event is sent before the length check, so it is logged even when
                // the box is empty and no request goes out.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Feedback Submitted  - "+specialityName+" - Speciality Page")
                        .setLabel(VallaNex.getUserName())
                        .build());
                // Any non-empty text, including whitespace only, is posted. An empty box shows a
                // toast instead.
                if(opinion.length() > 0){
                    PostOpinion(opinion);
                }
                else{
                    Toast.makeText(SpecialityActivity.this, "Please enter feedback..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tickerRefreshLayout:
                // Advances by the page size, so the next GetTickers asks for the following three
                // tickers. The response either replaces the list or, if empty, dims this control.
                offset = offset+3;
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Ticker refreshed  - "+specialityName+" - Speciality Page")
                        .setLabel(VallaNex.getUserName())
                        .build());
                GetTickers();
                break;
        }
    }


    //scroll ticker recyclerview automatic
    public void tickerAutoScroll(){
        //auto scroll
        if(runnable != null){
            // Removing the old callback first keeps a single scroll loop running. Otherwise every
            // new ticker page would add another loop and multiply the scroll speed.
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();
        // Each run scrolls the ticker 2 pixels right and reposts itself with zero delay. It
        // therefore runs again on each pass through the main looper until removeCallbacks stops
        // it.
        runnable = new Runnable(){
            @Override
            public void run() {
                // The wrap back to position 0 is done by the scroll listener installed in
                // setTickerData, not here.
                tickerRecyclerView.scrollBy(2, 0);
                handler.postDelayed(this, 0);
            }
        };
        handler.postDelayed(runnable, 0);
    }

    //getting trending next or previous page
    private int getTredingItem(int i) {
        // Returns the current page plus the step, unclamped. For example, page 2 with +1 gives 3,
        // which ViewPager then clamps to its last page.
        return treadingPostViewPager.getCurrentItem() + i;
    }

    //getting poll, quiz, webinar, conference post next or previous page
    private int getPostItem(int i) {
        // Same arithmetic as getTredingItem, but for the post pager.
        return postViewPager.getCurrentItem() + i;
    }

    //showing dialog box
    public void showDialog(){
        // A new Dialog and adapter are built on every tap, replacing the field, so dismiss acts on
        // the latest one shown.
        dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.speciality_list_dialog_item);
        //initialization
        RecyclerView specialityRecyclerView = (RecyclerView)dialog.findViewById(R.id.specialityRecyclerView);
        //linearlayout manager
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this);
        specialityRecyclerView.setLayoutManager(verticalLayoutManager);
        verticalLayoutManager.setOrientation(RecyclerView.VERTICAL);
        specialityRecyclerView.setLayoutManager(verticalLayoutManager);
        // The adapter receives taList as it is now. Before the specialities response arrives, that
        // is the initial empty list, and the dialog shows no rows.
        specialityItemListAdapter = new SpecialityItemListAdapter(this, taList, specialityItemClick);
        specialityRecyclerView.setAdapter(specialityItemListAdapter);
        dialog.show();
    }

    //on item click listener
    View.OnClickListener specialityItemClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The adapter is expected to tag each row with its position as an Integer. Any other
            // tag type throws a ClassCastException on this cast.
            int position =(int)view.getTag();
            // The new UUID drives the detail reload below and any later ticker or feedback
            // request. The ticker itself is not refetched here, so it keeps the previous
            // speciality's items until the next refresh or refresh tap.
            specialityUUID = taList.get(position).getUuid();
            specialityNameTV.setText(taList.get(position).getName());

            // This runs before specialityName is updated, so the action names the picked
            // speciality followed by the previously shown one.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction(taList.get(position).getName()+" Speciality selected  - "+specialityName+" - Speciality Page")
                    .setLabel(VallaNex.getUserName())
                    .build());

            // Stored before GetSpecialities so the rebuilt pagers and later analytics use the new
            // name.
            specialityName = taList.get(position).getName();
            setPageTitle(taList.get(position).getName());
            GetSpecialities();
            dialog.dismiss();
        }
    };
    //action bar back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            // The up arrow enabled in onCreate arrives as android.R.id.home and is treated as a
            // back press. Other items fall through to the superclass.
            if(item.getItemId()==android.R.id.home){
                onBackPressed();
                return true;
            }
        }catch (Exception e){

        }
        return super.onOptionsItemSelected(item);
    }


    //get therapeutics api
    private void GetTherapeutics(){
        try{
            String url = "https://www.portal.example/api/v2/speciality-pages-therapeutics";
            // A GET with no parameters. TAListener stores the result in taList and resolves the
            // page title.
            VallaNex.getNetworkObj().getData(url, null, new TAListener());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //set therapeutics
    private void setTA(){
        // A linear search for the entry whose uuid equals specialityUUID. With no match,
        // specialityName keeps its old value, which is empty on first load, and the title shows
        // that.
        for (TBase ta : taList){
            // Calls equals on the entry's uuid, so every entry in the response is expected to
            // carry a non-null uuid.
            if(ta.getUuid().equals(specialityUUID)){
                specialityName = ta.getName();
                break;
            }
        }
        specialityNameTV.setText(specialityName);
        setPageTitle(specialityName);
    }
    //get specialities api
    private void GetSpecialities(){
        try{
            // The shimmer placeholder runs until the end of setSpecialityData or
            // SpecialityListener's failure path stops it.
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_speciality_shimmer,this);
            String url = "https://www.portal.example/api/v2/speciality-pages/:uuid";
            // The :uuid placeholder is replaced with the current specialityUUID; an empty UUID
            // leaves an empty path segment.
            url = url.replace(":uuid", specialityUUID);
            VallaNex.getNetworkObj().getData(url, null, new SpecialityListener());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //setting specialities view
    private void setSpecialityData(JSONObject specialityObj) throws JSONException {
        //clearing lists
        trendingList.clear();
        // Clearing is needed because lists are only reassigned below when their arrays are
        // non-empty. Without it, an empty section in this response would keep the previous
        // speciality's items.
        pollsList.clear();
        quizzesList.clear();
        webinarList.clear();
        conferenceList.clear();
        weekContributorList.clear();
        monthContributorList.clear();
        latestStoriesList.clear();
        popularStoriesList.clear();
        //restoring sections and tabs hidden or dimmed by a previous load
        trendingLayout.setVisibility(View.VISIBLE);
        postLayout.setVisibility(View.VISIBLE);
        storyLayout.setVisibility(View.VISIBLE);
        latestTV.setVisibility(View.VISIBLE);
        popularTV.setVisibility(View.VISIBLE);
        topContributorLayout.setVisibility(View.VISIBLE);
        weekTV.setVisibility(View.VISIBLE);
        monthTV.setVisibility(View.VISIBLE);
        // Undoes the dimming applied to empty tabs by a previous load, so each tab's state depends
        // only on this response.
        for(View tab : new View[]{pollLayout, quizLayout, webinarLayout, conferenceLayout}){
            tab.setAlpha(1.0f);
            tab.setClickable(true);
        }
        //object variables
        String bannerURL = "";
        //get banner url
        JSONObject bannerObj = specialityObj.getJSONObject("bannerUrl");
        bannerURL = bannerObj.getString("mobile");
        //get trending, polls, quizzes, webinars and conferences
        JSONArray trendingArray = specialityObj.getJSONArray("trending");
        if(trendingArray.length() > 0){
            // Gson builds a new ArrayList and the field now points to it. Adapters created from
            // the old list keep the old list object.
            trendingList = new Gson().fromJson(trendingArray.toString(), new TypeToken<ArrayList<TPostCard>>(){}.getType());
        }
        JSONArray pollsArray = specialityObj.getJSONArray("polls");
        if(pollsArray.length() > 0){
            pollsList = new Gson().fromJson(pollsArray.toString(), new TypeToken<ArrayList<TPostCard>>(){}.getType());
        }
        JSONArray quizzesArray = specialityObj.getJSONArray("quizzes");
        if(quizzesArray.length() > 0){
            quizzesList = new Gson().fromJson(quizzesArray.toString(), new TypeToken<ArrayList<TPostCard>>(){}.getType());
        }
        JSONArray webinarArray = specialityObj.getJSONArray("webinars");
        if(webinarArray.length() > 0){
            webinarList = new Gson().fromJson(webinarArray.toString(), new TypeToken<ArrayList<TPostCard>>(){}.getType());
        }
        JSONArray conferenceArray = specialityObj.getJSONArray("conferences");
        if(conferenceArray.length() > 0){
            conferenceList = new Gson().fromJson(conferenceArray.toString(), new TypeToken<ArrayList<TPostCard>>(){}.getType());
        }
        //get week and month contributors
        JSONObject contributorObj = specialityObj.getJSONObject("contributors");
        JSONArray weekContributorArray = contributorObj.getJSONArray("week");
        if(weekContributorArray.length() > 0){
            weekContributorList = new Gson().fromJson(weekContributorArray.toString(), new TypeToken<ArrayList<TUserEngagement>>(){}.getType());
        }
        JSONArray monthContributorArray = contributorObj.getJSONArray("month");
        if(monthContributorArray.length() > 0){
            monthContributorList = new Gson().fromJson(monthContributorArray.toString(), new TypeToken<ArrayList<TUserEngagement>>(){}.getType());
        }
        //get latest and popular stories
        JSONObject storiesObj = specialityObj.getJSONObject("stories");
        JSONArray latestStoriesArray = storiesObj.getJSONArray("latest");
        if(latestStoriesArray.length() > 0){
            latestStoriesList = new Gson().fromJson(latestStoriesArray.toString(), new TypeToken<ArrayList<TPostCard>>(){}.getType());
        }
        JSONArray popularStoriesArray = storiesObj.getJSONArray("popular");
        if(popularStoriesArray.length() > 0){
            popularStoriesList = new Gson().fromJson(popularStoriesArray.toString(), new TypeToken<ArrayList<TPostCard>>(){}.getType());
        }

        //set speciality banner image
        if(!bannerURL.isEmpty()) {
            VallaNex.getPicasso().load(bannerURL)
                    .placeholder(R.drawable.featured_attachment_place_holder)
                    .into(imageView_banner);
        }
        else{
            VallaNex.getPicasso().load(R.drawable.featured_attachment_place_holder).into(imageView_banner);
        }

        //trending post
        if(trendingList.size()>0){
            setTrendingPost(trendingList);
        }
        else{
            trendingLayout.setVisibility(View.GONE);
        }
        //pollsList, quizzesList, webinarList, conferenceList
        if(pollsList.size() == 0){
            pollLayout.setAlpha(0.5f);
            pollLayout.setClickable(false);
        }
        if(quizzesList.size() == 0){
            quizLayout.setAlpha(0.5f);
            quizLayout.setClickable(false);
        }
        if(webinarList.size() == 0){
            webinarLayout.setAlpha(0.5f);
            webinarLayout.setClickable(false);
        }
        if(conferenceList.size() == 0){
            conferenceLayout.setAlpha(0.5f);
            conferenceLayout.setClickable(false);
        }
        //polls, quiz, webinar, conferencee set on view
        if(pollsList.size() == 0 && quizzesList.size() == 0 && webinarList.size() == 0 && conferenceList.size() == 0){
            postLayout.setVisibility(View.GONE);
        }
        else if(pollsList.size() > 0){
            // Polls go straight to setPost, so no analytics event is sent and the tab indicator
            // and colours keep their current state. The other categories go through their
            // set*Background methods, which do both.
            setPost(pollsList, "SpecialityPollPost");
        }
        else if(quizzesList.size() > 0){
            setQuizBackground();
        }
        else if(webinarList.size() > 0){
            setWebinarBackground();
        }
        else if(conferenceList.size() > 0){
            setConferenceBackground();
        }
        else{
            postLayout.setVisibility(View.GONE);
        }
        //if popular stories and latest stories are zero size
        if(popularStoriesList.size() <= 0 && latestStoriesList.size() <= 0){
            storyLayout.setVisibility(View.GONE);
        }
        //if latest stories list zero size
        if( latestStoriesList.size()<= 0 ){
            latestTV.setVisibility(View.GONE);
            if( popularStoriesList.size() <= 0)
                storyLayout.setVisibility(View.GONE);
            else{
                storyType = "SpecialityStoryPopularPost";
                popularTV.setTextColor(getResources().getColor(R.color.blue));
                setTextUnderLine(popularTV, latestTV, getResources().getString(R.string.popular), getResources().getString(R.string.latest));
                setStories(popularStoriesList);
            }
        }
        else if(popularStoriesList.size() <= 0){
            popularTV.setVisibility(View.GONE);
            storyType = "SpecialityStoryLatestPost";
            setStories(latestStoriesList);
        }
        else if(latestStoriesList.size() > 0){
            latestTV.setTextColor(getResources().getColor(R.color.blue));
            popularTV.setTextColor(getResources().getColor(R.color.black));
            setTextUnderLine(latestTV, popularTV, getResources().getString(R.string.latest), getResources().getString(R.string.popular));
            storyType = "SpecialityStoryLatestPost";
            setStories(latestStoriesList);
        }
        //if week and month contributors are zero size
        if( weekContributorList.size() <= 0 && monthContributorList.size() <= 0){
            topContributorLayout.setVisibility(View.GONE);
        }
        //if week contributor zero size
        if(weekContributorList.size() <= 0){
            weekTV.setVisibility(View.GONE);
            if(monthContributorList.size() <= 0)
                topContributorLayout.setVisibility(View.GONE);
            else{
                contributorType = "SpecialityMonthContributor";
                monthTV.setTextColor(getResources().getColor(R.color.blue));
                setTextUnderLine(monthTV, weekTV, getResources().getString(R.string.this_month), getResources().getString(R.string.this_week));
                setContributors(monthContributorList);
            }
        }
        else if(monthContributorList.size() <= 0){
            monthTV.setVisibility(View.GONE);
            contributorType = "SpecialityWeekContributor";
            setContributors(weekContributorList);
        }
        else if(weekContributorList.size() > 0){
            weekTV.setTextColor(getResources().getColor(R.color.blue));
            monthTV.setTextColor(getResources().getColor(R.color.black));
            setTextUnderLine(weekTV, monthTV, getResources().getString(R.string.this_week), getResources().getString(R.string.this_month));
            contributorType = "SpecialityWeekContributor";
            setContributors(weekContributorList);
        }
        //medical fact
        String medicalFact = specialityObj.getString("medicalFact");
        if(medicalFact.equals("")){
            medicalFactLayout.setVisibility(View.GONE);
        }
        else{
            medicalFactLayout.setVisibility(View.VISIBLE);
            // Char plus String concatenation wraps the fact in double quotes. For example, Fact
            // becomes "Fact".
            String fact = '"'+medicalFact+'"';
            medicalFactTV.setText(fact);
        }

        // Reached only when every lookup above succeeded.
        Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_speciality_shimmer,this);
    }
    //top contributor
    private void setContributors(List<TUserEngagement> contributorList){
        //linearlayout manager
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this);
        // Each tab switch creates a new layout manager and a new adapter rather than updating the
        // existing ones.
        topContributorRecyclerView.setLayoutManager(verticalLayoutManager);
        verticalLayoutManager.setOrientation(RecyclerView.VERTICAL);
        topContributorRecyclerView.setLayoutManager(verticalLayoutManager);
        // The adapter gets contributorItemClick, which reads contributorType to decide which list
        // a tapped position belongs to.
        topContributorAdapter = new TopContributerAdapter(contributorList, contributorItemClick);
        topContributorRecyclerView.setAdapter(topContributorAdapter);
    }
    //on item click listener
    View.OnClickListener contributorItemClick = (view) -> {
        // The position comes from the row's tag and is cast to int, so the adapter must tag rows
        // with Integer positions.
        int position =(int)view.getTag();
        Log.e("contributor item::", String.valueOf(position));
        // The list chosen here matches the one setContributors was given, because contributorType
        // is always set before the adapter is rebuilt.
        if(contributorType.equals("SpecialityWeekContributor")){
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Weekly Top Contributor clicked  - "+specialityName+" - Speciality Page")
                    .setLabel(VallaNex.getUserName())
                    .build());
            Intent intent = new Intent(this, UserProfileActivity.class);
            // The selected contributor's uuid is passed to UserProfileActivity as the "uuid"
            // extra.
            intent.putExtra("uuid", weekContributorList.get(position).getUuid());
            startActivity(intent);
        }
        else{
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Monthly Top Contributor clicked  - "+specialityName+" - Speciality Page")
                    .setLabel(VallaNex.getUserName())
                    .build());
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.putExtra("uuid", monthContributorList.get(position).getUuid());
            startActivity(intent);
        }

    };
    //latest or popular stories
    private void setStories(List<TPostCard> storiesList){
        //linearlayout manager
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this);
        // Rebuilt on each switch, like setContributors. storyType is passed into the adapter as
        // well as used by the click listener.
        storiesRecyclerView.setLayoutManager(verticalLayoutManager);
        verticalLayoutManager.setOrientation(RecyclerView.VERTICAL);
        storiesRecyclerView.setLayoutManager(verticalLayoutManager);
        specilityStoriesAdapter = new SpecilityStoriesAdapter(this, storiesList, storiesItemClick, storyType);
        storiesRecyclerView.setAdapter(specilityStoriesAdapter);
    }

    //on stories item click listener
    View.OnClickListener storiesItemClick =(view)->{
        int position =(int)view.getTag();
        Log.e("story item index::", String.valueOf(position));
        // The list is chosen from storyType, which each caller of setStories sets first, so the
        // tapped position indexes the list being shown.
        if(storyType.equals("SpecialityStoryLatestPost")){
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Latest Story clicked  - "+specialityName+" - Speciality Page")
                    .setLabel(VallaNex.getUserName())
                    .build());
            // Opens the story's detail through PostDetailActivity.start with the post uuid.
            PostDetailActivity.start(this, latestStoriesList.get(position).getUuid());
        }
        else{
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Popular Story clicked  - "+specialityName+" - Speciality Page")
                    .setLabel(VallaNex.getUserName())
                    .build());
            PostDetailActivity.start(this, popularStoriesList.get(position).getUuid());
        }
    };
    //set post poll, quiz, webinar, conference
    private void setPost(List<TPostCard> posts, String postType){
        int pageCount = 0;
        // A one-element array gives the anonymous Runnable a counter it can change, because
        // captured locals must be effectively final.
        int[] currentPage = {0};
        // Cancelling the previous timer means only one auto-swipe drives this pager when tabs are
        // switched or the page reloads.
        if(postSwipeTimer != null) postSwipeTimer.cancel();
        Timer swipeTimer = new Timer();
        postSwipeTimer = swipeTimer;
        // The page count is capped at three. For example, five posts give three dots and an
        // auto-swipe cycle of pages 0, 1, 2, while the adapter is still given all five posts.
        pageCount = posts.size() > 3 ? 3 :  posts.size();
        addDot(0, pageCount );
        final int maxpages = pageCount;
        // Keeps up to maxpages pages on each side alive, so the swiped pages are not rebuilt each
        // cycle.
        postViewPager.setOffscreenPageLimit(maxpages);
        postViewPager.setAdapter(new SpecialityPostPagerAdapter(this, posts, postType, specialityName));
        // setOnPageChangeListener holds a single listener, so each call replaces the one set by
        // the previous setPost.
        postViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Redraws the dots with the selected page highlighted, whether the page changed by
                // swipe, arrow or timer.
                addDot(i, maxpages);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Created on the main thread, so Update runs there. The Timer's own thread must not touch
        // the ViewPager.
        final android.os.Handler handler = new android.os.Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Post-increment wraps the sequence at maxpages. With three pages, the ticks
                // select 0, 1, 2, 0, 1 and so on, independent of any manual swipes.
                if (currentPage[0] == maxpages) {
                    currentPage[0] = 0;
                }
                postViewPager.setCurrentItem(currentPage[0]++, true);
            }
        };
        TimerTask swipeTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        };
        // The first swipe comes after 500 ms and selects page 0; later swipes come every 3000 ms.
        swipeTimer.schedule(swipeTask, 500, 3000);
    }
    public void addDot(int index, int max) {
        //creating children
        postDots = new View[max];
        post_layout_dots.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(this);
        for(int i = 0; i < postDots.length; i++){
            // With attachToRoot true, inflate adds one dot to post_layout_dots and returns the
            // container itself. The individual dots are reached through getChildAt.
            postDots[i] = inflater.inflate(R.layout.layout_dot_indicator, post_layout_dots, true);
        }
        // The null check skips highlighting when the index has no matching child, for example when
        // max is 0.
        if (post_layout_dots.getChildAt(index) != null) {
            post_layout_dots.getChildAt(index).setBackgroundResource(R.drawable.dot_indicator_selected);
        }
    }
    //set tredding view posts
    private void setTrendingPost(List<TPostCard> posts){
        int pageCount = 0;
        int[] currentPage = {0};
        if(trendingSwipeTimer != null) trendingSwipeTimer.cancel();
        Timer swipeTimer = new Timer();
        trendingSwipeTimer = swipeTimer;
        // Capped at three as in setPost. This method is only called with a non-empty trending
        // list, so the count is between 1 and 3.
        pageCount = posts.size() > 3 ? 3 :  posts.size();
        addTrendingDot(0, pageCount);
        final int maxpages = pageCount;
        treadingPostViewPager.setOffscreenPageLimit(maxpages);
        // Receives the trendingList field; the only caller passes that same list as posts.
        treadingPostViewPager.setAdapter(new SpecialityTredingPagerAdapter(this, trendingList, specialityName));
        // Replaces any earlier trending listener, so dots follow only the current adapter.
        treadingPostViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                addTrendingDot(i, maxpages);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Main-thread handler for the same reason as in setPost: the Timer thread hands each swipe
        // over to the UI thread.
        final android.os.Handler handler = new android.os.Handler();
        final Runnable Update = new Runnable() {
            // The auto-swipe index wraps at maxpages, as the posts pager's does.
            public void run() {
                if (currentPage[0] == maxpages) {
                    currentPage[0] = 0;
                }
                treadingPostViewPager.setCurrentItem(currentPage[0]++, true);
            }
        };
        TimerTask swipeTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        };
        // Same schedule as the post pager: first swipe at 500 ms, then one every 3000 ms.
        swipeTimer.schedule(swipeTask, 500, 3000);
    }
    public void addTrendingDot(int index, int max) {
        //creating children
        trendingDots = new View[max];
        treding_layout_dots.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Like addDot, each inflate attaches one dot to treding_layout_dots and stores the
        // container in the array. The highlight below is then applied by child index.
        for(int i = 0; i < trendingDots.length; i++){
            trendingDots[i] = inflater.inflate(R.layout.layout_dot_indicator, treding_layout_dots, true);
        }
        treding_layout_dots.getChildAt(index).setBackgroundResource(R.drawable.dot_indicator_selected);
    }

    //get tickers api
    private void GetTickers(){
        try{
            // Fills three placeholders: the UUID, the page size and the current offset. For
            // example, offset 3 with limit 3 gives limit=3&offset=3.
            String url = "https://www.portal.example/api/v2/speciality-pages/:uuid/ticker-posts?limit=#limit#&offset=#offset#";
            url = url.replace(":uuid", specialityUUID);
            url = url.replace("#limit#", limit+"");
            url = url.replace("#offset#", offset+"");
            // Handled by tickerListener, which either shows the new page or reacts to an empty
            // one.
            VallaNex.getNetworkObj().getData(url, null, new tickerListener());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //setup tickers
    private void setTickerData(){
        //ticker recycler view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SpecialityActivity.this){
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(SpecialityActivity.this) {
                    private float SPEED = 25.0f;

                    //This returns the milliseconds it takes to
                    //scroll one pixel.
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel scale inversely with screen density. For example,
                        // at 480 dpi each pixel takes 25/480, about 0.052 ms.
                        return SPEED / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        // Clearing first keeps repeated ticker loads from stacking several scroll listeners on the
        // same RecyclerView.
        tickerRecyclerView.clearOnScrollListeners();
        tickerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                //jump back to the start once a full round of tickers has scrolled past
                if(tickerList.size()>0 && (firstVisibleItemPosition != 0 && (firstVisibleItemPosition % tickerList.size() ) == 0)){
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
            }
        });
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // Horizontal orientation makes the ticker a single scrolling row.
        tickerRecyclerView.setLayoutManager(linearLayoutManager);
        tickerAdapter = new SpecialityTickerAdapter(tickerList, tickerItemClick);
        tickerRecyclerView.setAdapter(tickerAdapter);
        // Restarting the loop removes any earlier loop first, so a new ticker page never adds a
        // second scroller.
        tickerAutoScroll();
    }
    //on item click listener
    View.OnClickListener tickerItemClick =(view) -> {
        // As with the other lists, the row's tag must be an Integer position into tickerList.
        int position = (int)view.getTag();
        Log.e("ticker item index::", String.valueOf(position));
        PostDetailActivity.start(this, tickerList.get(position).getUuid());
    };
    //ticker listener
    private class tickerListener extends OnGetResponse {
        @Override
        public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {
            try {
                // The response bytes are decoded with the platform default charset, and an empty
                // body is ignored.
                String response = new String(responseBody);
                if(!response.isEmpty()) {
                    JSONArray tickerArray = new JSONArray(response);
                    if(tickerArray.length()>0) {
                        // A non-empty page replaces the whole list and rebuilds the ticker, so
                        // earlier pages are not kept.
                        tickerList = new Gson().fromJson(tickerArray.toString(), new TypeToken<ArrayList<TSpe_Ticker>>(){}.getType());
                        setTickerData();
                    }
                    else {
                        // An empty first page means the speciality has no tickers, so the section
                        // is hidden. An empty later page keeps the current tickers, shows a toast
                        // and dims the refresh control until a swipe refresh re-enables it.
                        if (offset == 0) {
                            tickerLayout.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(SpecialityActivity.this, "No new updates are available.", Toast.LENGTH_SHORT).show();
                            tickerRefreshLayout.setAlpha(0.5f);
                            tickerRefreshLayout.setClickable(false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statuscode, byte[] responseBody) {

        }
    }
    //get ta listener
    private class TAListener extends OnGetResponse {
        @Override
        public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                if(!response.isEmpty()) {
                    JSONArray taArray = new JSONArray(response);
                    if(taArray.length()>0) {
                        // A non-empty array replaces taList, which both the dialog and setTA read.
                        // An empty array leaves the previous list in place.
                        taList = new Gson().fromJson(taArray.toString(), new TypeToken<ArrayList<TBase>>(){}.getType());
                        // Resolves the page title from the fresh list, using the current
                        // specialityUUID.
                        setTA();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statuscode, byte[] responseBody) {

        }
    }
    //get specialities listener
    private class SpecialityListener extends OnGetResponse {
        @Override
        public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                if(!response.isEmpty()) {
                    // The spinner is released as soon as any non-empty body arrives, before
                    // parsing. A parse failure therefore still lets the user pull again.
                    swipeView.setRefreshing(false);
                    swipeView.setEnabled(true);
                    JSONObject specialityObj = new JSONObject(response);
                    // The JSON is handed to setSpecialityData, which throws JSONException for any
                    // missing key.
                    setSpecialityData(specialityObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statuscode, byte[] responseBody) {
            // On failure the shimmer is also stopped, so the page does not stay in its loading
            // state.
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_speciality_shimmer, SpecialityActivity.this);
        }
    }

    private void PostOpinion(String message) {
        try {
            String url = "https://www.portal.example/api/v2/speciality-pages/:uuid/opinions";
            url = url.replace(":uuid", specialityUUID);
            JSONObject object = new JSONObject();
            // The request body is a JSON object with a single "message" field holding the typed
            // text.
            object.put("message", message);
            // Encoded as UTF-8, so non-ASCII feedback reaches the server unchanged.
            StringEntity stringEntity = new StringEntity(object.toString(), "UTF-8");
            VallaNex.getNetworkObj().postDataJson(this, url, stringEntity, "application/json", new SpecialityActivity.OpinionListener());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //opinion listener
    private class OpinionListener extends OnGetResponse{
        @Override
        public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {
            // Only status 200 clears the box and shows the thank-you string. Any other success
            // status shows an error toast and keeps the text for another try.
            if (statuscode == 200){
                feedbackTV.setText("");
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.post_opinion_message), Toast.LENGTH_LONG);
                toast.show();
            }
            else{
                Toast toast = Toast.makeText(getApplicationContext(), "Error in Post", Toast.LENGTH_LONG);
                toast.show();
            }
        }

        @Override
        public void onFailure(int statuscode, byte[] responseBody) {

        }
    }

    private void setPollBackground(){
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Engagement")
                .setAction("Polls tab clicked - "+specialityName+" - Speciality Page")
                .setLabel(VallaNex.getUserName())
                .build());
        // Exactly one of the four indicator views is visible at a time, marking the active
        // category.
        pollView.setVisibility(View.VISIBLE);
        quizView.setVisibility(View.GONE);
        conferenceView.setVisibility(View.GONE);
        webinarView.setVisibility(View.GONE);
        // The divider and section background take the category's colours.
        postLineView.setBackgroundColor(getResources().getColor(R.color.speciality_polls_bg));
        postLayout.setBackgroundColor(getResources().getColor(R.color.primary_blue_alpha10));
        // setPost cancels the previous timer, rebuilds the dots and restarts the auto-swipe for
        // this category's list.
        setPost(pollsList, "SpecialityPollPost");
    }

    private void setQuizBackground(){
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Engagement")
                .setAction("Quizzes tab clicked - "+specialityName+" - Speciality Page")
                .setLabel(VallaNex.getUserName())
                .build());
        // The quiz indicator is shown and the other three are hidden.
        pollView.setVisibility(View.GONE);
        quizView.setVisibility(View.VISIBLE);
        conferenceView.setVisibility(View.GONE);
        webinarView.setVisibility(View.GONE);
        postLineView.setBackgroundColor(getResources().getColor(R.color.speciality_quiz_bg));
        postLayout.setBackgroundColor(getResources().getColor(R.color.primary_dark_cyan_alpha10));
        // Pages quizzesList with the quiz post type, replacing whatever category was shown.
        setPost(quizzesList, "SpecialityQuizPost");
    }

    private void setWebinarBackground(){
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Engagement")
                .setAction("Webinars tab clicked - "+specialityName+" - Speciality Page")
                .setLabel(VallaNex.getUserName())
                .build());
        // The webinar indicator is shown and the other three are hidden.
        pollView.setVisibility(View.GONE);
        quizView.setVisibility(View.GONE);
        conferenceView.setVisibility(View.GONE);
        webinarView.setVisibility(View.VISIBLE);
        postLineView.setBackgroundColor(getResources().getColor(R.color.speciality_webinar_bg));
        postLayout.setBackgroundColor(getResources().getColor(R.color.primary_green_alpha10));
        // Pages webinarList with the webinar post type and restarts the timer.
        setPost(webinarList, "SpecialityWebinarPost");
    }

    private void setConferenceBackground(){
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Engagement")
                .setAction("Conferences tab clicked - "+specialityName+" - Speciality Page")
                .setLabel(VallaNex.getUserName())
                .build());
        // The conference indicator is shown and the other three are hidden.
        pollView.setVisibility(View.GONE);
        quizView.setVisibility(View.GONE);
        conferenceView.setVisibility(View.VISIBLE);
        webinarView.setVisibility(View.GONE);
        postLineView.setBackgroundColor(getResources().getColor(R.color.speciality_conference_bg));
        postLayout.setBackgroundColor(getResources().getColor(R.color.primary_red_alpha10));
        // Pages conferenceList with the conference post type and restarts the timer.
        setPost(conferenceList, "SpecialityConferencePost");
    }
}
