/*
 * Runs the app's main screen. onCreate loads the user's draft count into the shared static field,
 * builds the navigation drawer and its toggle, then fills a pager with six tab fragments whose
 * titles feed the tab strip. The drawer menu is refreshed each time it opens, so its counts stay
 * current. Back presses unwind in order: first the drawer, then the tab, then the activity.
 * Toolbar items and the public open and create methods start the search, notification, profile and
 * post composer screens, and scrollToTab and closeDrawer let other code move the pager and drawer.
 */
package com.vallanex.nativeui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.Home.Covid19_Fragment;
import com.vallanex.Home.HomeFragment;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.newinfocenter.InfocentersFragment;
import com.vallanex.newpost.ControllerActivity;
import com.vallanex.newpost.GenralisePostCreateActivity;
import com.vallanex.search.SearchActivity;
import com.vallanex.userprofile.UserProfileActivity2;
import com.vallanex.webinar.CmeFragment;
import com.vallanex.webinar.WebinarFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the home, updates feed, COVID-19, infocenter, webinar and CME tabs in a pager, with
 * the navigation drawer (NavigationDrawerMenu) on the left and search and notifications in the
 * toolbar.
 */
public class MainTabActivity extends NetworkAppCompatActivity {

    /**
     * The user's draft count shown in the drawer. It is read from the local user on start; the
     * post and draft screens change it as drafts are saved or deleted.
     */
    public static int draftCount = 0;

    /**
     * Kept as fields because onBackPressed and the public helpers need the drawer and pager after
     * onCreate; both are null until onCreate has run.
     */
    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    private NavigationDrawerMenu navigationDrawerMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        // This must run before the drawer toggle is built, because the toggle puts its navigation
        // icon on this toolbar.
        setSupportActionBar(toolbar);

        // With no local user, the count keeps whatever value the static field already held, which
        // is 0 in a fresh process.
        if (VallaNex.getLocalUser() != null) {
            draftCount = (int) VallaNex.getLocalUser().getDraftsCount();
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationDrawerMenu = new NavigationDrawerMenu((ExpandableListView) findViewById(R.id.expandable_list_view));
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Post, favourite and draft counts may have changed since the menu was built.
                navigationDrawerMenu.refresh();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toolbar icon to the drawer's current open or closed state; without
        // it the icon may not reflect the drawer after creation.
        drawerToggle.syncState();

        // The pager calls setUserVisibleHint on the tabs, which is when each tab loads its data
        // and switches the image queue to its own tag.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of the addFrag calls fixes the tab positions, and home must stay at position 0
        // because onBackPressed returns there.
        adapter.addFrag(HomeFragment.newInstance(getString(R.string.home)), getString(R.string.home));
        adapter.addFrag(PostsFragment.newInstance("https://www.medportal.example/api/v2/posts"), getString(R.string.updates));
        adapter.addFrag(Covid19_Fragment.newInstance(), getString(R.string.covid_19_updates));
        adapter.addFrag(InfocentersFragment.newInstance(), getString(R.string.infocenters));
        adapter.addFrag(WebinarFragment.newInstance(), getString(R.string.webinars));
        adapter.addFrag(CmeFragment.newInstance(), getString(R.string.cme));

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tablayout_main);
        // setupWithViewPager makes one tab per page, titled from getPageTitle, and keeps tab and
        // page selection in step both ways.
        tabLayout.setupWithViewPager(viewPager);

        AppRater.initRatePopupLogic(this);//Rate Popup Logic
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name must be set before the hit is built and sent, because the screen view
        // takes the tracker's current name; it is sent on every resume, not only the first.
        VallaNex.tracker().setScreenName("Main Tab Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; any other id falls through to the superclass.
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_notification) {
            startActivity(new Intent(this, MyNotificationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then returns to the home tab, and only then leaves.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else if (viewPager.getCurrentItem() != 0) {
            scrollToTab(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The position is a pager index in addFrag order, so 0 is home and 5 is CME.
     */
    public void scrollToTab(int position) {
        viewPager.setCurrentItem(position);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Share an update (feed header shortcut).
     */
    public void openGeneralisePost() {
        startActivity(new Intent(this, GenralisePostCreateActivity.class));
    }

    /**
     * Publish a patient case: post type 8 (case study) in the post composer.
     */
    public void openCreatePost() {
        Intent intent = new Intent(this, ControllerActivity.class);
        intent.putExtra("postType", ControllerActivity.POST_TYPE_CASE_STUDY);
        startActivity(intent);
    }

    /**
     * Create an article: post type 3 in the post composer.
     */
    public void createArticle() {
        Intent intent = new Intent(this, ControllerActivity.class);
        intent.putExtra("postType", ControllerActivity.POST_TYPE_ARTICLE);
        startActivity(intent);
    }

    /**
     * The local user's own profile, as the drawer's profile entry opens it.
     */
    public void openProfile() {
        startActivity(new Intent(this, UserProfileActivity2.class));
    }

    /**
     * The fragment and title lists grow together in addFrag, so a position is valid for both.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            // The one-argument constructor keeps the pager's older behaviour of calling
            // setUserVisibleHint on each tab, which the tabs rely on to load their data.
            // FragmentPagerAdapter only calls getItem for positions the fragment manager holds no
            // fragment for, so after a recreation the restored tabs are shown, not the new
            // instances made in onCreate.
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // An index past the added tabs throws IndexOutOfBoundsException; the pager only asks
            // for positions below getCount.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Only called in onCreate before setAdapter, so the first count the pager reads already
         * includes all six tabs.
         */
        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
