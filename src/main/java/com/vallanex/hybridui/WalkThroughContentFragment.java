/*
 * Renders one walkthrough page made of a title, an image and an explanation, each given to
 * newInstance as a resource id. The ids are held both in fields and in the argument bundle, and
 * onCreateView prefers the bundle values, falling back to the fields when a key is missing.
 */
package com.vallanex.hybridui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vallanex.mobileapp.R;

public class WalkThroughContentFragment extends Fragment {
    int titleID;
    int imageID;
    int messageID;
    TextView textViewTitle;
    TextView textViewMessage;
    View parentLayout;
    ImageView imageViewScreenshot;

    /**
     * Ids are set as fields and also stored in the arguments, so they are restored if the system
     * recreates the fragment.
     */
    public static final WalkThroughContentFragment newInstance(int titleID, int imageID, int messageID) {
        WalkThroughContentFragment f = new WalkThroughContentFragment();
        Bundle args = new Bundle();
        args.putInt("titleID", titleID);
        args.putInt("imageID", imageID);
        args.putInt("messageID", messageID);
        f.setArguments(args);
        f.titleID = titleID;
        f.imageID = imageID;
        f.messageID = messageID;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After the system recreates the fragment, the fields are back at 0 and only the arguments
        // hold the ids. They are read here with the current field values as defaults.
        Bundle args = getArguments();
        if (args != null) {
            titleID = args.getInt("titleID", titleID);
            imageID = args.getInt("imageID", imageID);
            messageID = args.getInt("messageID", messageID);
        }
        // attachToRoot is false because the pager adds the returned view itself.
        parentLayout = inflater.inflate(R.layout.fragment_walkthrough_content, container, false);

        textViewTitle = (TextView) parentLayout.findViewById(R.id.textView_title);
        // setText with an int treats it as a string resource id, not as text to display.
        textViewTitle.setText(titleID);
        imageViewScreenshot = (ImageView) parentLayout.findViewById(R.id.imageView_walkthrough);
        imageViewScreenshot.setImageResource(imageID);
        textViewMessage = (TextView) parentLayout.findViewById(R.id.textView_explanation);
        textViewMessage.setText(messageID);

        return parentLayout;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
