package com.vallanex.newinfocenter;

import java.io.Serializable;

/**
 * One entry of an infocenter custom widget ("customWidgets*" → "contentList"), read with Gson:
 * title, HTML content, an optional call to action (text and link), an image, and whether the
 * booklet request form ("addOns") goes with it. key and order are set by the detail screens so
 * that the entry can be sorted among the other widgets.
 */
public class SpecialContent implements Serializable {

    private String id;
    private String key;
    private int order;
    private String title;
    private String content;
    private String ctaContent;
    private String ctaLink;
    private String imageUrl;
    private boolean addOns;
    private boolean hideWidget;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCtaContent() {
        return ctaContent;
    }

    public String getCtaLink() {
        return ctaLink;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getAddOns() {
        return addOns;
    }

    public boolean getHideWidget() {
        return hideWidget;
    }
}
