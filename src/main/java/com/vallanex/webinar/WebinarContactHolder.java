/*
 * Fills a webinar's contact card in a RecyclerView row and runs its small message form.
 * populateData binds the contact's picture, name, details and button label from a
 * TWebinarContactBox, then wires the buttons. The contact button opens the form, cancel closes it,
 * and send checks the phone field and posts the message. The holder keeps the phone and message
 * fields and the webinar uuid from the last bind, which postMessageToServer reads.
 * PostMessageResponseListener closes the form after a successful send.
 */
package com.vallanex.webinar;

import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.webinar.TWebinarContactBox;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class WebinarContactHolder extends RecyclerView.ViewHolder {

    private final View view;
    private EditText editTextPhone;
    private EditText editTextMessage;
    /**
     * Uuid substituted into the contact endpoint; set by populateData and empty until then.
     */
    String webinarUUID = "";

    public WebinarContactHolder(View itemView) {
        super(itemView);
        this.view = itemView;
    }

    /**
     * Builds the JSON body from the typed phone and message, a fixed referer tag, and the
     * signed-in user's name and email when a local user exists. Posts it to the contact endpoint
     * for webinarUUID, with the reply going to PostMessageResponseListener. Any exception while
     * building or sending is only printed, with no message to the user.
     */
    private void postMessageToServer() {

        try {

            JSONObject data = new JSONObject();
            if(VallaNex.getLocalUser() != null) {
                data.put("name", VallaNex.getLocalUser().getAuthorName());
                data.put("email", VallaNex.getLocalUser().getEmail());
            }
            data.put("contact", editTextPhone.getText().toString());
            data.put("message", editTextMessage.getText().toString());
            data.put("referer", "app.webinar.get");


            String api = "https://www.webapp.example/api/v2/webinars/:uuid/contact".replace(":uuid", webinarUUID);
            Networking networks = VallaNex.getNetworkObj();
            if (networks != null) {
                networks.postDataJson(editTextPhone.getContext(),
                    api,
                    new StringEntity(data.toString()),
                    "application/json",
                    new PostMessageResponseListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The contact button's click (WebinarContactButtonClickListener): the form opens in place of the button. */
    static void onContactClick(View layoutMessage, Button buttonContact, String webinarUUID, TWebinarContactBox contactBox, String widgetId, View v) {
        // Opening the form swaps it in for the contact button; the cancel listener in populateData
        // reverses this.
        layoutMessage.setVisibility(View.VISIBLE);
        buttonContact.setVisibility(View.GONE);

        // The tracked action names the webinar and the widget, preferring the box's own id and
        // falling back to widgetId when that id is blank.
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Engagement")
                .setAction("Webinar: " + webinarUUID + ", Custom WidgetId: " + (StringUtils.isNotBlank(contactBox.getId()) ? contactBox.getId() : widgetId))
                .setLabel(VallaNex.getUserName())
                .build());
    }

    /**
     * The send button's click (WebinarContactClickListener): an empty phone number blocks sending,
     * but the click is tracked either way.
     */
    void onSendClick(View layoutMessage, String webinarUUID, TWebinarContactBox contactBox, String widgetId, View v) {
        // Only emptiness is checked, so whitespace or any other text is sent as typed.
        if(editTextPhone.getText().toString().isEmpty()) {
            Toast.makeText(layoutMessage.getContext(), layoutMessage.getContext().getString(R.string.error_enter_phone_number), Toast.LENGTH_LONG).show();
        } else {
            postMessageToServer();
        }

        // Track this event...
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Engagement")
                .setAction("Webinar: " + webinarUUID + ", Custom WidgetId: " + (StringUtils.isNotBlank(contactBox.getId()) ? contactBox.getId() : widgetId) + ", sendMessageClicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }

    /**
     * Looks up and rebinds every view on each call. Resets the form to closed, with the phone
     * field prefilled from Utility.getOwnNumber. The listeners capture this call's contactBox,
     * uuid and widgetId.
     */
    public void populateData(TWebinarContactBox contactBox, String webinarUUID, String widgetId) {

        LinearLayout layoutContact = (LinearLayout) view.findViewById(R.id.layout_contact_container);
        ImageView imageViewPicture = (ImageView) view.findViewById(R.id.imageView_contact_picture);
        TextView textViewName = (TextView) view.findViewById(R.id.textView_contact_name);
        TextView textViewDesignation = (TextView) view.findViewById(R.id.textView_contact_designation);
        TextView textViewLocation = (TextView) view.findViewById(R.id.textView_contact_location);
        TextView textViewWebsite = (TextView) view.findViewById(R.id.textView_contact_website);
        TextView textViewMessage = (TextView) view.findViewById(R.id.textView_contact_message);
        TextView titleTextView = (TextView) view.findViewById(R.id.contactTitleTV);

        this.webinarUUID = webinarUUID;

        final View layoutMessage = view.findViewById(R.id.layout_message);
        layoutMessage.setVisibility(View.GONE);
        editTextPhone = (EditText) view.findViewById(R.id.editText_phone);
        editTextPhone.setText(Utility.getOwnNumber(view.getContext()));
        editTextMessage = (EditText) view.findViewById(R.id.editText_message);
        final Button buttonContact = (Button) view.findViewById(R.id.button_contact);
        buttonContact.setOnClickListener(new WebinarContactButtonClickListener(layoutMessage, buttonContact, webinarUUID, contactBox, widgetId));

        AppCompatButton cancelButton = (AppCompatButton) view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> {
            buttonContact.setVisibility(View.VISIBLE);
            layoutMessage.setVisibility(View.GONE);
        });

        AppCompatButton sendButton = (AppCompatButton) view.findViewById(R.id.button_send);
        sendButton.setOnClickListener(new WebinarContactClickListener(this, layoutMessage, webinarUUID, contactBox, widgetId));

        // The picture loads only when the URL is non-empty and a Picasso instance is available;
        // otherwise the image view keeps its current content.
        if(contactBox.getPharmaContactUrl() != null && !contactBox.getPharmaContactUrl().isEmpty() && VallaNex.getPicasso() != null) {

            try{
                // When both flags are set, the second foreground replaces the first, so the
                // indian_flag_overlay drawable wins.
                if(VallaNex.get7ycFlag()) {
                    imageViewPicture.setForeground(imageViewPicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                }

                if(VallaNex.indian_flag_overlay) {
                    imageViewPicture.setForeground(imageViewPicture.getResources().getDrawable(R.drawable.image_overlay));
                }
            } catch (Exception e){
                // fail silently. No overlay will be displayed.
            }
            VallaNex.getPicasso()
                    .load(contactBox.getPharmaContactUrl())
                    .placeholder(R.drawable.avatar_100x100)
                    .into(imageViewPicture, new Callback() {

                @Override
                public void onSuccess() {
                    // After the picture loads, the whole row fades in, not just the image.
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_animation);
                    view.startAnimation(fadeInAnimation);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }

        if(contactBox.getTitle() != null && !contactBox.getTitle().isEmpty()) {
            titleTextView.setText(contactBox.getTitle());
        }

        // A missing name hides both the name and the whole contact block.
        if(contactBox.getPharmaContactName() != null && !contactBox.getPharmaContactName().isEmpty()) {
            textViewName.setText(contactBox.getPharmaContactName());
            textViewName.setVisibility(View.VISIBLE);
            layoutContact.setVisibility(View.VISIBLE);
        } else {
            textViewName.setVisibility(View.GONE);
            layoutContact.setVisibility(View.GONE);
        }

        if(contactBox.getPharmaContactDesignation() != null && !contactBox.getPharmaContactDesignation().isEmpty()) {
            textViewDesignation.setText(contactBox.getPharmaContactDesignation());
        } else {
            textViewDesignation.setVisibility(View.GONE);
        }

        if(contactBox.getPharmaLocation() != null && !contactBox.getPharmaLocation().isEmpty()) {
            textViewLocation.setText(contactBox.getPharmaLocation());
        } else {
            textViewLocation.setVisibility(View.GONE);
        }

        if(contactBox.getPharmaUrl() != null && !contactBox.getPharmaUrl().isEmpty()) {
            textViewWebsite.setText(contactBox.getPharmaUrl());
        } else {
            textViewWebsite.setVisibility(View.GONE);
        }

        if(contactBox.getPharmaContactDescription() != null && !contactBox.getPharmaContactDescription().isEmpty()) {
            // The HTML description is shown as trimmed plain text, so markup is dropped.
            textViewMessage.setText(Html.fromHtml(contactBox.getPharmaContactDescription()).toString().trim());
        } else {
            textViewMessage.setVisibility(View.GONE);
        }

        // Button label order: the layout's default label, then "contact" plus the name, then the
        // custom CTA text, which wins when present.
        if(contactBox.getPharmaContactName() != null && !contactBox.getPharmaContactName().isEmpty()) {
            buttonContact.setText(buttonContact.getContext().getString(R.string.contact).concat(" ").concat(contactBox.getPharmaContactName()));
        }

        if(contactBox.getCustomCTAText() != null && !contactBox.getCustomCTAText().isEmpty())  {
            buttonContact.setText(Html.fromHtml(contactBox.getCustomCTAText()).toString().trim());
        }
    }

    /**
     * Finds the button and form through the row view by id, so it acts on whatever the row shows
     * when the reply arrives.
     */
    class PostMessageResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Toast.makeText(view.getContext(),
                    view.getContext().getString(R.string.infocenter_post_message_success),
                    Toast.LENGTH_LONG).show();

            // On success the contact button comes back and the form closes; the typed text stays
            // in the fields.
            view.findViewById(R.id.button_contact).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_message).setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // On failure the form stays open for another try, with only a message shown.
            Toast.makeText(view.getContext(),
                    view.getContext().getString(R.string.infocenter_post_message_error),
                    Toast.LENGTH_LONG).show();

        }
    }
}
