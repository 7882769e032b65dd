/*
 * Hosts the profile onboarding flow as a pager of five fragment pages: contact, medical
 * registration, therapeutic areas, education and employment. Each page writes its part into the
 * static registeredUser and advances the pager itself. The "get started" button stores a flag in
 * shared preferences, opens the login screen and finishes this activity. Activity results are
 * handed to whichever page is current.
 */
package com.vallanex.profileonboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.tabs.TabLayout;

import dtos.user.TPersonalUserProfile;

import java.util.ArrayList;
import java.util.List;

public class ProfileOnboardingActivity extends NetworkAppCompatActivity {



    /**
     * Static and shared by all onboarding pages, which write into it directly; it outlives any one
     * instance of this activity.
     */
    static TPersonalUserProfile registeredUser = new TPersonalUserProfile();
    ViewPagerAdapter adapter;
    AppCompatButton buttonGetStarted;
    ViewPager viewPager;
    TabLayout tabLayout;


    /**
     * With five pages, a limit of 4 on each side keeps every page's view alive, so none is rebuilt
     * when the user moves between pages.
     */
    int offscreenPageLimit = 4;
    View[] dots = new View[offscreenPageLimit];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_profile_onboarding);
        buttonGetStarted = (AppCompatButton) findViewById(R.id.button_get_started);
        buttonGetStarted.setOnClickListener((view) -> {
            // Records "walk_through_shown" as "true" before leaving for login, and finish removes
            // this screen from the back stack.
            SharedPrefManager.getInstance(getApplicationContext()).StorePreference("walk_through_shown", "true");
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();

        });


        setupViewPager();


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Analytics Event
        VallaNex.tracker().setScreenName("Walkthrough Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private void setupViewPager() {

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.viewpager_content);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());



        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        // Every callback is empty, so page changes trigger nothing here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });




        // add tab menu
        populateTabMenu();
    }


    /**
     * The order of addFrag calls sets page order, and each page advances with getCurrentItem() +
     * 1. Any exception while adding pages is printed and the pages added before it remain.
     */
    public void populateTabMenu() {
        try {
            adapter.addFrag(ContactOnboardingFragment.newInstance(viewPager, ProfileOnboardingActivity.this), "");

            adapter.addFrag(MedicalRegistrationFragment.newInstance(viewPager, ProfileOnboardingActivity.this), "");
            adapter.addFrag(TAOnboardingFragment.newInstance(viewPager, ProfileOnboardingActivity.this), "");
            adapter.addFrag(EducationOnBoarddingFragment.newInstance(viewPager, ProfileOnboardingActivity.this), "");
            adapter.addFrag(EmploymentOnBoardingFragment.newInstance(viewPager, ProfileOnboardingActivity.this), "");

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the fragment at the current position, since the page that started
        // the request is the one on screen.
        adapter.getItem(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Holds pages in fixed lists; getItem returns the same instances each time instead of creating
     * new fragments.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            // Notifies on every add, so the pager sees each page as soon as it is added.
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // All titles are empty strings.
            return mFragmentTitleList.get(position);
        }
    }
}
