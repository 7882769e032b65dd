/*
 * Shows an association's HTML description on a card under an about title, with a link that expands
 * or collapses the text and logs each toggle as an analytics event. The toggle keeps its state
 * only in the link's current label: if it reads show_more the text expands to 1000 lines,
 * otherwise it collapses to 8. populateData always sets the title, so setTitle must be called
 * after it for its title to stay.
 */
package com.vallanex.associations;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.TAssociationDetails;
import com.google.android.gms.analytics.HitBuilders;

class AssociationIntroductionHolder extends RecyclerView.ViewHolder {

    private LinearLayout layoutCard;
    private TextView textViewTitle;
    private TextView textViewDescription;
    private TextView textViewShowMore;

    private TAssociationDetails associationDetails = null;


    public AssociationIntroductionHolder(View itemView) {

        super(itemView);

        layoutCard = (LinearLayout) itemView.findViewById(R.id.layout_card);
        textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);
        textViewDescription = (TextView) itemView.findViewById(R.id.textView_description);
        textViewShowMore = (TextView) itemView.findViewById(R.id.textView_show_more);

        final LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        cardLayoutParams.height = textViewShowMore.getResources().getDimensionPixelSize(R.dimen.dp200);
        // Toggles the description between expanded and collapsed
        textViewShowMore.setOnClickListener(view -> {
            // The comparison is against the localized string, so show_more and show_less must
            // differ for the toggle to switch.
            if (textViewShowMore.getText().toString().equals(textViewShowMore.getContext().getString(R.string.show_more))) {
                textViewShowMore.setText(textViewShowMore.getContext().getString(R.string.show_less));
                textViewDescription.setMaxLines(1000);

                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").
                        setAction("Infocenter Details introduction widget show more clicked").
                        setLabel(VallaNex.getUserName()).
                        build());
            } else {
                textViewShowMore.setText(textViewShowMore.getContext().getString(R.string.show_more));
                // Eight lines is the collapsed height; populateData never changes maxLines.
                textViewDescription.setMaxLines(8);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").
                        setAction("Infocenter Details introduction widget show less clicked").
                        setLabel(VallaNex.getUserName()).
                        build());
            }

            textViewShowMore.invalidate();
        });

        itemView.setOnClickListener(view -> {
            // Only writes a debug log entry.
            Log.d("Vallanex", "card clicked");
        });

        // Attaching a listener makes layoutCard clickable, so taps inside it land here and do
        // nothing.
        layoutCard.setOnClickListener(view -> {
        });

    }

    /**
     * Resets the title to the about string each time, replacing any earlier setTitle value.
     */
    public void populateData(TAssociationDetails associationDetails) {

        this.associationDetails = associationDetails;

        String title = textViewShowMore.getContext().getResources().getString(R.string.about);
        textViewTitle.setText(title);

        if (associationDetails.getDescription() != null) {
            // The description is parsed as HTML inside a paragraph, so any tags in it become
            // styled spans rather than literal text.
            Spanned descriptionHtml = Html.fromHtml("<p>" + associationDetails.getDescription() + "</p>");
            CharSequence trimmedContent = Utility.trimTrailingWhitespace(descriptionHtml);
            textViewDescription.setText(trimmedContent);
            textViewDescription.setVisibility(View.VISIBLE);

        } else {

            // Hidden when there is no description; the branch above makes it VISIBLE again
            // for later items that do have one.
            textViewDescription.setVisibility(View.GONE);
        }


    }

    /**
     * The null check covers only the view; whatever title is given is passed straight to setText.
     */
    public void setTitle(String title) {
        if (textViewTitle != null) {
            textViewTitle.setText(title);
        }
    }
}
