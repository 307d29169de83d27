/*
 * Stand-in for Cloud Firestore's FirebaseFirestore (com.google.firebase:firebase-firestore),
 * because Firestore is not served here and its server is not rebuilt. Documents are kept in memory
 * for the life of the process, keyed by their path ("collection/id").
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Any path is accepted, where the real one rejects a path with an even number of segments.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
