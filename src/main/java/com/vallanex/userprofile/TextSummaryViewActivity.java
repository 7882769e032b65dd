/*
 * Shows a user's designation and summary text on their own screen, with the title built from the
 * user's name. onCreate reads the three string extras, binds the views, fills them through
 * populateData and then replaces the placeholder toolbar title. Each resume reports a screen view
 * to analytics, and the home arrow closes the screen.
 */
package com.vallanex.userprofile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;

public class TextSummaryViewActivity extends NetworkAppCompatActivity {
    TextView textViewDesignation;
    TextView textViewSummary;
    /**
     * getStringExtra returns null for a missing extra, so these empty defaults are replaced by
     * null whenever an extra is absent.
     */
    String desg ="";
    String summary = "";
    String title = "";
    String name = "" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_summary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Vallanex");
        summary = getIntent().getStringExtra("summary");
        desg = getIntent().getStringExtra("designation");
        name = getIntent().getStringExtra("name");
        textViewDesignation = (TextView) findViewById(R.id.textView_designation);
        textViewSummary = (TextView) findViewById(R.id.textView_summary);
        // The name fills the format string. A missing name extra is formatted as the text "null".
        title = String.format(getString(R.string.user_profile_summary),name);
        populateData();
        getSupportActionBar().setTitle(title);
    }
    public void populateData(){
        // A null value from a missing extra shows as empty text in the TextView.
        textViewDesignation.setText(desg);
        textViewSummary.setText(summary);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, including a return from another screen, not only
        // on first creation.
        VallaNex.tracker().setScreenName("Update Membership Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        if(menuItem.getItemId() == android.R.id.home){
            // supportFinishAfterTransition plays any shared-element return transition before the
            // activity closes.
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
