package com.vallanex.nativeui;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.newinfocenter.InfoCenterContactHolder;
import com.vallanex.newinfocenter.InfoCenterContentListHolder;
import com.vallanex.newinfocenter.InfoCenterEventHolder;
import com.vallanex.newinfocenter.InfoCenterLinkListHolder;
import com.vallanex.newinfocenter.InfocenterDetailActivity;
import com.vallanex.newinfocenter.InfocenterSetting;
import com.vallanex.newinfocenter.InfocenterSliderHolder;
import com.vallanex.newinfocenter.InfocenterSpecialContentHolder;
import com.vallanex.newinfocenter.SpecialContent;
import com.vallanex.polling.PollFetcherCommunicator;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import dtos.TBase;
import dtos.infocenter.TInfocenterDL;
import dtos.infocenter.TInfocenterDetail;
import dtos.infocenter.TInfocenterEvent;
import dtos.post.TPostCard;
import dtos.post.TPostDetail;
import dtos.widgets.TBaseWidget;
import dtos.widgets.TDynamicContentList;
import dtos.widgets.TDynamicCustomWidget;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity extends NetworkAppCompatActivity implements  View.OnClickListener,PollFetcherCommunicator, CommentCardHolder.CommentCardInteractor, CommentSuggestionAdapter.CommentSuggestionAdapterDelegate {

    private LinearLayout layoutTaList;
    private TextView textViewRecommended;
    private TPostDetail post = null;
    private ImageView imageViewPostType;
    private TInfocenterDetail infocenterDetail = null;

    Button button;

    private String postID;

    private void populatePostType(TPostDetail post) {
        // valueOf throws IllegalArgumentException if the type name matches no PostType constant.
        // Types without a case here leave the previous icon in place.
        switch (ApplicationConstants.PostType.valueOf(post.getTypeName())) {
            case question:
                imageViewPostType.setImageResource(R.drawable.icon_patient_case_new_theme);
                imageViewPostType.setImageResource(R.drawable.icon_patient_case_new_theme);
                break;
            case article:
                imageViewPostType.setImageResource(R.drawable.icon_article_new_theme);
                break;
            case news:
                imageViewPostType.setImageResource(R.drawable.icon_news_new_theme);
                break;
            case caseStudy:
                imageViewPostType.setImageResource(R.drawable.icon_awards_new_theme);
                break;
            case guideline:
                imageViewPostType.setImageResource(R.drawable.icon_guidelines_new_theme);
                break;
            case poll:
                imageViewPostType.setImageResource(R.drawable.icon_poll_new_theme);
                break;
        }
    }
    private void populateInfocenter() {

        if (infocenterDetail != null) {
            final InfocenterSetting setting = new InfocenterSetting(infocenterDetail.getSettings());
            findViewById(R.id.layout_infocenter).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout layoutBanner = (LinearLayout) findViewById(R.id.layout_banner1);


            TextView textViewTitle = ((TextView) findViewById(R.id.textView_banner_title));
            if (textViewTitle != null && infocenterDetail.getName() != null) {
                textViewTitle.setText(infocenterDetail.getName());
            }
            ImageView imageView = (ImageView) findViewById(R.id.imageView_banner1);
            AppCompatButton buttonGoToInfocenter = (AppCompatButton) findViewById(R.id.button_go_to_infocenter);
            if (buttonGoToInfocenter != null) {
                buttonGoToInfocenter.setOnClickListener(v -> {

                    // If an InfocenterDetailActivity already exists, finishing this screen goes
                    // back to it instead of stacking a second copy.
                    if (InfocenterDetailActivity.isInstanceCreated()) {
                        finish();
                    } else {
                        //Go to the Infocenter
                        if (infocenterDetail != null) {
                            Intent i = new Intent(v.getContext(), InfocenterDetailActivity.class);
                            i.putExtra("uuid", infocenterDetail.getUrlUuid());
                            v.getContext().startActivity(i);
                        }
                    }
                });
                // GA Code
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Post Detail Go To Article List Clicked")
                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                    .build());
            }
            // With a logo URL but no Picasso instance, the banner's visibility is left unchanged.
            if (infocenterDetail.getLogoUrl() != null && !infocenterDetail.getLogoUrl().isEmpty()) {
                if (VallaNex.getPicasso() != null) {
                    VallaNex.getPicasso().load(infocenterDetail.getLogoUrl()).into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                    layoutBanner.setVisibility(View.VISIBLE);
                }

            } else {
                layoutBanner.setVisibility(View.GONE);
            }
            if (infocenterDetail.getDownloads() != null) {
                //We may need to separate lists:
                ArrayList<TInfocenterDL> bodyVideosList = new ArrayList<>();
                ArrayList<TInfocenterDL> bodyPptList = new ArrayList<>();
                ArrayList<TInfocenterDL> sldProductsList = new ArrayList<>();
                ArrayList<TInfocenterDL> sideBarVideosList = new ArrayList<>();
                ArrayList<TInfocenterDL> linkList = new ArrayList<>();

                //Distribute the DLs based on types:
                for (TInfocenterDL infocenterDL : infocenterDetail.getDownloads()) {
                    // A download whose type is not one of these four is dropped. A null type would
                    // throw, because a switch on a String cannot take null.
                    switch (infocenterDL.getType()) {
                        case "body_video":
                            bodyVideosList.add(infocenterDL);
                            break;
                        case "body_ppt":
                            bodyPptList.add(infocenterDL);
                            break;
                        case "sidebar_product":
                            sldProductsList.add(infocenterDL);
                            break;
                        case "sidebar_video":
                            sideBarVideosList.add(infocenterDL);
                            break;
                    }
                }

                //Populate with the content
                LinearLayout layoutProductsContainer = findViewById(R.id.layout_products);

                // The products slider is shown only when there are product downloads and the
                // "products" widget is turned on in the infocenter settings.
                if (!sldProductsList.isEmpty() && setting.isWidgetAvailable("widgets", "products")) {
                    View view = LayoutInflater.from(this).inflate(R.layout.card_infocenter_slider, null);
                    InfocenterSliderHolder holder = new InfocenterSliderHolder(this,view);
                    holder.populateData(infocenterDetail.getUrlUuid(),sldProductsList, getString(R.string.products_gallery),"products");


                    layoutProductsContainer.removeAllViews();
                    layoutProductsContainer.addView(view, params);
                    layoutProductsContainer.setVisibility(View.VISIBLE);

                    if (setting.isSliderTitleGone("widgets", "products")) {
                        holder.setTitleVisibility(View.GONE);
                    }
                    if (!setting.getSliderTitle("widgets", "products").isEmpty()){
                        holder.setTitle(setting.getSliderTitle("widgets","products"));
                    }
                    holder.setSliderTitleVisibility(View.GONE);
                    holder.addDescription(setting.getProductDescription());
                } else {
                    layoutProductsContainer.setVisibility(View.GONE);
                }

                LinearLayout layoutRelatedVideos = findViewById(R.id.layout_related_videos);

                if (!sideBarVideosList.isEmpty() && setting.isWidgetAvailable("widgets","linksCarousel")) {

                    View view = LayoutInflater.from(this).inflate(R.layout.card_infocenter_slider, null);
                    InfocenterSliderHolder holder = new InfocenterSliderHolder(this,view);
                    holder.populateData(infocenterDetail.getUrlUuid(),sideBarVideosList, getString(R.string.related_videos),
                        "linksCarousel");
                    layoutRelatedVideos.removeAllViews();
                    layoutRelatedVideos.addView(view, params);
                    layoutRelatedVideos.setVisibility(View.VISIBLE);
                    if (setting.isSliderTitleGone("widgets","linksCarousel")){
                        holder.setTitleVisibility(View.GONE);
                    }
                    if (!setting.getSliderTitle("widgets","linksCarousel").isEmpty()){
                        holder.setTitle(setting.getSliderTitle("widgets","linksCarousel"));
                    }
                } else {
                    layoutRelatedVideos.setVisibility(View.GONE);
                }

                //Now populating events
                CardView cardViewEvents = findViewById(R.id.cardView_events);
                if (infocenterDetail.getEvents() != null && !infocenterDetail.getEvents().isEmpty()
                        && setting.isWidgetAvailable("widgets","events")) {

                    cardViewEvents.setVisibility(View.VISIBLE);
                    LinearLayout layoutEvents = findViewById(R.id.layout_events_container);
                    layoutEvents.removeAllViews();

                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // This sets the margin on the shared params, not on params1 that the event
                    // rows use. The 10-pixel bottom margin therefore affects the later contact,
                    // slider and special-content views, not the events.
                    params.setMargins(0, 0, 0, 10);

                    //Iterate evens and populate
                    for (TInfocenterEvent event : infocenterDetail.getEvents()) {
                        View view = LayoutInflater.from(this).inflate(R.layout.card_infocenter_event, null);
                        InfoCenterEventHolder infoCenterEventHolder = new InfoCenterEventHolder(view);
                        infoCenterEventHolder.populateData(event);

                        layoutEvents.addView(view, params1);
                    }

                    cardViewEvents.setVisibility(View.VISIBLE);
                    TextView textViewEventTitle = (TextView) findViewById(R.id.textView_event_title);
                    if (textViewEventTitle != null) {

                        // The event title's visibility follows the "linksCarousel" widget setting,
                        // not an events setting.
                        if (setting.isSliderTitleGone("widgets","linksCarousel")){
                            textViewEventTitle.setVisibility(View.GONE);
                        }
                        if (!setting.getEventTitle().isEmpty()) {
                            textViewEventTitle.setText(setting.getEventTitle());
                        }
                    }
                } else {
                    cardViewEvents.setVisibility(View.GONE);
                }

                // Show contact details and populate it
                LinearLayout layoutInfocenterEditContainer = (LinearLayout) findViewById(R.id.layout_contact);
                View view = LayoutInflater.from(this).inflate(R.layout.card_infocenter_contact, null);
                InfoCenterContactHolder infoCenterContactHolder = new InfoCenterContactHolder(view);
                infoCenterContactHolder.populateData(infocenterDetail,post.getUuid(),"contactBox");
                layoutInfocenterEditContainer.removeAllViews();
                layoutInfocenterEditContainer.addView(view, params);
                if (setting.isContactGone()){
                    layoutInfocenterEditContainer.setVisibility(View.GONE);
                }

                // CUSTOM LAYOUT
                LinearLayout layoutSpecialContainer = (LinearLayout) findViewById(R.id.layout_special_content);
                // This clears the container before the widgets are rebuilt, so calling this method
                // again does not add duplicate views.
                layoutSpecialContainer.removeAllViewsInLayout();

                // Every widget from the settings is flattened into one array of JSON objects, each
                // with a "key" and an "order", so that all of them can be sorted together and
                // rendered in a single pass below.
                JSONArray jsonArray = new JSONArray();
                Iterator<String> objectKeys = setting.jsonObjectWidget.keys();

                while (objectKeys.hasNext()) {
                    String key = objectKeys.next();
                    try {
                        // Plain widgets are stored whole under their own key. Keys equal to
                        // "dynamicLinkWidgets" or starting with "customWidgets" are expanded into
                        // one entry per element of their "contentList".
                        if (!key.equalsIgnoreCase("dynamicLinkWidgets") && !key.startsWith("customWidgets")) {
                            TBaseWidget widget = new Gson().fromJson(new JsonParser().parse(
                                setting.jsonObjectWidget.get(key).toString()), TBaseWidget.class);
                            widget.setKey(key);

                            jsonArray.put(new JSONObject(new Gson().toJson(widget)));
                        }else {
                            if (new JSONObject(setting.jsonObjectWidget.get(key).toString()).has("contentList")){
                                JSONObject jsonObject = new JSONObject(setting.jsonObjectWidget.get(key).toString());
                                JSONArray jsonArrayContentLists = jsonObject.getJSONArray("contentList");
                                for (int i=0;i<jsonArrayContentLists.length();i++){
                                    JSONObject jsonObjectContent = jsonArrayContentLists.getJSONObject(i);
                                    if (key.startsWith("customWidgets")){
                                            SpecialContent specialContent = new Gson().fromJson(new JsonParser().parse(jsonObjectContent.toString()), SpecialContent.class);
                                            // Every expanded custom item is retagged
                                            // "contentList", which sends it to the special-content
                                            // branch in the rendering loop below.
                                            specialContent.setKey("contentList");
                                            // An item with no "order" of its own takes the parent
                                            // widget's order, or 0 if the parent has none too. The
                                            // items can then still be sorted next to the other
                                            // widgets.
                                            if (!jsonObjectContent.has("order")) {
                                                if (new JSONObject(setting.jsonObjectWidget.get(key).toString()).has("order")) {
                                                    specialContent.setOrder(new JSONObject(setting.jsonObjectWidget.get(key).toString()).optInt("order"));
                                                } else {
                                                    specialContent.setOrder(0);
                                                }
                                            }
                                            jsonArray.put(new JSONObject(new Gson().toJson(specialContent)));

                                    }else  {
                                        TDynamicContentList tDynamicContentList= new Gson().fromJson(new JsonParser().parse(jsonObjectContent.toString()), TDynamicContentList.class);
                                        // Dynamic list items are retagged "contentList" as well,
                                        // so in the rendering loop they reach the SpecialContent
                                        // branch, not the "dynamicLinkWidgets" branch.
                                        tDynamicContentList.setKey("contentList");

                                        if (!jsonObjectContent.has("order")) {
                                            if (new JSONObject(setting.jsonObjectWidget.get(key).toString()).has("order")) {
                                                tDynamicContentList.setOrder(new JSONObject(setting.jsonObjectWidget.get(key).toString()).optInt("order"));

                                            } else {
                                                tDynamicContentList.setOrder(0);
                                            }
                                        }
                                        jsonArray.put(new JSONObject(new Gson().toJson(tDynamicContentList)));

                                    }

                                }

                            }
                        }
                    } catch (JSONException e) {
                            e.printStackTrace();
                       }

                    }

                ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        list.add(jsonArray.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The comparator never returns 0 for two equal orders, and it reads "order" as a
                // string and parses it. A widget whose "order" value is missing or not numeric
                // makes the comparison fail, so Collections.sort may throw for breaking the
                // comparator contract.
                Collections.sort(list, (JSONObject object1, JSONObject object2) -> {
                    try {
                        return Integer.parseInt(object1.getString("order")) < Integer.parseInt(object2.getString("order"))?-1:1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return 0;
                });
                for (JSONObject widget: list){
                    try {
                        // This branch only matches an entry whose key is still
                        // "dynamicLinkWidgets". The expansion above renames its items to
                        // "contentList", so they never reach this branch.
                        if (widget.getString("key").equalsIgnoreCase("dynamicLinkWidgets")) {
                            TDynamicCustomWidget tCustomWidget = new Gson().fromJson(new JsonParser().parse(widget.toString()), TDynamicCustomWidget.class);
                            if (tCustomWidget.getContentLists().size() > 0) {
                                for (TDynamicContentList tDynamicContentList1 : tCustomWidget.getContentLists()) {
                                    if (tDynamicContentList1.getShow()) {
                                        // A dynamic list is shown on this screen only when its
                                        // showOnPage value is "both" or "post", ignoring case.
                                        if(tDynamicContentList1.getShowOnPage().equalsIgnoreCase("both") || tDynamicContentList1.getShowOnPage().equalsIgnoreCase("post")) {
                                            View view1 = LayoutInflater.from(this).inflate(R.layout.card_infocenter_dynamic_widget, null);
                                            InfoCenterContentListHolder infoCenterContentListHolder = new InfoCenterContentListHolder(view1);
                                            infoCenterContentListHolder.infocenterUUID = infocenterDetail.getUrlUuid();
                                            infoCenterContentListHolder.postUUID = postID;
                                            infoCenterContentListHolder.populateData(tDynamicContentList1,"dynamicLinkWidgets");
                                            layoutSpecialContainer.addView(view1, params);
                                            layoutSpecialContainer.setVisibility(View.VISIBLE);
                                        }
                                    }

                                }
                            }
                        } else {
                            if (widget.getString("key").equalsIgnoreCase("contentList")) {
                                SpecialContent specialContent = new Gson().fromJson(new JsonParser().parse(widget.toString()), SpecialContent.class);
                                if (!specialContent.getHideWidget()) {
                                    // This changes the shared params object. The bottom margin set
                                    // earlier is cleared for this view and for every view added
                                    // with params afterwards.
                                    params.setMargins(0, 0, 0, 0);

                                    View view1 = LayoutInflater.from(this).inflate(R.layout.card_infocenter_special_content, null);
                                    InfocenterSpecialContentHolder infocenterSpecialContentHolder = new InfocenterSpecialContentHolder(view1);
                                    infocenterSpecialContentHolder.setmInfocenterDetail(infocenterDetail);
                                    infocenterSpecialContentHolder.populateData(specialContent, infocenterDetail.getUrlUuid(),"contentList",0);
                                    layoutSpecialContainer.addView(view1, params);
                                }

                            }else {
                                TBaseWidget tBaseWidget = new Gson().fromJson(new JsonParser().parse(widget.toString()), TBaseWidget.class);
                                // A widget with a null hide flag counts as visible. Only an
                                // explicit true hides it.
                                if (tBaseWidget != null && (tBaseWidget.isHide() == null || !tBaseWidget.isHide())) {
                                    if ("linksList".equals(tBaseWidget.getKey())) {
                                        // Nothing adds to linkList in the download loop above, so
                                        // the link list widget is added only if some other code
                                        // fills the list.
                                        if (!linkList.isEmpty()) {
                                            View customWidget = LayoutInflater.from(this).inflate(R.layout.card_custom_widget, null);
                                            LinearLayout layoutCustomWidgetContainer = (LinearLayout) customWidget.findViewById(R.id.layout_widget_container);
                                            TextView textViewTitleSpecialWidget = (TextView) customWidget.findViewById(R.id.textView_widget_title);
                                            for (TInfocenterDL infocenterDL : linkList) {
                                                View view2 = LayoutInflater.from(this).inflate(R.layout.card_infocenter_link_list, null);
                                                InfoCenterLinkListHolder infoCenterLinkListHolder = new InfoCenterLinkListHolder(view2);
                                                infoCenterLinkListHolder.infocenterUUID = infocenterDetail.getUrlUuid();
                                                infoCenterLinkListHolder.populateData(infocenterDL,"linksList");
                                                layoutCustomWidgetContainer.addView(view2, params);

                                            }

                                            if (setting.isSliderTitleGone("widgets","linksList")){
                                                textViewTitleSpecialWidget.setVisibility(View.GONE);;
                                            }
                                            if (!setting.getSliderTitle("widgets","linksList").isEmpty()){
                                                textViewTitleSpecialWidget.setText(setting.getSliderTitle("widgets","linksList"));
                                            }
                                            layoutSpecialContainer.addView(customWidget,params);
                                            layoutSpecialContainer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Show the recommended posts. Hide the pop-posts
                if (post.getInfocenter() != null && !post.getInfocenter().getUrlUuid().isEmpty()
                        && setting.isWidgetAvailable("widgets","recommendedPosts")) {
                    findViewById(R.id.imageView_popular).setVisibility(View.GONE);
                    textViewRecommended.setVisibility(View.VISIBLE);
                    if (!setting.getRecommededTitle().isEmpty()){
                        textViewRecommended.setText(setting.getRecommededTitle());
                    }else {
                        textViewRecommended.setText(getResources().getString(R.string.recommended_read_for_you));
                    }
                } else {
                    textViewRecommended.setVisibility(View.GONE);
                    findViewById(R.id.imageView_popular).setVisibility(View.VISIBLE);
                }
            }
        }
    }




    /**
     * In the normal card view, at most two therapeutic areas are listed, followed by a "+ N more"
     * entry. For example, with 5 areas the loop stops at the third one and appends ",+ 3 more".
     * With popUp set to true, every area is listed.
     */
    private void populateTA(TPostCard cardPost, boolean popUp) {
        //Populate TAs
        StringBuilder taList = new StringBuilder();
        HashMap<String, String> taMap = new HashMap<>();
        if (cardPost.getTherapeutics() != null) {
            int counter = 0;
            for (TBase base : cardPost.getTherapeutics()) {
                if (!popUp) {
                    counter++;
                    if (counter > 2) {
                        // The "more" entry is added to the same comma-joined string. After the
                        // split it becomes its own chip, and tapping it opens the full list.
                        taList.append(",+ ").append(cardPost.getTherapeutics().size() - (counter - 1)).append(" more");
                        break;
                    }
                }
                taList.append(taList.length() == 0 ? base.getName() : "," + base.getName());
                // Names are used as map keys, so two areas with the same name keep only the last
                // UUID.
                taMap.put(base.getName(), base.getUuid());
            }
        }
        if (taList.length() > 0) {
            populateSelectedTA(taList.toString(), taMap);
        }
    }
    private void populateSelectedTA(String taList, HashMap<String, String> taMap) {
        try {
            if (taList != null && !taList.isEmpty()) {
                // This splits on commas, so a therapeutic area name that contains a comma becomes
                // several chips, and those pieces find no UUID tag.
                String[] taArray = taList.split(",");
                if (taArray.length > 0) {
                    TextView textViewTa[] = new TextView[taArray.length];
                    for (int i = 0; i < textViewTa.length; i++) {
                        textViewTa[i] = new TextView(layoutTaList.getContext());
                        if (taMap != null && taMap.size() > 0)
                            textViewTa[i].setTag(taMap.get(taArray[i]));
                        textViewTa[i].setTextSize(12);
                        textViewTa[i].setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
                        textViewTa[i].setText(taArray[i]);
                        textViewTa[i].setTextColor(layoutTaList.getResources().getColor(R.color.ta_text));
                        textViewTa[i].setBackgroundResource(R.drawable.ta_background);
                        textViewTa[i].setPadding(10,11,10,12);
                        textViewTa[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A tagged chip opens that area's speciality page. An untagged
                                // chip whose text contains " more" redraws the list with every
                                // area.
                                if (view.getTag() != null) {
                                    String name = ((TextView) view).getText().toString();
                                    getSpecialityActive(view.getTag().toString(),name);
                                } else if (((TextView) view).getText().toString().contains(" more")) {
                                    populateTA(post, true);
                                }
                                // GA code for TA text clicked
                                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("Android-Navigation")
                                        .setAction("Post Detail TA Text Clicked")
                                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                                        .build());
                            }
                        });
                    }
                    populateText(layoutTaList, textViewTa, layoutTaList.getContext());
                }
            }
        } catch (Exception e){
            Toast.makeText(layoutTaList.getContext(),"Error while populating TA", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    private void getSpecialityActive(String taUUID, String name){
        try {
            RequestParams requestParams = new RequestParams();
            String URL = "https://www.clinicnet.example/api/v2/speciality-pages/:uuid/active";

            // The ":uuid" placeholder in the path is swapped for the chosen area's UUID.
            URL = URL.replace(":uuid", taUUID);
            Networking network = VallaNex.getNetworkObj();
            // With no networking object the request is silently skipped, and any exception here is
            // swallowed.
            if (network != null) {
                network.getData(URL, null, new ActiveSpecialityListner(taUUID, name));
            }
        }catch (Exception e){

        }
    }

}
