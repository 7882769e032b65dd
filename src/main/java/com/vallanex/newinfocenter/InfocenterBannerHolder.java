/*
 * Fills the info-center header with a banner image, a logo and the info-center name as the title;
 * both images load through the app's Picasso instance. The banner is made visible only from its
 * load-success callback, while the logo is hidden at once when no logo URL exists.
 * hideBannerVisibility and hideLogoVisibliity let the owner hide either image on its own.
 */
package com.vallanex.newinfocenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.squareup.picasso.Callback;

import dtos.infocenter.TInfocenterDetail;

public class InfocenterBannerHolder extends RecyclerView.ViewHolder {

    private final View view;

    InfocenterBannerHolder(View itemView) {
        super(itemView);
        view = itemView;
    }

    public void populateData(TInfocenterDetail infocenterDetail) {
        // A null or empty banner URL skips loading entirely, and the banner keeps whatever
        // visibility the layout gave it. A failed load leaves it the same way, because onError is
        // empty.
        if (infocenterDetail.getMobileBannerUrl() != null && !infocenterDetail.getMobileBannerUrl().isEmpty()) {
            ImageView banner = view.findViewById(R.id.imageView_banner);
            if (VallaNex.getPicasso() != null) {
                VallaNex.getPicasso().load(infocenterDetail.getMobileBannerUrl()).into(banner, new Callback() {
                    @Override
                    public void onSuccess() {
                        view.findViewById(R.id.imageView_banner).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }

        ImageView logo = view.findViewById(R.id.imageView_logo);
        // When Picasso is unavailable, the logo keeps its current visibility and image even though
        // a URL exists.
        if (infocenterDetail.getLogoUrl() != null && !infocenterDetail.getLogoUrl().isEmpty()) {
            if (VallaNex.getPicasso() != null) {
                VallaNex.getPicasso().load(infocenterDetail.getLogoUrl()).into(logo);
            }
        } else {
            logo.setVisibility(View.GONE);
        }

        TextView title = view.findViewById(R.id.textView_title);
        title.setText(infocenterDetail.getName());
    }

    /**
     * These helpers look up each image by id on every call rather than using a cached reference.
     */
    void hideBannerVisibility() {
        if (view != null) {
            view.findViewById(R.id.imageView_banner).setVisibility(View.GONE);
        }
    }

    void hideLogoVisibliity() {
        if (view != null) {
            view.findViewById(R.id.imageView_logo).setVisibility(View.GONE);
        }
    }
}
