package com.vallanex.userprofile;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;

import dtos.user.TUser;

/**
 * A user's full activity feed: contributions (…/users/:uuid/contribution-activity) or engagements
 * (…/users/:uuid/engagement-activity), paged by EngagmentListFragment. Extras: "url", "title" and
 * optionally "user" (the TUser whose engagements are described on the cards).
 */
public class TimeLineActivity extends NetworkAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        getSupportActionBar().setTitle(title == null ? "" : title);

        if (savedInstanceState == null) {
            TUser user = (TUser) getIntent().getSerializableExtra("user");
            EngagmentListFragment fragment = EngagmentListFragment.newInstance(title == null ? "" : title,
                    url == null ? "" : url, user == null ? new TUser() : user);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Profile Timeline Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
