/*
 * Builds a two-level navigation drawer in an ExpandableListView and turns taps on it into screen
 * launches, dialogs or actions. fillMenu fills an ordered header list and a map from header label
 * to child labels, and some child labels carry counts of the local user's posts, favourites and
 * drafts. A tap on a child, or on a header with no children, passes the displayed label to
 * handleItemClick, which compares it with string resources, acts, sends an analytics event and
 * closes the drawer on the hosting MainTabActivity. Ten quick taps on the version entry post a
 * geolocation request instead.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.vallanex.common.Utility;
import com.vallanex.conference.ConferenceListActivity;
import com.vallanex.draft.DraftListActivity;
import com.vallanex.draft.DraftManager;
import com.vallanex.guideline.MedicalGuidelineCategoryListActivity;
import com.vallanex.hybridui.ExpandableListAdapter;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.ContactSyncActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newinfocenter.InfocenterDetailActivity;
import com.vallanex.quiz.QuizCenterActivity;
import com.vallanex.userprofile.UserProfileActivity2;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expects the list view's context to be a MainTabActivity, because click handling casts it to that
 * type.
 */
class NavigationDrawerMenu {
    /**
     * Taken from the list view, and used both for string lookups and for starting activities.
     */
    Context context;
    private ExpandableListAdapter listAdapter;
    /**
     * Headers in display order; both elements of each pair hold the same label, and the first
     * element is the key into listDataChild.
     */
    private List<Pair<String, String>> listDataHeader;
    /**
     * Maps a header label to its child pairs. A header with no children maps to an empty list,
     * never to null, so the click listeners can call size() on the result.
     */
    private HashMap<String, List<Pair<String, String>>> listDataChild;
    /**
     * Number of version taps in the current burst.
     */
    private int count = 0;
    /**
     * Milliseconds, measured from the first tap of a burst, within which later taps still count
     * toward the burst.
     */
    private static final int TIME_RESET = 3000;
    /**
     * Time of the first tap in the current burst; 0 means no burst has started yet.
     */
    private long startMillis = 0;

