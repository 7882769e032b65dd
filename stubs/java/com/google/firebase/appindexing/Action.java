// Stand-in for Firebase App Indexing (firebase-appindexing; not served by any registry): only the members the app calls.
package com.google.firebase.appindexing;

public class Action {

    private final String type;
    private final String name;
    private final String url;

    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return "Action{" + type + ", " + name + ", " + url + "}";
    }
}
