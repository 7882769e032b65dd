/*
 * Opens from the extras, wires the views, shows a shimmer and requests the infocenter. A
 * successful response is stored in infocenterDetail, which populateData turns into every section
 * under the rules of InfocenterSetting; only then are the latest posts requested. Swipe-to-refresh
 * reruns the same chain, and each section clears its container first, so repeated loads replace
 * the old views instead of stacking on them. The click handlers read infocenterDetail too and do
 * nothing until it is set.
 */
package com.vallanex.newinfocenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.infocenter.THtmlWidget;
import dtos.infocenter.TInfocenterDL;
import dtos.infocenter.TInfocenterDetail;
import dtos.infocenter.TInfocenterEvent;
import dtos.infocenter.TInformationWidget;
import dtos.post.TPostDetail;
import dtos.widgets.TDynamicContentList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One infocenter's page. Extras: "uuid" (its url uuid), "title", and "anchor" (a widget key to
 * scroll to). Loads GET /api/v2/infocenters/:uuid and shows the banner, the products and video
 * sliders, events, the widgets of its settings in their order (custom content, HTML, information
 * and dynamic link widgets), the contact box, buttons to write a case or an article for it, and
 * its latest posts (GET …/posts?offset=0&limit=5) with "view all".
 */
public class InfocenterDetailActivity extends NetworkAppCompatActivity {

    /**
     * Shared by every instance: it is set in onCreate and cleared in onDestroy, so it reflects the
     * most recent of those calls, not a count of open screens.
     */
    private static boolean instanceCreated = false;
    private static final int POST_LIMIT = 5;
    /**
     * The ":uuid" segment is replaced with the uuid extra; the posts request appends "/posts" to
     * the result.
     */
    private static final String BASE_URL = "https://www.infohub.example/api/v2/infocenters/:uuid";

    public static boolean isInstanceCreated() {
        return instanceCreated;
    }

    /**
     * Empty defaults keep later string calls free of nulls; an empty anchor means no scrolling,
     * and an empty uuid still goes into the URL as an empty segment.
     */
    private String uuid = "";
    private String title = "";
    private String anchor = "";
    /**
     * Null until the first successful response; openCreatePost and the "view all" title fall back
     * or return while it is null.
     */
    private TInfocenterDetail infocenterDetail;

