/*
 * Shows an editable SMS text prefilled with the stored activation email and, when the button is
 * tapped, hands it to whatever app handles an smsto: link for phoneNumber. phoneNumber is taken
 * from a string resource in onCreateView and can be replaced with updateInfo, and the click
 * handler reads it at tap time. Each tap also sends an analytics event.
 */
package com.vallanex.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Message us fragment for writing a custom message and sending it by SMS to a number.
 */
public class MessageUsFragment extends Fragment {

    // Message us layout.
    private View layoutParent;

    // Message us edit text.
    private EditText editTextMessage;

    // Message us button.
    private Button buttonMessage;

    /**
     * Recipient of the SMS, read when the button is tapped rather than when the view is built.
     */
    String phoneNumber;

    public static final MessageUsFragment newInstance() {
        return new MessageUsFragment();
    }

    public MessageUsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset to the resource number every time the view is created, overwriting any number
        // passed to updateInfo before this point.
        phoneNumber = getString(R.string.community_manager_phone_number);

        // Use the message us layout.
        layoutParent = inflater.inflate(R.layout.fragment_message_us, container, false);

        // Set the prepopulated message.
        String messageBody = String.format(getString(R.string.activate_account_sms_body), SharedPrefManager.getInstance(getActivity()).getValue("user_activation_email"));
        editTextMessage = (EditText) layoutParent.findViewById(R.id.edittext_message);
        editTextMessage.setText(messageBody);

        // Set an on click listener to the message button.
        buttonMessage = (Button) layoutParent.findViewById(R.id.btn_message);
        buttonMessage.setOnClickListener(view -> {
            // SENDTO with an smsto: URI targets messaging apps, and the sms_body extra carries the
            // field's current text, including any edits the user made.
            Uri uri = Uri.parse("smsto:"+phoneNumber);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            try {
                smsIntent.putExtra("sms_body", editTextMessage.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If no app handles the intent the exception is only printed, so the tap sends
                // nothing beyond the analytics event below.
                startActivity(smsIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Send Message Clicked")
                    .setLabel("Contact Us Send Message Clicked")
                    .build());
        });
        return layoutParent;
    }

    /**
     * Changes the recipient for later taps; a call made before onCreateView is lost because that
     * method reloads the resource number.
     */
    public void updateInfo(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
