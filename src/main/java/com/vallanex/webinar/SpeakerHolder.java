/*
 * Binds one speaker row: an optional section heading taken from the constructor, a photo loaded
 * with Picasso under an optional overlay and faded in on success, the name, a designation built
 * from degree and designation, and the profile text. The bottom separator is hidden for the last
 * row.
 */
package com.vallanex.webinar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.hybridui.ExpandableTextView;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.squareup.picasso.Callback;

import dtos.webinar.TSpeaker;

public class SpeakerHolder extends RecyclerView.ViewHolder {
	private final String speakerTitle;
	private final TextView textViewSpeakerTitle;
	private ImageView imageViewImage;
	private TextView textViewName;
	private TextView textViewDesignation;
	private ExpandableTextView textViewMessage;
	private View viewBottomSeparator;

	SpeakerHolder(final View itemView, String speakerTitle) {
		super(itemView);

		this.speakerTitle = speakerTitle;
		textViewSpeakerTitle = itemView.findViewById(R.id.textView_speakerTitle);
		imageViewImage = itemView.findViewById(R.id.imageView_image);
		textViewName = itemView.findViewById(R.id.textView_name);
		textViewDesignation = itemView.findViewById(R.id.textView_designation);
		textViewMessage = itemView.findViewById(R.id.textView_message);
		viewBottomSeparator = itemView.findViewById(R.id.viewBottomSeperator);
	}

	public void populateData(TSpeaker speaker, int listSize, int position) {
		if(speakerTitle.isEmpty()) {
			textViewSpeakerTitle.setVisibility(View.GONE);
		} else {
			textViewSpeakerTitle.setVisibility(View.VISIBLE);
			textViewSpeakerTitle.setText(speakerTitle);
		}

		if(!speaker.getImageUrl().isEmpty()) {
			if(VallaNex.getPicasso() != null) {
				try {
					// Both overlay checks run in order, so when both flags are set the
					// image_overlay drawable is the one left; any exception from setting the
					// foreground is swallowed, and the image still loads.
					if(VallaNex.get7ycFlag()) {
						imageViewImage.setForeground(imageViewImage.getResources().getDrawable(R.drawable.seven_years_image_overlay));
					}
					if(VallaNex.indian_flag_overlay) {
						imageViewImage.setForeground(imageViewImage.getResources().getDrawable(R.drawable.image_overlay));
					}
				} catch (Exception ignore) {
				}
				// The avatar placeholder shows until the download finishes, and the fade-in plays
				// only on success.
				VallaNex.getPicasso().load(speaker.getImageUrl()).placeholder(R.drawable.avatar_100x100).into(imageViewImage, new Callback() {
					@Override
					public void onSuccess() {
						final Animation myFadeInAnimation = AnimationUtils.loadAnimation(imageViewImage.getContext(), R.anim.alpha_animation);
						imageViewImage.startAnimation(myFadeInAnimation);
					}

					@Override
					public void onError(Exception e) {
					}
				});
			}
		}

		textViewName.setText(speaker.getName());
		// Degree and designation are joined with a newline only when a degree was added, e.g.
		// "MBBS" and "Surgeon" give "MBBS\nSurgeon", while a null degree gives just "Surgeon".
		String designation = "";

		if(speaker.getDegree() != null) {
			designation = designation.concat(speaker.getDegree());
		}

		if(!designation.isEmpty()) {
			designation = designation.concat("\n");
		}

		if(speaker.getDesignation() != null) {
			designation = designation.concat(speaker.getDesignation());
		}

		// The view is hidden when empty and shown otherwise, so a recycled row does not keep its
		// GONE state.
		if(designation.isEmpty()) {
			textViewDesignation.setVisibility(View.GONE);
		} else {
			textViewDesignation.setVisibility(View.VISIBLE);
			textViewDesignation.setText(designation);
		}

		textViewMessage.setText(speaker.getProfileInfo());

		// Only the final row hides its separator, e.g. with 3 speakers the one at position 2.
		if(position == listSize - 1) {
			if(viewBottomSeparator != null) {
				viewBottomSeparator.setVisibility(View.GONE);
			}
		}

	}
}
