// Stand-in for Firebase App Indexing (firebase-appindexing; not served by any registry): only the members the app calls.
// Nothing is indexed.
package com.google.firebase.appindexing;

public class FirebaseAppIndex {

    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public void update(Indexable... indexables) {
    }
}
