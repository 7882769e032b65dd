/*
 * Binds a contact card for one info center inside a RecyclerView row and sends a contact message
 * to the server. populateData fills the contact's picture, name, designation, location, website
 * and description, and hides each view whose value is null or empty. It also wires three buttons:
 * contact reveals the message form, cancel hides it, and send checks phone and message before
 * postMessageToServer posts them as JSON. infocenterDetail and the two edit fields are stored by
 * populateData and read later by the click handlers and postMessageToServer, so populateData must
 * run before any click. The response listener shows a toast and, on success, closes the form.
 */
package com.vallanex.newinfocenter;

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

import dtos.infocenter.TInfocenterDetail;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class InfoCenterContactHolder extends RecyclerView.ViewHolder {
    private final View view;
    /**
     * Null until populateData runs; the click handlers and postMessageToServer read it when they
     * fire, so they see the dto from the latest bind.
     */
    private TInfocenterDetail infocenterDetail = null;
    private EditText editTextPhone;
    private EditText editTextMessage;

    public InfoCenterContactHolder(View view) {
        super(view);
        this.view = view;
    }

    private void postMessageToServer() {
        try {
            // Name and email are added only when a local user exists. Contact and message always
            // come from the edit fields, which populateData may have pre-filled with the device
            // number and a preset message.
            JSONObject postObj = new JSONObject();
            if (VallaNex.getLocalUser() != null) {
                postObj.put("name", VallaNex.getLocalUser().getAuthorName());
                postObj.put("email", VallaNex.getLocalUser().getEmail());
            }
            postObj.put("contact", this.editTextPhone.getText().toString());
            postObj.put("message", this.editTextMessage.getText().toString());
            postObj.put("referer", "app.infocenters.get");
            String contactUrl = "https://www.medportal.example/api/v2/infocenters/:urlUuid/contact";
            // The dto's url uuid fills the path placeholder; any exception on the way, such as one
            // from a null value, is caught and only logged, and no request goes out.
            contactUrl = contactUrl.replace(":urlUuid", this.infocenterDetail.getUrlUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj !=null){
                // The edit field's context is passed to the request, and the listener reports the
                // result to the user.
                networkObj.postDataJson(this.editTextPhone.getContext(), contactUrl,
                        new StringEntity(postObj.toString(), "UTF-8"), "application/json", new PostMessageResponseListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void populateData(TInfocenterDetail dto, final String infocenterUUID,final String customWidgetId) {
        LinearLayout layoutContainer = (LinearLayout) this.view.findViewById(R.id.layout_contact_container);
        ImageView imageViewContact = (ImageView) this.view.findViewById(R.id.imageView_contact_picture);
        TextView textViewContactName = (TextView) this.view.findViewById(R.id.textView_contact_name);
        TextView textViewContactDesignation = (TextView) this.view.findViewById(R.id.textView_contact_designation);
        TextView textViewContactLocation = (TextView) this.view.findViewById(R.id.textView_contact_location);
        TextView textViewContactWebsite = (TextView) this.view.findViewById(R.id.textView_contact_website);
        TextView textViewContactMessage = (TextView) this.view.findViewById(R.id.textView_contact_message);
        final View layoutMessage = this.view.findViewById(R.id.layout_message);
        AppCompatButton buttonCancel = (AppCompatButton) this.view.findViewById(R.id.button_cancel);
        AppCompatButton buttonSend = (AppCompatButton) this.view.findViewById(R.id.button_send);
        // Each bind starts with the form hidden and the contact button visible, because a row may
        // be reused.
        layoutMessage.setVisibility(View.GONE);
        this.editTextPhone = (EditText) this.view.findViewById(R.id.editText_phone);
        // The phone field is pre-filled from Utility.getOwnNumber for the view's context.
        editTextPhone.setText(Utility.getOwnNumber(view.getContext()));
        this.editTextMessage = (EditText) this.view.findViewById(R.id.editText_message);
        final Button buttonContact = (Button) this.view.findViewById(R.id.button_contact);
        buttonContact.setVisibility(View.VISIBLE);
        buttonContact.setOnClickListener(v ->
        {
            layoutMessage.setVisibility(View.VISIBLE);
            buttonContact.setVisibility(View.GONE);

            // The event action names the info center and the dto id, and falls back to
            // customWidgetId when the id is blank.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Infocenter: " + infocenterUUID + ", Custom WidgetId: " + (StringUtils.isNotBlank(infocenterDetail.getId()) ? infocenterDetail.getId() : customWidgetId))
                    .setLabel(VallaNex.getUserName())
                    .build());
        });



        buttonCancel.setOnClickListener(v ->
        {
            buttonContact.setVisibility(View.VISIBLE);
            layoutMessage.setVisibility(View.GONE);
        });

        buttonSend.setOnClickListener(v ->
        {
            String phone = editTextPhone.getText().toString();
            String message = editTextMessage.getText().toString();
            // Phone is checked first, so when both fields are empty only the phone error shows;
            // the tracking event below is sent on every click, whether or not a message is posted.
            if (phone.isEmpty()) {
                Toast.makeText(layoutMessage.getContext(), layoutMessage.getContext().getString(R.string.error_enter_phone_number), Toast.LENGTH_LONG).show();
            } else if (message.isEmpty()) {
                Toast.makeText(layoutMessage.getContext(), layoutMessage.getContext().getString(R.string.message_cannot_empty), Toast.LENGTH_LONG).show();
            } else {
                postMessageToServer();
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Infocenter: " + infocenterUUID + ", Custom WidgetId: " + (StringUtils.isNotBlank(infocenterDetail.getId()) ? infocenterDetail.getId() : customWidgetId) + ", sendMessageClicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        // Assigned after the listeners above are attached; they only read it when clicked.
        this.infocenterDetail = dto;
        // The picture loads only when a URL is given and a Picasso instance exists; otherwise the
        // image view keeps its current drawable.
        if (dto.getPharmaContactUrl() != null && !dto.getPharmaContactUrl().isEmpty() && VallaNex.getPicasso() != null) {

            try{

                // Both checks run in turn, so when both flags are set the second overlay replaces
                // the first; any exception here is ignored.
                if (VallaNex.get7ycFlag()) {
                    imageViewContact.setForeground(imageViewContact.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                }
                if (VallaNex.indian_flag_overlay){
                    imageViewContact.setForeground(imageViewContact.getResources().getDrawable(R.drawable.image_overlay));
                }
            }
            catch (Exception e){}

            // The avatar placeholder shows until loading finishes. On success the whole row fades
            // in with the alpha animation, and errors are ignored.
            VallaNex.getPicasso().load(dto.getPharmaContactUrl()).placeholder(R.drawable.avatar_100x100).into(imageViewContact, new Callback() {
                @Override
                public void onSuccess() {
                    Animation aniFade = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_animation);
                    view.startAnimation(aniFade);
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
        // A missing name hides both the name text and the whole contact container layout.
        if (dto.getPharmaContactName() != null && !dto.getPharmaContactName().isEmpty()) {
            textViewContactName.setText(dto.getPharmaContactName());
        } else {
            textViewContactName.setVisibility(View.GONE);
            layoutContainer.setVisibility(View.GONE);
        }
        if (dto.getPharmaContactDesignation() != null && !dto.getPharmaContactDesignation().isEmpty()) {
            textViewContactDesignation.setText(dto.getPharmaContactDesignation());
        } else {
            textViewContactDesignation.setVisibility(View.GONE);
        }
        if (dto.getPharmaLocation() != null && !dto.getPharmaLocation().isEmpty()) {
            textViewContactLocation.setText(dto.getPharmaLocation());
        } else {
            textViewContactLocation.setVisibility(View.GONE);
        }
        if (dto.getPharmaUrl() != null && !dto.getPharmaUrl().isEmpty()) {
            textViewContactWebsite.setText(dto.getPharmaUrl());
        } else {
            textViewContactWebsite.setVisibility(View.GONE);
        }
        if (dto.getPharmaContactDescription() != null && !dto.getPharmaContactDescription().isEmpty()) {
            textViewContactMessage.setText(Html.fromHtml(dto.getPharmaContactDescription()).toString().trim());
        } else {
            textViewContactMessage.setVisibility(View.GONE);
        }
        // Sets the button label to the contact string plus the name; a custom CTA text further
        // down replaces it because it is set later.
        if (dto.getPharmaContactName() != null && !dto.getPharmaContactName().isEmpty()) {
            buttonContact.setText(buttonContact.getContext().getString(R.string.contact) + " " + dto.getPharmaContactName());
        }

        // InfocenterSetting wraps the dto's settings. A non-empty contact message hides the
        // message field and fills it, so the preset text is what gets sent and the user only types
        // a phone number. Html.fromHtml plus toString removes the markup, and trim drops
        // surrounding whitespace.
        InfocenterSetting setting = new InfocenterSetting(dto.getSettings());
        if (setting.getContactMessage() != null && !setting.getContactMessage().isEmpty()) {
            editTextMessage.setVisibility(View.GONE);
            editTextMessage.setText(Html.fromHtml(setting.getContactMessage()).toString().trim());
        }
        if (setting.getCustomCTAText() != null && !setting.getCustomCTAText().isEmpty()) {
            buttonContact.setText(Html.fromHtml(setting.getCustomCTAText()).toString().trim());
        }
    }

    class PostMessageResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // On success the form closes and the contact button shows again, while the typed text
            // stays in the fields. On failure only the toast appears and the form stays open for
            // another try.
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.infocenter_post_message_success), Toast.LENGTH_LONG).show();
            view.findViewById(R.id.button_contact).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_message).setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.infocenter_post_message_error), Toast.LENGTH_LONG).show();
        }
    }
}
