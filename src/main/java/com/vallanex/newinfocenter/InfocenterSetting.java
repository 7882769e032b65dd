package com.vallanex.newinfocenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the settings JSON of an infocenter (TInfocenterDetail.getSettings()). The widgets sit
 * under "widgets", one object per widget key ("products", "linksCarousel", "events",
 * "contactBox", "recommendedPosts", "linksList", "customWidgets…", …), each with optional
 * "hide", "hideTitle", "title" and "order" plus its own fields. A missing or broken settings
 * string gives an empty widget object, so every getter falls back to its default.
 */
public class InfocenterSetting {

    public JSONObject jsonObjectWidget = new JSONObject();
    private JSONObject jsonObjectSetting = new JSONObject();

    public InfocenterSetting(String settings) {
        if (settings == null || settings.isEmpty()) {
            return;
        }
        try {
            jsonObjectSetting = new JSONObject(settings);
            JSONObject widgets = jsonObjectSetting.optJSONObject("widgets");
            if (widgets != null) {
                jsonObjectWidget = widgets;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject getWidget(String group, String key) {
        JSONObject groupObject = "widgets".equals(group) ? jsonObjectWidget : jsonObjectSetting.optJSONObject(group);
        return groupObject == null ? null : groupObject.optJSONObject(key);
    }

    private String getWidgetText(String key, String field) {
        JSONObject widget = getWidget("widgets", key);
        if (widget == null || widget.isNull(field)) {
            return "";
        }
        return widget.optString(field, "");
    }

    /**
     * A widget is shown when it is configured and not marked hidden.
     */
    public boolean isWidgetAvailable(String group, String key) {
        JSONObject widget = getWidget(group, key);
        return widget != null && !widget.optBoolean("hide", false);
    }

    public boolean isSliderTitleGone(String group, String key) {
        JSONObject widget = getWidget(group, key);
        return widget != null && widget.optBoolean("hideTitle", false);
    }

    /**
     * The widget's own title, or "" to keep the screen's default title.
     */
    public String getSliderTitle(String group, String key) {
        JSONObject widget = getWidget(group, key);
        if (widget == null || widget.isNull("title")) {
            return "";
        }
        return widget.optString("title", "");
    }

    public String getProductDescription() {
        return getWidgetText("products", "description");
    }

    public String getEventTitle() {
        return getWidgetText("events", "title");
    }

    public String getRecommededTitle() {
        return getWidgetText("recommendedPosts", "title");
    }

    /**
     * The contact box is on unless the settings hide it.
     */
    public boolean isContactGone() {
        JSONObject contact = getWidget("widgets", "contactBox");
        return contact != null && contact.optBoolean("hide", false);
    }

    public String getContactMessage() {
        return getWidgetText("contactBox", "customTextMessage");
    }

    public String getCustomCTAText() {
        return getWidgetText("contactBox", "customCTAText");
    }
}
