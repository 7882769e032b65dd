package com.vallanex.draft;

import android.net.Uri;

import com.vallanex.newpost.ControllerActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A post kept on the device until it is published: type, title, body, chosen specialities (the
 * "selected_ta" JSON) and picked images. Stored as JSON by DraftManager, keyed by its id, which is
 * made once when the draft is created so that saving again overwrites the same entry.
 */
public class Draft {

    private String id;
    private int postType;
    private String postTitle = "";
    private String postContent = "";
    private String selectedTa = "";
    private List<Uri> selectedImagesUriList = new ArrayList<>();
    private Date date;
    // Only the list screens use the selection; it is not worth storing.
    private transient boolean selected;

    public Draft() {
        id = UUID.randomUUID().toString();
        postType = ControllerActivity.POST_TYPE_ARTICLE;
    }

    public String getId() {
        return id;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getSelectedTa() {
        return selectedTa;
    }

    public void setSelectedTa(String selectedTa) {
        this.selectedTa = selectedTa;
    }

    public List<Uri> getSelectedImagesUriList() {
        return selectedImagesUriList;
    }

    public void setSelectedImagesUriList(List<Uri> selectedImagesUriList) {
        this.selectedImagesUriList = selectedImagesUriList;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
