/*
 * Holds a single TextView for a profile list card and renders its text as HTML, so tags in the
 * string become formatting.
 */
package com.vallanex.userprofile;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

public class SimpleTextCardHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public SimpleTextCardHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.textView);
    }

    public void populateData(String textData){
        // Markup in textData is interpreted, so plain text containing "<" or "&" may not show as
        // written.
        textView.setText(Html.fromHtml(textData));
    }
}
