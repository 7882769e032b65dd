package com.vallanex.webinar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.push.GCMNotificationJobIntentService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import cz.msebera.android.httpclient.Header;

import dtos.post.TPostDetail;
import dtos.user.TUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Webinar detail screen: the video header (HeaderHolder), a countdown before the start
 * (TimerHolder), an "info" tab (WebinarInfoFragment) and a "Q&A" tab (WebinarQnAFragment) in a
 * WebinarViewPager, and the ask-a-question footer with clap and FAQ buttons (FooterHolder).
 * <p>
 * Extras: "uuid" (webinar post uuid), or from a push "postJson" (raw post) with "push_id" and
 * "push_url". The post is fetched from /api/v2/posts/:uuid until one has been parsed.
 */
public class WebinarActivity extends NetworkAppCompatActivity {

    /**
     * Values of TWebinar.getStatus(); the webinar lists ask for status 0,1 (upcoming) and 2 (past).
     */
    public static final String STATUS_PRE_LIVE = "0";
    public static final String STATUS_LIVE = "1";
    public static final String STATUS_POST_LIVE = "2";

    private static final int TAB_QNA = 1;
    private static final int COMMENTS_LIMIT = 20;

    /**
     * Lifecycle of the latest webinar screen; HeaderHolder registers its YouTube player on it.
     */
    public static Lifecycle webinarActivityLifeCycle;

    /**
     * Created by ViewersHolder while the webinar is live, cancelled in onDestroy.
     */
    Timer viewersTimer;
    boolean isCommentEnabled = true;
    View footerView;

