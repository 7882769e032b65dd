/*
 * Hosts the course or webinar list fragment under a toolbar with an up arrow. The title comes from
 * the "title" extra, or otherwise from the post type. The fragment is added only on the first
 * creation, and the up arrow behaves like Back.
 */
package com.vallanex.nativeui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.webinar.CMEFragment;

import java.util.Objects;

/**
 * Full list of CME courses or webinars. It hosts CMEFragment, which reads the "posttypes" (13 for
 * CME, any other non-zero value for webinars) and "url" extras of this intent itself, and reports
 * the screen view.
 */
public class CMEListingActivity extends NetworkAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cme_listing);

        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        // Safe to require non-null, since setSupportActionBar has just installed the toolbar as
        // the action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // An explicit title wins; otherwise it follows the post type being listed.
        if (getIntent().getStringExtra("title") != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        } else if (getIntent().getIntExtra("posttypes", 0) == 13) {
            // A missing "posttypes" extra reads as 0, so it gets the webinars title.
            getSupportActionBar().setTitle(R.string.all_cmes);
        } else {
            getSupportActionBar().setTitle(R.string.webinars);
        }

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra("url");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, CMEFragment.newInstance(url != null ? url : ""))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like Back, so it returns to whatever screen opened this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
