/*
 * Shows a button labelled with a phone number; tapping it opens the dialer with that number filled
 * in and sends an analytics event. The number comes from a string resource in onCreateView and can
 * be replaced later through updateInfo. The dialer only fills in the number and does not place the
 * call.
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

import androidx.fragment.app.Fragment;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;

// Contact Us fragment
public class CallUsFragment extends Fragment {
    private Button buttonCall;
    private View layoutParent;
    /**
     * The click listener reads this field at tap time, so a number set by updateInfo is also the
     * one dialed.
     */
    private String phoneNumber;

    public CallUsFragment() {
        // Required empty public constructor
    }

    /**
     * The factory passes no arguments, so every instance starts from the resource number.
     */
    public static CallUsFragment newInstance() {
        return new CallUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        phoneNumber = getString(R.string.community_manager_phone_number);
        layoutParent = inflater.inflate(R.layout.fragment_call_us, container, false);
        // Initialize phone information
        buttonCall = layoutParent.findViewById(R.id.btn_call);
        buttonCall.setText(getString(R.string.call) + ": " + phoneNumber);
        buttonCall.setOnClickListener(view -> {
            // ACTION_DIAL only pre-fills the number in the dialer, so it needs no call permission.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Contact Us Call Clicked")
                    .setLabel("Contact Us Screen")
                    .build());
        });
        return layoutParent;
    }

    /**
     * This must run after onCreateView, because buttonCall is assigned there.
     */
    void updateInfo(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
        buttonCall.setText(getString(R.string.call) + ": " + phoneNumber);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved. After the fragment is recreated, onCreateView reads the number
        // from the resource again, so a number set by updateInfo is not kept.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
    }
}
