/*
 * Holds one therapeutic area as a uuid and name pair. It is built from an org.json object, and the
 * uuid setter lets callers change it later.
 */
package com.vallanex.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Therapeutic area read from the /therapeutics JSON. Gson writes it back as {uuid, name}, the
 * shape read again as TBase from the "selected_ta" extra.
 */
public class TA implements Serializable {

    private String uuid;
    private String name;

    /**
     * Missing keys give empty strings, never null.
     */
    public TA(JSONObject jsonObj) {
        // A null object gives the same result as one with both keys missing: two empty strings.
        if (jsonObj != null) {
            this.uuid = jsonObj.optString("uuid", "");
            this.name = jsonObj.optString("name", "");
        } else {
            this.uuid = "";
            this.name = "";
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }
}
