/*
 * Loads a company's banner image into a recycler row when the banner URL is non-empty and the
 * shared Picasso instance exists, and fades the image in once the load succeeds.
 */
package com.vallanex.infocenter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Company;
import com.squareup.picasso.Callback;

public class InfoCenterBannerCardHolder extends RecyclerView.ViewHolder {

    private ImageView imageViewBanner;

    public InfoCenterBannerCardHolder(View itemView) {
        super(itemView);

        imageViewBanner = itemView.findViewById(R.id.imageView_banner);

    }

    public void populateData(Company company) {
        // If the URL is empty or Picasso is null, loading is skipped, so a recycled holder keeps
        // whatever image it showed before.
        if(!company.getBannerUrl().isEmpty() && VallaNex.getPicasso() != null) {
            VallaNex.getPicasso().load(company.getBannerUrl()).into(imageViewBanner, new Callback() {
                @Override
                public void onSuccess() {
                    // The fade-in runs only after a successful load, so a failed load shows no
                    // animation.
                    Animation animationFadeIn = AnimationUtils.loadAnimation(imageViewBanner.getContext(), R.anim.alpha_animation);
                    imageViewBanner.startAnimation(animationFadeIn);
                }

                @Override
                public void onError(Exception e) {
//                    Keep default
                }
            });
        }
    }
}
