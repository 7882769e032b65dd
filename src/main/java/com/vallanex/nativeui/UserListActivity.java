/*
 * Hosts the user list screen. It shows the title from the intent's "title" extra, wires the back
 * image to onBackPressed, and reports a screen view on each resume, with the screen name taken
 * from that title.
 */
package com.vallanex.nativeui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;

public class UserListActivity extends NetworkAppCompatActivity {

    private TextView textViewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        textViewTitle = (TextView) findViewById(R.id.textView_title);

        // A non-empty title replaces the layout's default text; an empty one leaves it unchanged.
        if(!getIntent().getStringExtra("title").isEmpty())
            textViewTitle.setText(getIntent().getStringExtra("title"));

        ImageView imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defers everything to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shown title is checked in order: "views" first, then "votes", otherwise a generic
        // name. A title such as "12 views" reports the viewers screen, and one that contains both
        // words also reports viewers. The match is case-sensitive, so "Views" falls through.
        if(textViewTitle.getText().toString().contains("views")) {
            VallaNex.tracker().setScreenName("Viewers List Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }else if(textViewTitle.getText().toString().contains("votes")){
            VallaNex.tracker().setScreenName("Voters List Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }else {
            VallaNex.tracker().setScreenName("User List");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
