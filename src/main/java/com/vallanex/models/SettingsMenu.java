/*
 * Serializable title and description for one settings row, filled only by direct field writes.
 */
package com.vallanex.models;

import java.io.Serializable;

/**
 * One row of the settings list; description is HTML shown on tap.
 */
public class SettingsMenu implements Serializable {

    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
