/*
 * Shows a contact screen with a header for the person to reach and two tabs, Call and Message,
 * each backed by a fragment. onCreate builds the pager and tabs, then requests contact details
 * with a GET. CommunityManagerResponseListener parses the body into communityManagerInfoJson and
 * runs updateInfo on the main thread. updateInfo fills the header, loads the photo on a worker
 * thread and passes the phone number to both fragments, while a failed or empty response leaves
 * the screen unchanged.
 */
package com.vallanex.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.tabs.TabLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends NetworkAppCompatActivity {

    ImageView imageViewAvatar;
    TextView textViewName;
    TextView textViewDesignation;
    /**
     * Kept as fields so updateInfo can push the phone number into them once the response arrives.
     */
    CallUsFragment callUsFragment;
    MessageUsFragment messageUsFragment;
    private Toast toast;

    /**
     * Null until a non-empty response parses; updateInfo does nothing while it is null.
     */
    JSONObject communityManagerInfoJson = null;

    class CommunityManagerResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            String result = new String(responseBody);
            // An empty body keeps the field null and a parse error is only logged, so in both
            // cases the header is never updated.
            if (!result.isEmpty()) {
                try {
                    communityManagerInfoJson = new JSONObject(result);
                    // updateInfo touches views, so it is posted to the main thread; runOnUiThread
                    // runs it at once if this callback is already there.
                    runOnUiThread(() -> {
                        updateInfo();
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Failures are ignored and the screen keeps its initial contents.
         */
        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);


        textViewName = (TextView) findViewById(R.id.textView_name);
        textViewDesignation = (TextView) findViewById(R.id.textView_designation);
        imageViewAvatar = (ImageView) findViewById(R.id.imageView_avatar);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout_contact_us);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The adapter is attached while still empty; the two fragments are added later and
        // announced with notifyDataSetChanged.
        viewPager.setAdapter(viewPagerAdapter);


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The limit of 4 exceeds the two pages, so neither page is destroyed when switching
        // between them.
        viewPager.setOffscreenPageLimit(4);

        callUsFragment = CallUsFragment.newInstance();
        messageUsFragment = MessageUsFragment.newInstance();

        // Call order fixes tab positions: the call fragment is page 0 and the message fragment
        // page 1, which the getTabAt calls below rely on.
        viewPagerAdapter.addFrag(callUsFragment, getString(R.string.call));
        viewPagerAdapter.addFrag(messageUsFragment, getString(R.string.message));

        viewPagerAdapter.notifyDataSetChanged();

        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so it must follow
        // both addFrag calls and precede the custom tab views, which a rebuild would discard.
        tabLayout.setupWithViewPager(viewPager);

        Toolbar myToolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.contact_vallanex);

        // Inflated without a parent; setCustomView attaches it to the tab.
        View callTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_item, null);
        TextView callTabText = (TextView) callTabView.findViewById(R.id.textview_tab_text);
        ImageView callTabIcon = (ImageView) callTabView.findViewById(R.id.imageview_tab_icon);
        callTabText.setText(getString(R.string.call));
        callTabIcon.setBackgroundResource(R.drawable.phone_icon);
        tabLayout.getTabAt(0).setCustomView(callTabView);

        View messageTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_item, null);
        TextView messageTabText = (TextView) messageTabView.findViewById(R.id.textview_tab_text);
        ImageView messageTabIcon = (ImageView) messageTabView.findViewById(R.id.imageview_tab_icon);
        messageTabText.setText(getString(R.string.message));
        messageTabIcon.setBackgroundResource(R.drawable.message_icon);
        tabLayout.getTabAt(1).setCustomView(messageTabView);

        getCommunityManagerInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity directly; all other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Contact Us Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Holds fragments and titles in two lists whose indices must stay aligned; addFrag appends to
     * both together, and getItem, getCount and getPageTitle read them by position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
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

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Sends no parameters. Without a network object nothing is requested and updateInfo never
     * runs.
     */
    public void getCommunityManagerInfo() {
        String urlString = "https://www.medicalcommunity.example/api/v2/contactus";
        Networking networkObj = VallaNex.getNetworkObj();
        if (networkObj != null) {
            networkObj.getData(urlString, null, new CommunityManagerResponseListener());
        }
    }


    public void updateInfo() {
        if (communityManagerInfoJson != null) {
            // optString falls back to the bundled string resources when a key is absent, so a
            // partial response still fills the header.
            textViewName.setText(communityManagerInfoJson.optString("name", getString(R.string.community_manager_name)));
            textViewDesignation.setText(communityManagerInfoJson.optString("designation", getString(R.string.community_manager_designation)));
            if (!communityManagerInfoJson.optString("photo_url", "").isEmpty()) {
                try {
                    // If both flags are set, the second setForeground wins; errors while applying
                    // the overlay are swallowed so the photo still loads.
                    if (VallaNex.get7ycFlag()) {
                        imageViewAvatar.setForeground(getResources().getDrawable(R.drawable.seven_years_image_overlay));
                    }
                    if (VallaNex.indian_flag_overlay) {
                        imageViewAvatar.setForeground(getResources().getDrawable(R.drawable.image_overlay));
                    }
                } catch (Exception e) {
                }

                // The photo is downloaded off the main thread and the rounded bitmap applied back
                // on it; this only happens when "photo_url" is non-empty.
                Thread loadThumbnail = new Thread(() -> {
                    final Bitmap photoBmp = Utility.getDrawableBMP(communityManagerInfoJson.optString("photo_url", ""));
                    runOnUiThread(() -> {
                        try {
                            imageViewAvatar.setImageBitmap( Utility.getRoundedDrawableBMP( photoBmp ));
                        } catch( Exception e ) {
                            e.printStackTrace();
                        }
                    });
                });
                   loadThumbnail.start();
            }
            try {
                // Both tabs receive the same "phone_number" value, or the bundled default when it
                // is absent; any exception from the fragments is ignored.
                callUsFragment.updateInfo(communityManagerInfoJson.optString("phone_number", getString(R.string.community_manager_phone_number)));
                messageUsFragment.updateInfo(communityManagerInfoJson.optString("phone_number", getString(R.string.community_manager_phone_number)));

            } catch (Exception e) {
            }
        }
    }


}
