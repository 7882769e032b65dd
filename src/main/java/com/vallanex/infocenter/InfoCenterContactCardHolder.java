/*
 * Binds a company's contact card and runs its inline message form. populateData stores the company
 * and fills the picture and text fields. The Contact button reveals the hidden phone-and-message
 * panel, and Cancel hides it again; each logs an analytics event. Send posts the two typed values
 * as JSON to the company's contact endpoint, but only when both are non-empty, and shows the
 * activity's shared progress dialog until PostMessageListener hides it and shows a success or
 * error toast. populateData must run before Send, because the request URL is built from the stored
 * company's UUID.
 */
package com.vallanex.infocenter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Company;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class InfoCenterContactCardHolder extends RecyclerView.ViewHolder {

    private ImageView imageViewContactPicture;
    private TextView textViewContactName;
    private TextView textViewContactDesignation;
    private TextView textViewContactLocation;
    private TextView textViewContactWebsite;
    private TextView textViewContactMessage;

    private LinearLayout layoutMessage;
    private EditText editTextPhone;
    private EditText editTextMessage;
    private AppCompatButton buttonContact;
    private AppCompatButton buttonCancel;
    private AppCompatButton buttonSend;

    /**
     * Set by populateData and read by postMEssageToServer to build the contact URL; it stays null
     * until the first bind.
     */
    Company company = null;


    public InfoCenterContactCardHolder(View itemView) {
        super(itemView);

        imageViewContactPicture = itemView.findViewById(R.id.imageView_contact_picture);
        textViewContactName = itemView.findViewById(R.id.textView_contact_name);
        textViewContactDesignation = itemView.findViewById(R.id.textView_contact_designation);
        textViewContactLocation = itemView.findViewById(R.id.textView_contact_location);
        textViewContactWebsite = itemView.findViewById(R.id.textView_contact_website);
        textViewContactMessage = itemView.findViewById(R.id.textView_contact_message);

        layoutMessage = itemView.findViewById(R.id.layout_message);
        // The form starts hidden, and only the Contact button reveals it.
        layoutMessage.setVisibility(View.GONE);
        editTextPhone = itemView.findViewById(R.id.editText_phone);
        editTextMessage = itemView.findViewById(R.id.editText_message);

        buttonContact = itemView.findViewById(R.id.button_contact);
        buttonContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the Contact button for the form; Cancel reverses both visibilities.
                layoutMessage.setVisibility(View.VISIBLE);
                buttonContact.setVisibility(View.GONE);

                // The label carries the local user's author name when a user is present, and only
                // the card name otherwise; the Cancel and Send events use the same rule.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-App-Navigation")
                        .setAction("Contact Button Clicked")
                        .setLabel(VallaNex.getLocalUser() != null ? "Infocenter Contact Card- " + VallaNex.getLocalUser().getAuthorName() : "Infocenter Contact Card")
                        .build());
            }
        });

        buttonCancel = itemView.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(view -> {
            buttonContact.setVisibility(View.VISIBLE);
            layoutMessage.setVisibility(View.GONE);

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-App-Navigation")
                    .setAction("Contact Cancel Button Clicked")
                    .setLabel(VallaNex.getLocalUser() != null ? "Infocenter Contact Card- " + VallaNex.getLocalUser().getAuthorName() : "Infocenter Contact Card")
                    .build());
        });

        buttonSend = itemView.findViewById(R.id.button_send);
        buttonSend.setOnClickListener(view -> {
            String phone = editTextPhone.getText().toString();
            String message = editTextMessage.getText().toString();

            // If either field is empty, a toast is shown instead of sending; the analytics event
            // below is sent in both cases.
            if(!phone.isEmpty() && !message.isEmpty()) {
                postMEssageToServer();
            } else {
                Toast.makeText(layoutMessage.getContext(), layoutMessage.getContext().getString(R.string.please_enter_something), Toast.LENGTH_LONG).show();
            }

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-App-Navigation")
                    .setAction("Contact Send Button Clicked")
                    .setLabel(VallaNex.getLocalUser() != null ? "Infocenter Contact Card- " + VallaNex.getLocalUser().getAuthorName() : "Infocenter Contact Card")
                    .build());

        });

    }


    protected void postMEssageToServer() {
        try {

            // Uses the static dialog created in InfoCenterHomeActivity.onCreate, so that activity
            // must have been created first; PostMessageListener hides it when the request
            // completes.
            InfoCenterHomeActivity.progressDialog.show();

//          Request body
            JSONObject jsonbody = new JSONObject();
            // The body is an object with "phone" and "message" keys, holding the field text at the
            // moment Send was pressed.
            jsonbody.put("phone", editTextPhone.getText().toString());
            jsonbody.put("message", editTextMessage.getText().toString());

//              Get contact URL
            String contactUrl = "https://www.app-backend.example/api/v2/infocenters/:urlUuid/contact".replace(":urlUuid", company.getUuid());


            Networking network = VallaNex.getNetworkObj();

            // Encodes the JSON text as UTF-8 for the request body.
            StringEntity body = new StringEntity(jsonbody.toString(), "UTF-8");

            if (null != network)
                network.postDataJson(editTextPhone.getContext(), contactUrl, body, "application/json", new PostMessageListener());

        } catch (Exception ex) {
            // Any exception while building or sending the request is only printed, and no toast
            // appears.
            ex.printStackTrace();
        }
    }

    /**
     * Callback for the contact post: both outcomes hide the shared dialog and show a toast, taking
     * the context from the form layout.
     */
    class PostMessageListener extends OnGetResponse {
        @Override
        public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {
            InfoCenterHomeActivity.progressDialog.hide();
            Toast.makeText(layoutMessage.getContext(), layoutMessage.getContext().getString(R.string.infocenter_post_message_success), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(int status_code, byte[] responseBody) {
            InfoCenterHomeActivity.progressDialog.hide();
            Toast.makeText(layoutMessage.getContext(), layoutMessage.getContext().getString(R.string.infocenter_post_message_error), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The company is stored before anything else so that a later Send builds its URL from the
     * company bound most recently.
     */
    public void populateData(Company company) {

        this.company = company;

        // When the image URL is empty or Picasso is null, the overlay and picture loading are
        // skipped and a recycled view keeps its previous picture; the text fields below are still
        // set.
        if(!company.getContactImageURl().isEmpty() && VallaNex.getPicasso() != null) {
            try {
                // The flags are checked in order, so when both are set the second foreground
                // replaces the first; any exception while setting the foreground is swallowed so
                // loading can continue.
                if (VallaNex.get7ycFlag())
                    imageViewContactPicture.setForeground(imageViewContactPicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                if(VallaNex.indian_flag_overlay)
                    imageViewContactPicture.setForeground(imageViewContactPicture.getResources().getDrawable(R.drawable.image_overlay));
            } catch (Exception e) { }

            // The avatar placeholder shows while the image loads, and a successful load fades the
            // picture in; onError adds nothing.
            VallaNex.getPicasso().load(company.getContactImageURl()).placeholder(R.drawable.avatar_100x100).into(imageViewContactPicture, new Callback() {
                @Override
                public void onSuccess() {
                    Animation animationFadeIn = AnimationUtils.loadAnimation(imageViewContactPicture.getContext(), R.anim.alpha_animation);
                    imageViewContactPicture.startAnimation(animationFadeIn);
                }

                @Override
                public void onError(Exception e) {
                    //                    Keep default
                }
            });
        }

        // The text fields are set on every bind, whatever happened with the picture.
        textViewContactName.setText(company.getContactName());
        textViewContactDesignation.setText(company.getContactDesignation());
        textViewContactLocation.setText(company.getLocation());
        textViewContactWebsite.setText(company.getWebsite());
        textViewContactMessage.setText(company.getContactDescription());
    }
}
