// Stand-in for Cloud Firestore's error type (in-memory store, see FirebaseFirestore).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    /**
     * Only a message is taken, while every constructor of Firestore's exception also needs an
     * error code.
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
