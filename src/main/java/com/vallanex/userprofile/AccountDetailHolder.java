package com.vallanex.userprofile;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallanex.common.Utility;
import com.vallanex.login.ChangePasswordActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.google.android.gms.analytics.HitBuilders;

import dtos.user.TPersonalUserProfile;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The account card of the user's own profile: the sign-in e-mail, the date the account was made
 * and a change-password button.
 */
public class AccountDetailHolder {

    private final TextView textViewEmail;
    private final TextView textViewRegistrationDate;
    private final View buttonChangePassword;

    public AccountDetailHolder(View layoutAccountDetails, final UserProfileFragment fragment) {
        textViewEmail = layoutAccountDetails.findViewById(R.id.textView_email);
        textViewRegistrationDate = layoutAccountDetails.findViewById(R.id.textView_registration_date);
        buttonChangePassword = layoutAccountDetails.findViewById(R.id.button_change_password);
        buttonChangePassword.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), ChangePasswordActivity.class);
            fragment.startActivityForResult(intent, UserProfileFragment.REQUEST_CHANGE_PASSWORD);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Profile change password clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
    }

    public void populateData(TPersonalUserProfile user) {
        if (user == null) {
            return;
        }
        String notSpecified = textViewEmail.getContext().getString(R.string.not_specified);
        textViewEmail.setText(user.getEmail() != null && !user.getEmail().isEmpty() ? user.getEmail() : notSpecified);

        String registered = user.getRegistrationDate();
        if (registered == null || registered.isEmpty()) {
            textViewRegistrationDate.setText(notSpecified);
        } else {
            try {
                // Server dates look like "2019-03-07 10:00:00"; anything else is shown as sent.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                textViewRegistrationDate.setText(Utility.convertDate(format.parse(registered)));
            } catch (Exception e) {
                textViewRegistrationDate.setText(registered);
            }
        }
    }
}
