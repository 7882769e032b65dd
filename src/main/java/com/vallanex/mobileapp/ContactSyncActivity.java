/*
 * Checks the contacts permission in onCreate and either syncs at once or waits for
 * onRequestPermissionsResult. syncContacts reads and normalises numbers on a background thread;
 * sendContacts then posts them as JSON from the UI thread, and the response listener parses the
 * members returned. Every outcome ends in showUsers, which hides the spinner and sets a new
 * adapter: a denied permission, no numbers, a send error or a failed request. fromMenu decides
 * whether leaving opens the main tabs.
 */
package com.vallanex.mobileapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.user.TUser;
import dtos.user.TUsersFromContact;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "Find connections": reads the phone numbers in the device contacts (after asking for the
 * contacts permission), sends them to the server and lists the members found, each with a follow
 * button. Extra "fromWhere" = "fromMenu" when opened from the navigation drawer; from anywhere
 * else leaving the screen continues to the main tabs.
 */
public class ContactSyncActivity extends NetworkAppCompatActivity {

    /**
     * The same constant is passed to requestPermissions and matched in the result callback; only
     * the pairing matters.
     */
    private static final int REQUEST_READ_CONTACTS = 11;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textViewEmpty;
    private boolean fromMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_sync);

        // A missing extra is null, and "fromMenu".equals(null) is false, so a plain launch counts
        // as not from the menu.
        fromMenu = "fromMenu".equals(getIntent().getStringExtra("fromWhere"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.find_connection);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_contacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = (ProgressBar) findViewById(R.id.progressBar_contacts);
        textViewEmpty = (TextView) findViewById(R.id.textView_empty);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // When permission is already granted no dialog appears; otherwise the sync starts from
            // the permission callback.
            syncContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Contact Sync Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS) {
            // Android returns empty grantResults when the request is interrupted, so that case is
            // handled as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                syncContacts();
            } else {
                // A denial shows the empty message with an empty list and no request is made.
                showUsers(new TUsersFromContact(false, new ArrayList<>()));
            }
        }
    }

    /**
     * Contacts are read off the main thread; the request is sent from the UI thread.
     */
    private void syncContacts() {
        progressBar.setVisibility(View.VISIBLE);
        // The contacts query runs on a worker thread. Its result is handed back with runOnUiThread
        // because sendContacts touches views and starts the network call there.
        new Thread(() -> {
            final List<String> numbers = readPhoneNumbers();
            runOnUiThread(() -> sendContacts(numbers));
        }).start();
    }

    private List<String> readPhoneNumbers() {
        // The LinkedHashSet drops numbers that match after normalisation and keeps the contact
        // order: "(12) 34-56" and "12 34 56" both become "123456" and are sent once.
        Set<String> numbers = new LinkedHashSet<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(0);
                    if (number != null) {
                        // keeps digits and a leading "+"
                        number = number.replaceAll("[^0-9+]", "");
                        // A number made only of punctuation is empty after stripping and is
                        // skipped.
                        if (!number.isEmpty()) {
                            numbers.add(number);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the read, but the numbers collected so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed in finally so the cursor is released on both the normal and the exception
                // path.
                cursor.close();
            }
        }
        return new ArrayList<>(numbers);
    }

    private void sendContacts(List<String> numbers) {
        // With no numbers no request is sent; the empty state is shown straight away.
        if (numbers.isEmpty()) {
            showUsers(new TUsersFromContact(false, new ArrayList<>()));
            return;
        }
        try {
            JSONObject request = new JSONObject();
            // The body has the form {"contacts": ["123456", ...]}.
            request.put("contacts", new JSONArray(numbers));
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.postDataJson(this, "https://www.medlink.example/api/v2/users/contacts",
                        new StringEntity(request.toString()), "application/json", new ContactUsersResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the JSON or the request entity ends in the same empty state
            // as a failed request.
            showUsers(new TUsersFromContact(false, new ArrayList<>()));
        }
    }

    private void showUsers(TUsersFromContact result) {
        progressBar.setVisibility(View.GONE);
        // A null user list becomes an empty one so the adapter always has a list to count.
        List<TUser> users = result.getUsers() != null ? result.getUsers() : new ArrayList<>();
        // The empty message follows the result's matched flag rather than the list size.
        textViewEmpty.setVisibility(result.isContactsMatched() ? View.GONE : View.VISIBLE);
        // A new adapter replaces any earlier list on every call.
        recyclerView.setAdapter(new ContactUserAdapter(users));
    }

    class ContactUsersResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            List<TUser> users = null;
            try {
                // The body is parsed as a JSON array of TUser. An empty body or a parse failure
                // leaves users null, which becomes an empty list below.
                users = new Gson().fromJson(new String(responseBody), new TypeToken<List<TUser>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (users == null) {
                users = new ArrayList<>();
            }
            // The matched flag is true exactly when at least one member came back.
            showUsers(new TUsersFromContact(!users.isEmpty(), users));
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // Any failure counts as no matches; the status and the error body are not examined.
            showUsers(new TUsersFromContact(false, new ArrayList<>()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed so both ways out follow the same fromMenu rule.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Outside the drawer the main tabs are started before finishing, so leaving lands the user
        // there.
        if (!fromMenu) {
            startActivity(new Intent(this, MainTabActivity.class));
        }
        finish();
    }

    /**
     * Binds each TUser to a row with avatar, name, short designation and a follow button, reading
     * from the list it was given.
     */
    static class ContactUserAdapter extends RecyclerView.Adapter<ContactUserAdapter.Holder> {
        private final List<TUser> users;

        ContactUserAdapter(List<TUser> users) {
            this.users = users;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_user, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final TUser user = users.get(position);
            holder.textViewName.setText(user.getAuthorName());
            // The full designation is checked for null, but the short designation is what is
            // shown; no designation gives empty text.
            holder.textViewDesignation.setText(user.getDesignation() != null ? user.getShortDesignation() : "");
            // A null or empty thumbnail url sets the placeholder drawable directly without a
            // Picasso request.
            if (user.getThumbnailUrl() != null && !user.getThumbnailUrl().isEmpty()) {
                VallaNex.getPicasso().load(user.getThumbnailUrl()).placeholder(R.drawable.avatar_100x100).into(holder.imageViewAvatar);
            } else {
                holder.imageViewAvatar.setImageResource(R.drawable.avatar_100x100);
            }
            // Rows are recycled, so every bind resets the row to the follow button. A reused row
            // would otherwise keep the previous member's "following" state.
            holder.layoutFollowing.setVisibility(View.GONE);
            holder.buttonFollow.setVisibility(View.VISIBLE);
            holder.buttonFollow.setEnabled(true);
            // On success the button is hidden and the "following" layout is shown.
            holder.buttonFollow.setOnClickListener(v -> user.followUser(holder.buttonFollow, holder.layoutFollowing));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        /**
         * Looks up the row's views once per inflated row, so binding does not search the view tree
         * each time.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final ImageView imageViewAvatar;
            final TextView textViewName;
            final TextView textViewDesignation;
            final Button buttonFollow;
            final LinearLayout layoutFollowing;

            Holder(View itemView) {
                super(itemView);
                imageViewAvatar = (ImageView) itemView.findViewById(R.id.imageView_avatar);
                textViewName = (TextView) itemView.findViewById(R.id.textView_name);
                textViewDesignation = (TextView) itemView.findViewById(R.id.textView_designation);
                buttonFollow = (Button) itemView.findViewById(R.id.button_follow);
                layoutFollowing = (LinearLayout) itemView.findViewById(R.id.layout_following);
            }
        }
    }
}