    private String uuid;
    private TPostDetail post;
    private HeaderHolder headerHolder;
    private FooterHolder footerHolder;
    private TimerHolder timerHolder;
    private LinearLayout layoutHeader;
    private NestedScrollView scrollView;
    private WebinarViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * The tab fragments are looked up by type, so fragments restored after a recreation are
     * loaded the same way as new ones.
     */
    private final FragmentManager.FragmentLifecycleCallbacks tabCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
            if (f instanceof WebinarInfoFragment) {
                ((WebinarInfoFragment) f).loadSpeaker();
                ((WebinarInfoFragment) f).populatePoll();
            } else if (f instanceof WebinarQnAFragment) {
                ((WebinarQnAFragment) f).getCommentsFromServer(0, COMMENTS_LIMIT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webinar);
        webinarActivityLifeCycle = getLifecycle();

        if (SharedPrefManager.getInstance(getApplicationContext()).getValue("urltk").equals("logged_out")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAffinity();
            return;
        }

        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        layoutHeader = findViewById(R.id.layout_header);
        scrollView = findViewById(R.id.scroll_view);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        footerView = findViewById(R.id.layout_footer);
        footerView.setVisibility(View.GONE);

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(tabCallbacks, false);
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_webinar_details, this);
        processData();
    }

    private void processData() {
        if (getIntent().getStringExtra("uuid") != null) {
            uuid = getIntent().getStringExtra("uuid");
        } else if (getIntent().getStringExtra("postJson") != null) {
            try {
                JsonElement jsonElement = new JsonParser().parse(getIntent().getStringExtra("postJson"));
                uuid = new Gson().fromJson(jsonElement, TPostDetail.class).getUuid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getIntent().getIntExtra("push_id", -1) != -1) {
            GCMNotificationJobIntentService.sendPushClickAcknowledgement(this, getIntent().getIntExtra("push_id", -1), getIntent().getStringExtra("push_url"));
        }

        if (uuid == null || uuid.isEmpty()) {
            Toast.makeText(this, "Oops...Something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Utility.saveCrashlytics(false, Utility.REFERENCE, "webinarUUID", uuid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Webinar Detail Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        if (post == null && uuid != null && !uuid.isEmpty())
            getPostFromServer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Webinar Detail Back Button Clicked")
                    .setLabel(VallaNex.getUserName() + (post != null ? " - " + post.getTitle() : ""))
                    .build());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(tabCallbacks);
        if (viewersTimer != null) {
            viewersTimer.cancel();
            viewersTimer = null;
        }
        if (headerHolder != null) {
            headerHolder.stopTimers();
            headerHolder.releaseVideoPlayer();
        }
        if (webinarActivityLifeCycle == getLifecycle()) {
            webinarActivityLifeCycle = null;
        }
        super.onDestroy();
    }

    private void getPostFromServer() {
        try {
            String url = "https://www.webinar-portal.example/api/v2/posts/:uuid".replace(":uuid", uuid);
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(url, null, new PostDataResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A post without webinar data is opened on the ordinary post screen instead.
     */
    private void populateData(TPostDetail post) {
        if (post.getWebinar() == null) {
            Intent intent = new Intent(this, PostDetailActivity.class);
            intent.putExtra("postID", post.getUuid());
            intent.putExtra("post", post);
            startActivity(intent);
            finish();
            return;
        }
        this.post = post;
        isCommentEnabled = post.getCommentDisabled() == null || !post.getCommentDisabled();

        // The footer is bound before the header row is added: both own a view with the id
        // layout_container, and the footer looks its own one up through the activity.
        footerHolder = new FooterHolder(footerView, this);
        footerHolder.populateData(post, this);
        footerView.setVisibility(isCommentEnabled ? View.VISIBLE : View.GONE);

        View headerItemView = LayoutInflater.from(this).inflate(R.layout.card_webinar_header, layoutHeader, false);
        layoutHeader.removeAllViews();
        layoutHeader.addView(headerItemView);
        headerHolder = new HeaderHolder(headerItemView, this, SharedPrefManager.getInstance(this).isAccountVerified());
        try {
            headerHolder.populateData(post);
        } catch (Exception e) {
            e.printStackTrace();
        }

        populateTimer(post);
        setUpViewPager(post);
        Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_webinar_details, this);
    }

    /**
     * The countdown shows only before the start; startDate looks like "2024-03-10 18:30:00".
     */
    private void populateTimer(TPostDetail post) {
        View layoutTimer = findViewById(R.id.layout_timer);
        layoutTimer.setVisibility(View.GONE);
        String startDate = post.getWebinar().getStartDate();
        if (STATUS_PRE_LIVE.equals(post.getWebinar().getStatus()) && startDate != null && !startDate.isEmpty()) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startDate);
                if (date != null && date.after(new Date())) {
                    layoutTimer.setVisibility(View.VISIBLE);
                    if (timerHolder == null) timerHolder = new TimerHolder(layoutTimer);
                    timerHolder.setTimer(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setUpViewPager(TPostDetail post) {
        Bundle args = new Bundle();
        args.putSerializable("post", post);

        WebinarInfoFragment infoFragment = new WebinarInfoFragment();
        infoFragment.setArguments(args);
        WebinarQnAFragment qnaFragment = new WebinarQnAFragment();
        qnaFragment.setArguments(args);

        WebinarPagerAdapter adapter = new WebinarPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(infoFragment, getString(R.string.info));
        adapter.addFrag(qnaFragment, getString(R.string.qna));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Shows the Q&A tab and reloads its comments, e.g. after the footer posted a question.
     */
    void showQnaTabAndReload() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(TAB_QNA);
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebinarQnAFragment && fragment.getView() != null) {
                ((WebinarQnAFragment) fragment).getCommentsFromServer(0, COMMENTS_LIMIT);
            }
        }
    }

    /**
     * Called by HeaderHolder once the video area has its final size.
     */
    void videoLoadFinished() {
        Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_webinar_details, this);
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * A user picked from the @mention list goes into the footer's question box.
     */
    public void addUserToComment(TUser user) {
        if (footerHolder != null) {
            footerHolder.addUserToComment(user);
        }
    }

    private class PostDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                if (statusCode == 200 && !response.isEmpty()) {
                    JsonElement jsonElement = new JsonParser().parse(response);
                    populateData(new Gson().fromJson(jsonElement, TPostDetail.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_webinar_details, WebinarActivity.this);
            Toast.makeText(WebinarActivity.this, "Oops...Something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sizes the pager to the page on screen, as the pager sits inside the scroll view.
     */
    private static class WebinarPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private int mCurrentPosition = -1;

        WebinarPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            if (position != mCurrentPosition && ((Fragment) object).getView() != null) {
                mCurrentPosition = position;
                ((WebinarViewPager) container).measureCurrentView(((Fragment) object).getView());
            }
        }
    }
}
