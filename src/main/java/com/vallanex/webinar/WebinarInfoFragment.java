/*
 * Shows the details of a webinar post: its HTML body in a text view that can be expanded, a
 * products gallery built from the webinar's downloads, and widget cards read from a JSON settings
 * string (contact box, infocenter link and website link). onCreate reads the post from the
 * fragment arguments. onViewCreated binds the views, wires the show-more toggle, then fills the
 * description, gallery and widgets in that order, all from the post field. populatePoll and
 * loadSpeaker fill the poll and speaker sections from the same post, and they use views bound in
 * onViewCreated, so they can only run after it.
 */
package com.vallanex.webinar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.newinfocenter.InfocenterDetailActivity;
import com.vallanex.newinfocenter.InfocenterSliderHolder;
import com.vallanex.polling.CCCFragment;
import com.vallanex.polling.FirstPollFragment;
import com.vallanex.polling.PollActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dtos.infocenter.TInfocenterDL;
import dtos.post.TPostDetail;
import dtos.webinar.TSpeaker;
import dtos.webinar.TWebinarContactBox;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebinarInfoFragment extends Fragment {


    /**
     * Layouts and views bound in onViewCreated. Every populate method writes into them, so those
     * methods need the view to exist.
     */
    private LinearLayout layoutRegister, layoutSpeakersContainer;
    private TextView textViewShowMore;
    private WebView webViewDescription;
    TextView textView_description, text_websiteLink, text_websiteLinkDesc, goToInfocenterTitle;
    LinearLayout layout_contact, layoutWebsiteLink, layout_goToInfocenter, layoutPoll, layoutSpeakers, layoutProducts;
    Button goToInfocenterButton;
    ImageView goToInfocenterImage;
    /**
     * Bound to R.id.button. populatePoll shows it only when a post has more than one poll, where
     * it opens the full poll list.
     */
    public Button button;
    /**
     * Set only in onCreate and null when no arguments were given. Every populate method
     * dereferences it, so the fragment must be created with a "post" argument.
     */
    private TPostDetail post;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The cast requires the value stored under "post" to be a TPostDetail; any other
            // serializable type throws ClassCastException here.
            post = (TPostDetail) getArguments().getSerializable("post");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webinar_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewShowMore = view.findViewById(R.id.textView_show_more);
        webViewDescription = view.findViewById(R.id.webView_description);
        textView_description = view.findViewById(R.id.textView_description);

        // The WebView stays hidden; loadDescription renders the body into textView_description
        // instead.
        webViewDescription.setVisibility(View.GONE);

        layoutRegister = view.findViewById(R.id.layout_register);
        layoutSpeakers = view.findViewById(R.id.layout_speakers);
        layoutSpeakersContainer = view.findViewById(R.id.layout_speaker);
        layoutProducts = view.findViewById(R.id.layout_products);

        layout_contact = view.findViewById(R.id.layout_contact);
        layoutWebsiteLink = view.findViewById(R.id.layoutWebsiteLink);
        text_websiteLinkDesc = view.findViewById(R.id.text_websiteLinkDesc);
        text_websiteLink = view.findViewById(R.id.text_websiteLink);
        layout_goToInfocenter = view.findViewById(R.id.layoutGoToInfocenter);
        goToInfocenterTitle = view.findViewById(R.id.goToInfocenterTitle);
        goToInfocenterImage = view.findViewById(R.id.goToInfocenterImage);
        goToInfocenterButton = view.findViewById(R.id.goToInfocenterButton);
        layoutPoll = view.findViewById(R.id.layout_poll_container);
        button = view.findViewById(R.id.button);


        // Collapsed layout for the description. Its height is replaced a few lines below by the
        // dimension resource, so dpToPixel(100) only sets the starting value.
        LinearLayout.LayoutParams orginalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utility.dpToPixel(100));

        // Expanded layout: full width, and tall enough for the whole rendered body.
        LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


        // The collapsed height actually used comes from R.dimen.dp100, and the description starts
        // out collapsed.
        orginalParams.height = textViewShowMore.getResources().getDimensionPixelSize(R.dimen.dp100);
        textView_description.setLayoutParams(orginalParams);

        // Toggles the description between its collapsed height and its full height
        textViewShowMore.setOnClickListener(c -> {
            // The toggle keeps no flag; its state is the label text. If the label reads show_more,
            // the description expands and the label becomes show_less; any other text collapses it
            // again. For example, the first tap expands and the second collapses.
            if (textViewShowMore.getText().toString().equals(textViewShowMore.getContext().getString(R.string.show_more))) {
                textViewShowMore.setText(textViewShowMore.getContext().getString(R.string.show_less));
                textView_description.setLayoutParams(wrapContentParams);

            } else {
                textViewShowMore.setText(textViewShowMore.getContext().getString(R.string.show_more));
                textView_description.setLayoutParams(orginalParams);


            }
            textViewShowMore.invalidate();
        });

        // All three calls read post and its webinar, so a post without a webinar fails in the
        // gallery or widget step.
        loadDescription();
        populateProductGallery();
        populateSettingWidgets();
    }
   /**
    * Chooses the poll UI by poll count. One poll embeds a CCCFragment and hides the button; more
    * than one embeds a FirstPollFragment for the first poll and shows a button that opens
    * PollActivity with the whole list. A null poll detail or poll list hides both. An empty list
    * matches neither count and leaves visibility as it was.
    */
   void populatePoll() {
       if(post.getPollDetail()!=null&& post.getPollDetail().getPolls()!=null) {
           // Compares the type name, ignoring case, with the string form of PostType.poll. Both
           // branches apply the same count rules, so the type does not change what appears.
           if (post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.poll))) {
               if (post.getPollDetail().getPolls() != null && post.getPollDetail().getPolls().size()==1) {
                   // Clears any views left in the container before the transaction puts the new
                   // fragment in it.
                   layoutPoll.removeAllViews();
                   // Uses the child fragment manager, so the embedded poll fragment belongs to
                   // this fragment and is restored into its view. replace swaps out a fragment
                   // added earlier, so calling this method again keeps a single fragment under
                   // the same tag.
                   FragmentManager fragmentManager = getChildFragmentManager();
                   FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                   Fragment cccFragment = new CCCFragment();
                   Bundle args = new Bundle();
                   // Only the first poll is passed, under the key "poll". The cast requires the
                   // element to be Serializable at runtime.
                   args.putSerializable("poll", (Serializable) post.getPollDetail().getPolls().get(0));
                   cccFragment.setArguments(args);
                   fragmentTransaction.replace(R.id.layout_poll_container, cccFragment, "myFragmentTag");
                   fragmentTransaction.commit();
                   layoutPoll.setVisibility(View.VISIBLE);
                   button.setVisibility(View.GONE);
               } else {
                   if (post.getPollDetail() != null && post.getPollDetail().getPolls() != null && post.getPollDetail().getPolls().size() > 1) {
                       layoutPoll.removeAllViews();
                       try {
                           FragmentManager fragmentManager = getChildFragmentManager();
                           FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                           // Starts the multi-poll view at index 0 with the first poll and the
                           // whole post. Any exception from building or committing is printed and
                           // ignored, so the button below is still set up.
                           fragmentTransaction.replace(R.id.layout_poll_container, FirstPollFragment.newInstance(0, post.getPollDetail().getPolls().get(0), post), "myFragmentTag");
                           fragmentTransaction.commit();
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                       button.setOnClickListener(view -> {
                           Intent mainIntent = new Intent(view.getContext(), PollActivity.class);
                           // The whole list, plus the post uuid and title, goes to PollActivity
                           // under the keys "pollList", "uuid" and "title".
                           mainIntent.putExtra("pollList", (Serializable) post.getPollDetail().getPolls());
                           mainIntent.putExtra("uuid", post.getUuid());
                           mainIntent.putExtra("title", post.getTitle());
                           // Request code 2 identifies this launch when its result is delivered
                           // back to this fragment.
                           startActivityForResult(mainIntent, 2);
                       });
                       layoutPoll.setVisibility(View.VISIBLE);
                       button.setVisibility(View.VISIBLE);
                   }
               }
           } else {
               if (post.getPollDetail() != null && post.getPollDetail().getPolls() != null) {
                   if (post.getPollDetail().getPolls().size() == 1) {
                       layoutPoll.removeAllViews();
                       FragmentManager fragmentManager = getChildFragmentManager();
                       FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                       Fragment cccFragment = new CCCFragment();
                       Bundle args = new Bundle();
                       args.putSerializable("poll", (Serializable) post.getPollDetail().getPolls().get(0));
                       cccFragment.setArguments(args);
                       fragmentTransaction.replace(R.id.layout_poll_container, cccFragment, "myFragmentTag");
                       fragmentTransaction.commit();
                       layoutPoll.setVisibility(View.VISIBLE);
                       button.setVisibility(View.GONE);
                   } else {
                       if (post.getPollDetail().getPolls().size() > 1) {
                           layoutPoll.removeAllViews();
                           try {
                               FragmentManager fragmentManager = getChildFragmentManager();
                               FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                               fragmentTransaction.replace(R.id.layout_poll_container, FirstPollFragment.newInstance(0, post.getPollDetail().getPolls().get(0), post), "myFragmentTag");
                               fragmentTransaction.commit();
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                           button.setOnClickListener(view -> {
                               Intent mainIntent = new Intent(view.getContext(), PollActivity.class);
                               mainIntent.putExtra("pollList", (Serializable) post.getPollDetail().getPolls());
                               mainIntent.putExtra("uuid", post.getUuid());
                               mainIntent.putExtra("title", post.getTitle());
                               startActivityForResult(mainIntent, 2);
                           });
                           layoutPoll.setVisibility(View.VISIBLE);
                           button.setVisibility(View.VISIBLE);
                       }
                   }

               } else {
                   // Reached when the post is not a poll type and its poll list is null; in this
                   // method that path is only taken if the outer check passed.
                   layoutPoll.setVisibility(View.GONE);
                   button.setVisibility(View.GONE);
               }
           }
       }else {
           layoutPoll.setVisibility(View.GONE);
           button.setVisibility(View.GONE);
       }

    }
    private void loadDescription() {
        // FROM_HTML_MODE_COMPACT is an Android N (API 24) constant and separates block elements
        // with single line breaks.
        textView_description.setText(Html.fromHtml(post.getBodyText(), Html.FROM_HTML_MODE_COMPACT));
    }

    /**
     * Rebuilds the speaker list, one card per speaker, in list order. A null speaker list hides
     * the section; an empty list leaves the container empty and the section's visibility
     * unchanged.
     */
    public void loadSpeaker() {


        LinearLayout.LayoutParams orginalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutSpeakersContainer.removeAllViews();
        // Set only once, from the first speaker, and never updated in the loop.
        String currentSection = "";
        if (post.getWebinar().getSpeakers() != null) {
            int i = 0;
            for (TSpeaker speaker : post.getWebinar().getSpeakers()) {
                // Inflated with no parent, so its layout params come from the addView call below.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.card_webinar_speaker, null);

                SpeakerHolder holder = null;
                // Header choice: the first speaker always gets a header (its title, or the experts
                // string if the title is empty); later speakers whose title equals that first
                // section get no header; any other title is shown as a header. For example, titles
                // A, A, B, B give headers A, none, B, B.
                if (currentSection.isEmpty()) {
                    if (speaker.getTitle().isEmpty())
                        currentSection = layoutSpeakersContainer.getContext().getResources().getString(R.string.experts);
                    else currentSection = speaker.getTitle();
                    holder = new SpeakerHolder(view, currentSection);
                } else if (currentSection.equals(speaker.getTitle())) {
                    holder = new SpeakerHolder(view, "");
                } else {
                    holder = new SpeakerHolder(view, speaker.getTitle());
                }
                // Passes the list size and this speaker's index so the holder knows where the card
                // sits in the list.
                holder.populateData(speaker, post.getWebinar().getSpeakers().size(), i);
                i++;
                layoutSpeakersContainer.addView(view, orginalParams);

            }
        } else
            layoutSpeakers.setVisibility(View.GONE);
    }

    void populateProductGallery() {

        // Negative margins of 5 px on the left, top and right pull the gallery card slightly past
        // the container edges.
        LinearLayout.LayoutParams orginalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        orginalParams.setMargins(-5, -5, -5, 0);
        // The cast requires getDownloads to return an ArrayList at runtime; a null value passes
        // the cast and hides the gallery below.
        ArrayList<TInfocenterDL> downloads= (ArrayList<TInfocenterDL>) post.getWebinar().getDownloads();
        if (downloads != null && downloads.size() > 0) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.card_infocenter_slider, null);


            InfocenterSliderHolder holder = new InfocenterSliderHolder(getContext(), view);
            // Passes the post uuid, the downloads, the localized products_gallery title and the
            // key "products".
            holder.populateData(post.getUuid(), downloads, getString(R.string.products_gallery), "products");

            // Clears the container first, so repeat calls still show a single gallery card.
            layoutProducts.removeAllViews();
            layoutProducts.addView(view, orginalParams);

            layoutProducts.setVisibility(View.VISIBLE);
        } else
            layoutProducts.setVisibility(View.GONE);

    }


    /**
     * Reads the widgets object from the settings JSON: contactBox, attachInfocenter
     * (infocenterUuid, title, imageUrl, ctaText) and websiteLink (hide, text, link). Each widget
     * is handled only if its key is present, and the attachInfocenter and websiteLink steps each
     * have their own catch, so one failing widget does not stop the ones after it.
     */
    void populateSettingWidgets() {
        String settingJson = post.getWebinar().getSettings();
        // A null or empty settings string returns early and leaves every widget layout as
        // inflated.
        if (post == null || post.getWebinar() == null || settingJson == null || settingJson.equalsIgnoreCase(""))
            return;

        if (post == null || post.getWebinar() == null || post.getWebinar().getSettings() == null || post.getWebinar().getSettings().equals(""))
            return;

        try {
            JSONObject jsonObject = new JSONObject(post.getWebinar().getSettings());

            LinearLayout.LayoutParams orginalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            orginalParams.setMargins(-5, -5, -5, 0);

            // optJSONObject returns null if "widgets" is missing or not an object, and then no
            // widget is touched.
            JSONObject widgetsJson = jsonObject.optJSONObject("widgets");


            if (widgetsJson != null) {


                if (widgetsJson.has("contactBox")) {
                    JSONObject contactJson = widgetsJson.optJSONObject("contactBox");
                    if (contactJson != null) {
                        // Gson maps the contactBox object's fields onto TWebinarContactBox by
                        // name.
                        TWebinarContactBox contactBox = new Gson().fromJson(contactJson.toString(), new TypeToken<TWebinarContactBox>() {
                        }.getType());
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.card_webinar_contact, null);
                        WebinarContactHolder webinarContactHolder = new WebinarContactHolder(view);
                        webinarContactHolder.populateData(contactBox, post.getUuid(), "contactBox");
                        // Replaces any earlier contact card, so each call leaves a single card.
                        layout_contact.removeAllViews();
                        layout_contact.addView(view, orginalParams);
                    }
                }

                if (widgetsJson.has("attachInfocenter")) {
                    try {
                        JSONObject attachInfocenterJson = widgetsJson.optJSONObject("attachInfocenter");
                        if (attachInfocenterJson != null) {
                            // getString throws JSONException when the key is missing. The catch
                            // below absorbs it and the infocenter card is left unchanged.
                            String id = attachInfocenterJson.getString("infocenterUuid");
                            if (id != null && id.length() > 0) {
                                // The card is made visible before its fields are read, so a
                                // missing title, imageUrl or ctaText key leaves it shown with only
                                // the fields set before that point.
                                layout_goToInfocenter.setVisibility(View.VISIBLE);

                                goToInfocenterTitle.setText(attachInfocenterJson.getString("title"));
                                // Picasso loads the image asynchronously, and the image view fills
                                // in after the request completes.
                                VallaNex.getPicasso().load(attachInfocenterJson.getString("imageUrl")).into(goToInfocenterImage);
                                goToInfocenterButton.setText(attachInfocenterJson.getString("ctaText"));
                                goToInfocenterButton.setOnClickListener((v) -> {
                                    Intent mainIntent = new Intent(v.getContext(), InfocenterDetailActivity.class);
                                    // The uuid read above is captured by the listener and sent
                                    // under "uuid".
                                    mainIntent.putExtra("uuid", id);
                                    // The detail screen always gets the fixed title "Vallanex",
                                    // not the infocenter's own title.
                                    mainIntent.putExtra("title", "Vallanex");
                                    v.getContext().startActivity(mainIntent);
                                });


                            }
                        }
                    } catch (Exception e) {

                    }

                }

                if (widgetsJson.has("websiteLink")) {
                    try {

                        JSONObject websiteLinkJson = widgetsJson.optJSONObject("websiteLink");
                        // getBoolean throws if "hide" is missing or not a boolean, and a missing
                        // websiteLink object gives a NullPointerException here. The catch below
                        // absorbs both, and the link section stays as inflated. When hide is true
                        // nothing is changed.
                        if (websiteLinkJson.getBoolean("hide") == false) {
                            layoutWebsiteLink.setVisibility(View.VISIBLE);
                            text_websiteLinkDesc.setText(websiteLinkJson.getString("text"));
                            String webUrl = websiteLinkJson.getString("link");
                            // The link is inserted into the markup as-is, so the text reads
                            // "Visit:- " followed by the link in blue and a final period. Any
                            // markup characters in the link are parsed as HTML.
                            String linkHtml = "Visit:- <font color='#2196F3'>" + webUrl + "</font>.";
                            text_websiteLink.setText(Html.fromHtml(linkHtml, Html.FROM_HTML_MODE_COMPACT));
                            text_websiteLink.setOnClickListener((v) -> {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Opens the raw link value with whatever app handles its URI.
                                intent.setData(Uri.parse(webUrl));
                                // startActivity throws ActivityNotFoundException if no app handles
                                // the URI. It is caught here, because the catch below covers
                                // only this setup code, not the later click.
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } catch (Exception e) {

                    }

                }
            }
        } catch (JSONException e) {
            // A settings string that is not valid JSON is printed and skipped, so none of its
            // widgets are filled.
            e.printStackTrace();
        }
    }
}
