package com.vallanex.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.userprofile.Adapters.ProfileMultilineAdapter;
import com.google.android.gms.analytics.HitBuilders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Searchable single-choice list for the profile forms. In: "list" (String[], put with
 * putStringArray or putSerializable) and "title". Out: RESULT_OK with the chosen name as the
 * String extra "result". The other ActivityChoose* pickers extend this screen and only change how
 * the list is read and what is returned.
 */
public class ActivityChooseProfileDetails extends NetworkAppCompatActivity implements ProfileMultilineAdapter.OnItemSelected {

    protected RecyclerView recyclerViewList;
    protected EditText editText;
    protected ProfileMultilineAdapter multilineAdapter;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_profile_details);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("title");
        getSupportActionBar().setTitle(title == null ? "" : title);

        recyclerViewList = findViewById(R.id.recycler_view_list);
        recyclerViewList.setHasFixedSize(true);
        recyclerViewList.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.button_done).setVisibility(View.GONE);
        editText = findViewById(R.id.search_box);
        editText.setHint(getString(R.string.search));

        multilineAdapter = new ProfileMultilineAdapter(this, readNames());
        recyclerViewList.setAdapter(multilineAdapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timer != null) {
                    timer.cancel();
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        multilineAdapter.filter(editable.toString());
                    }
                }, 300);
            }
        });
    }

    /**
     * The names shown in the list, in the caller's order.
     */
    protected ArrayList<String> readNames() {
        ArrayList<String> names = new ArrayList<>();
        String[] list = getIntent().getStringArrayExtra("list");
        if (list == null) {
            Serializable serializable = getIntent().getSerializableExtra("list");
            if (serializable instanceof String[]) {
                list = (String[]) serializable;
            }
        }
        if (list != null) {
            names.addAll(Arrays.asList(list));
        }
        return names;
    }

    /**
     * Puts the answer for the chosen name into the result intent.
     */
    protected void putResult(Intent output, String name) {
        output.putExtra("result", name);
    }

    @Override
    public void setResults(String name) {
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-User-Data")
                .setAction(getSupportActionBar().getTitle() + " item selected")
                .setLabel(VallaNex.getUserName())
                .build());
        Intent output = new Intent();
        putResult(output, name);
        setResult(RESULT_OK, output);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
