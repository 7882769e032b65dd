/*
 * Shows a grid of emoji in a RecyclerView and appends the chosen one to a comment input. The
 * constructor loads the emoji list from EmojiConstants, hands it to EmojiListAdapter with this
 * holder as the click callback, and sizes the grid's columns from the screen width. A click goes
 * through onEmojiClick, which decodes the model's HTML entity into text, appends it, records the
 * click time on the model and sends an analytics event. upDateEmojiListPosition passes the same
 * list object the adapter holds to EmojiConstants.rearrangeEmojiPositionByTime.
 */
package com.vallanex.common;

import android.app.Activity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.TEmojiModel;
import com.google.android.gms.analytics.HitBuilders;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class EmojiView extends RecyclerView.ViewHolder implements EmojiListAdapter.EmojiInterface {


    Activity activity;
    private EmojiconEditText commentEditText;

    private ArrayList<TEmojiModel> tEmojiModelArray;

    public EmojiView(View v, Activity activity, EmojiconEditText commentEditText) {
        super(v);

        this.activity = activity;
        this.commentEditText = commentEditText;
        RecyclerView rvEmojiList = (RecyclerView)  v.findViewById(R.id.rvEmojiList);
        tEmojiModelArray = new EmojiConstants().getEmojiModelArrayList(activity);
        EmojiListAdapter emojiListAdapter = new EmojiListAdapter(activity, tEmojiModelArray, this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each cell is taken as 45 dp. On a 1080-pixel-wide screen at density 3.0 that is 135 px,
        // so 1080 / 135 gives 8 columns, and integer division drops any remainder.
        int cellWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, displayMetrics);
        int maxSpanCount = displayMetrics.widthPixels / cellWidth;
        rvEmojiList.setLayoutManager(new GridLayoutManager(activity, maxSpanCount));
        rvEmojiList.setAdapter(emojiListAdapter);

    }

    private void loadEmoji(String html_element) {

        // The emoji is appended to the existing text and the result is set back. The cursor then
        // moves to the end so further typing follows the inserted emoji.
        commentEditText.setText(commentEditText.getText().append(html_element));
        commentEditText.setSelection(commentEditText.getText().length());


    }

    @Override
    public void onEmojiClick(TEmojiModel tEmojiModel) {
        // Html.fromHtml turns the model's HTML entity string into the actual character text that
        // gets inserted.
        String html_element = Html.fromHtml(tEmojiModel.getHtml_element()).toString();

        Log.e("","----555---" + StringEscapeUtils.escapeJava(html_element));


        loadEmoji(html_element);
        tEmojiModel.saveEmojiClickedTime(activity);

        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction(tEmojiModel.getKey() + "Emoji Clicked")
                .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Emoji Clicked")
                .build());


    }

    public void upDateEmojiListPosition(){

        EmojiConstants emojiConstants =new EmojiConstants();
        emojiConstants.rearrangeEmojiPositionByTime(tEmojiModelArray);

    }
}