    /**
     * Fills the menu data before creating the adapter, so the adapter receives the already
     * populated list and map.
     */
    NavigationDrawerMenu(ExpandableListView elv) {
        context = elv.getContext();
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Adding menu data
        fillMenu();
        listAdapter = new ExpandableListAdapter(elv.getContext(), listDataHeader, listDataChild);
        elv.setAdapter(listAdapter);
        elv.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // Looks up the header label, then that header's child list, then the child's label.
            // Returning false leaves the click to the list view's default handling.
            handleItemClick(listDataChild.get(listDataHeader.get(groupPosition).first).get(childPosition).first);
            return false;
        });
        elv.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            // Scrolls the tapped group to the top of the list.
            elv.setSelectionFromTop(groupPosition, 0);

            // Only a header without children counts as a menu item. Headers with children just
            // expand or collapse, because the listener returns false.
            if (listDataChild.get(listDataHeader.get(groupPosition).first).size() == 0) {
                handleItemClick(listDataHeader.get(groupPosition).first);
            }
            return false;
        });
        // Starts the drawer scrolled to the first header.
        elv.setSelectionFromTop(0, 0);
    }

    /**
     * Adds one header and its children. A null or empty children list gives the header an empty
     * child list, which makes it a directly clickable entry.
     */
    private void addItem(String item, List<String> children) {
        Pair<String, String> header = new Pair<>(item, item);
        listDataHeader.add(header);

        List<Pair<String, String>> child = new ArrayList<>();

        if (children != null && children.size() > 0) {
            for (String childLabel : children) {
                Pair<String, String> value = new Pair<>(childLabel, childLabel);
                child.add(value);
            }
        }
        // The key is the header just added, so it equals item. A repeated label would replace the
        // earlier header's children in the map.
        listDataChild.put(listDataHeader.get(listDataHeader.size() - 1).first, child);
    }

    /**
     * Rebuilds the data in place, so the adapter keeps the same list and map objects, then
     * redraws. Call this after the counts change so the labels update.
     */
    void refresh() {
        listDataHeader.clear();
        listDataChild.clear();
        fillMenu();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The order of the addItem calls is the order of the drawer. Only the activity header has
     * children.
     */
    private void fillMenu() {
        addItem(context.getString(R.string.home), null);

        List<String> list = new ArrayList<>();

        // Adds the count only when it is positive. For example, 3 contributions give the string
        // resource followed by " (3)", and 0 gives the bare label. handleItemClick therefore
        // matches this label with contains.
        if (VallaNex.getLocalUser() != null && VallaNex.getLocalUser().getContributionsCount() > 0)
            list.add(context.getString(R.string.my_posts) + " (" + VallaNex.getLocalUser().getContributionsCount() + ")");
        else
            list.add(context.getString(R.string.my_posts));

        if (VallaNex.getLocalUser() != null && VallaNex.getLocalUser().getFavouritesCount() > 0)
            list.add(context.getString(R.string.my_favourites) + " (" + VallaNex.getLocalUser().getFavouritesCount() + ")");
        else
            list.add(context.getString(R.string.my_favourites));

        list.add(context.getString(R.string.my_replied_posts));

        // When there is no connection, the drafts count comes from DraftManager's local total.
        // When online and logged in, it comes from MainTabActivity.draftCount. Otherwise the label
        // has no count.
        if (!Utility.isInternetAvailable(context)) {
            DraftManager draftManager = DraftManager.getInstance(context);
            if (draftManager != null) {
                list.add(context.getString(R.string.drafts) + " (" + draftManager.getTotalDrafts() + ")");
            } else {
                list.add(context.getString(R.string.drafts));
            }
        } else if (VallaNex.getLocalUser() != null) {
            list.add(context.getString(R.string.drafts) + " (" + MainTabActivity.draftCount + ")");
        } else {
            list.add(context.getString(R.string.drafts));
        }

        addItem(context.getString(R.string.my_activity), list);
        addItem(context.getString(R.string.find_connection), null);
        addItem(context.getString(R.string.profile), null);
        addItem(context.getString(R.string.conferences), null);
        addItem(context.getString(R.string.quiz_center), null);
        addItem(context.getString(R.string.guidelines), null);
        addItem(context.getString(R.string.rate_us), null);
        addItem(context.getString(R.string.feedback), null);
        addItem(context.getString(R.string.share), null);
        addItem(context.getString(R.string.settings), null);

        // The extra entry appears only when the Utility access flag equals "true" or "consent",
        // ignoring case.
        if (Utility.ROCHE_INFO_ACCESS.equalsIgnoreCase("true") || Utility.ROCHE_INFO_ACCESS.equalsIgnoreCase("consent")) {
            addItem(context.getString(R.string.tumor_board_abbreviation), null);
        }

        // Logout and version are always the last two entries.
        addItem(context.getString(R.string.logout), null);
        addItem(context.getString(R.string.version), null);
    }

    /**
     * Branches are tried in order and the first match wins. Fixed labels are matched with equals,
     * while labels that may carry a count suffix, and some others, are matched with contains. Any
     * exception is caught and printed, which also skips closing the drawer.
     */
    private void handleItemClick(String itemClicked) {
        try {
            // Version is checked first and returns early, so the drawer stays open while the user
            // taps repeatedly.
            if (itemClicked.equals(context.getString(R.string.version))) {
                // Handling country change
                long currentMillis = System.currentTimeMillis();
                // For taps at 0, 300, 600 and so on up to 2700 ms, count reaches 10 on the tenth
                // tap. A tap at 3100 ms starts a new burst with count 1. Because the window is
                // measured from the first tap, slow steady tapping never reaches 10.
                if (startMillis == 0 || currentMillis - startMillis > TIME_RESET) {
                    count = 1;
                    startMillis = currentMillis;
                } else {
                    //current click within time, increase count
                    count++;
                }
                // Fires only at exactly 10. Further taps in the same burst go past 10 without
                // posting again.
                if (count == 10) {
                    //User clicked 10 times, update the country
                    Toast.makeText(context, context.getString(R.string.country_updated_msg), Toast.LENGTH_SHORT).show();
                    callGeolocationAPI();
                }
                return;

            } else if (itemClicked.equals(context.getString(R.string.home))) {
                ((MainTabActivity) context).scrollToTab(0);
                // The analytics label is the user name, or "Nav Drawer" when the name is empty.
                // The other branches below follow the same pattern.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Nav-Menu Home clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            } else if (itemClicked.equals(context.getString(R.string.logout))) {
                // Logout first asks for confirmation. Only the positive button logs out, starts
                // the login screen and finishes the main activity. Cancel just dismisses the
                // dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                alertDialogBuilder.setTitle(R.string.sign_out_title);
                alertDialogBuilder.setMessage(R.string.sign_out_sub_title);
                alertDialogBuilder.setPositiveButton(R.string.sign_out, (dialog, which) -> {
                    // Logout runs before the login screen starts and before this activity
                    // finishes.
                    LoginActivity.logout(context);
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    dialog.dismiss();
                    ((MainTabActivity) context).finish();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Nav-Menu Logout Clicked")
                            .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());
                });
                alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                alertDialogBuilder.show();

            } else if (itemClicked.equals(context.getString(R.string.rate_us))) {
                AppRater.showRateDialog(context);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Nav-Menu Rate Us Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            } else if (itemClicked.equals(context.getString(R.string.quiz_center))) {
                Intent intent = new Intent(context, QuizCenterActivity.class);
                context.startActivity(intent);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Nav-Quiz Center Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            } else if (itemClicked.equals(context.getString(R.string.conferences))) {
                Intent intent = new Intent(context, ConferenceListActivity.class);
                context.startActivity(intent);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Nav-Conference Center Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            }else if (itemClicked.equals(context.getString(R.string.find_connection))) {
                // The fromWhere extra tells the contact sync screen that it was opened from the
                // menu.
                Intent intent = new Intent(context, ContactSyncActivity.class);
                intent.putExtra("fromWhere", "fromMenu");
                context.startActivity(intent);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Find Connections Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            }else if (itemClicked.equals(context.getString(R.string.profile))) {
                Intent intent = new Intent(context, UserProfileActivity2.class);
                context.startActivity(intent);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("User Profile Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            }else if (itemClicked.equals(context.getString(R.string.covid_19_updates))) {
                Intent intent = new Intent(context, PostsFilterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", "https://www.appsite.example/api/v2/posts");
                intent.putExtra("uuid", "1001");
                intent.putExtra("name", "COVID-19");
                context.startActivity(intent);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Find Connections Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            }  else if (itemClicked.equals(context.getString(R.string.feedback))) {
                Intent intent = new Intent(context, RatingFeedbackActivity.class);
                context.startActivity(intent);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Nav-Menu Feedback Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            } else if (itemClicked.contains(context.getString(R.string.my_posts))) {
                // Opens the posts list only when the user has contributions. With no user or a
                // zero count, it shows a toast instead.
                if (VallaNex.getLocalUser() != null && VallaNex.getLocalUser().getContributionsCount() > 0) {
                    Intent intent = new Intent(context, PostsListActivity.class);
                    // The :uuid placeholder in the path is replaced with the local user's uuid.
                    intent.putExtra("url", "https://www.appsite.example/api/v2/users/:uuid/posts".replace(":uuid", VallaNex.getLocalUser().getUuid()));
                    // The screen title is formatted from a string resource with the author's name.
                    intent.putExtra("title", String.format(context.getString(R.string.posts_screen_title), VallaNex.getLocalUser().getAuthorName()));
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.no_post_message), Toast.LENGTH_LONG).show();
                }

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Nav-Menu My Posts Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            } else if (itemClicked.equals(context.getString(R.string.my_replied_posts))) {
                if (VallaNex.getLocalUser() != null) {
                    Intent intent = new Intent(context, PostsListActivity.class);
                    // The same user posts endpoint, with a posttype=2 query appended for replied
                    // posts.
                    intent.putExtra("url", "https://www.appsite.example/api/v2/users/:uuid/posts".replace(":uuid", VallaNex.getLocalUser().getUuid()) + "?posttype=2");
                    intent.putExtra("title", context.getString(R.string.my_replied_posts));
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.no_post_replied), Toast.LENGTH_LONG).show();
                }

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Nav-Menu My Replied Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            } else if (itemClicked.equals(context.getString(R.string.settings))) {
                Intent intent = new Intent(context, SettingViewPagerActivity.class);
                context.startActivity(intent);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Nav-Menu Setting Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            } else if(itemClicked.equals(context.getString(R.string.share))){
                Utility.shareApp(context);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Nav-Menu Share Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            }  else if (itemClicked.contains(context.getString(R.string.drafts))) {
                // Offline, the decision uses DraftManager's stored total. Online, it uses the
                // local user's draftsCount rather than MainTabActivity.draftCount, which the label
                // shows.
                if (!Utility.isInternetAvailable(context)) {
                    if (DraftManager.getInstance(context).getTotalDrafts() > 0) {
                        Intent intent = new Intent(context, DraftListActivity.class);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.no_saved_draft), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (VallaNex.getLocalUser().getDraftsCount() > 0) {
                        Intent intent = new Intent(context, DraftListActivity.class);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.no_saved_draft), Toast.LENGTH_SHORT).show();
                    }
                }
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Nav-Menu Drafts Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Main Screen" : VallaNex.getUserName())).build());
            } else if (itemClicked.contains(context.getString(R.string.my_favourites))) {
                // Opens the favourites list only when the favourites count is positive, matching
                // the condition that adds the count to the label.
                if (VallaNex.getLocalUser() != null && VallaNex.getLocalUser().getFavouritesCount() > 0) {
                    Intent intent = new Intent(context, PostsListActivity.class);
                    intent.putExtra("url", "https://www.appsite.example/api/v2/users/:uuid/posts?favourites=true".replace(":uuid", VallaNex.getLocalUser().getUuid()));
                    intent.putExtra("title", context.getString(R.string.favourite_posts));
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.no_favourites), Toast.LENGTH_SHORT).show();
                }
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Nav-Menu My Favourites Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());

            }  else if (itemClicked.contains(context.getString(R.string.guidelines))) {
                Intent intent = new Intent(context, MedicalGuidelineCategoryListActivity.class);
                intent.putExtra("title", context.getString(R.string.guidelines));
                context.startActivity(intent);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Nav Menu Guidelines Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());
            } else if (itemClicked.contains(context.getString(R.string.tumor_board_abbreviation))) {
                Intent intent = new Intent(context, InfocenterDetailActivity.class);
                // Opens the info centre detail screen with a fixed uuid extra.
                intent.putExtra("uuid", "078IL");
                context.startActivity(intent);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Roche Info Clicked")
                        .setLabel((VallaNex.getUserName().isEmpty() ? "Nav Drawer" : VallaNex.getUserName())).build());
            }
            // Runs for every branch except version, including labels that match nothing, so any
            // handled tap closes the drawer.
            MainTabActivity contextObj = (MainTabActivity) context;

            if (contextObj != null) {
                contextObj.closeDrawer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Method is used to call the geolocation API to update the user location.
     */
    private void callGeolocationAPI() {
        // Sends an empty location together with skipCurrentLocationCheck set to true, as form
        // parameters.
        RequestParams params = new RequestParams();

        params.put("location", "");
        params.put("referrer", "Android");
        params.put("url", "/#/app/home");
        params.put("skipCurrentLocationCheck", true);


        // The analytics event is sent before the request is posted, so it is recorded whatever the
        // result.
        Networking networkObj = VallaNex.getNetworkObj();
        // Log Event
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-User-Data")
                .setAction("Geo location Navigation")
                .setLabel((VallaNex.getUserName().isEmpty() ? "Main Screen" : VallaNex.getUserName())).build());

        // The response is passed to LocationDataResponseListener, which only prints a line.
        networkObj.postDataRequestParams("https://www.appsite.example/api/v2/geolocations", params, new LocationDataResponseListener());

    }


    /**
     * Response handler for post geolocation API.
     */
    class LocationDataResponseListener extends OnGetResponse {

        /**
         * Ignores the status code, the headers and the body.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            System.out.println("geo location updated");
        }

        /**
         * Ignores the status code and the body.
         */
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            System.out.println("geo location failed");
        }

    }
}
