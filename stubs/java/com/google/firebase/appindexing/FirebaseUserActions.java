// Stand-in for Firebase App Indexing (firebase-appindexing; not served by any registry): only the members the app calls.
// Nothing is recorded.
package com.google.firebase.appindexing;

public class FirebaseUserActions {

    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private FirebaseUserActions() {
    }

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public void start(Action action) {
    }

    public void end(Action action) {
    }
}
