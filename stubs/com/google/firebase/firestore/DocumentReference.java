/*
 * Stand-in for Cloud Firestore's DocumentReference (com.google.firebase:firebase-firestore),
 * because Firestore is not served here and its server is not rebuilt. update() merges the given
 * fields into the stored document, or fails when there is no such document; its task completes at
 * once and its listeners run on the main looper.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    String path() {
        return collectionPath + "/" + id;
    }

    public String getId() {
        return id;
    }

    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore.documents) {
            Map<String, Object> document = firestore.documents.get(path());
            if (document == null) {
                return Tasks.forException(new IllegalStateException("NOT_FOUND: no document to update: " + path()));
            }
            // Keys are set as given, so "a.b" becomes one top-level field, where the real update()
            // reads dots as a nested field path.
            document.putAll(data);
        }
        return Tasks.forResult(null);
    }
}
