/*
 * Binds a card in a drafts list to either a local Draft or an online TPostDetail, showing type
 * icon, title, text, attachment marker and date. The two populateData overloads set which model is
 * current. selectView writes the selection flag onto that model and recolours the card, checking
 * draft before onlineDraft. toggleSlection inverts the selection and then plays a flip between the
 * type icon and the select icon.
 */
package com.vallanex.draft;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Utility;
import com.vallanex.customcontrols.FlipAnimation;
import com.vallanex.mobileapp.R;
import com.vallanex.newpost.ControllerActivity;

import dtos.post.TPostDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class DraftHolder extends RecyclerView.ViewHolder {
    /**
     * At most one of these two is meant to be current; selectView and toggleSlection use draft
     * when it is non-null, otherwise onlineDraft.
     */
    private Draft draft=null;
    private TPostDetail onlineDraft=null;
    private LinearLayout layoutCard;
    /**
     * Not looked up in the constructor, so it stays null until setImageViewDelete is called.
     */
    private ImageView imageViewDelete;
    private ImageView imageViewSelect;
    private ImageView imageViewType;

    RelativeLayout relativeLayoutFlip;
    private TextView textViewTitle;
    private TextView textViewDescription;
    private ImageView imageViewAttachment;
    private TextView textViewDate;

    public DraftHolder(View draftHolderView) {
        super(draftHolderView);

        layoutCard = draftHolderView.findViewById(R.id.layout_card);
        imageViewType=draftHolderView.findViewById(R.id.imageView_type);
        imageViewSelect=draftHolderView.findViewById(R.id.imageView_select);
        relativeLayoutFlip =draftHolderView.findViewById(R.id.relative_flip);
        textViewTitle=draftHolderView.findViewById(R.id.textView_title);
        textViewDescription=draftHolderView.findViewById(R.id.textView_description);
        imageViewAttachment=draftHolderView.findViewById(R.id.imageView_attachment);
        textViewDate=draftHolderView.findViewById(R.id.textView_date);

        // The click listener only logs; selection changes come through toggleSlection.
        draftHolderView.setOnClickListener(view ->
                Log.d("DraftsApp", "card clicked")

        );
    }

    /**
     * Returns the inner card layout, not the holder's root itemView.
     */
    public View getView() {
        return layoutCard;
    }

    public void populateData(Draft draft) {
        this.draft = draft;
        // Binding resets to the front face (type icon visible, select icon gone), which is the
        // state flipCard treats as unflipped.
        imageViewType.setVisibility(View.VISIBLE);
        imageViewSelect.setVisibility(View.GONE);
        // Post type is compared by value against the controller's constants; any other value falls
        // through to the discussion icon.
        if(draft.getPostType()==ControllerActivity.POST_TYPE_ARTICLE)
            imageViewType.setImageResource(R.drawable.icon_article_medium_new_theme);
        else if(draft.getPostType()==ControllerActivity.POST_TYPE_CASE_STUDY)
            imageViewType.setImageResource(R.drawable.icon_awards_big_new_theme);
        else
            imageViewType.setImageResource(R.drawable.icon_discuss_case_medium_new_theme);

        textViewTitle.setText(draft.getPostTitle());
        textViewDescription.setText(draft.getPostContent());
        // The attachment icon appears only for a non-null, non-empty image list.
        if(draft.getSelectedImagesUriList()!=null && !draft.getSelectedImagesUriList().isEmpty()){
            imageViewAttachment.setVisibility(View.VISIBLE);
        }
        else{
            imageViewAttachment.setVisibility(View.GONE);
        }
        if(draft.getDate()==null){
            textViewDate.setVisibility(View.GONE);
        }
        else {
            textViewDate.setText(Utility.convertDate((draft.getDate())));
            textViewDate.setVisibility(View.VISIBLE);
        }

        // Applies the model's stored selection to the card background, since the flag lives on the
        // model and survives rebinding.
        selectView(draft.isSelected());
    }

    /**
     * Clears draft set from an earlier bind, so selectView on a recycled holder updates this
     * online draft.
     */
    public void populateData(TPostDetail onlineDraft) {
        this.draft = null;
        this.onlineDraft = onlineDraft;
        imageViewType.setVisibility(View.VISIBLE);
        imageViewSelect.setVisibility(View.GONE);
      // getTypeName must not be null; it is matched case-insensitively against the enum constant
      // names.
      if(onlineDraft.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.article)))
            imageViewType.setImageResource(R.drawable.icon_article_medium_new_theme);
        else if(onlineDraft.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.caseStudy)))
            imageViewType.setImageResource(R.drawable.icon_awards_big_new_theme);
        else
            imageViewType.setImageResource(R.drawable.icon_discuss_case_medium_new_theme);

        textViewTitle.setText(onlineDraft.getTitle());
        textViewDescription.setText(onlineDraft.getShortBodyText());
        if(onlineDraft.getMultimedia()!=null && onlineDraft.getMultimedia().size()>0){
            imageViewAttachment.setVisibility(View.VISIBLE);
        }
        else{
            imageViewAttachment.setVisibility(View.GONE);
        }
        if(onlineDraft.getCreationDate()!=null){
            // Expects year-month-day, then hours:minutes:seconds with a fractional-second part; on
            // ParseException the trace is printed and the date text is left as it was.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            try {
                textViewDate.setText(Utility.convertDate((simpleDateFormat.parse(onlineDraft.getCreationDate()))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        selectView(onlineDraft.isSelected());

    }

    /**
     * Does nothing when neither model is bound. Otherwise selected cards get the off-white
     * selector and unselected cards the white one.
     */
    public void selectView(boolean select) {
        if (draft!=null) {
            draft.setSelected(select);
            if (draft.isSelected()) {
                layoutCard.setBackgroundResource(R.drawable.off_white_button_selector);
            } else {
                layoutCard.setBackgroundResource(R.drawable.white_button_selector);
            }
        } else if(onlineDraft!=null){
            onlineDraft.setSelected(select);
            if (onlineDraft.isSelected()) {
                layoutCard.setBackgroundResource(R.drawable.off_white_button_selector);
            } else {
                layoutCard.setBackgroundResource(R.drawable.white_button_selector);
            }
        }
    }

    /**
     * The flip runs even when no model is bound, so the icon can change while the selection does
     * not.
     */
    public void toggleSlection() {

        if(draft!=null){
            selectView(!draft.isSelected());
        }
        else if(onlineDraft!=null){
            selectView(!onlineDraft.isSelected());
        }
        flipCard(this);
    }

    public ImageView getImageViewDelete() {
        return imageViewDelete;
    }

    public void setImageViewDelete(ImageView imageViewDelete) {
        this.imageViewDelete = imageViewDelete;
    }

    public ImageView getImageViewSelect() {
        return imageViewSelect;
    }

    public void setImageViewSelect(ImageView imageViewSelect) {
        this.imageViewSelect = imageViewSelect;
    }

    public ImageView getImageViewType() {
        return imageViewType;
    }

    public void setImageViewType(ImageView imageViewType) {
        this.imageViewType = imageViewType;
    }

    /**
     * When the type icon is already GONE, the card shows its select side, so the animation is
     * reversed to flip back. It runs on the shared container that holds both icons.
     */
    private void flipCard(DraftHolder holder) {
        View rootLayout = relativeLayoutFlip;
        View FrontView = holder.getImageViewType();
        ImageView BackView = holder.getImageViewSelect();

        FlipAnimation flipAnimation = new FlipAnimation(FrontView, BackView);
        if (FrontView.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }
        rootLayout.startAnimation(flipAnimation);
    }
}
