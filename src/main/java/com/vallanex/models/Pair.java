/*
 * A mutable key and label pair for filter options. The empty constructor together with the setters
 * lets it be built step by step; the two-argument constructor sets both values at once.
 */
package com.vallanex.models;

import java.io.Serializable;

/**
 * Key and label of one filter option; the key is the id sent to the server (keys starting with
 * "#" mark options that are not selected or need a chooser).
 */
public class Pair implements Serializable {

    private String key;
    private String value;

    /**
     * Leaves both fields null until the setters run.
     */
    public Pair() {

    }

    public Pair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
