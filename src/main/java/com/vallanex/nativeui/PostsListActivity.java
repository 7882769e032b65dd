/*
 * Sets up the action bar with an up arrow and a title, wires the ticker to open a web page in
 * WebViewActivity, and reports an analytics screen view on every resume. The screen name is picked
 * from the same "title" extra that sets the action bar title.
 */
package com.vallanex.nativeui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vallanex.common.WebViewActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Objects;

/**
 * Hosts the post list, titled from the "title" intent extra, with a ticker that is shown only when
 * VallaNex.get7ycFlag() is set.
 */
public class PostsListActivity extends NetworkAppCompatActivity {

    /**
     * Made visible and clickable only when the flag is set; otherwise it keeps its layout state.
     */
    private ConstraintLayout sevenYearTicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_native_newsfeed);
        //setting Toolbar as ActionBar with setSupportActionBar() call
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        // Throws if the theme provides no action bar; the title calls below rely on this check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        if (getIntent().getStringExtra("title") != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        } else {
            getSupportActionBar().setTitle("MedPortal");
        }

        sevenYearTicker = findViewById(R.id.sevenYearTicker);
        // Any exception from the flag check or the ticker setup is swallowed, and the ticker keeps
        // whatever state it had reached.
        try{
            if (VallaNex.get7ycFlag()) {
                sevenYearTicker.setVisibility(View.VISIBLE);
                sevenYearTcikerClick();
            }
        }catch (Exception e){}

    }

    private void sevenYearTcikerClick(){
        sevenYearTicker.setOnClickListener((v) -> {
            // Opens WebViewActivity with a fixed page url and title as extras.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url","https://www.medportal.example/#/app/seven-year/join-the-celebrations");
            intent.putExtra("title", "MedPortal 7 Years Celebration");
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String title = getIntent().getStringExtra("title");
        // A null title becomes "" because switching on a null String throws NullPointerException;
        // it then falls to "Post List".
        switch (title != null ? title : "") {
            case "My Posts":
                VallaNex.tracker().setScreenName("My Post Screen");
                break;
            case "Favourite Posts":
                VallaNex.tracker().setScreenName("My Favourites Screen");
                break;
            default:
                VallaNex.tracker().setScreenName("Post List");
                break;
        }

        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        //Handle action bar item clicks here.
        return super.onOptionsItemSelected(item);
    }


}
