/*
 * Title and link of one downloadable file, set only by direct field writes.
 */
package com.vallanex.models;

import java.io.Serializable;

/**
 * Downloadable document of a company (old info center).
 */
public class Download implements Serializable {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