    private SwipeRefreshLayout swipeView;
    private NestedScrollView scrollView;
    private LinearLayout layoutProducts, layoutRelatedVideos, layoutEvents, layoutWidgets, layoutContact, layoutCreatePost;
    private View cardViewEvents, layoutPosts;
    private InfocenterAllPostAdapter postAdapter;
    /**
     * Owned here and handed to the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<TPostDetail> postList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCreated = true;
        setContentView(R.layout.activity_infocenter_detail);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getStringExtra("uuid") != null) {
            uuid = getIntent().getStringExtra("uuid");
        }
        if (getIntent().getStringExtra("title") != null) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().getStringExtra("anchor") != null) {
            anchor = getIntent().getStringExtra("anchor");
        }
        getSupportActionBar().setTitle(title);

        scrollView = findViewById(R.id.scrollView);
        layoutProducts = findViewById(R.id.layout_products);
        layoutRelatedVideos = findViewById(R.id.layout_related_videos);
        cardViewEvents = findViewById(R.id.cardView_events);
        layoutEvents = findViewById(R.id.layout_events_container);
        layoutWidgets = findViewById(R.id.layout_special_content);
        layoutContact = findViewById(R.id.layout_contact);
        layoutCreatePost = findViewById(R.id.layout_create_post);
        layoutPosts = findViewById(R.id.layout_posts);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list then moves with the outer NestedScrollView instead of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        postAdapter = new InfocenterAllPostAdapter(this, postList);
        recyclerView.setAdapter(postAdapter);

        findViewById(R.id.textView_view_all_posts).setOnClickListener(v -> {
            Intent intent = new Intent(this, InfoCenterAllPostActivity.class);
            intent.putExtra("uuid", uuid);
            // Before the details arrive, the title from the extras is passed on instead of the
            // server name.
            intent.putExtra("title", infocenterDetail != null ? infocenterDetail.getName() : title);
            startActivity(intent);
        });
        // The post type travels as the ordinal of its enum constant.
        findViewById(R.id.button_create_case).setOnClickListener(v -> openCreatePost(ApplicationConstants.PostType.caseStudy.ordinal()));
        findViewById(R.id.button_create_article).setOnClickListener(v -> openCreatePost(ApplicationConstants.PostType.article.ordinal()));

        swipeView = findViewById(R.id.swipeRefreshLayout);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        // A refresh repeats the whole chain: details first, then posts.
        swipeView.setOnRefreshListener(this::getInfocenterFromServer);

        // The shimmer stays until the first response of either kind stops it.
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_infocenter_details, this);
        getInfocenterFromServer();
    }

    @Override
    protected void onDestroy() {
        instanceCreated = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Infocenter Detail Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void openCreatePost(int postType) {
        // Both create buttons do nothing until the details have loaded, since the next screen
        // receives the whole detail object.
        if (infocenterDetail == null) {
            return;
        }
        // The tumour-board centre takes genomic reports, on their own screen (it reads only the centre).
        Intent intent = new Intent(this, "078IL".equalsIgnoreCase(infocenterDetail.getUrlUuid())
                ? InfocenterCreateRochePostActivity.class : InfocenterCreatePostActivity.class);
        intent.putExtra("infocenter", infocenterDetail);
        intent.putExtra("postType", postType);
        startActivity(intent);
        // The tracked action records the infocenter uuid and the numeric post type.
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction("Infocenter: " + uuid + ", Create post " + postType + " Clicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }

    private void getInfocenterFromServer() {
        Networking networking = VallaNex.getNetworkObj();
        if (networking == null) {
            return;
        }
        // No extra query parameters are sent with the detail request.
        networking.getData(BASE_URL.replace(":uuid", uuid), null, new InfocenterResponseListener());
    }

    /**
     * Stops the shimmer and the refresh spinner on both outcomes, so a failed refresh does not
     * leave the spinner running.
     */
    class InfocenterResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_infocenter_details, InfocenterDetailActivity.this);
            swipeView.setRefreshing(false);
            try {
                // The body is decoded with the platform default charset. Gson yields null for an
                // empty body; then, as on a parse error, which is caught and logged, the previous
                // content stays and no posts are requested.
                TInfocenterDetail detail = new Gson().fromJson(new String(response), TInfocenterDetail.class);
                if (detail != null) {
                    infocenterDetail = detail;
                    populateData();
                    // Posts are fetched only after a successful detail load, so each refresh makes
                    // two requests in sequence.
                    getPostsFromServer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_infocenter_details, InfocenterDetailActivity.this);
            swipeView.setRefreshing(false);
            // Views already filled by an earlier load are left in place.
            Toast.makeText(getBaseContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    private LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void populateData() {
        // Without a server name, the toolbar keeps the title from the extras.
        if (infocenterDetail.getName() != null) {
            getSupportActionBar().setTitle(infocenterDetail.getName());
        }
        new InfocenterBannerHolder(findViewById(R.id.layout_banner)).populateData(infocenterDetail);
        // Each section below asks this wrapper of the detail's settings whether it may be shown.
        InfocenterSetting setting = new InfocenterSetting(infocenterDetail.getSettings());

        // Downloads are split by type into the products and the videos sliders.
        ArrayList<TInfocenterDL> products = new ArrayList<>();
        ArrayList<TInfocenterDL> videos = new ArrayList<>();
        if (infocenterDetail.getDownloads() != null) {
            for (TInfocenterDL download : infocenterDetail.getDownloads()) {
                // Only these three types are sorted; any other download type appears in neither
                // slider. For example, one "sidebar_product" and one "body_video" give a product
                // slider and a video slider of one item each.
                if ("sidebar_product".equals(download.getType())) {
                    products.add(download);
                } else if ("sidebar_video".equals(download.getType()) || "body_video".equals(download.getType())) {
                    videos.add(download);
                }
            }
        }
        // Each key serves both as the settings key and as the view tag that an anchor can scroll
        // to.
        populateSlider(layoutProducts, products, setting, "products", getString(R.string.products_gallery));
        populateSlider(layoutRelatedVideos, videos, setting, "linksCarousel", getString(R.string.related_videos));

        layoutEvents.removeAllViews();
        List<TInfocenterEvent> events = infocenterDetail.getEvents();
        // Events need a non-empty list and the "events" widget enabled; otherwise the whole events
        // card is hidden.
        if (events != null && !events.isEmpty() && setting.isWidgetAvailable("widgets", "events")) {
            for (TInfocenterEvent event : events) {
                View view = LayoutInflater.from(this).inflate(R.layout.card_infocenter_event, layoutEvents, false);
                new InfoCenterEventHolder(view).populateData(event);
                layoutEvents.addView(view);
            }
            TextView textViewEventTitle = findViewById(R.id.textView_event_title);
            // An empty title from the settings keeps the title already in the layout.
            if (!setting.getEventTitle().isEmpty()) {
                textViewEventTitle.setText(setting.getEventTitle());
            }
            cardViewEvents.setVisibility(View.VISIBLE);
        } else {
            cardViewEvents.setVisibility(View.GONE);
        }

        layoutContact.removeAllViews();
        if (!setting.isContactGone()) {
            View view = LayoutInflater.from(this).inflate(R.layout.card_infocenter_contact, layoutContact, false);
            new InfoCenterContactHolder(view).populateData(infocenterDetail, infocenterDetail.getUrlUuid(), "contactBox");
            // The tag lets an anchor of "contactBox" scroll to this card.
            view.setTag("contactBox");
            layoutContact.addView(view);
            layoutContact.setVisibility(View.VISIBLE);
        } else {
            layoutContact.setVisibility(View.GONE);
        }

        layoutCreatePost.setVisibility(setting.isWidgetAvailable("widgets", "createPost") ? View.VISIBLE : View.GONE);
        populateWidgets(setting);

        // The scroll is posted so it runs after layout, when view positions are set. getTop is
        // relative to the direct parent, so the loop adds the offsets up to the scroll view: a
        // card at 40 inside a widget container at 600 scrolls to 640. An anchor that matches no
        // tag does nothing.
        if (!anchor.isEmpty()) {
            scrollView.post(() -> {
                View target = scrollView.findViewWithTag(anchor);
                if (target != null) {
                    int top = 0;
                    for (View v = target; v != scrollView; v = (View) v.getParent()) {
                        top += v.getTop();
                    }
                    scrollView.smoothScrollTo(0, top);
                }
            });
        }
    }

    private void populateSlider(LinearLayout container, ArrayList<TInfocenterDL> items, InfocenterSetting setting, String key, String defaultTitle) {
        container.removeAllViews();
        // An empty item list or a disabled widget hides the container and adds no view.
        if (items.isEmpty() || !setting.isWidgetAvailable("widgets", key)) {
            container.setVisibility(View.GONE);
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.card_infocenter_slider, container, false);
        InfocenterSliderHolder holder = new InfocenterSliderHolder(this, view);
        holder.populateData(infocenterDetail.getUrlUuid(), items, defaultTitle, key);
        // The custom title is applied after populateData so it replaces the default title passed
        // there.
        if (setting.isSliderTitleGone("widgets", key)) {
            holder.setTitleVisibility(View.GONE);
        }
        if (!setting.getSliderTitle("widgets", key).isEmpty()) {
            holder.setTitle(setting.getSliderTitle("widgets", key));
        }
        // The slider's own inner title is always hidden, whatever the settings say.
        holder.setSliderTitleVisibility(View.GONE);
        if ("products".equals(key)) {
            // Only the products slider carries the description from the settings.
            holder.addDescription(setting.getProductDescription());
        }
        view.setTag(key);
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the settings widgets sorted by their "order". Widgets whose key starts with
     * "customWidgets", "htmlWidgets", "informationWidgets" or equals "dynamicLinkWidgets" list
     * their items under "contentList"; hidden widgets are left out.
     */
    private void populateWidgets(InfocenterSetting setting) {
        layoutWidgets.removeAllViews();
        ArrayList<JSONObject> widgets = new ArrayList<>();
        // Keys come in JSONObject iteration order; the sort below sets the final order.
        Iterator<String> keys = setting.jsonObjectWidget.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject widget = setting.jsonObjectWidget.optJSONObject(key);
            // Entries that are not objects, are marked hidden, or have no "contentList" are
            // skipped.
            if (widget == null || widget.optBoolean("hide", false) || !widget.has("contentList")) {
                continue;
            }
            try {
                // The key is written into the widget object itself so it survives the sort; this
                // changes the settings JSON held by the wrapper.
                widget.put("key", key);
                widgets.add(widget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing "order" counts as 0, so orders 3, 1 and none come out as none, 1, 3; the
        // stable sort keeps equal orders in iteration order.
        Collections.sort(widgets, (a, b) -> Integer.compare(a.optInt("order"), b.optInt("order")));

        for (JSONObject widget : widgets) {
            String key = widget.optString("key");
            JSONArray contentList = widget.optJSONArray("contentList");
            if (contentList == null) {
                continue;
            }
            // Each item becomes its own card tagged with the widget key, so an anchor scrolls to
            // the first card that findViewWithTag meets.
            for (int i = 0; i < contentList.length(); i++) {
                JSONObject item = contentList.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                try {
                    // Errors are caught per item, so one malformed item does not drop the rest of
                    // its widget.
                    View view = buildWidget(key, item, i);
                    if (view != null) {
                        view.setTag(key);
                        layoutWidgets.addView(view, matchWidth());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The section is shown only when at least one card was built.
        layoutWidgets.setVisibility(layoutWidgets.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The view type is chosen by key prefix, so any key beginning with one of the first three
     * names matches, while "dynamicLinkWidgets" must match whole, ignoring case. An unmatched key
     * returns null and is skipped.
     */
    private View buildWidget(String key, JSONObject item, int position) {
        Gson gson = new Gson();
        LayoutInflater inflater = LayoutInflater.from(this);
        if (key.startsWith("customWidgets")) {
            SpecialContent content = gson.fromJson(item.toString(), SpecialContent.class);
            // A custom item marked hidden yields no card.
            if (content.getHideWidget()) {
                return null;
            }
            View view = inflater.inflate(R.layout.card_infocenter_special_content, layoutWidgets, false);
            InfocenterSpecialContentHolder holder = new InfocenterSpecialContentHolder(view);
            holder.setmInfocenterDetail(infocenterDetail);
            holder.populateData(content, infocenterDetail.getUrlUuid(), key, position);
            return view;
        } else if (key.startsWith("htmlWidgets")) {
            View view = inflater.inflate(R.layout.card_infocenter_html_widget, layoutWidgets, false);
            THtmlWidget htmlWidget = gson.fromJson(item.toString(), THtmlWidget.class);
            new HtmlWidgetHolder(view, this).populateData(htmlWidget, htmlWidget.getTitle());
            return view;
        } else if (key.startsWith("informationWidgets")) {
            View view = inflater.inflate(R.layout.card_infocenter_information_widget, layoutWidgets, false);
            InformationWidgetHolder holder = new InformationWidgetHolder(view, this);
            // The infocenter uuid is set on the holder before populateData runs.
            holder.infocenterUUID = infocenterDetail.getUrlUuid();
            holder.populateData(gson.fromJson(item.toString(), TInformationWidget.class), key);
            return view;
        } else if (key.equalsIgnoreCase("dynamicLinkWidgets")) {
            TDynamicContentList content = gson.fromJson(item.toString(), TDynamicContentList.class);
            // Lists meant only for post pages stay off the infocenter page.
            if (!Boolean.TRUE.equals(content.getShow()) || "post".equalsIgnoreCase(content.getShowOnPage())) {
                return null;
            }
            View view = inflater.inflate(R.layout.card_infocenter_dynamic_widget, layoutWidgets, false);
            InfoCenterContentListHolder holder = new InfoCenterContentListHolder(view);
            holder.infocenterUUID = infocenterDetail.getUrlUuid();
            holder.populateData(content, key);
            return view;
        }
        return null;
    }

    private void getPostsFromServer() {
        Networking networking = VallaNex.getNetworkObj();
        if (networking == null) {
            return;
        }
        RequestParams params = new RequestParams();
        // Always the first page: offset 0, at most POST_LIMIT posts.
        params.put("offset", "0");
        params.put("limit", String.valueOf(POST_LIMIT));
        networking.getData(BASE_URL.replace(":uuid", uuid) + "/posts", params, new OnGetResponse() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    ArrayList<TPostDetail> posts = new Gson().fromJson(new String(response),
                            new TypeToken<ArrayList<TPostDetail>>() {
                            }.getType());
                    // The list is replaced, not appended to, so a refresh does not duplicate
                    // posts; a null result empties it and hides the section.
                    postList.clear();
                    if (posts != null) {
                        postList.addAll(posts);
                    }
                    postAdapter.notifyDataSetChanged();
                    layoutPosts.setVisibility(postList.isEmpty() ? View.GONE : View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                // A failed request keeps whatever posts are already shown, and the section stays
                // visible only if there are some.
                layoutPosts.setVisibility(postList.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes through any exit transition instead of calling finish directly.
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
