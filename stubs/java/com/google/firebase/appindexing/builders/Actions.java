// Stand-in for Firebase App Indexing (firebase-appindexing; not served by any registry): only the members the app calls.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public class Actions {

    private Actions() {
    }

    public static Action newView(String name, String url) {
        return new Action("ViewAction", name, url);
    }
}
